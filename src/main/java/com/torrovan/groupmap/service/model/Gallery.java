/*
 * Serializable image entry with id, full image, thumbnail and description, all strings.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class Gallery implements Serializable {

	private static final long serialVersionUID = 9189412863833111847L;

	public String id;
	public String image;
	public String thumb_image;
	public String desc;

}
