package com.torrovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The language sent to the service follows the locale the app sets (job 11). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanguageSupportTest {

	@Test
	public void thaiLocaleStringsGiveTheThaiId() {
		// "th_th" is what new Locale("th_th") (the language menu) gives.
		for (String locale : new String[] { "th_TH", "th_th", new Locale("th_th").toString() }) {
			assertEquals(locale, LanguageSupport.getTHAI_ID(), LanguageSupport.getECLanguageCode(locale));
		}
	}

	@Test
	public void englishLocaleStringsGiveTheEnglishId() {
		for (String locale : new String[] { "en", "en_US", Locale.ENGLISH.toString() }) {
			assertEquals(locale, LanguageSupport.getENGLISH_ID(), LanguageSupport.getECLanguageCode(locale));
		}
	}

	@Test
	public void storedLanguageCodesMapBackToTheirOwnIds() {
		assertNotEquals(LanguageSupport.getTHAI_ID(), LanguageSupport.getENGLISH_ID());
		assertEquals(LanguageSupport.getTHAI_ID(), LanguageSupport.CONFIG_THAI.getECLanguageCode());
		assertEquals(LanguageSupport.getENGLISH_ID(), LanguageSupport.CONFIG_ENGLISH_US.getECLanguageCode());
		assertEquals(LanguageSupport.getTHAI_ID(),
				LanguageSupport.getECLanguageCode(LanguageSupport.CONFIG_THAI.getLanguageCode()));
		assertEquals(LanguageSupport.getENGLISH_ID(),
				LanguageSupport.getECLanguageCode(LanguageSupport.CONFIG_ENGLISH_US.getLanguageCode()));
		// The language screens compare the locale the menu set with the stored Thai code.
		assertTrue(LanguageSupport.CONFIG_THAI.getLanguageCode().equalsIgnoreCase(new Locale("th_th").toString()));
	}
}
