package com.torrovan.util;

/**
 * Base64 for the images sent inside the service's JSON requests.
 */
public class Base64 {

	/**
	 * Encodes on one line (no line breaks), standard alphabet with padding.
	 */
	public static String encodeBytes(byte[] source) {
		// NO_WRAP keeps newlines out of the output, so it fits in a JSON string as is.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
