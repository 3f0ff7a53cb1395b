/*
 * Serializable holder for a title, a URL and an enabled flag, with package-private fields.
 */
package com.torrovan.sam.engine;

import java.io.Serializable;

class APIDataModel implements Serializable{
	private static final long serialVersionUID = -89127875857560482L;
	String title;
	String URL;
	boolean isEnable;
}
