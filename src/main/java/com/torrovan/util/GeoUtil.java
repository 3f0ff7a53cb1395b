/*
 * Converts between latitude/longitude and whole-pixel coordinates of a Mercator projection fixed
 * at zoom level 21, and scales pixel differences to other zoom levels with bit shifts. The
 * distance helpers use the haversine formula with a radius in miles, then multiply by 1609 to get
 * meters; they either format the result as a whole m or km string or return raw meters. Two of
 * them measure from the position held by InfradarLocation. calculatePosition maps a world offset
 * vector into a virtual space, and calculateRadarPosition undoes its shift by min before scaling
 * onto a radar of a given radius.
 */
package com.torrovan.util;

import android.content.Context;

import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GeoUtil {
	public static final int offset = 268435456; // half of the earth circumference in pixel (at zoom level 21)
	/**
	 * Chosen so 180 degrees of longitude spans offset pixels: LonToX(180) gives 2*offset and
	 * LonToX(-180) gives 0.
	 */
	public static final double radius = offset / Math.PI; 
	/**
	 * getPixelFromKM multiplies this by km and treats the product as a latitude in degrees.
	 */
	public static final double kmToDeg = 0.00905;
	
	/* returns {lon, lat} shifted by the given pixel delta at zoom level z */
	public static double[] adjust(double latitude, double longitude, int dx, int dy, int z) {
		// The pixel delta is scaled from zoom z up to level 21 by shifting left (21 - z), so z
		// must be between 0 and 21.
		double lon = XToLon(LonToX(longitude) + (dx << (21 - z)));
		// LatToY subtracts from offset, so y grows southward and a positive dy moves the latitude
		// south.
		double lat = YToLat(LatToY(latitude) + (dy << (21 - z)));
		System.out.println("[DEBUG] GeoUtil (" + latitude + "," + longitude + ") => (" + lat + "," + lon + ")");
		// Longitude comes first, the reverse of the parameter order.
		return new double[] {lon, lat};
	}
	
	public static int getPixelFromKM(int km, int zoom) {
		// For positive km the value lies north of the equator, so LatToY is below offset and dif
		// is positive; km = 0 gives 0.
		double dif = offset - LatToY(kmToDeg*km);
		System.out.println("[DEBUG] GeoUtil.getPixelFromKM (" + km + "," + zoom + ") => " + dif + " lat");
		// The km distance is run through the latitude projection as if it were a latitude, and its
		// pixel count is measured from the equator (y = offset); dividing by 2^(21-zoom) scales
		// level-21 pixels down, e.g. 1024 at level 21 gives 64 at zoom 17.
		int pixel = doubleToInt(dif) >> (21 - zoom);
		System.out.println("[DEBUG] GeoUtil.getPixelFromKM (" + km + "," + zoom + ") => " + pixel + " pixel");
		return pixel;
	}
	
	public static int getDifferentPixelX(double a, double b, int zoom) {
		double dif = LonToX(a) - LonToX(b);
		// The arithmetic shift rounds negative differences toward negative infinity, e.g. -3 >> 1
		// gives -2.
		int pixel = doubleToInt(dif) >> (21 - zoom);
		System.out.println("[DEBUG] GeoUtil Pixel Diff Lon(" + a + " - " + b + ") = " + dif + " / " + pixel + " pixel");
		return pixel;
	}
	
	public static int getDifferentPixelY(double a, double b, int zoom) {
		double dif = LatToY(a) - LatToY(b);
		// Positive when a lies south of b, because y grows southward.
		return doubleToInt(dif) >> (21 - zoom);
	}
	
	public static double LonToX(double lon) {
		return round(offset + radius * lon * Math.PI / 180);
	}

	public static double LatToY(double lat) {
		// At latitude 0 the log term is 0, so the result is offset.
		return round(offset - radius * 
			Math.log((1 + Math.sin(lat * Math.PI / 180)) / 
			(1 - Math.sin(lat * Math.PI / 180))) / 2);
	}

	public static double XToLon(double lx) {
		double x = round(lx);
		return ((x - offset) / radius) * 180/Math.PI;
	}

	public static double YToLat(double ly) {
		double y = round(ly);
		// Inverse of LatToY: y = offset gives 0 degrees, and smaller y gives northern latitudes.
		return (Math.PI/2 -2 * Math.atan(Math.exp((y - offset) / radius))) * 180/Math.PI;
		
	}

	public static double round(double arg) {
	    double _round = Math.floor( arg );
	    // Halves round toward positive infinity: 2.5 gives 3, and -2.5 gives floor -3, then ceil
	    // -2.
	    return ( arg - _round >= 0.5 ) ? Math.ceil( arg ) : _round;
	}
	
	/**
	 * Truncates toward zero through the plain decimal text (never exponent form), e.g. 2.68435456E8
	 * gives 268435456; NaN or Infinity throw.
	 */
	public static int doubleToInt(double arg) {
		// Scale 1 guarantees a "." in the plain string, so indexOf never returns -1; values beyond
		// int range make parseInt throw.
		String str = new BigDecimal(arg).setScale(1, RoundingMode.DOWN).toPlainString();
		str = str.substring(0,str.indexOf("."));
		return Integer.parseInt(str);
	}
	
	public static String calculateDistance(Context context, double lat1, double lon1, double lat2, double lon2) {
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		int meterConversion = 1609;

		double meters = (dist * meterConversion);
		String value;
		// The distance is truncated, not rounded: 999.9 m shows as 999, and 1999 m shows as 1 km.
		if (meters < 1000) {
			value = String.valueOf((int) meters) + " " + context.getString(R.string.metre_short);
		} else {
			value = String.valueOf((int) (meters / 1000)) + " " + context.getString(R.string.kilometre_short);
		}
		return value;
	}
	
	public static String calculateDistance(String latitude, String longitude) {
		double lat1 = InfradarLocation.getLatitude();
		// parseDouble throws on null or non-numeric text.
		double lat2 = Double.parseDouble(latitude);
		double lon1 = InfradarLocation.getLongitude();
		double lon2 = Double.parseDouble(longitude);
		
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		int meterConversion = 1609;

		double meters = (dist * meterConversion);
		String value;
		if (meters < 1000) {
			value = String.valueOf((int) meters) + " m";
		} else {
			value = String.valueOf((int) (meters / 1000)) + " km";
		}
		return value;
	}
	
	public static double calculateDistance(double latitude, double longitude) {
		double lat1 = InfradarLocation.getLatitude();
		double lat2 = latitude;
		double lon1 = InfradarLocation.getLongitude();
		double lon2 = longitude;
		
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		int meterConversion = 1609;

		// Raw meters with no truncation or unit text.
		return dist * meterConversion;
	}

	/**
	 * 2^a by repeated doubling: a <= 0 gives 1, a = 31 overflows to Integer.MIN_VALUE, and a >= 32
	 * gives 0.
	 */
	public static int power(int a) {
		int value = 1;
		for (int i = 0; i < a; i++) {
			value *= 2;
		}
		return value;
	}
	
	/**
	 * Scale in calculateRadarPosition; equals the virtual span 7.5 plus min.
	 */
	public static final float max = 10.0F;
	public static final float min = 2.5F;
	
	public static Vec calculatePosition(Vec vec) {
		float x = vec.x;
		float y = vec.y;
		float z = 0F;
		float maxWorldDistance = Shared.DISTANCE_SEARCH * 1000;
		float maxVirtualDistance = 7.5F;
		// A world distance of Shared.DISTANCE_SEARCH*1000 maps to 7.5, so in-range points end with
		// magnitude between 2.5 and 10 after the shift below.
		x = vec.x * maxVirtualDistance / maxWorldDistance;
		y = vec.y * maxVirtualDistance / maxWorldDistance;
		
		if (x >= 0F) {
			// Zero counts as positive, so 0 moves to +2.5.
			x += min;
		} else {
			x -= min;
		}
		if (y >= 0F) {
			y += min;
		} else {
			y -= min;
		}
		
		return new Vec(x,y,z);
	}
	
	public static Vec calculateRadarPosition(Vec position, int radarRadius) {
		// 2*radarRadius/3 is integer division, done before the float conversion: a radius of 100
		// gives 66, not 66.67.
		float saveRatio = (2*radarRadius/3);
		/* step 1 */
		float x = position.x;
		float y = position.y;
		float z = 0F;
		
		/* step 2: undo calculatePosition's push away from zero */
		x = position.x >= 0F ? position.x - min : position.x + min; 
		// Exact inverse of calculatePosition's shift: +2.5 returns to 0.
		y = position.y >= 0F ? position.y - min : position.y + min;
		
		/* step 3 */
		x = x * saveRatio / max;
		// A magnitude up to max maps to at most saveRatio, e.g. a radius of 150 gives a ratio of
		// 100, so x = 10 becomes 100 and then 250 after step 4.
		y = y * saveRatio / max;
		
		/* step 4 */
		x += radarRadius;
		
		/* step 5: flip the y axis */
		y = radarRadius + -1F * y;
		
		// With a radius of 150, a y of 100 ends at 50, above the centre at 150.
		return new Vec(x,y,z);
	}
	
	
}
