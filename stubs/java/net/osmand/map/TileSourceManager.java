// Stand-in for net.osmand.map.TileSourceManager of the OsmAnd library (not served by any
// registry), written from this project's callers: the global list of tile source templates and
// the template type. A template is either
//  - XYZ/TMS: a MessageFormat URL with {0}=zoom, {1}=x, {2}=y; schema "tms" counts y from the
//    south (y' = 2^zoom - 1 - y); or
//  - WMS: a base URL ending in "?" or "&" to which GetMap parameters are appended (version 1.1.1,
//    srs EPSG:4326 as in the engine's own WMS request, width/height = tile size, bbox = the
//    tile's minLon,minLat,maxLon,maxLat). Layer names are passed as given, never re-encoded.
package net.osmand.map;

import com.torrovan.sam.enums.MapType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TileSourceManager {

	private static volatile List<TileSourceTemplate> sourceTemplates = new ArrayList<TileSourceTemplate>();

	/** The global template list; never null. */
	public static List<TileSourceTemplate> getSourceTemplates() {
		return sourceTemplates;
	}

	/** Replaces the global template list. */
	public static void setSourceTemplates(List<TileSourceTemplate> templates) {
		sourceTemplates = templates != null ? templates : new ArrayList<TileSourceTemplate>();
	}

	public static class TileSourceTemplate implements ITileSource {
		private final String name;
		private String urlTemplate;
		private final String ext;
		private int maxZoom;
		private int minZoom;
		private final int tileSize;
		private final int bitDensity;
		private final int avgSize;
		private final String schema;
		private final boolean wms;
		private final String wmsLayers;
		private final String wmsFormat;
		private final String wmsExtra;
		private int expirationTimeMinutes = -1;
		private int zIndex;
		private boolean enable = true;
		private boolean show = true;
		private boolean transparent;

		/** XYZ/TMS template. */
		public TileSourceTemplate(String name, String urlTemplate, String ext, int maxZoom, int minZoom, int tileSize,
				int bitDensity, int avgSize, String schema) {
			this.name = name;
			this.urlTemplate = urlTemplate;
			this.ext = ext;
			this.maxZoom = maxZoom;
			this.minZoom = minZoom;
			this.tileSize = tileSize;
			this.bitDensity = bitDensity;
			this.avgSize = avgSize;
			this.schema = schema;
			this.wms = false;
			this.wmsLayers = null;
			this.wmsFormat = null;
			this.wmsExtra = null;
		}

		/** XYZ/TMS template named after the map type. */
		public TileSourceTemplate(MapType mapType, String urlTemplate, String ext, int maxZoom, int minZoom,
				int tileSize, int bitDensity, int avgSize, String schema) {
			this(mapType.name(), urlTemplate, ext, maxZoom, minZoom, tileSize, bitDensity, avgSize, schema);
		}

		/** WMS template: baseUrl ends in "?" or "&"; extra, when not empty, is appended as is. */
		public TileSourceTemplate(String name, String baseUrl, String wmsLayers, String mimeFormat, int maxZoom,
				int minZoom, int tileSize, int bitDensity, int avgSize, String schema, String extra) {
			this.name = name;
			this.urlTemplate = baseUrl;
			this.ext = mimeFormat != null && mimeFormat.indexOf('/') >= 0
					? "." + mimeFormat.substring(mimeFormat.indexOf('/') + 1) : ".png";
			this.maxZoom = maxZoom;
			this.minZoom = minZoom;
			this.tileSize = tileSize;
			this.bitDensity = bitDensity;
			this.avgSize = avgSize;
			this.schema = schema;
			this.wms = true;
			this.wmsLayers = wmsLayers;
			this.wmsFormat = mimeFormat;
			this.wmsExtra = extra;
		}

		/** WMS template named after the map type. */
		public TileSourceTemplate(MapType mapType, String baseUrl, String wmsLayers, String mimeFormat, int maxZoom,
				int minZoom, int tileSize, int bitDensity, int avgSize, String schema, String extra) {
			this(mapType.name(), baseUrl, wmsLayers, mimeFormat, maxZoom, minZoom, tileSize, bitDensity, avgSize,
					schema, extra);
		}

		@Override
		public String getName() {
			return name;
		}

		public String getUrlTemplate() {
			return urlTemplate;
		}

		public void setUrlTemplate(String urlTemplate) {
			this.urlTemplate = urlTemplate;
		}

		@Override
		public int getMaximumZoomSupported() {
			return maxZoom;
		}

		public void setMaxZoom(int maxZoom) {
			this.maxZoom = maxZoom;
		}

		@Override
		public int getMinimumZoomSupported() {
			return minZoom;
		}

		public void setMinZoom(int minZoom) {
			this.minZoom = minZoom;
		}

		@Override
		public int getTileSize() {
			return tileSize;
		}

		@Override
		public String getTileFormat() {
			return ext;
		}

		@Override
		public int getBitDensity() {
			return bitDensity;
		}

		@Override
		public String getSchema() {
			return schema;
		}

		@Override
		public boolean isEllipticYTile() {
			// This stub always gives false, so y always follows the spherical Web Mercator
			// formula. OsmAnd's template instead returns its own settable elliptic-Y flag.
			return false;
		}

		@Override
		public boolean couldBeDownloadedFromInternet() {
			return urlTemplate != null;
		}

		@Override
		public int getExpirationTimeMinutes() {
			return expirationTimeMinutes;
		}

		@Override
		public int getExpirationTimeMillis() {
			return expirationTimeMinutes < 0 ? -1 : expirationTimeMinutes * 60 * 1000;
		}

		public void setExpirationTimeMinutes(int minutes) {
			this.expirationTimeMinutes = minutes;
		}

		public void setZIndex(int zIndex) {
			this.zIndex = zIndex;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		public void setShow(boolean show) {
			this.show = show;
		}

		public void setTransparent(boolean transparent) {
			this.transparent = transparent;
		}

		@Override
		public String getUrlToLoad(int x, int y, int zoom) {
			if (urlTemplate == null) {
				return null;
			}
			if (wms) {
				return getWmsUrl(x, y, zoom);
			}
			if ("tms".equalsIgnoreCase(schema)) {
				y = (1 << zoom) - 1 - y;
			}
			// Numbers go in as strings, so MessageFormat adds no grouping separators.
			return MessageFormat.format(urlTemplate, zoom + "", x + "", y + "");
		}

		private String getWmsUrl(int x, int y, int zoom) {
			double n = 1 << zoom;
			double minLon = x / n * 360d - 180d;
			double maxLon = (x + 1) / n * 360d - 180d;
			double maxLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
			double minLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 1) / n))));
			StringBuilder sb = new StringBuilder(urlTemplate);
			if (!urlTemplate.endsWith("?") && !urlTemplate.endsWith("&")) {
				sb.append(urlTemplate.indexOf('?') >= 0 ? '&' : '?');
			}
			sb.append("service=WMS&version=1.1.1&request=GetMap");
			sb.append("&layers=").append(wmsLayers == null ? "" : wmsLayers);
			sb.append("&styles=");
			sb.append("&format=").append(wmsFormat == null ? "image/png" : wmsFormat);
			sb.append("&transparent=true");
			sb.append("&srs=EPSG:4326");
			sb.append("&width=").append(tileSize).append("&height=").append(tileSize);
			sb.append("&bbox=").append(String.format(Locale.US, "%.8f,%.8f,%.8f,%.8f", minLon, minLat, maxLon, maxLat));
			if (wmsExtra != null && wmsExtra.length() > 0) {
				sb.append(wmsExtra.startsWith("&") ? "" : "&").append(wmsExtra);
			}
			return sb.toString();
		}
	}
}
