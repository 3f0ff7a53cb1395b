/*
 * Map measurement helpers. Path length in metres comes from summing haversine distances between
 * consecutive lat/lng points. Polygon area comes from the shoelace formula, scaled from square
 * degrees to square metres. The remaining methods do circle area, angle conversion, and conversion
 * of square metres or square wa into acres and the Thai rai, ngan and wa units. The public methods
 * do not call one another; only the two private helpers are shared.
 */
package com.torrovan.sam.engine;

public class GeoUtils {

	/**
	 * Adds up the length of each segment between consecutive points, reading [i][0] as latitude
	 * and [i][1] as longitude; with fewer than two points the loop never runs and the result is 0.
	 */
	public static double calculateLineDistance(double[][] coordinates) { // distance m.
		double distance = 0;
		for (int i = 0; i < coordinates.length - 1; i++) {
			distance += calculateDistanceToMeter(coordinates[i][0], coordinates[i][1], coordinates[i+1][0], coordinates[i+1][1]);
		}

		return distance;
	}

	private static double calculateDistanceToMeter(double lat1, double lng1, double lat2, double lng2) {
		// Haversine with the radius in miles; the result becomes metres below by multiplying by
		// 1609 metres per mile.
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
				Math.sin(dLng/2) * Math.sin(dLng/2);
		// c is the central angle in radians, so radius times c is the arc length in miles.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double dist =  earthRadius * c;
		int meterConversion = 1609;
		return dist * meterConversion;
	}
	
	/**
	 * Shoelace formula on the raw coordinate pairs: the last vertex wraps to the first, and the
	 * absolute value makes either winding order give the same area. Example, unit square
	 * (0,0),(1,0),(1,1),(0,1): the terms 0, 1, 1, 0 sum to 2, and half is 1 square degree before
	 * scaling. An input of one or two points gives 0, because its terms cancel.
	 */
	public static double calculatePolygonArea(double[][] coordinates) {
       int i;
       double area = 0;

      for ( i = 0; i < coordinates.length; i++)
      {
    	double det = 0;
        if (i == coordinates.length-1)
           det = coordinates[i][0]*coordinates[0][1] - coordinates[0][0]*coordinates[i][1];
        else
           det = coordinates[i][0]*coordinates[i+1][1] - coordinates[i+1][0]*coordinates[i][1];
        area += det;
      }
      area = Math.abs(0.5 * area);
      return convertUnitMeasurement(area);
	}
	
	private static double convertUnitMeasurement(double unit) { // แปลงจาก square degree เป็น square meter
		double factor = 1.2029176594531E10;
		return unit * factor;
	}
	
	/**
	 * Returns the area in the square of whatever unit the radius is given in.
	 */
	public static double calculateCircleArea(double radius) {
		return Math.PI * Math.pow(radius, 2);
	}

	/**
	 * Unlike the calculators above, these conversions are instance methods and need a GeoUtils
	 * object.
	 */
	public double degreeToRadian(double degree) {
		return Math.toRadians(degree);
	}

    public double radianToDegree(double radian) {
    	return Math.toDegrees(radian);
    }
    
    private int[] latlngToXY(double lattitude, double logitude) {
    	return null;
    }
    
    private double[] XYtoLatlng(int x, int y) {
    	return null;
    }
    
    //*********************************************************************************************
    // Area Calculation
    //********************************************************************************************* 
    
    public double squareMeterToAcre(double squareMetre) { 
    	double convertFactor = 0.000247105381; // 1 square metre = 0.000247105381 acre
    	
    	return convertFactor * squareMetre;
	}
    
    public double squareMeterToSquareWa(double squareMetre) { 
    	double convertFactor = 0.25; // 1 square metre = 0.25 square wa
    	
    	return convertFactor * squareMetre;
    }
    
    /**
     * Splits square metres into whole rai, whole ngan of what is left, and the remaining square wa
     * rounded to two decimals. The % 400 step works because 400 divides 1600, so it leaves the
     * remainder after both rai and ngan. Example 2050: rai 1, the 450 left gives ngan 1, and the
     * 50 left gives 12.5 wa, so the result is {1, 1, 12.5}.
     */
    public double[] squareMeterToThaiUnit(double squareMetre) {
     	int convertFactor = 1600; // 1 rai = 1600 square metre
     	int convertFactor2 = 400; // 1 ngan = 400 square metre
     	int convertFactor3 = 4; // 1 square wa = 4 square metre

     	int rai = (int) Math.floor(squareMetre / convertFactor);
     	int ngan = (int) Math.floor((squareMetre % convertFactor) / convertFactor2);
     	double squareWa = Math.round(((squareMetre % convertFactor2) / convertFactor3) * 100.0)/100.0;

    	double[] thaiUnit = {rai, ngan, squareWa};
		return thaiUnit;
    }
    
    public double squareWaToSquareMeter(double squareWa) { 
    	double convertFactor = 4; // 1 square wa = 4 square metre
    	
    	return convertFactor * squareWa;
	}
    
    /**
     * Converts square wa to square metres first, then splits them the same way as
     * squareMeterToThaiUnit; for example, 512.5 wa is 2050 m², giving {1, 1, 12.5}.
     */
    public double[] squareWaToThaiUnit(double squareWa) {
    	int convertFactor = 1600; // 1 rai = 1600 square metre
    	int convertFactor2 = 400; // 1 ngan = 400 square metre
     	int squareWaToSquareMeter = 4; // 1 square wa = 4 square metre
     	double squareMetre = squareWa * squareWaToSquareMeter;

     	int rai = (int) Math.floor(squareMetre / convertFactor);
    	int ngan = (int) Math.floor((squareMetre % convertFactor) / convertFactor2);
    	double squareWa2 = Math.round(((squareMetre % convertFactor2) / squareWaToSquareMeter) * 100.0)/100.0;
    	
    	double[] thaiUnit = {rai, ngan, squareWa2};
    	return thaiUnit;
    }
}
