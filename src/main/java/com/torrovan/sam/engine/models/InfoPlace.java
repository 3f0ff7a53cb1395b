package com.torrovan.sam.engine.models;

/**
 * Plain holder for place details at a point; every field is a String and starts out null.
 */
public class InfoPlace {
	/**
	 * The river, POI, road, sea level, police area and address fields are each filled
	 * independently, so any may remain null.
	 */
	private String riverName;
	
	private String poiName;
	private String poiBlock;
	private String poiZone;
	
	private String poiBuildingName;
	private String roadName;
	private String seaLevel;
	
	private String areaPolice;
	
	/**
	 * addrConcat is stored on its own and is not derived from the separate address parts here.
	 */
	private String addrConcat;
	
	private String houseName;
	private String houseNo;
	
	private String addrSubDistr;
	private String addrDistr;
	private String addrPovince;
	private String addrPostCode;
	/**
	 * @return the riverName
	 */
	public String getRiverName() {
		return riverName;
	}
	/**
	 * @param riverName the riverName to set
	 */
	public void setRiverName(String riverName) {
		this.riverName = riverName;
	}
	/**
	 * @return the houseNo
	 */
	public String getHouseNo() {
		return houseNo;
	}
	/**
	 * @param houseNo the houseNo to set
	 */
	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}
	/**
	 * @return the houseName
	 */
	public String getHouseName() {
		return houseName;
	}
	/**
	 * @param houseName the houseName to set
	 */
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}
	/**
	 * @return the addrSubDistr
	 */
	public String getAddrSubDistr() {
		return addrSubDistr;
	}
	/**
	 * @param addrSubDistr the addrSubDistr to set
	 */
	public void setAddrSubDistr(String addrSubDistr) {
		this.addrSubDistr = addrSubDistr;
	}
	/**
	 * @return the addrDistr
	 */
	public String getAddrDistr() {
		return addrDistr;
	}
	/**
	 * @param addrDistr the addrDistr to set
	 */
	public void setAddrDistr(String addrDistr) {
		this.addrDistr = addrDistr;
	}
	/**
	 * @return the addrPovince
	 */
	public String getAddrPovince() {
		return addrPovince;
	}
	/**
	 * @param addrPovince the addrPovince to set
	 */
	public void setAddrPovince(String addrPovince) {
		this.addrPovince = addrPovince;
	}
	/**
	 * @return the addrPostCode
	 */
	public String getAddrPostCode() {
		return addrPostCode;
	}
	/**
	 * @param addrPostCode the addrPostCode to set
	 */
	public void setAddrPostCode(String addrPostCode) {
		this.addrPostCode = addrPostCode;
	}

	public String getAreaPolice() {
		return areaPolice;
	}

	public void setAreaPolice(String areaPolice) {
		this.areaPolice = areaPolice;
	}
	public String getSeaLevel() {
		return seaLevel;
	}
	public void setSeaLevel(String seaLevel) {
		this.seaLevel = seaLevel;
	}
	public String getRoadName() {
		return roadName;
	}
	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}
	/**
	 * @return the poiBuildingName
	 */
	public String getPoiBuildingName() {
		return poiBuildingName;
	}
	/**
	 * @param poiBuildingName the poiBuildingName to set
	 */
	public void setPoiBuildingName(String poiBuildingName) {
		this.poiBuildingName = poiBuildingName;
	}
	/**
	 * @return the poiName
	 */
	public String getPoiName() {
		return poiName;
	}
	/**
	 * @param poiName the poiName to set
	 */
	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
	/**
	 * @return the poiBlock
	 */
	public String getPoiBlock() {
		return poiBlock;
	}
	/**
	 * @param poiBlock the poiBlock to set
	 */
	public void setPoiBlock(String poiBlock) {
		this.poiBlock = poiBlock;
	}
	/**
	 * @return the poiZone
	 */
	public String getPoiZone() {
		return poiZone;
	}
	/**
	 * @param poiZone the poiZone to set
	 */
	public void setPoiZone(String poiZone) {
		this.poiZone = poiZone;
	}
	/**
	 * @return the addrConcat
	 */
	public String getAddrConcat() {
		return addrConcat;
	}
	/**
	 * @param addrConcat the addrConcat to set
	 */
	public void setAddrConcat(String addrConcat) {
		this.addrConcat = addrConcat;
	}

}
