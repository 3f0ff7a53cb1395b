// Stand-in for net.osmand.data.RotatedTileBox of the OsmAnd library (not served by any
// registry), written from this project's callers. The map view keeps one live instance: centre
// lat/lon, integer zoom, rotation in degrees and pixel size. Web Mercator with 256 * 2^zoom
// pixels per world; "NoRot" pixels ignore the rotation, the other getters rotate by +rotate
// degrees about the centre pixel, as Canvas.rotate(rotate, cx, cy) does.
package net.osmand.data;

import android.graphics.PointF;

public class RotatedTileBox {
	private static final double EARTH_RADIUS_M = 6371008.8;
	private static final double MAX_LAT = 85.0511287798;

	private double lat;
	private double lon;
	private int zoom;
	private float rotate;
	private int pixWidth;
	private int pixHeight;
	private int cx;
	private int cy;

	public RotatedTileBox() {
	}

	public synchronized RotatedTileBox copy() {
		RotatedTileBox b = new RotatedTileBox();
		b.lat = lat;
		b.lon = lon;
		b.zoom = zoom;
		b.rotate = rotate;
		b.pixWidth = pixWidth;
		b.pixHeight = pixHeight;
		b.cx = cx;
		b.cy = cy;
		return b;
	}

	public synchronized void setLatLonCenter(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public synchronized void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public synchronized void setRotate(float rotate) {
		this.rotate = rotate;
	}

	/** Sets the view size; the centre pixel becomes its middle. */
	public synchronized void setPixelDimensions(int width, int height) {
		this.pixWidth = width;
		this.pixHeight = height;
		this.cx = width / 2;
		this.cy = height / 2;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lon;
	}

	public int getZoom() {
		return zoom;
	}

	public float getRotate() {
		return rotate;
	}

	public int getPixWidth() {
		return pixWidth;
	}

	public int getPixHeight() {
		return pixHeight;
	}

	public int getCenterPixelX() {
		return cx;
	}

	public int getCenterPixelY() {
		return cy;
	}

	public PointF getCenterPixelPoint() {
		return new PointF(cx, cy);
	}

	// ---- Web Mercator at this zoom, in world pixels ----

	private double worldSize() {
		return 256d * Math.pow(2, zoom);
	}

	private double worldX(double lon) {
		return (lon + 180d) / 360d * worldSize();
	}

	private double worldY(double lat) {
		double l = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
		double phi = Math.toRadians(l);
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * worldSize();
	}

	private double lonFromWorldX(double x) {
		return x / worldSize() * 360d - 180d;
	}

	private double latFromWorldY(double y) {
		double n = Math.PI * (1 - 2 * y / worldSize());
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	// ---- unrotated pixels ----

	private double noRotX(double lon) {
		return cx + worldX(lon) - worldX(this.lon);
	}

	private double noRotY(double lat) {
		return cy + worldY(lat) - worldY(this.lat);
	}

	public int getPixXFromLonNoRot(double lon) {
		return (int) Math.round(noRotX(lon));
	}

	public int getPixYFromLatNoRot(double lat) {
		return (int) Math.round(noRotY(lat));
	}

	// ---- rotated pixels ----

	public float getPixXFromLatLon(double lat, double lon) {
		double dx = noRotX(lon) - cx;
		double dy = noRotY(lat) - cy;
		double t = Math.toRadians(rotate);
		return (float) (cx + dx * Math.cos(t) - dy * Math.sin(t));
	}

	public float getPixYFromLatLon(double lat, double lon) {
		double dx = noRotX(lon) - cx;
		double dy = noRotY(lat) - cy;
		double t = Math.toRadians(rotate);
		return (float) (cy + dx * Math.sin(t) + dy * Math.cos(t));
	}

	/** Undoes the rotation of a screen pixel and returns its world pixel {x, y}. */
	private double[] worldFromPixel(double x, double y) {
		double dx = x - cx;
		double dy = y - cy;
		double t = Math.toRadians(rotate);
		double ux = dx * Math.cos(t) + dy * Math.sin(t);
		double uy = -dx * Math.sin(t) + dy * Math.cos(t);
		return new double[] { worldX(this.lon) + ux, worldY(this.lat) + uy };
	}

	public double getLatFromPixel(float x, float y) {
		return latFromWorldY(worldFromPixel(x, y)[1]);
	}

	public double getLonFromPixel(float x, float y) {
		return lonFromWorldX(worldFromPixel(x, y)[0]);
	}

	public LatLon getLatLonFromPixel(float x, float y) {
		double[] w = worldFromPixel(x, y);
		return new LatLon(latFromWorldY(w[1]), lonFromWorldX(w[0]));
	}

	/** Bounds over the four screen corners: top/bottom are latitudes, left/right longitudes. */
	public QuadRect getLatLonBounds() {
		float[][] corners = { { 0, 0 }, { pixWidth, 0 }, { 0, pixHeight }, { pixWidth, pixHeight } };
		QuadRect r = null;
		for (float[] c : corners) {
			double la = getLatFromPixel(c[0], c[1]);
			double lo = getLonFromPixel(c[0], c[1]);
			if (r == null) {
				r = new QuadRect(lo, la, lo, la);
			} else {
				r.left = Math.min(r.left, lo);
				r.right = Math.max(r.right, lo);
				r.top = Math.max(r.top, la);
				r.bottom = Math.min(r.bottom, la);
			}
		}
		return r;
	}

	public boolean containsLatLon(double lat, double lon) {
		float x = getPixXFromLatLon(lat, lon);
		float y = getPixYFromLatLon(lat, lon);
		return x >= 0 && x <= pixWidth && y >= 0 && y <= pixHeight;
	}

	/** Great-circle distance in metres between the map points under two pixels. */
	public double getDistance(int x1, int y1, int x2, int y2) {
		double lat1 = Math.toRadians(getLatFromPixel(x1, y1));
		double lon1 = Math.toRadians(getLonFromPixel(x1, y1));
		double lat2 = Math.toRadians(getLatFromPixel(x2, y2));
		double lon2 = Math.toRadians(getLonFromPixel(x2, y2));
		double sLat = Math.sin((lat2 - lat1) / 2);
		double sLon = Math.sin((lon2 - lon1) / 2);
		double a = sLat * sLat + Math.cos(lat1) * Math.cos(lat2) * sLon * sLon;
		return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
