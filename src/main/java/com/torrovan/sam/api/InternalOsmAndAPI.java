package com.torrovan.sam.api;

/**
 * Engine internals offered by ClientContext.getInternalAPI().
 */
public interface InternalOsmAndAPI {

	/**
	 * True when the device reads the screen aloud; the current-location button then opens the
	 * where-am-I dialog instead of moving the map.
	 */
	public boolean accessibilityEnabled();
}
