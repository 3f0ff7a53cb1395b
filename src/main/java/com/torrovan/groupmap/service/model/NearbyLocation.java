/*
 * A PoiInfo subtype that adds no fields, only its own serial id.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class NearbyLocation extends PoiInfo implements Serializable {

	private static final long serialVersionUID = -1386655812701359692L;

}
