/*
 * A PoiInfo that also carries a floor id, floor name and store floor plan URL.
 */
package com.torrovan.groupmap.service.model;

public class MallPoiInfo extends PoiInfo {

	private static final long serialVersionUID = 4869205342383274963L;

	public int floorId;
	public String floorName;
	public String storeFloorplanURL;


    public MallPoiInfo() { }

    /**
     * The int id is turned into its string form for the inherited id field; floorId stays 0 and
     * everything else keeps PoiInfo defaults.
     */
    public MallPoiInfo(int poiId, String name, String storeFloorplanURL) {
        this.id = String.valueOf(poiId);
        this.name = name;
        this.storeFloorplanURL = storeFloorplanURL;
    }

}
