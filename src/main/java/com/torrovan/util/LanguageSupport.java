package com.torrovan.util;

/**
 * The two languages the app offers: the locale string the app stores and compares with
 * Locale.toString(), and the language id sent to the web service as "langId".
 */
public enum LanguageSupport {
	/**
	 * The first value is the stored locale string, the second the service "langId".
	 */
	CONFIG_THAI("th_TH", "th"),
	CONFIG_ENGLISH_US("en_US", "en");

	private final String languageCode;
	private final String ecLanguageCode;

	private LanguageSupport(String languageCode, String ecLanguageCode) {
		this.languageCode = languageCode;
		this.ecLanguageCode = ecLanguageCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getECLanguageCode() {
		return ecLanguageCode;
	}

	/**
	 * Maps a Locale.toString() value to the service language id. Any Thai locale ("th", "th_TH")
	 * gives the Thai id; every other locale gives English.
	 */
	public static String getECLanguageCode(String localeString) {
		// Locale.US lowercasing makes the test independent of the device locale, e.g. "th_TH"
		// gives "th", while "en_GB", "fr" or null give "en".
		if (localeString != null && localeString.toLowerCase(java.util.Locale.US).startsWith("th")) {
			return CONFIG_THAI.getECLanguageCode();
		}
		return CONFIG_ENGLISH_US.getECLanguageCode();
	}

	public static String getTHAI_ID() {
		return CONFIG_THAI.getECLanguageCode();
	}

	public static String getENGLISH_ID() {
		return CONFIG_ENGLISH_US.getECLanguageCode();
	}
}
