/*
 * A PoiInfo subtype that adds no fields, only its own serial id.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class MyPoint extends PoiInfo implements Serializable {

	private static final long serialVersionUID = -5616044006807358704L;

}
