/*
 * Turns the JSON text returned by the server into typed response objects, choosing the shape from
 * the Service value the caller passes. parseResponse first reads SUCCESS into a plain Response.
 * When SUCCESS is true, the matching branch builds a subclass, copies success and the raw text
 * into it, and fills lists from DATA, prefixing relative image names with the IMAGEPATH the reply
 * carries. When SUCCESS is false, only MESSAGE is kept as the error text. Any exception that
 * escapes a branch goes to a session-expiry check and then to responseError, which reports the
 * HTTP status of whatever connection Shared holds at that moment. replaceErrorChar is a separate
 * string helper that shares only the class constants.
 */
package com.torrovan.groupmap.service;

import com.torrovan.groupmap.service.model.ActivityEvent;
import com.torrovan.groupmap.service.model.Announcement;
import com.torrovan.groupmap.service.model.Comment;
import com.torrovan.groupmap.service.model.Gallery;
import com.torrovan.groupmap.service.model.GroupMap;
import com.torrovan.groupmap.service.model.GroupMapCategory;
import com.torrovan.groupmap.service.model.Inspica;
import com.torrovan.groupmap.service.model.InspicaDocList;
import com.torrovan.groupmap.service.model.InspicaMall;
import com.torrovan.groupmap.service.model.InspicaMallDocList;
import com.torrovan.groupmap.service.model.Link;
import com.torrovan.groupmap.service.model.MainCategory;
import com.torrovan.groupmap.service.model.Mall;
import com.torrovan.groupmap.service.model.MallFloor;
import com.torrovan.groupmap.service.model.MallPoiInfo;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.service.model.Profile;
import com.torrovan.groupmap.service.model.Promotion;
import com.torrovan.groupmap.service.model.Telephone;
import com.torrovan.groupmap.service.response.GetActivitiesResponse;
import com.torrovan.groupmap.service.response.GetAnnouncementResponse;
import com.torrovan.groupmap.service.response.GetCatagoriesResponse;
import com.torrovan.groupmap.service.response.GetGroupCatagoriesResponse;
import com.torrovan.groupmap.service.response.GetGroupMapsResponse;
import com.torrovan.groupmap.service.response.GetMallFloorsResponse;
import com.torrovan.groupmap.service.response.GetMallPOIInfoResponse;
import com.torrovan.groupmap.service.response.GetMallsResponse;
import com.torrovan.groupmap.service.response.GetPOIInfoOfflineResponse;
import com.torrovan.groupmap.service.response.GetPersonalInfoResponse;
import com.torrovan.groupmap.service.response.GetPoiGalleryResponse;
import com.torrovan.groupmap.service.response.InspicaMallResponse;
import com.torrovan.groupmap.service.response.InspicaResponse;
import com.torrovan.groupmap.service.response.RegisterResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.service.response.ReviewResponse;
import com.torrovan.groupmap.service.response.SavePointResponse;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static helpers only; no state is kept between calls, so each parse depends on its
 * arguments plus the connection, logout and resource lookup reached through Shared.
 */
public class InfradarParser {

	private static final String TAG = "InfradarParser";
	/**
	 * Substitute that replaceErrorChar writes in place of each character listed in errChars.
	 */
	private static final char replaceChar = '-';
	/**
	 * Characters that replaceErrorChar turns into replaceChar, given by numeric code; each is
	 * replaced independently of the others.
	 */
	private static final char[] errChars = { (char) 64, (char) 35, (char) 59, (char) 38 };

	/**
	 * Parses data for the given service and never returns null. Which subclass comes back depends
	 * on the service and on how far parsing got, so callers cast according to the service they
	 * passed. Null or non-JSON data makes the JSONObject constructor throw before jsonObject is
	 * set, so only responseError runs.
	 */
	public static Response parseResponse(Service service, String data) {

		// Starts as a plain Response; each branch swaps in its own subclass only near its end, so
		// this object is returned for services with no branch and when a branch throws before its
		// swap.
		Response response = new Response();
		// Declared outside the try so the catch can still look for SESSIONEXPIRE after a later
		// read failed.
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(data);
			// getBoolean throws when SUCCESS is missing or is neither a boolean nor the text true
			// or false, which sends the whole reply to the catch below instead of to either
			// success path.
			response.success = jsonObject.getBoolean("SUCCESS");

			if (response.success) {

				// The three sign-in services share one reply shape; SESSIONID, APPID and ROLEID
				// are required, so a missing one throws to the outer catch and the plain Response
				// comes back with success already true.
				if (service == Service.REGISTER || service == Service.LOGIN || service == Service.LOGIN_WITH_FB) {

					RegisterResponse registerResponse = new RegisterResponse();
					registerResponse.success = response.success;

					registerResponse.sessionId = jsonObject.getString("SESSIONID");
					registerResponse.appId = jsonObject.getString("APPID");
					registerResponse.roleId = jsonObject.getInt("ROLEID");
					// The optional keys share one try and are read in order, so the first missing
					// key stops the rest: without CATUPDATE, both PROFUPDATE and MESSAGE also stay
					// at their defaults.
					try {
						registerResponse.catUpdate = jsonObject.getBoolean("CATUPDATE");
						registerResponse.profUpdate = jsonObject.getBoolean("PROFUPDATE");
						registerResponse.message = jsonObject.getString("MESSAGE");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Replaced only after every required key was read; an earlier failure leaves
					// the plain Response in place.
					response = registerResponse;

					System.out.println("[Infradar Parser]");

				} else if (service == Service.GET_MYPOINTS || service == Service.SEARCH_POI_POINTS
						|| service == Service.SEARCH_GROUP_POINTS || service == Service.GET_POINT_INFO
						|| service == Service.GET_MY_FAVORITE_POINTS) {
					// Five point-list services share this parser. IMAGEPATH and DATA are required
					// at the top level, and a missing one fails the whole reply rather than giving
					// an empty list.
					GetPOIInfoOfflineResponse getPOIInfoResponse = new GetPOIInfoOfflineResponse();
					getPOIInfoResponse.success = response.success;
					// Set here and again after the branches by the common assignment; both write
					// the same string.
					getPOIInfoResponse.json = data;
					getPOIInfoResponse.imagePath = jsonObject.getString("IMAGEPATH");

					ArrayList<PoiInfo> pois = new ArrayList<PoiInfo>();
					JSONArray jsPoiArray = jsonObject.getJSONArray("DATA");
					// Each entry is parsed on its own; a failure inside one entry is caught per
					// entry, so that entry is skipped and the loop moves on to the next index.
					for (int i = 0; i < jsPoiArray.length(); i++) {

						try {
							JSONObject jsPoiObj = jsPoiArray.getJSONObject(i);
							PoiInfo poi = new PoiInfo();

							// Each scalar field sits in its own try, so a missing or mistyped key
							// leaves only that field at its default and the entry survives.
							try {
								poi.id = jsPoiObj.getString("ID");
							} catch (Exception ex) {
							}
							try {
								poi.name = jsPoiObj.getString("Name");
							} catch (Exception ex) {
							}
							try {
								poi.desc = jsPoiObj.getString("Description");
							} catch (Exception ex) {
							}
							try {
								// Coordinates are read as doubles; getDouble also accepts a
								// numeric string, so "13.7" and 13.7 give the same value.
								poi.lat = jsPoiObj.getDouble("Latitude");
							} catch (Exception ex) {
							}
							try {
								poi.lon = jsPoiObj.getDouble("Longitude");
							} catch (Exception ex) {
							}
							try {
								poi.address = jsPoiObj.getString("Address");
							} catch (Exception ex) {
							}
							try {
								poi.email = jsPoiObj.getString("Email");
							} catch (Exception ex) {
							}
							try {
								poi.categoryId = jsPoiObj.getInt("CategoryID");
							} catch (Exception ex) {
							}
							try {
								poi.locationId = jsPoiObj.getString("LocationID");
							} catch (Exception ex) {
							}
							try {
								poi.flagFavorite = jsPoiObj.getBoolean("FlagFavorite");
							} catch (Exception ex) {
							}
							try {
								poi.flagOwner = jsPoiObj.getBoolean("FlagOwner");
							} catch (Exception ex) {
							}
							try {
								poi.favoriteID = jsPoiObj.getString("FavoriteID");
							} catch (Exception ex) {
							}
							try {
								// Promotion and Gallery are kept as the strings the server sends,
								// not turned into booleans.
								poi.isPromotion = jsPoiObj.getString("Promotion");
							} catch (Exception ex) {
							}
							try {
								poi.isGallery = jsPoiObj.getString("Gallery");
							} catch (Exception ex) {
							}

							// Picture is used only when non-empty and gets the imagePath prefix;
							// IconLink is read next and, whenever present, overwrites it. Example:
							// imagePath img/, Picture a.png and IconLink b.png give img/b.png;
							// with no IconLink key the value stays img/a.png; with an empty
							// Picture and no IconLink, picture keeps its default.
							try {
								String pictureTmp = jsPoiObj.getString("Picture");
								if (!pictureTmp.equalsIgnoreCase("")) {
									poi.picture = getPOIInfoResponse.imagePath + jsPoiObj.getString("Picture");
								}
							} catch (Exception ex) {
							}
							try {
								poi.picture = getPOIInfoResponse.imagePath + jsPoiObj.getString("IconLink");
							} catch (Exception ex) {
							}

							// Logo and LogoLink follow the same rule as Picture and IconLink:
							// LogoLink wins whenever it is present.
							try {
								String logoTmp = jsPoiObj.getString("Logo");
								if (!logoTmp.equalsIgnoreCase("")) {
									poi.logo = getPOIInfoResponse.imagePath + jsPoiObj.getString("Logo");
								}
							} catch (Exception ex) {
							}
							try {
								poi.logo = getPOIInfoResponse.imagePath + jsPoiObj.getString("LogoLink");
							} catch (Exception ex) {
							}
							try {
								poi.type = jsPoiObj.getString("POIType");
							} catch (Exception ex) {
							}
							try {
								poi.lastupdate = jsPoiObj.getString("LastUpdateDate");
							} catch (Exception ex) {
							}

							try {
								poi.groupCategoryID = jsPoiObj.getInt("GroupCategoryID");
							} catch (Exception ex) {
							}
							try {
								poi.groupCategoryName = jsPoiObj.getString("GroupCategoryName");
							} catch (Exception ex) {
							}
							// The pin icon gets the prefix only when non-empty, so an empty value
							// never turns into the bare imagePath.
							try {
								String groupCategoryPinIcon = jsPoiObj.getString("GroupCategoryPinIcon");
								if (!groupCategoryPinIcon.equalsIgnoreCase("")) {
									poi.groupCategoryPinIcon = getPOIInfoResponse.imagePath + groupCategoryPinIcon;
								}
							} catch (Exception ex) {
							}

							// isNull is true both for a missing key and for JSON null, so either
							// gives an empty phone list instead of an exception; a Phone value
							// that is present but not an array throws and drops the POI.
							try {
								JSONArray jsPhoneArray;
								if (jsPoiObj.isNull("Phone")) {
									jsPhoneArray = new JSONArray();
								} else {
									jsPhoneArray = jsPoiObj.getJSONArray("Phone");
								}
								ArrayList<Telephone> tels = new ArrayList<Telephone>();
								for (int j = 0; j < jsPhoneArray.length(); j++) {

									Telephone tel = new Telephone();
									tel.tel = jsPhoneArray.getString(j);
									tels.add(tel);
								}
								poi.tels = tels;

								JSONArray jsWebsiteArray;
								// Website follows the same rule as Phone: a missing key or JSON
								// null gives an empty link list.
								if (jsPoiObj.isNull("Website")) {
									jsWebsiteArray = new JSONArray();
								} else {
									jsWebsiteArray = jsPoiObj.getJSONArray("Website");
								}
								ArrayList<Link> links = new ArrayList<Link>();
								for (int j = 0; j < jsWebsiteArray.length(); j++) {

									Link link = new Link();
									link.link = jsWebsiteArray.getString(j);
									links.add(link);
								}
								poi.links = links;
							} catch (Exception ex) {
								// A malformed phone or website list drops this POI
								ex.printStackTrace();
								continue;
							}

							// ShowroomURL is preferred; ShowroomUrl is read only when the first
							// key is missing or null. Example: ShowroomURL null and ShowroomUrl s
							// gives s, and with both set the ShowroomURL value is kept.
							try {
								poi.showroomUrl = jsPoiObj.isNull("ShowroomURL") ? null : jsPoiObj
										.getString("ShowroomURL");
							} catch (Exception ex) {
							}
							try {
								if (poi.showroomUrl == null) {
									poi.showroomUrl = jsPoiObj.isNull("ShowroomUrl") ? null : jsPoiObj
											.getString("ShowroomUrl");
								}
							} catch (Exception ex) {
							}

							try {
								poi.socialLink = jsPoiObj.getString("SocialLink");
							} catch (Exception ex) {
							}
							try {
								poi.extraformName = jsPoiObj.getString("ExtraformName");
							} catch (Exception ex) {
							}
							try {
								poi.extraformUrl = jsPoiObj.getString("ExtraformURL");
							} catch (Exception ex) {
							}
							try {
								poi.countComment = jsPoiObj.getString("CountComment");
							} catch (Exception ex) {
							}
							try {
								// facebookLikeId and promotions are reset to null; promotions only
								// gets a list if the block below succeeds.
								poi.facebookLikeId = null;
							} catch (Exception ex) {
							}
							try {
								poi.promotions = null;
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// Promotions and Comments are both required arrays, and pois.add sits
							// at the end of this same try. A POI with no Promotions key, no
							// Comments key, or one entry missing any listed key is logged and left
							// out of the result, even though its earlier fields were read.
							try {
								JSONArray jsPromotionArray = jsPoiObj.getJSONArray("Promotions");
								ArrayList<Promotion> promotions = new ArrayList<Promotion>();
								for (int j = 0; j < jsPromotionArray.length(); j++) {

									JSONObject jsPromotionObj = jsPromotionArray.getJSONObject(j);
									Promotion prom = new Promotion();
									// Every promotion key is required; image and thumbnail get the
									// imagePath prefix, while POILogo is stored as sent.
									prom.id = jsPromotionObj.getInt("PromotionID");
									prom.image = getPOIInfoResponse.imagePath
											+ jsPromotionObj.getString("PromotionImg");
									prom.thumbnail = getPOIInfoResponse.imagePath
											+ jsPromotionObj.getString("PromotionThumbnailImg");
									prom.shortdesc = jsPromotionObj.getString("ShortPromotionDesc");
									prom.desc = jsPromotionObj.getString("PromotionDesc");
									prom.poi_id = jsPromotionObj.getInt("POIID");
									prom.poi_name = jsPromotionObj.getString("POIName");
									prom.poi_logo = jsPromotionObj.getString("POILogo");
									prom.address = jsPromotionObj.getString("Addr");
									prom.brand = jsPromotionObj.getString("Brand");
									prom.validdate = jsPromotionObj.getString("Validdate");
									prom.redeem = jsPromotionObj.getString("Redeem");
									promotions.add(prom);
								}
								poi.promotions = promotions;

								JSONArray jsCommentArray = jsPoiObj.getJSONArray("Comments");
								ArrayList<Comment> comments = new ArrayList<Comment>();
								for (int j = 0; j < jsCommentArray.length(); j++) {

									JSONObject jsCommentObj = jsCommentArray.getJSONObject(j);
									Comment comment = new Comment();
									// CommentID goes through getInt and back to text, so a
									// non-numeric id fails the whole POI; post_date and
									// create_date both take PostDate.
									comment.comment_id = jsCommentObj.getInt("CommentID") + "";
									comment.description = jsCommentObj.getString("CommentDesc");
									// CommentImg and ProfilePicture are prefixed even when empty,
									// in which case the stored value is just imagePath.
									comment.picture = getPOIInfoResponse.imagePath
											+ jsCommentObj.getString("CommentImg");
									comment.owner_name = jsCommentObj.getString("OwnerName");
									comment.owner_picture = getPOIInfoResponse.imagePath
											+ jsCommentObj.getString("ProfilePicture");
									comment.post_date = jsCommentObj.getString("PostDate");
									comment.create_date = jsCommentObj.getString("PostDate");
									comment.poi_id = jsCommentObj.getString("POIID");
									comments.add(comment);
								}
								poi.comments = comments;

								pois.add(poi);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// The list can be shorter than DATA, or empty, because skipped entries leave
					// no placeholder.
					getPOIInfoResponse.pois = pois;
					response = getPOIInfoResponse;

					System.out.println("[Infradar Parser] GetPOIlistData");
				} else if (service == Service.SEARCH_MALL_POINTS) {

					// Mall-point search uses the point-list layout plus FloorID, FloorName and
					// StoreFloorplanURL, each optional and read in its own try.
					GetMallPOIInfoResponse getMallPOIInfoResponse = new GetMallPOIInfoResponse();
					getMallPOIInfoResponse.success = response.success;
					getMallPOIInfoResponse.json = data;
					getMallPOIInfoResponse.imagePath = jsonObject.getString("IMAGEPATH");

					ArrayList<MallPoiInfo> mallPois = new ArrayList<MallPoiInfo>();
					JSONArray jsMallPoiArray = jsonObject.getJSONArray("DATA");
					for (int i = 0; i < jsMallPoiArray.length(); i++) {

						try {
							JSONObject jsPoiObj = jsMallPoiArray.getJSONObject(i);
							MallPoiInfo mallPoi = new MallPoiInfo();

							try {
								mallPoi.floorId = jsPoiObj.getInt("FloorID");
							} catch (Exception ex) {
							}
							try {
								mallPoi.floorName = jsPoiObj.getString("FloorName");
							} catch (Exception ex) {
							}
							try {
								mallPoi.storeFloorplanURL = jsPoiObj.getString("StoreFloorplanURL");
							} catch (Exception ex) {
							}

							try {
								mallPoi.id = jsPoiObj.getString("ID");
							} catch (Exception ex) {
							}
							try {
								mallPoi.name = jsPoiObj.getString("Name");
							} catch (Exception ex) {
							}
							try {
								mallPoi.desc = jsPoiObj.getString("Description");
							} catch (Exception ex) {
							}
							try {
								mallPoi.lat = jsPoiObj.getDouble("Latitude");
							} catch (Exception ex) {
							}
							try {
								mallPoi.lon = jsPoiObj.getDouble("Longitude");
							} catch (Exception ex) {
							}
							try {
								mallPoi.address = jsPoiObj.getString("Address");
							} catch (Exception ex) {
							}
							try {
								mallPoi.email = jsPoiObj.getString("Email");
							} catch (Exception ex) {
							}
							try {
								mallPoi.categoryId = jsPoiObj.getInt("CategoryID");
							} catch (Exception ex) {
							}
							try {
								mallPoi.locationId = jsPoiObj.getString("LocationID");
							} catch (Exception ex) {
							}
							try {
								mallPoi.flagFavorite = jsPoiObj.getBoolean("FlagFavorite");
							} catch (Exception ex) {
							}
							try {
								mallPoi.flagOwner = jsPoiObj.getBoolean("FlagOwner");
							} catch (Exception ex) {
							}
							try {
								mallPoi.favoriteID = jsPoiObj.getString("FavoriteID");
							} catch (Exception ex) {
							}
							try {
								mallPoi.isPromotion = jsPoiObj.getString("Promotion");
							} catch (Exception ex) {
							}
							try {
								mallPoi.isGallery = jsPoiObj.getString("Gallery");
							} catch (Exception ex) {
							}

							// As in the point-list branch, IconLink overwrites a non-empty Picture
							// and LogoLink overwrites Logo whenever present.
							try {
								String pictureTmp = jsPoiObj.getString("Picture");
								if (!pictureTmp.equalsIgnoreCase("")) {
									mallPoi.picture = getMallPOIInfoResponse.imagePath + jsPoiObj.getString("Picture");
								}
							} catch (Exception ex) {
							}
							try {
								mallPoi.picture = getMallPOIInfoResponse.imagePath + jsPoiObj.getString("IconLink");
							} catch (Exception ex) {
							}

							try {
								String logoTmp = jsPoiObj.getString("Logo");
								if (!logoTmp.equalsIgnoreCase("")) {
									mallPoi.logo = getMallPOIInfoResponse.imagePath + jsPoiObj.getString("Logo");
								}
							} catch (Exception ex) {
							}
							try {
								mallPoi.logo = getMallPOIInfoResponse.imagePath + jsPoiObj.getString("LogoLink");
							} catch (Exception ex) {
							}
							try {
								mallPoi.type = jsPoiObj.getString("POIType");
							} catch (Exception ex) {
							}
							try {
								mallPoi.lastupdate = jsPoiObj.getString("LastUpdateDate");
							} catch (Exception ex) {
							}

							try {
								JSONArray jsPhoneArray = jsPoiObj.getJSONArray("Phone");
								ArrayList<Telephone> tels = new ArrayList<Telephone>();
								for (int j = 0; j < jsPhoneArray.length(); j++) {

									Telephone tel = new Telephone();
									tel.tel = jsPhoneArray.getString(j);
									tels.add(tel);
								}
								mallPoi.tels = tels;

								JSONArray jsWebsiteArray = jsPoiObj.getJSONArray("Website");
								ArrayList<Link> links = new ArrayList<Link>();
								for (int j = 0; j < jsWebsiteArray.length(); j++) {

									Link link = new Link();
									link.link = jsWebsiteArray.getString(j);
									links.add(link);
								}
								mallPoi.links = links;
							} catch (Exception ex) {
								// A missing or malformed phone or website list drops this POI
								ex.printStackTrace();
								continue;
							}

							// Both spellings are read one after the other, so ShowroomUrl wins
							// whenever it is present, the reverse of the point-list branch's
							// priority; a missing second key leaves the first value.
							try {
								mallPoi.showroomUrl = jsPoiObj.getString("ShowroomURL");
							} catch (Exception ex) {
							}
							try {
								mallPoi.showroomUrl = jsPoiObj.getString("ShowroomUrl");
							} catch (Exception ex) {
							}

							try {
								mallPoi.socialLink = jsPoiObj.getString("SocialLink");
							} catch (Exception ex) {
							}
							try {
								mallPoi.extraformName = jsPoiObj.getString("ExtraformName");
							} catch (Exception ex) {
							}
							try {
								mallPoi.extraformUrl = jsPoiObj.getString("ExtraformURL");
							} catch (Exception ex) {
							}
							try {
								mallPoi.countComment = jsPoiObj.getString("CountComment");
							} catch (Exception ex) {
							}
							try {
								mallPoi.facebookLikeId = null;
							} catch (Exception ex) {
							}
							try {
								mallPoi.promotions = null;
							} catch (Exception ex) {
							}
							try {
								mallPoi.groupCategoryID = jsPoiObj.getInt("GroupCategoryID");
							} catch (Exception ex) {
							}
							try {
								mallPoi.groupCategoryName = jsPoiObj.getString("GroupCategoryName");
							} catch (Exception ex) {
							}
							// Stored as sent, without the imagePath prefix and empty check that
							// the point-list branch applies.
							try {
								mallPoi.groupCategoryPinIcon = jsPoiObj.getString("GroupCategoryPinIcon");
							} catch (Exception ex) {
							}

							// As in the point-list branch, a missing Promotions or Comments array,
							// or a bad entry in either, keeps this mall POI out of the list.
							try {
								JSONArray jsPromotionArray = jsPoiObj.getJSONArray("Promotions");
								ArrayList<Promotion> promotions = new ArrayList<Promotion>();
								for (int j = 0; j < jsPromotionArray.length(); j++) {

									JSONObject jsPromotionObj = jsPromotionArray.getJSONObject(j);
									Promotion prom = new Promotion();
									prom.id = jsPromotionObj.getInt("PromotionID");
									prom.image = getMallPOIInfoResponse.imagePath
											+ jsPromotionObj.getString("PromotionImg");
									prom.thumbnail = getMallPOIInfoResponse.imagePath
											+ jsPromotionObj.getString("PromotionThumbnailImg");
									prom.shortdesc = jsPromotionObj.getString("ShortPromotionDesc");
									prom.desc = jsPromotionObj.getString("PromotionDesc");
									prom.poi_id = jsPromotionObj.getInt("POIID");
									prom.poi_name = jsPromotionObj.getString("POIName");
									prom.poi_logo = jsPromotionObj.getString("POILogo");
									prom.address = jsPromotionObj.getString("Addr");
									prom.brand = jsPromotionObj.getString("Brand");
									prom.validdate = jsPromotionObj.getString("Validdate");
									prom.redeem = jsPromotionObj.getString("Redeem");
									promotions.add(prom);
								}
								mallPoi.promotions = promotions;

								JSONArray jsCommentArray = jsPoiObj.getJSONArray("Comments");
								ArrayList<Comment> comments = new ArrayList<Comment>();
								for (int j = 0; j < jsCommentArray.length(); j++) {

									JSONObject jsCommentObj = jsCommentArray.getJSONObject(j);
									Comment comment = new Comment();
									comment.comment_id = jsCommentObj.getInt("CommentID") + "";
									comment.description = jsCommentObj.getString("CommentDesc");
									comment.picture = getMallPOIInfoResponse.imagePath
											+ jsCommentObj.getString("CommentImg");
									comment.owner_name = jsCommentObj.getString("OwnerName");
									comment.owner_picture = getMallPOIInfoResponse.imagePath
											+ jsCommentObj.getString("ProfilePicture");
									comment.post_date = jsCommentObj.getString("PostDate");
									comment.create_date = jsCommentObj.getString("PostDate");
									comment.poi_id = jsCommentObj.getString("POIID");
									comments.add(comment);
								}
								mallPoi.comments = comments;

								mallPois.add(mallPoi);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// Like the point list, the result may be shorter than DATA or empty.
					getMallPOIInfoResponse.mallPois = mallPois;
					response = getMallPOIInfoResponse;

					System.out.println("[Infradar Parser] GetPOIlistData");
				}

				else if (service == Service.SAVE_REVIEW_POINT) {

					// Saving a review answers with a comment list. Every key in an entry is
					// required, so an entry missing one is skipped. Picture, OwnerPicture and
					// Thumbnail are kept without any prefix because no IMAGEPATH is read in this
					// branch.
					ReviewResponse reviewResponse = new ReviewResponse();
					reviewResponse.success = response.success;
					reviewResponse.json = data;

					ArrayList<Comment> comments = new ArrayList<Comment>();
					JSONArray commentJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < commentJsonArray.length(); i++) {
						try {
							JSONObject commentJson = commentJsonArray.getJSONObject(i);
							Comment comment = new Comment();

							comment.comment_id = commentJson.getString("ID");
							comment.sp_link_id = commentJson.getString("SpLinkID");
							comment.description = commentJson.getString("Comment");
							comment.picture = commentJson.getString("Picture");
							comment.is_owner = commentJson.getString("IsOwner");
							comment.owner_name = commentJson.getString("OwnerName");
							comment.create_date = commentJson.getString("CreateDate");
							comment.post_date = commentJson.getString("PostDate");
							comment.owner_picture = commentJson.getString("OwnerPicture");
							comment.thumbnail = commentJson.getString("Thumbnail");

							comments.add(comment);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					reviewResponse.comments = comments;
					response = reviewResponse;

					System.out.println("[Infradar Parser] SAVE_REVIEW_POINT");
				} else if (service == Service.GET_REVIEW_POINT) {
					// Reading reviews uses different key names from the save reply (Id,
					// Description, Image, ProfilePicture), and post_date repeats CreateDate
					// because no separate post date is read.
					ReviewResponse reviewResponse = new ReviewResponse();
					reviewResponse.success = response.success;
					reviewResponse.json = data;

					ArrayList<Comment> comments = new ArrayList<Comment>();
					JSONArray commentJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < commentJsonArray.length(); i++) {
						try {
							JSONObject commentJson = commentJsonArray.getJSONObject(i);
							Comment comment = new Comment();

							comment.comment_id = commentJson.getString("Id");
							comment.description = commentJson.getString("Description");
							comment.picture = commentJson.getString("Image");
							comment.owner_name = commentJson.getString("OwnerName");
							comment.create_date = commentJson.getString("CreateDate");
							comment.post_date = commentJson.getString("CreateDate");
							comment.owner_picture = commentJson.getString("ProfilePicture");
							comment.thumbnail = commentJson.getString("Thumbnail");

							comments.add(comment);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					reviewResponse.comments = comments;
					response = reviewResponse;

					System.out.println("[Infradar Parser] GET_REVIEW_POINT");
				} else if (service == Service.GET_POI_PICTURE) {

					// Here DATA is an object rather than an array, holding the image path and the
					// GalleryItems array; a missing DATA or GalleryItems throws to the outer
					// catch.
					GetPoiGalleryResponse getPoiGalleryResponse = new GetPoiGalleryResponse();
					getPoiGalleryResponse.success = response.success;
					getPoiGalleryResponse.json = data;

					JSONObject objData = jsonObject.getJSONObject("DATA");

					// Both spellings are tried in order, so ImagePath overrides IMAGEPATH when
					// both are present.
					try {
						getPoiGalleryResponse.imagePath = objData.getString("IMAGEPATH");
					} catch (Exception e) {
					}
					try {
						getPoiGalleryResponse.imagePath = objData.getString("ImagePath");
					} catch (Exception e) {
					}

					ArrayList<Gallery> galleries = new ArrayList<Gallery>();
					JSONArray galleryJsonArray = objData.getJSONArray("GalleryItems");

					for (int i = 0; i < galleryJsonArray.length(); i++) {
						try {
							JSONObject galleryJson = galleryJsonArray.getJSONObject(i);
							Gallery gallery = new Gallery();

							// Image and ThumbImage are joined to the prefix; an item missing any
							// of its four keys is skipped.
							gallery.id = galleryJson.getString("ID");
							gallery.image = getPoiGalleryResponse.imagePath + galleryJson.getString("Image");
							gallery.thumb_image = getPoiGalleryResponse.imagePath + galleryJson.getString("ThumbImage");
							gallery.desc = galleryJson.getString("Description");

							galleries.add(gallery);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getPoiGalleryResponse.galleries = galleries;
					response = getPoiGalleryResponse;

					System.out.println("[Infradar Parser] GET_POI_PICTURE");
				} else if (service == Service.GET_CATAGORIES) {

					// LUPD is required alongside IMAGEPATH, so without either the whole reply
					// fails instead of yielding categories.
					GetCatagoriesResponse getCatagoriesResponse = new GetCatagoriesResponse();
					getCatagoriesResponse.success = response.success;
					getCatagoriesResponse.json = data;
					getCatagoriesResponse.image_path = jsonObject.getString("IMAGEPATH");
					getCatagoriesResponse.last_update = jsonObject.getString("LUPD");

					ArrayList<MainCategory> categories = new ArrayList<MainCategory>();
					JSONArray categoryJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < categoryJsonArray.length(); i++) {
						try {
							JSONObject category_json = categoryJsonArray.getJSONObject(i);
							MainCategory category = new MainCategory();

							// All four keys are required per category; only Image gets the prefix.
							category.id = category_json.getString("ID");
							category.name = category_json.getString("Name");
							category.image = getCatagoriesResponse.image_path + category_json.getString("Image");
							category.sync_cat_id = category_json.getString("SyncCategoryID");

							categories.add(category);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getCatagoriesResponse.categories = categories;
					response = getCatagoriesResponse;

					System.out.println("[Infradar Parser] GET CATEGORIES");
				} else if (service == Service.GET_GROUPMAPS) {
					GetGroupMapsResponse getGroupMapsResponse = new GetGroupMapsResponse();
					getGroupMapsResponse.success = response.success;
					getGroupMapsResponse.json = data;

					getGroupMapsResponse.image_path = jsonObject.getString("IMAGEPATH");

					ArrayList<GroupMap> groupMaps = new ArrayList<GroupMap>();
					JSONArray groupmapJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < groupmapJsonArray.length(); i++) {
						try {
							JSONObject groupmap_json = groupmapJsonArray.getJSONObject(i);
							GroupMap groupmap = new GroupMap();

							// Latitude and Longitude stay strings here, unlike the point lists,
							// which read them as doubles.
							groupmap.groupmap_id = groupmap_json.getString("GroupmapId");
							groupmap.groupmap_name = groupmap_json.getString("GroupmapName");
							groupmap.groupmap_desc = groupmap_json.getString("GroupmapDesc");
							groupmap.groupmap_icon = getGroupMapsResponse.image_path
									+ groupmap_json.getString("GroupmapIcon");
							groupmap.latitude = groupmap_json.getString("Latitude");
							groupmap.Longitude = groupmap_json.getString("Longitude");

							groupMaps.add(groupmap);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getGroupMapsResponse.groupMaps = groupMaps;
					response = getGroupMapsResponse;

					System.out.println("[Infradar Parser] GET GROUPMAP");
				} else if (service == Service.GET_GROUP_CATAGORIES) {

					GetGroupCatagoriesResponse getGroupCatagoriesResponse = new GetGroupCatagoriesResponse();
					getGroupCatagoriesResponse.success = response.success;
					getGroupCatagoriesResponse.json = data;
					getGroupCatagoriesResponse.image_path = jsonObject.getString("IMAGEPATH");

					ArrayList<GroupMapCategory> groupMapCategories = new ArrayList<GroupMapCategory>();
					JSONArray groupMapCategoryJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < groupMapCategoryJsonArray.length(); i++) {
						try {
							JSONObject group_category_json = groupMapCategoryJsonArray.getJSONObject(i);
							GroupMapCategory grouMapCategory = new GroupMapCategory();

							// Same four required keys as the main categories, with SyncCategoryID
							// stored in sync_category_id.
							grouMapCategory.id = group_category_json.getString("ID");
							grouMapCategory.name = group_category_json.getString("Name");
							grouMapCategory.image = getGroupCatagoriesResponse.image_path
									+ group_category_json.getString("Image");
							grouMapCategory.sync_category_id = group_category_json.getString("SyncCategoryID");

							groupMapCategories.add(grouMapCategory);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getGroupCatagoriesResponse.groupMapCategories = groupMapCategories;
					response = getGroupCatagoriesResponse;

					System.out.println("[Infradar Parser] GET GROUPMAP CATEGORIES");
				}

				else if (service == Service.GET_ACTIVITY) {

					GetActivitiesResponse getActivitiesResponse = new GetActivitiesResponse();
					getActivitiesResponse.success = response.success;
					getActivitiesResponse.json = data;
					getActivitiesResponse.image_path = jsonObject.getString("IMAGEPATH");

					ArrayList<ActivityEvent> activityEvents = new ArrayList<ActivityEvent>();
					JSONArray activityJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < activityJsonArray.length(); i++) {
						try {
							JSONObject activity_json = activityJsonArray.getJSONObject(i);
							ActivityEvent activityEvent = new ActivityEvent();

							// EventId and GroupmapId are kept as strings here, while the
							// announcement branch reads the same keys with getInt.
							activityEvent.event_id = activity_json.getString("EventId");
							activityEvent.title = activity_json.getString("Title");
							activityEvent.banner_top_image = getActivitiesResponse.image_path
									+ activity_json.getString("BannerTopImage");
							activityEvent.banner_bottom_image = getActivitiesResponse.image_path
									+ activity_json.getString("BannerBottomImage");
							activityEvent.url = activity_json.getString("Url");
							activityEvent.group_id = activity_json.getString("GroupmapId");

							activityEvents.add(activityEvent);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getActivitiesResponse.activityEvents = activityEvents;
					response = getActivitiesResponse;
					System.out.println("[Infradar Parser] GET ACTIVITY");
				} else if (service == Service.GET_ANNOUNCEMENT) {

					GetAnnouncementResponse getAnnouncementResponse = new GetAnnouncementResponse();
					getAnnouncementResponse.success = response.success;
					getAnnouncementResponse.json = data;
					getAnnouncementResponse.image_path = jsonObject.getString("IMAGEPATH");

					ArrayList<Announcement> announcements = new ArrayList<Announcement>();
					JSONArray announcementJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < announcementJsonArray.length(); i++) {
						try {
							JSONObject announcement_json = announcementJsonArray.getJSONObject(i);
							Announcement announcement = new Announcement();

							// Unlike the activity branch, EventId and GroupmapId are read as ints;
							// getInt accepts a number or a numeric string, and any other value
							// skips that announcement.
							announcement.event_id = announcement_json.getInt("EventId");
							announcement.title = announcement_json.getString("Title");
							announcement.banner_top_image = getAnnouncementResponse.image_path
									+ announcement_json.getString("BannerTopImage");
							announcement.banner_bottom_image = getAnnouncementResponse.image_path
									+ announcement_json.getString("BannerBottomImage");
							announcement.url = announcement_json.getString("Url");
							announcement.groupmapID = announcement_json.getInt("GroupmapId");

							announcements.add(announcement);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getAnnouncementResponse.announcements = announcements;
					response = getAnnouncementResponse;
				} else if (service == Service.GET_MALLS) {

					// Every mall field has its own try, so a mall entry is kept even when all its
					// keys are missing; only an element that is not an object gets skipped.
					GetMallsResponse getMallsResponse = new GetMallsResponse();
					getMallsResponse.success = response.success;
					getMallsResponse.json = data;
					getMallsResponse.image_path = jsonObject.getString("IMAGEPATH");

					ArrayList<Mall> mallList = new ArrayList<Mall>();
					JSONArray mallJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < mallJsonArray.length(); i++) {
						try {
							JSONObject mall_json = mallJsonArray.getJSONObject(i);
							Mall mall = new Mall();

							try {
								mall.id = mall_json.getInt("MallId");
							} catch (Exception ex) {
							}
							try {
								mall.name = mall_json.getString("MallName");
							} catch (Exception ex) {
							}
							try {
								mall.desc = mall_json.getString("MallDesc");
							} catch (Exception ex) {
							}
							try {
								mall.icon = getMallsResponse.image_path + mall_json.getString("MallIcon");
							} catch (Exception ex) {
							}
							try {
								// Banners sit one folder deeper than icons: image_path img/ and
								// MallBannerImg b.png give img/android/b.png, while the icon is
								// img/ followed directly by MallIcon.
								mall.banner = getMallsResponse.image_path + "android/"
										+ mall_json.getString("MallBannerImg");
							} catch (Exception ex) {
							}
							try {
								mall.lattitude = mall_json.getDouble("Latitude");
							} catch (Exception ex) {
							}
							try {
								mall.logitude = mall_json.getDouble("Longitude");
							} catch (Exception ex) {
							}
							try {
								mall.viewfloorplanURL = mall_json.getString("ViewFloorPlanURL");
							} catch (Exception ex) {
							}

							try {
								mallList.add(mall);
							} catch (Exception ex) {
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getMallsResponse.malls = mallList;
					response = getMallsResponse;
					System.out.println("[Infradar Parser] GET Malls");
				} else if (service == Service.GET_MALL_FLOORS) {

					// Floors carry no image path; FloorID and FloorName are both required, so a
					// floor missing either is skipped.
					GetMallFloorsResponse getMallFloorsResponse = new GetMallFloorsResponse();
					getMallFloorsResponse.success = response.success;
					getMallFloorsResponse.json = data;

					ArrayList<MallFloor> floorList = new ArrayList<MallFloor>();
					JSONArray floorJsonArray = jsonObject.getJSONArray("DATA");

					for (int i = 0; i < floorJsonArray.length(); i++) {
						try {
							JSONObject floor_json = floorJsonArray.getJSONObject(i);
							MallFloor floor = new MallFloor();

							floor.floorId = floor_json.getInt("FloorID");
							floor.floorName = floor_json.getString("FloorName");

							floorList.add(floor);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getMallFloorsResponse.floors = floorList;
					response = getMallFloorsResponse;
					System.out.println("[Infradar Parser] GET Mall Floors");
				}

				else if (service == Service.SEARCH_INSPICA || service == Service.SEARCH_INSPICA_MORE
						|| service == Service.SEARCH_INSPICA_GROUP) {

					if (response.success) {

						InspicaResponse inspicaResponse = new InspicaResponse();
						inspicaResponse.success = response.success;
						inspicaResponse.json = data;
						inspicaResponse.inspicas = new ArrayList<Inspica>();

						// Each DATA element is one result group with its own DocList of matching
						// documents.
						JSONArray jsArray = jsonObject.getJSONArray("DATA");
						for (int i = 0; i < jsArray.length(); i++) {

							Inspica inspica = new Inspica();
							// Only JSONException is caught here. A missing key leaves a partly
							// filled group that is still added below, keeping the documents read
							// before the failure: if the second of three documents lacks Name, the
							// group holds one. A NumberFormatException from parseInt is not caught
							// here and ends the whole parse through the outer catch.
							try {

								JSONObject json = jsArray.getJSONObject(i);
								inspica.groupValue = json.getString("GroupValue");
								inspica.numFound = json.getInt("NumFound");
								// GroupID and the numeric document fields arrive as strings and
								// are converted with parseInt or parseDouble; unlike the mall
								// search, these ids are not trimmed first.
								inspica.groupID = Integer.parseInt(json.getString("GroupID"));
								inspica.pois = new ArrayList<InspicaDocList>();

								JSONArray jsonDocList = json.getJSONArray("DocList");
								for (int j = 0; j < jsonDocList.length(); j++) {

									JSONObject jsonPoi = jsonDocList.getJSONObject(j);
									InspicaDocList inspicaDocList = new InspicaDocList();
									// id and poiId are both taken from POIID, so they always hold
									// the same number.
									inspicaDocList.id = Integer.parseInt(jsonPoi.getString("POIID"));
									inspicaDocList.dataId = Integer.parseInt(jsonPoi.getString("DataID"));
									inspicaDocList.lat = Double.parseDouble(jsonPoi.getString("Lat"));
									inspicaDocList.lon = Double.parseDouble(jsonPoi.getString("Long"));
									inspicaDocList.name = jsonPoi.getString("Name");
									inspicaDocList.poiId = Integer.parseInt(jsonPoi.getString("POIID"));
									inspicaDocList.poiType = jsonPoi.getString("PoiType");
									inspicaDocList.catId = Integer.parseInt(jsonPoi.getString("CategoryID"));
									inspicaDocList.catName = jsonPoi.getString("CategoryName");
									// The address parts accept a missing key or JSON null and
									// become null instead of failing the document.
									inspicaDocList.road = jsonPoi.isNull("Road") ? null : jsonPoi.getString("Road");
									inspicaDocList.province = jsonPoi.isNull("ProvinceName") ? null : jsonPoi
											.getString("ProvinceName");
									inspicaDocList.district = jsonPoi.isNull("DistrictName") ? null : jsonPoi
											.getString("DistrictName");
									inspicaDocList.subdistrict = jsonPoi.isNull("SubdistrictName") ? null : jsonPoi
											.getString("SubdistrictName");
									inspica.pois.add(inspicaDocList);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							inspicaResponse.inspicas.add(inspica);
							// Only switches to the typed response once a group has been read
							response = inspicaResponse;
						}
					}
				} else if (service == Service.SAVE_POIPOINT || service == Service.SAVE_ACTIVITY_POINT) {

					// The new point's ID is required as an int; without it, the plain Response
					// comes back through the outer catch.
					SavePointResponse savePointResponse = new SavePointResponse();
					savePointResponse.success = response.success;
					savePointResponse.json = data;
					savePointResponse.poi_id = jsonObject.getInt("ID");

					response = savePointResponse;
					System.out.println("[Infradar Parser] SAVE POINT");
				} else if (service == Service.GET_PERSONAL_INFO) {

					// All four profile keys are required; if one is missing, the reply goes to the
					// outer catch and no profile is returned.
					GetPersonalInfoResponse personalInfoResponse = new GetPersonalInfoResponse();
					personalInfoResponse.success = response.success;
					personalInfoResponse.json = data;

					Profile profile = new Profile();
					profile.fname = jsonObject.getString("FNAME");
					profile.lname = jsonObject.getString("LNAME");
					profile.picture = jsonObject.getString("PICTURE");
					profile.email = jsonObject.getString("EMAIL");
					personalInfoResponse.profile = profile;

					response = personalInfoResponse;
				}

				else if (service == Service.SEARCH_INSPICA_MALL || service == Service.SEARCH_INSPICA_MALL_MORE) {

					if (response.success) {

						// Mall search adds group-map fields to each document; the group structure
						// and failure handling match the plain search branch above.
						InspicaMallResponse inspicaResponse = new InspicaMallResponse();
						inspicaResponse.success = response.success;
						inspicaResponse.json = data;
						inspicaResponse.inspicas = new ArrayList<InspicaMall>();

						JSONArray jsArray = jsonObject.getJSONArray("DATA");
						for (int i = 0; i < jsArray.length(); i++) {

							InspicaMall inspica = new InspicaMall();
							try {

								JSONObject json = jsArray.getJSONObject(i);
								inspica.groupValue = json.getString("GroupValue");
								inspica.numFound = json.getInt("NumFound");
								inspica.groupID = Integer.parseInt(json.getString("GroupID"));
								inspica.pois = new ArrayList<InspicaMallDocList>();

								JSONArray jsonDocList = json.getJSONArray("DocList");
								for (int j = 0; j < jsonDocList.length(); j++) {

									JSONObject jsonPoi = jsonDocList.getJSONObject(j);
									InspicaMallDocList inspicaDocList = new InspicaMallDocList();
									inspicaDocList.id = Integer.parseInt(jsonPoi.getString("POIID").trim());
									inspicaDocList.dataId = Integer.parseInt(jsonPoi.getString("DataID").trim());
									inspicaDocList.lat = Double.parseDouble(jsonPoi.getString("Lat"));
									inspicaDocList.lon = Double.parseDouble(jsonPoi.getString("Long"));
									inspicaDocList.name = jsonPoi.getString("Name");
									// The ID fields are trimmed, so surrounding whitespace is tolerated.
									inspicaDocList.poiId = Integer.parseInt(jsonPoi.getString("POIID").trim());
									inspicaDocList.poiType = jsonPoi.getString("PoiType");
									inspicaDocList.catId = Integer.parseInt(jsonPoi.getString("CategoryID").trim());
									inspicaDocList.catName = jsonPoi.getString("CategoryName");
									inspicaDocList.road = jsonPoi.isNull("Road") ? null : jsonPoi.getString("Road");
									inspicaDocList.province = jsonPoi.isNull("ProvinceName") ? null : jsonPoi
											.getString("ProvinceName");
									inspicaDocList.district = jsonPoi.isNull("DistrictName") ? null : jsonPoi
											.getString("DistrictName");
									inspicaDocList.subdistrict = jsonPoi.isNull("SubdistrictName") ? null : jsonPoi
											.getString("SubdistrictName");

									// The three group-map ids are required, trimmed and parsed
									// like the other ids, while their names are stored as sent.
									inspicaDocList.groupMapId = Integer.parseInt(jsonPoi.getString("GroupMapID").trim());
									inspicaDocList.groupMapName = jsonPoi.getString("GroupMapName");
									inspicaDocList.mainGmId = Integer.parseInt(jsonPoi.getString("MainGMID").trim());
									inspicaDocList.mainGmName = jsonPoi.getString("MainGMName");
									inspicaDocList.subGmId = Integer.parseInt(jsonPoi.getString("SubGMID").trim());
									inspicaDocList.subGmName = jsonPoi.getString("SubGMName");

									inspica.pois.add(inspicaDocList);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							inspicaResponse.inspicas.add(inspica);
							// Only switches to the typed response once a group has been read
							response = inspicaResponse;
						}
					}
				}
			} else {
				// A failed reply keeps SUCCESS false and takes MESSAGE as its error text; without
				// MESSAGE, errMessage is left unset.
				try {
					response.errMessage = jsonObject.getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached only when no exception escaped, so a reply that failed midway carries no
			// json unless the service is GET_MOBILE_SETTING.
			response.json = data;
		} catch (Exception ex) {
			// The exception can come from bad JSON, a missing required key or a number that does
			// not parse. response is whatever was last assigned, so it may be the plain Response
			// or a partly built search response.
			ex.printStackTrace();
			// A reply with a SESSIONEXPIRE key is handled as a session check instead of a network
			// error. true logs out through Shared, false leaves the response without an error
			// message, and a value getBoolean rejects falls back to responseError.
			if (jsonObject != null && jsonObject.has("SESSIONEXPIRE")) {
				try {
					boolean isExpire = jsonObject.getBoolean("SESSIONEXPIRE");
					if (isExpire) {
						Shared.logout(Shared.INFRADAR);
					}
				} catch (Exception e) {
					responseError(response);
				}
			} else {
				responseError(response);
			}
		}
		// For this service the raw text is kept in every case, including when parsing threw, so
		// the caller can read it from json.
		if (service == Service.GET_MOBILE_SETTING) {
			response.json = data;
		}
		return response;
	}

	/**
	 * Returns baseString with every character listed in errChars changed to replaceChar. Each
	 * replacement swaps one char for one char, so the length never changes. A string holding none
	 * of them comes back equal to the input, and a null baseString throws NullPointerException at
	 * the first replace.
	 */
	public static String replaceErrorChar(String baseString) {
		String replaceString = baseString;
		// Each pass works on the previous pass's output; because every target maps to the same
		// char, the order of errChars does not change the result.
		for (char c : errChars) {
			replaceString = replaceString.replace(c, replaceChar);
		}
		return replaceString;
	}

	/**
	 * Fills errMessage after a failed parse, using the HTTP status of the connection stored in
	 * Shared. A status other than HTTP_OK gives a message with the code, for example 500 gives
	 * Please try again (Error : 500). A status of 200 leaves errMessage unchanged.
	 */
	private static void responseError(Response response) {
		try {
			int responseCode = Shared.connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				response.errMessage = "Please try again (Error : " + responseCode + ")";
			}
		} catch (Exception e) {
			// If the status cannot be read, because the connection is null or getResponseCode
			// throws, the message is the check-internet string resource, looked up through
			// Shared.INFRADAR.
			e.printStackTrace();
			response.errMessage = Shared.INFRADAR.getString(R.string.message_please_check_internet);
		}

	}
}
