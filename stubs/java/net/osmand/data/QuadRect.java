// Stand-in for the bounds type of the OsmAnd library (not served by any registry), returned by
// RotatedTileBox.getLatLonBounds(): top = north latitude, bottom = south latitude, left = west
// longitude, right = east longitude.
package net.osmand.data;

public class QuadRect {
	public double left;
	public double right;
	public double top;
	public double bottom;

	public QuadRect(double left, double top, double right, double bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public QuadRect() {
	}
}
