package com.torrovan.util;

/**
 * A plain x/y/z vector value, as GeoUtil uses it for radar positions.
 */
public class Vec {
	public float x;
	public float y;
	public float z;

	/**
	 * Fields stay public and mutable, so a Vec can change after construction.
	 */
	public Vec(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
