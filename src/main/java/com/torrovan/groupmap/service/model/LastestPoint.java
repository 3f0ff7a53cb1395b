/*
 * A PoiInfo subtype that adds no fields, only its own serial id.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class LastestPoint extends PoiInfo implements Serializable {

	private static final long serialVersionUID = 2895321875110007116L;

}
