package com.torrovan.sam;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.List;

import net.osmand.map.ITileSource;
import net.osmand.map.TileSourceManager;
import net.osmand.map.TileSourceManager.TileSourceTemplate;

/**
 * The engine's preferences, kept in the "sam_settings" SharedPreferences file.
 */
public class SamSettings {

	/**
	 * Values saved under one file name are not read under another, so renaming it starts every
	 * preference from its default.
	 */
	public static final String SHARED_PREFERENCES_NAME = "sam_settings";

	/**
	 * One typed value under one key; set stores it at once.
	 */
	public abstract class SamPreference<T> {
		protected final String id;
		protected final T defaultValue;

		protected SamPreference(String id, T defaultValue) {
			this.id = id;
			this.defaultValue = defaultValue;
		}

		public abstract T get();

		/**
		 * Stores with commit, which writes before returning; the result is false when the write to
		 * storage failed.
		 */
		public abstract boolean set(T value);
	}

	private class StringPreference extends SamPreference<String> {
		private StringPreference(String id, String defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public String get() {
			return prefs.getString(id, defaultValue);
		}

		@Override
		public boolean set(String value) {
			return prefs.edit().putString(id, value).commit();
		}
	}

	/**
	 * Neither the value nor the default may be null: both are unboxed for SharedPreferences.
	 */
	private class BooleanPreference extends SamPreference<Boolean> {
		private BooleanPreference(String id, Boolean defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public Boolean get() {
			return prefs.getBoolean(id, defaultValue);
		}

		@Override
		public boolean set(Boolean value) {
			return prefs.edit().putBoolean(id, value).commit();
		}
	}

	/**
	 * As with BooleanPreference, value and default must be non-null because they are unboxed.
	 */
	private class IntPreference extends SamPreference<Integer> {
		private IntPreference(String id, Integer defaultValue) {
			super(id, defaultValue);
		}

		@Override
		public Integer get() {
			return prefs.getInt(id, defaultValue);
		}

		@Override
		public boolean set(Integer value) {
			return prefs.edit().putInt(id, value).commit();
		}
	}

	private final ClientContext ctx;
	private final SharedPreferences prefs;

	/** Name of the chosen tile source template, or of an OBB file. */
	public final SamPreference<String> MAP_TILE_SOURCES;
	public final SamPreference<Boolean> MAP_ONLINE_DATA;
	/** Tiles above this zoom are never downloaded. */
	public final SamPreference<Integer> MAX_LEVEL_TO_DOWNLOAD_TILE;

	public SamSettings(ClientContext ctx) {
		this.ctx = ctx;
		// The application context keeps the preferences from holding on to an activity.
		this.prefs = ctx.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		MAP_TILE_SOURCES = new StringPreference("map_tile_sources", "");
		MAP_ONLINE_DATA = new BooleanPreference("map_online_data", false);
		MAX_LEVEL_TO_DOWNLOAD_TILE = new IntPreference("max_level_download_tile", 18);
	}

	/**
	 * A name ending in ObbTileSource.EXT_OBB gives an ObbTileSource on that file (a relative name
	 * is taken under the app's "tiles/" folder); any other name the template of that name, or null.
	 */
	public ITileSource getTileSourceByName(String tileName, boolean warnWhenSelected) {
		// A null name selects no source.
		if (tileName == null) {
			return null;
		}
		List<TileSourceTemplate> templates = TileSourceManager.getSourceTemplates();
		// Only the name is lower-cased, so the suffix test ignores the name's case only while
		// EXT_OBB is written in lower case.
		if (tileName.toLowerCase().endsWith(ObbTileSource.EXT_OBB)) {
			File f = new File(tileName);
			if (!f.isAbsolute()) {
				// For example "city.obb" becomes that file inside the folder
				// ctx.getAppPath("tiles/") gives.
				f = new File(ctx.getAppPath("tiles/"), tileName);
			}
			return new ObbTileSource(ctx, f, templates);
		}
		// Names are matched exactly, case included; the first template of that name wins.
		for (TileSourceTemplate t : templates) {
			if (t.getName().equals(tileName)) {
				return t;
			}
		}
		return null;
	}
}
