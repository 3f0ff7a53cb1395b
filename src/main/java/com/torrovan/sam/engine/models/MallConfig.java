/*
 * Groups five public string fields, read and set directly, with no methods.
 */
package com.torrovan.sam.engine.models;

public class MallConfig {

	public String getMallFloor;
	public String getMallCategory;
	public String searchMallPoint;
	public String hostGetInfoBalloon;
	public String searchPOI;
}
