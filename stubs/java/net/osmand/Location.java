// Stand-in for net.osmand.Location of the OsmAnd library (not served by any registry), written
// from this project's callers: a location fix (provider, latitude, longitude in degrees) of which
// the engine reads latitude and longitude.
package net.osmand;

public class Location {
	private final String provider;
	private final double latitude;
	private final double longitude;

	public Location(String provider, double latitude, double longitude) {
		this.provider = provider;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getProvider() {
		return provider;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
