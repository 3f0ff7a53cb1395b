package com.torrovan.util.sort;

import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.util.GeoUtil;

import java.util.ArrayList;

/**
 * Sorts POI results nearest first, by their distance from the current location (InfradarLocation).
 */
public class FastQuickSort {

	/** Partitions this small or smaller are finished by insertion sort. */
	private static final int THRESHOLD = 7;

	/**
	 * Sorts the list in place; each distance is computed once, before sorting.
	 */
	public static void doSortPOI(ArrayList<PoiInfo> pois) {
		int n = pois.size();
		// Keys and items live in parallel arrays swapped together, so each distance is computed
		// once per item, not per comparison.
		double[] keys = new double[n];
		PoiInfo[] items = new PoiInfo[n];
		for (int i = 0; i < n; i++) {
			items[i] = pois.get(i);
			keys[i] = GeoUtil.calculateDistance(items[i].lat, items[i].lon);
		}
		// For an empty list this is quickSort(0, -1), which skips both loops.
		quickSort(keys, items, 0, n - 1);
		for (int i = 0; i < n; i++) {
			pois.set(i, items[i]);
		}
	}

	private static void quickSort(double[] keys, PoiInfo[] items, int lo, int hi) {
		// Only spans of more than 8 elements (hi - lo > 7) are partitioned.
		while (hi - lo > THRESHOLD) {
			int mid = (lo + hi) >>> 1;
			// Median of three as the pivot.
			if (keys[mid] < keys[lo])
				swap(keys, items, mid, lo);
			// After these swaps keys[lo] <= keys[mid] <= keys[hi], so both scans below stop inside
			// lo..hi.
			if (keys[hi] < keys[lo])
				swap(keys, items, hi, lo);
			if (keys[hi] < keys[mid])
				swap(keys, items, hi, mid);
			double pivot = keys[mid];
			int i = lo, j = hi;
			// Afterwards every key in lo..j is <= pivot and every key in i..hi is >= pivot.
			while (i <= j) {
				while (keys[i] < pivot)
					i++;
				while (keys[j] > pivot)
					j--;
				if (i <= j) {
					swap(keys, items, i, j);
					i++;
					j--;
				}
			}
			// Recurse into the smaller part, loop on the larger one.
			if (j - lo < hi - i) {
				// Recursing only into the smaller part keeps the stack depth near log2 n.
				quickSort(keys, items, lo, j);
				lo = i;
			} else {
				quickSort(keys, items, i, hi);
				hi = j;
			}
		}
		// Finishes the last span of at most 8 elements; the strict > keeps equal keys in their
		// order.
		for (int i = lo + 1; i <= hi; i++) {
			double key = keys[i];
			PoiInfo item = items[i];
			int j = i - 1;
			while (j >= lo && keys[j] > key) {
				keys[j + 1] = keys[j];
				items[j + 1] = items[j];
				j--;
			}
			keys[j + 1] = key;
			items[j + 1] = item;
		}
	}

	private static void swap(double[] keys, PoiInfo[] items, int a, int b) {
		double k = keys[a];
		keys[a] = keys[b];
		keys[b] = k;
		PoiInfo p = items[a];
		items[a] = items[b];
		items[b] = p;
	}
}
