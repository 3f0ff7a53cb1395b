/*
 * Groups Shared.inspicaMallDocLists into titled sections keyed by the group ids in
 * Shared.inspicasMall, and serves them in five-item pages. getAllData resets the static titles and
 * titleID lists, keeping only the first item for each groupID, and must run before the other
 * methods for current results. getOneSection places each document by looking up its subGmId among
 * those ids and rebuilds every section on each call. getFlattenedData and getRows build on it, and
 * getIndexCategoryIndex uses the same id lookup.
 */
package com.torrovan.groupmap.share;

import android.os.SystemClock;
import android.util.Pair;

import com.torrovan.groupmap.service.model.InspicaMall;
import com.torrovan.groupmap.service.model.InspicaMallDocList;
import com.torrovan.util.ArraysUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataListResultAdvanceSearchMall {
	public static final String TAG = DataListResultAdvanceSearchMall.class.getSimpleName() ;

	/**
	 * Both lists start empty, so before getAllData runs, getFlattenedData returns an empty list.
	 */
	private static ArrayList<String> titles = new ArrayList<String>();
	private static ArrayList<String> titleID = new ArrayList<String>();
	public static List<Pair<String, List<InspicaMallDocList>>> getAllData() {
		titles = new ArrayList<String>();
		titleID = new ArrayList<String>();
	
		List<Pair<String, List<InspicaMallDocList>>> res = new ArrayList<Pair<String, List<InspicaMallDocList>>>();
		// With null or empty inspicasMall, no sections are built and an empty result is returned.
		if(Shared.inspicasMall !=  null && Shared.inspicasMall.size() > 0){
			for(InspicaMall item: Shared.inspicasMall){
				// Repeated groupIDs are skipped, so the first item's groupValue names each
				// section; for example, ids 4, 7, 4 give two sections, 4 then 7.
				if(!titleID.contains(String.valueOf(item.groupID))){
					titles.add(item.groupValue);
					titleID.add(String.valueOf(item.groupID));
				}
			}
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
	public static List<InspicaMallDocList> getFlattenedData() {
		List<InspicaMallDocList> res = new ArrayList<InspicaMallDocList>();
		for (int i = 0; i < titles.size(); i++) {
			res.addAll(getOneSection(i).second);
		}
		return res;
		
	}

	/**
	 * Page 1 takes up to the first five items. Later pages wait two seconds and take items
	 * (page-1)*5 to page*5.
	 */
	public static Pair<Boolean, List<InspicaMallDocList>> getRows(int page) {
		// Rebuilds all sections on each call; pages after the first block the caller for two
		// seconds.
		List<InspicaMallDocList> flattenedData = getFlattenedData();
		Pair<Boolean, List<InspicaMallDocList>> pair;
		if (page == 1) {
			pair = new Pair<Boolean, List<InspicaMallDocList>>((5 >= flattenedData.size() ? false : true), flattenedData.subList(0, Math.min(5, flattenedData.size())));
		} else {
			SystemClock.sleep(2000);
			pair = new Pair<Boolean, List<InspicaMallDocList>>((page * 5 >= flattenedData.size() ? false : true), flattenedData.subList((page - 1) * 5, Math.min(page * 5, flattenedData.size())));
		}
		return pair;
	}

	public static Pair<String, List<InspicaMallDocList>> getOneSection(int i) {

		InspicaMallDocList[][] poiInfos = new InspicaMallDocList[titleID.toArray(new String[titleID.size()]).length][0];
		for (InspicaMallDocList poi : Shared.inspicaMallDocLists) {
			// Files each document by its subGmId, matched in string form against titleID, and
			// rebuilds the titleID array for every document. The index must be a valid section, so
			// every subGmId needs a matching group.
			int catIndex = ArraysUtil.getIndexOf(titleID.toArray(new String[titleID.size()]), String.valueOf(poi.subGmId));
			// Grows the section by one and copies the old entries, so 5 documents in one section
			// cost 0+1+2+3+4 = 10 copies.
			InspicaMallDocList[] tmp = new InspicaMallDocList[poiInfos[catIndex].length + 1];
			for (int j = 0; j < poiInfos[catIndex].length; j++) {
				tmp[j] = poiInfos[catIndex][j];
			}
			tmp[poiInfos[catIndex].length] = poi;
			poiInfos[catIndex] = tmp;
			
		}

		// Arrays.asList returns a fixed-size view of the section array.
		return new Pair<String, List<InspicaMallDocList>>(titles.get(i), Arrays.asList(poiInfos[i]));
	}
	/**
	 * Uses the same decimal-string lookup in titleID as getOneSection applies to subGmId, so both
	 * map an id to the same section.
	 */
	public static int getIndexCategoryIndex(int catId) {
		return ArraysUtil.getIndexOf(titleID.toArray(new String[titleID.size()]), String.valueOf(catId));
	}
}
