package com.torrovan.sam.routing;

/**
 * Route calculation holder. The engine calculates no routes; it only keeps the progress callback
 * the map view registers.
 */
public class RoutingHelper {

	public static interface RouteCalculationProgressCallback {

		public void updateProgress(int progress);

		public void finish();
	}

	private RouteCalculationProgressCallback progressRoute;

	public void setProgressBar(RouteCalculationProgressCallback progressRoute) {
		this.progressRoute = progressRoute;
	}
}
