/*
 * Builds a sectioned, paged view of Shared.poiPoints, headed by a result-count string. getAllData
 * must run first: it resets the static titles and titleID lists to at most one section, titled
 * from a string resource. getOneSection, getFlattenedData and getRows then rebuild that section
 * from the lists and from Shared.poiPoints on every call. Points with an empty id are left out.
 */
package com.torrovan.groupmap.share;

import android.os.SystemClock;
import android.util.Pair;

import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.sipa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataListResult {
	public static final String TAG = DataListResult.class.getSimpleName() ;

	/**
	 * Section headers and their ids, kept index-aligned; both are null until getAllData first
	 * runs, so getFlattenedData and getRows depend on that call.
	 */
	private static ArrayList<String> titles;
	private static ArrayList<String> titleID;
	
	public static List<Pair<String, List<PoiInfo>>> getAllData() {
		titles = new ArrayList<String>();
		titleID = new ArrayList<String>();
		List<Pair<String, List<PoiInfo>>> res = new ArrayList<Pair<String, List<PoiInfo>>>();
		// With null or empty poiPoints, both lists stay empty and an empty result is returned.
		if(Shared.poiPoints !=  null && Shared.poiPoints.size() > 0){
			String str;
			// One point picks the singular resource and more points pick the plural; for example,
			// 7 points formats the plural string with 7.
			if (Shared.poiPoints.size() == 1) {
				str = Shared.INFRADAR.getString(R.string.search_result);
			} else {
				str = Shared.INFRADAR.getString(R.string.search_results);
			}	
			titles.add(String.format(str, Shared.poiPoints.size()));
			// The single section gets id "0", and getOneSection fills only index 0.
			titleID.add("0");
			for (int i = 0; i < titles.size(); i++) {
				res.add(getOneSection(i));
			}
			return res;
		}
		else{
			return res;
		}
	}

	/**
	 * Reads every section that getAllData titled.
	 */
	public static List<PoiInfo> getFlattenedData() {
		List<PoiInfo> res = new ArrayList<PoiInfo>();
		for (int i = 0; i < titles.size(); i++) {
			res.addAll(getOneSection(i).second);
		}
		return res;
	}

	/**
	 * Page 1 takes up to the first five items. Later pages wait two seconds, then take items
	 * (page-1)*5 up to page*5. With 12 items, page 3 gives items 10 to 11 and false.
	 */
	public static Pair<Boolean, List<PoiInfo>> getRows(int page) {
		// Each call rebuilds the section from scratch through getFlattenedData.
		List<PoiInfo> flattenedData = getFlattenedData();

		Pair<Boolean, List<PoiInfo>> pair;
		if (page == 1) {
			pair = new Pair<Boolean, List<PoiInfo>>((5 >= flattenedData.size() ? false : true), flattenedData.subList(0, Math.min(5, flattenedData.size())));
		} else {
			// Blocks the calling thread for two seconds on every page after the first.
			SystemClock.sleep(2000);
			// A page that starts past the end gives subList a start above its end, which throws;
			// for example, page 4 with 12 items asks for 15 to 12.
			pair = new Pair<Boolean, List<PoiInfo>>((page * 5 >= flattenedData.size() ? false : true), flattenedData.subList((page - 1) * 5, Math.min(page * 5, flattenedData.size())));
		}
		return pair;
	}

	public static Pair<String, List<PoiInfo>> getOneSection(int i) {

		// Creates one empty array per title; the array copy of titleID is only used for its
		// length.
		PoiInfo[][] poiInfos = new PoiInfo[titleID.toArray(new String[titleID.size()]).length][0];
		// every point with an id goes into the single first section
		for (PoiInfo poi : Shared.poiPoints) {
			if (poi.id.length() > 0) {
				// Each match grows the array by one and copies the old entries, so 4 points cost
				// 0+1+2+3 = 6 copies.
				PoiInfo[] tmp = new PoiInfo[poiInfos[0].length + 1];
				for (int j = 0; j < poiInfos[0].length; j++) {
					tmp[j] = poiInfos[0][j];
				}
				tmp[poiInfos[0].length] = poi;
				poiInfos[0] = tmp;
			}
		}

		// Arrays.asList wraps the array as a fixed-size list, so callers cannot add or remove
		// entries.
		return new Pair<String, List<PoiInfo>>(titles.get(i), Arrays.asList(poiInfos[i]));
	}
}
