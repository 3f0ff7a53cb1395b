/*
 * Holds one web request as a service type plus a map of string parameters, and turns that type
 * into a full endpoint URL. The listeners build one of these with a single "JSON" entry and pass
 * it to the factory, which can read the type, the parameters and the URL back from it. Most
 * endpoints are relative paths joined onto InfradarServiceFactory.WEB_SERVICE. The class also
 * offers a static helper that formats dates as compact timestamp strings.
 */
package com.torrovan.groupmap.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ServiceParams {
	
	/**
	 * Each URL_ constant is a path only, starting with a slash; getUrlFromServiceType prefixes
	 * InfradarServiceFactory.WEB_SERVICE, so these must not include a host.
	 */
	public static final String URL_REGISTER = "/mobile/user/register";
	public static final String URL_LOGIN = "/mobile/user/login";
	public static final String URL_LOGIN_WITH_FACEBOOK = "/mobile/user/loginwithfb";
	public static final String URL_FORGET_PASSWORD = "/mobile/user/forgetpassword";
	public static final String URL_LOGOUT = "/mobile/user/logout";
	public static final String URL_GET_PERSONAL_INFO ="/mobile/user/getpersonalinfo";
	public static final String URL_SET_PERSONAL_INFO = "/mobile/user/setpersonalinfo";
	public static final String URL_CHANGE_PASSWORD = "/mobile/user/changepassword";
	public static final String URL_GET_CATAGORIES = "/mobile/category/getcategories";
	public static final String URL_GET_GROUPMAPS = "/mobile/category/getgroupmaps";
	public static final String URL_GET_GROUP_CATAGORIES = "/mobile/category/getgroupcategories";
	public static final String URL_GET_ACTIVITY = "/mobile/category/getactivities";
	public static final String URL_GET_ANNOUNCEMENT = "/mobile/category/getannouncements";
	public static final String URL_GET_MALLS = "/mobile/category/getmalls";
	public static final String URL_GET_MALL_FLOORS = "/mobile/category/getmallfloors";
	
	
	public static final String URL_GET_MYPOINTS = "/mobile/poi/mypoints";
	public static final String URL_SAVE_POIPOINT = "/mobile/poi/save";
	public static final String URL_SAVE_ACTIVITY_POINT = "/mobile/activity/save";
	/**
	 * REVIEW_POINT and GET_REVIEW_POINT both resolve to "/mobile/comment/get", so the two service
	 * types reach the same endpoint.
	 */
	public static final String URL_REVIEW_POINT = "/mobile/comment/get";
	public static final String URL_SAVE_REVIEW_POINT = "/mobile/comment/save";
	public static final String URL_GET_REVIEW_POINT = "/mobile/comment/get";
	
	public static final String URL_GET_POI_PICTURE = "/mobile/picture/get";
	public static final String URL_SAVE_POI_PICTURE = "/mobile/picture/save";	
	
	public static final String URL_GET_MY_FAVORITE_POINTS = "/mobile/favorite/get";
	public static final String URL_SAVE_MY_FAVORIT_POINTS = "/mobile/favorite/save";
	public static final String URL_ADD_MY_FAVORITE_POINT = "/mobile/favorite/add";
	
	public static final String URL_SEARCH_POI_POINTS = "/mobile/search/poi";
	public static final String URL_SEARCH_GROUP_POINTS = "/mobile/search/group";
	public static final String URL_SEARCH_MALL_POINTS = "/mobile/search/mall";
	/**
	 * The three "inspica" paths share the "/mobile/inspica/" prefix and differ only in the last
	 * segment: poi, mall or group.
	 */
	public static final String URL_SEARCH_INSPICA = "/mobile/inspica/poi";
	
	public static final String URL_SEARCH_INSPICA_MALL = "/mobile/inspica/mall";
	public static final String URL_SEARCH_INSPICA_GROUP = "/mobile/inspica/group";
	
	public static final String URL_GET_POINT_INFO = "/mobile/poi/info";
	public static final String URL_CHANGE_POI_PICTURE = "/mobile/picture/change";
	public static final String URL_DELETE_POI_PICTURE = "/mobile/picture/delete";
	
	
	/**
	 * The request kind, which getUrlFromServiceType compares against Service constants to choose
	 * the endpoint.
	 */
	private Service serviceType;
	/**
	 * Stored by reference as given, so later changes to the caller's map show up through
	 * getParams.
	 */
	private HashMap<String, String> params;
	
	/**
	 * Neither argument is checked; a null serviceType makes getUrlFromServiceType return null,
	 * since it matches no constant.
	 */
	public ServiceParams(Service serviceType, HashMap<String,String> params) {
		this.serviceType = serviceType;
		this.params = params;		
	}
	
	public Service getServiceType() {
		return this.serviceType;
	}
	
	/**
	 * Returns the same map object passed to the constructor, not a copy.
	 */
	public HashMap<String,String> getParams() {
		return this.params;
	}

	/**
	 * The "HH" pattern is the 24-hour clock, so 13:05:09 on 3 March 2021 formats as
	 * "20210303130509". A new
	 * SimpleDateFormat is built on each call because instances are not thread-safe.
	 */
	public static String getTimeString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}

	/**
	 * Maps this request's service type to its full URL, or null if the type is unknown.
	 */
	public String getUrlFromServiceType()
	{
		Service serviceType=getServiceType();
		 // The chained ternaries test the type with == from top to bottom and return at the first
		 // match; a type not listed, or a null one, falls through every test to null. For example,
		 // Service.LOGIN gives WEB_SERVICE + "/mobile/user/login". GET_MOBILE_SETTING is the only
		 // case that returns a fixed absolute URL without the WEB_SERVICE prefix. Adding a Service
		 // constant needs a new branch here before the final null.
		 return serviceType==Service.REGISTER?InfradarServiceFactory.WEB_SERVICE+URL_REGISTER:
			 serviceType==Service.LOGIN?InfradarServiceFactory.WEB_SERVICE+URL_LOGIN:
			 serviceType==Service.LOGIN_WITH_FB?InfradarServiceFactory.WEB_SERVICE+URL_LOGIN_WITH_FACEBOOK:
			 serviceType==Service.FORGOT_PASSWORD?InfradarServiceFactory.WEB_SERVICE+URL_FORGET_PASSWORD:
			 serviceType==Service.LOGOUT?InfradarServiceFactory.WEB_SERVICE+URL_LOGOUT:
			 serviceType==Service.GET_PERSONAL_INFO?InfradarServiceFactory.WEB_SERVICE+URL_GET_PERSONAL_INFO:
			 serviceType==Service.SET_PERSONAL_INFO?InfradarServiceFactory.WEB_SERVICE+URL_SET_PERSONAL_INFO:
			 serviceType==Service.CHANGE_PASSWORD?InfradarServiceFactory.WEB_SERVICE+URL_CHANGE_PASSWORD:
			 serviceType==Service.GET_CATAGORIES?InfradarServiceFactory.WEB_SERVICE+URL_GET_CATAGORIES:
			 serviceType==Service.GET_GROUPMAPS?InfradarServiceFactory.WEB_SERVICE+URL_GET_GROUPMAPS:
			 serviceType==Service.GET_GROUP_CATAGORIES?InfradarServiceFactory.WEB_SERVICE+URL_GET_GROUP_CATAGORIES:
			 serviceType==Service.GET_ACTIVITY?InfradarServiceFactory.WEB_SERVICE+URL_GET_ACTIVITY:
			 serviceType==Service.GET_ANNOUNCEMENT?InfradarServiceFactory.WEB_SERVICE+URL_GET_ANNOUNCEMENT:
			 serviceType==Service.GET_MALLS?InfradarServiceFactory.WEB_SERVICE+URL_GET_MALLS:
			 serviceType==Service.GET_MALL_FLOORS?InfradarServiceFactory.WEB_SERVICE+URL_GET_MALL_FLOORS:
			 serviceType==Service.GET_MYPOINTS?InfradarServiceFactory.WEB_SERVICE+URL_GET_MYPOINTS:
			 serviceType==Service.SAVE_POIPOINT?InfradarServiceFactory.WEB_SERVICE+URL_SAVE_POIPOINT:
			 serviceType==Service.SAVE_ACTIVITY_POINT?InfradarServiceFactory.WEB_SERVICE+URL_SAVE_ACTIVITY_POINT:
			 serviceType==Service.GET_POI_PICTURE?InfradarServiceFactory.WEB_SERVICE+URL_GET_POI_PICTURE:
			 serviceType==Service.SAVE_POI_PICTURE?InfradarServiceFactory.WEB_SERVICE+URL_SAVE_POI_PICTURE:
			 serviceType==Service.REVIEW_POINT?InfradarServiceFactory.WEB_SERVICE+URL_REVIEW_POINT:
			 serviceType==Service.SAVE_REVIEW_POINT?InfradarServiceFactory.WEB_SERVICE+URL_SAVE_REVIEW_POINT:
			 serviceType==Service.GET_REVIEW_POINT?InfradarServiceFactory.WEB_SERVICE+URL_GET_REVIEW_POINT:
			 serviceType==Service.GET_MY_FAVORITE_POINTS?InfradarServiceFactory.WEB_SERVICE+URL_GET_MY_FAVORITE_POINTS:
			 serviceType==Service.SAVE_MY_FAVORIT_POINTS?InfradarServiceFactory.WEB_SERVICE+URL_SAVE_MY_FAVORIT_POINTS:
			 serviceType==Service.ADD_MY_FAVORITE_POINT?InfradarServiceFactory.WEB_SERVICE+URL_ADD_MY_FAVORITE_POINT:
			 serviceType==Service.SEARCH_POI_POINTS?InfradarServiceFactory.WEB_SERVICE+URL_SEARCH_POI_POINTS:
			 serviceType==Service.SEARCH_GROUP_POINTS?InfradarServiceFactory.WEB_SERVICE+URL_SEARCH_GROUP_POINTS:
			 serviceType==Service.SEARCH_MALL_POINTS?InfradarServiceFactory.WEB_SERVICE+URL_SEARCH_MALL_POINTS:
			 serviceType==Service.SEARCH_INSPICA?InfradarServiceFactory.WEB_SERVICE+URL_SEARCH_INSPICA:			 
			 serviceType==Service.SEARCH_INSPICA_MALL?InfradarServiceFactory.WEB_SERVICE+URL_SEARCH_INSPICA_MALL:			
			 serviceType==Service.GET_POINT_INFO?InfradarServiceFactory.WEB_SERVICE+URL_GET_POINT_INFO:
			 serviceType==Service.CHANGE_POI_PICTURE?InfradarServiceFactory.WEB_SERVICE+URL_CHANGE_POI_PICTURE:
			 serviceType==Service.DELETE_POI_PICTURE?InfradarServiceFactory.WEB_SERVICE+URL_DELETE_POI_PICTURE:			 
			 serviceType==Service.GET_MOBILE_SETTING?"http://www.mapservice.example/mobilesetting.txt":
			 serviceType==Service.SEARCH_INSPICA_GROUP?InfradarServiceFactory.WEB_SERVICE+URL_SEARCH_INSPICA_GROUP:
			 null;
				
	}

}
