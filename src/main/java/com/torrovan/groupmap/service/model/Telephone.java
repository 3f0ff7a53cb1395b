/*
 * Serializable holder for one phone number, empty by default.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class Telephone implements Serializable {

	private static final long serialVersionUID = 8742574810167125436L;

	public String tel = "";

}
