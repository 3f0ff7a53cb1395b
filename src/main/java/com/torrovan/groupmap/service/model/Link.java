/*
 * Serializable wrapper for one link string, empty by default.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class Link implements Serializable {

	private static final long serialVersionUID = -4623221901659504654L;

	public String link = "";

	/**
	 * Returns the link string unchanged.
	 */
	@Override
	public String toString() {
		return link;
	}
}
