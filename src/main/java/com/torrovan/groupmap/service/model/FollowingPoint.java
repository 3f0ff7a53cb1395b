/*
 * A PoiInfo subtype that adds no fields, only its own serial id.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class FollowingPoint extends PoiInfo implements Serializable {

	private static final long serialVersionUID = -6304298010167320335L;

}
