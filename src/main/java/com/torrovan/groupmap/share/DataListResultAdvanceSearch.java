/*
 * Turns Shared.inspicas groups and Shared.inspicaDocLists documents into titled sections and
 * five-item pages. getAllData rebuilds the static titles and titleID lists with one entry per
 * group, in list order, then asks getOneSection for each section. getOneSection, getFlattenedData,
 * getRows and getIndexCategoryIndex all read those lists, so getAllData must run first for current
 * results. Sections are rebuilt from the shared lists on every call, so changes there show on the
 * next call.
 */
package com.torrovan.groupmap.share;

import android.os.SystemClock;
import android.util.Pair;

import com.torrovan.groupmap.service.model.Inspica;
import com.torrovan.groupmap.service.model.InspicaDocList;
import com.torrovan.util.ArraysUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataListResultAdvanceSearch {
	public static final String TAG = DataListResultAdvanceSearch.class
			.getSimpleName();

	/**
	 * Both lists start empty, so before getAllData runs, getFlattenedData returns an empty list
	 * rather than failing.
	 */
	private static ArrayList<String> titles = new ArrayList<String>();
	private static ArrayList<String> titleID = new ArrayList<String>();

	public static List<Pair<String, List<InspicaDocList>>> getAllData() {
		titles = new ArrayList<String>();
		titleID = new ArrayList<String>();

		List<Pair<String, List<InspicaDocList>>> res = new ArrayList<Pair<String, List<InspicaDocList>>>();
		// With null or empty inspicas, no sections are built and an empty result is returned.
		if (Shared.inspicas != null && Shared.inspicas.size() > 0) {
			// Every group adds a section, even when its groupID repeats.
			for (Inspica item : Shared.inspicas) {
				titles.add(item.groupValue);
				titleID.add(String.valueOf(item.groupID));
			}
			for (int i = 0; i < titles.size(); i++) {
				res.add(getOneSection(i));
			}
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Reads every section that getAllData titled.
	 */
	public static List<InspicaDocList> getFlattenedData() {
		List<InspicaDocList> res = new ArrayList<InspicaDocList>();
		for (int i = 0; i < titles.size(); i++) {
			res.addAll(getOneSection(i).second);
		}
		return res;

	}

	/**
	 * Page 1 takes up to the first five items. Later pages wait two seconds and take items
	 * (page-1)*5 to page*5. The flag tells whether more remain.
	 */
	public static Pair<Boolean, List<InspicaDocList>> getRows(int page) {
		// Rebuilds all sections on each call; later pages also block the caller for two seconds.
		List<InspicaDocList> flattenedData = getFlattenedData();
		Pair<Boolean, List<InspicaDocList>> pair;
		if (page == 1) {
			pair = new Pair<Boolean, List<InspicaDocList>>(
					(5 >= flattenedData.size() ? false : true),
					flattenedData.subList(0, Math.min(5, flattenedData.size())));
		} else {
			SystemClock.sleep(2000);
			pair = new Pair<Boolean, List<InspicaDocList>>(
					(page * 5 >= flattenedData.size() ? false : true),
					flattenedData.subList((page - 1) * 5,
							Math.min(page * 5, flattenedData.size())));
		}
		return pair;
	}

	public static Pair<String, List<InspicaDocList>> getOneSection(int i) {

		InspicaDocList[][] poiInfos = new InspicaDocList[titleID
				.toArray(new String[titleID.size()]).length][0];
		// every document goes into the section of the group that holds it; sections follow
		// Shared.inspicas in order
		for (InspicaDocList poi : Shared.inspicaDocLists) {
			// catIndex is a position in Shared.inspicas that is used directly as a section index,
			// which holds only while titles were built from that same list. The search stops at
			// the first group whose pois contains the document, so a document in groups 1 and 3
			// lands only in section 1. A document in no group runs past the end, and get throws.
			int catIndex = 0;
			while (!Shared.inspicas.get(catIndex).pois.contains(poi)) {
				catIndex++;
			}
			// Grows the section by one and copies the old entries, so n documents in one section
			// cost n(n-1)/2 copies.
			InspicaDocList[] tmp = new InspicaDocList[poiInfos[catIndex].length + 1];
			for (int j = 0; j < poiInfos[catIndex].length; j++) {
				tmp[j] = poiInfos[catIndex][j];
			}
			tmp[poiInfos[catIndex].length] = poi;
			poiInfos[catIndex] = tmp;

		}

		// Arrays.asList returns a fixed-size view of the section array.
		return new Pair<String, List<InspicaDocList>>(titles.get(i),
				Arrays.asList(poiInfos[i]));
	}

	/**
	 * Converts catId to its decimal string and looks it up in titleID with ArraysUtil.getIndexOf,
	 * matching the form getAllData stored.
	 */
	public static int getIndexCategoryIndex(int catId) {
		return ArraysUtil.getIndexOf(
				titleID.toArray(new String[titleID.size()]),
				String.valueOf(catId));
	}
}
