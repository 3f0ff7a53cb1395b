package com.torrovan.sam.engine.models;

import java.util.List;

/**
 * Plain data holder for one traffic reading on a road, with its geometry.
 */
public class TrafficDetail {

	private int joinCount;
	private float length;
	private int roadID; 
	private String routeNo;
	private String roadNameEN;
	private String roadNameTH;
	private int roadWidth;
	private int roadLane;
	private int roadChar;
	private int pointNo;
	private double pointLat;
	private double pointLng;
	private int stationlin;
	private String point;
	private int nearFid;
	private int nearDist;
	private int nearX;
	private int nearY;
	private int nearAngle;
	
	private int speed;
	private String time;
	private String date;
	private String datetime;
	
	/**
	 * Each entry is a two-dimensional array of coordinates; the list is kept by reference, not
	 * copied.
	 */
	private List<double[][]> coordinatesList;
	
	/**
	 * Leaves every field at its default: zero for numbers and null for strings and the coordinate
	 * list.
	 */
	public TrafficDetail(){
		
	}
	
	/**
	 * Sets only names, speed, time, date and coordinates; datetime and the road and point details
	 * keep their defaults until set.
	 */
	public TrafficDetail(
			String roadNameEN,String roadNameTH,int speed,String time,String date,
			List<double[][]> coordinates
			){
		this.roadNameEN = roadNameEN;
		this.roadNameTH = roadNameTH;
		this.speed = speed;
		this.time = time;
		this.date = date;
		this.coordinatesList = coordinates;
	}
	/**
	 * @return the joinCount
	 */
	public int getJoinCount() {
		return joinCount;
	}
	/**
	 * @param joinCount the joinCount to set
	 */
	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}
	/**
	 * @return the length
	 */
	public float getLength() {
		return length;
	}
	/**
	 * @param length the length to set
	 */
	public void setLength(float length) {
		this.length = length;
	}
	/**
	 * @return the roadID
	 */
	public int getRoadID() {
		return roadID;
	}
	/**
	 * @param roadID the roadID to set
	 */
	public void setRoadID(int roadID) {
		this.roadID = roadID;
	}
	/**
	 * @return the routeNo
	 */
	public String getRouteNo() {
		return routeNo;
	}
	/**
	 * @param routeNo the routeNo to set
	 */
	public void setRouteNo(String routeNo) {
		this.routeNo = routeNo;
	}
	/**
	 * @return the roadNameEN
	 */
	public String getRoadNameEN() {
		return roadNameEN;
	}
	/**
	 * @param roadNameEN the roadNameEN to set
	 */
	public void setRoadNameEN(String roadNameEN) {
		this.roadNameEN = roadNameEN;
	}
	/**
	 * @return the roadNameTH
	 */
	public String getRoadNameTH() {
		return roadNameTH;
	}
	/**
	 * @param roadNameTH the roadNameTH to set
	 */
	public void setRoadNameTH(String roadNameTH) {
		this.roadNameTH = roadNameTH;
	}
	/**
	 * @return the roadWidth
	 */
	public int getRoadWidth() {
		return roadWidth;
	}
	/**
	 * @param roadWidth the roadWidth to set
	 */
	public void setRoadWidth(int roadWidth) {
		this.roadWidth = roadWidth;
	}
	/**
	 * @return the roadLane
	 */
	public int getRoadLane() {
		return roadLane;
	}
	/**
	 * @param roadLane the roadLane to set
	 */
	public void setRoadLane(int roadLane) {
		this.roadLane = roadLane;
	}
	/**
	 * @return the roadChar
	 */
	public int getRoadChar() {
		return roadChar;
	}
	/**
	 * @param roadChar the roadChar to set
	 */
	public void setRoadChar(int roadChar) {
		this.roadChar = roadChar;
	}
	/**
	 * @return the pointNo
	 */
	public int getPointNo() {
		return pointNo;
	}
	/**
	 * @param pointNo the pointNo to set
	 */
	public void setPointNo(int pointNo) {
		this.pointNo = pointNo;
	}
	/**
	 * @return the pointLat
	 */
	public double getPointLat() {
		return pointLat;
	}
	/**
	 * @param pointLat the pointLat to set
	 */
	public void setPointLat(double pointLat) {
		this.pointLat = pointLat;
	}
	/**
	 * @return the pointLng
	 */
	public double getPointLng() {
		return pointLng;
	}
	/**
	 * @param pointLng the pointLng to set
	 */
	public void setPointLng(double pointLng) {
		this.pointLng = pointLng;
	}
	/**
	 * @return the stationlin
	 */
	public int getStationlin() {
		return stationlin;
	}
	/**
	 * @param stationlin the stationlin to set
	 */
	public void setStationlin(int stationlin) {
		this.stationlin = stationlin;
	}
	/**
	 * @return the point
	 */
	public String getPoint() {
		return point;
	}
	/**
	 * @param point the point to set
	 */
	public void setPoint(String point) {
		this.point = point;
	}
	/**
	 * @return the nearFid
	 */
	public int getNearFid() {
		return nearFid;
	}
	/**
	 * @param nearFid the nearFid to set
	 */
	public void setNearFid(int nearFid) {
		this.nearFid = nearFid;
	}
	/**
	 * @return the nearDist
	 */
	public int getNearDist() {
		return nearDist;
	}
	/**
	 * @param nearDist the nearDist to set
	 */
	public void setNearDist(int nearDist) {
		this.nearDist = nearDist;
	}
	/**
	 * @return the nearX
	 */
	public int getNearX() {
		return nearX;
	}
	/**
	 * @param nearX the nearX to set
	 */
	public void setNearX(int nearX) {
		this.nearX = nearX;
	}
	/**
	 * @return the nearY
	 */
	public int getNearY() {
		return nearY;
	}
	/**
	 * @param nearY the nearY to set
	 */
	public void setNearY(int nearY) {
		this.nearY = nearY;
	}
	/**
	 * @return the nearAngle
	 */
	public int getNearAngle() {
		return nearAngle;
	}
	/**
	 * @param nearAngle the nearAngle to set
	 */
	public void setNearAngle(int nearAngle) {
		this.nearAngle = nearAngle;
	}
	/**
	 * @return the speed
	 */
	public int getSpeed() {
		return speed;
	}
	/**
	 * @param speed the speed to set
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * @return the datetime
	 */
	public String getDatetime() {
		return datetime;
	}
	/**
	 * @param datetime the datetime to set
	 */
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	/**
	 * @return the coordinates
	 */
	public List<double[][]> getCoordinates() {
		return coordinatesList;
	}
	/**
	 * @param coordinates the coordinates to set
	 */
	public void setCoordinates(List<double[][]> coordinates) {
		this.coordinatesList = coordinates;
	}
	
}
