// Stand-in for net.osmand.map.ITileSource of the OsmAnd library (not served by any registry),
// written from this project's callers (ObbTileSource implements it, MapTileLayer reads it).
package net.osmand.map;

public interface ITileSource {

	String getName();

	int getMaximumZoomSupported();

	int getMinimumZoomSupported();

	int getTileSize();

	/** File extension of a tile, e.g. ".png". */
	String getTileFormat();

	int getBitDensity();

	/** URL of tile x/y at a zoom, or null when the tile can't be downloaded. */
	String getUrlToLoad(int x, int y, int zoom);

	boolean couldBeDownloadedFromInternet();

	boolean isEllipticYTile();

	/** Tile cache lifetime in minutes, -1 for no expiry. */
	int getExpirationTimeMinutes();

	/** Tile cache lifetime in milliseconds, -1 for no expiry. */
	int getExpirationTimeMillis();

	/** "xyz" or "tms" (tms counts y from the south). */
	String getSchema();
}
