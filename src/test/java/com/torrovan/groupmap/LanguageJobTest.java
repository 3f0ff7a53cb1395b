/*
 * Switches the app language from English to Thai on the phone and tablet layouts. Each test forces
 * Shared.LANGUAGE_ID to English, launches, clears Shared.poiPoints, then clicks the view labelled
 * Language and the Thai entry of the dialog that opens. It checks that the resources' locale
 * becomes th_TH and waits for Shared.poiPoints to be filled again. The phone test also reads the
 * marker names from the map's overlays and expects the Thai-named pin in place of the English one.
 */
package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.torrovan.groupmap.share.Shared;
import com.torrovan.sam.overlay.Marker;
import com.torrovan.sam.overlay.OverlayManager;

/** Language TH/EN from the main screen's language menu item (job 11). */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {

	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void pickingThaiChangesTheLocaleAndSearchesThisAreaAgainInThai() throws Exception {
		Shared.LANGUAGE_ID = com.torrovan.util.LanguageSupport.CONFIG_ENGLISH_US.getLanguageCode();
		final Activity main = AppHost.launch();
		// Cleared after launch, so the wait below can pass only on a result that arrives after the
		// language change.
		Shared.poiPoints = null;

		find(main.getWindow().getDecorView(), "Language").performClick();
		AppHost.run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		find(shadowOf(dialog).getView(), "Thai").performClick();
		AppHost.run(100);

		assertEquals("th_TH", main.getResources().getConfiguration().locale.toString());
		assertTrue(AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Shared.poiPoints != null && !Shared.poiPoints.isEmpty();
			}
		}, 20000));
		AppHost.run(1000);
		// The service was asked in Thai: the pins on the map carry the Thai names ("Acme Soft" in Thai).
		List<String> pins = new ArrayList<String>();
		OverlayManager overlays = AppHost.mapOf(main).getOverlayManager();
		for (int i = 0; i < overlays.size(); i++) {
			// Skips non-Marker overlays and unnamed markers, so the list holds only pin names.
			if (overlays.get(i) instanceof Marker && ((Marker) overlays.get(i)).getName() != null) pins.add(((Marker) overlays.get(i)).getName());
		}
		assertTrue(pins.toString(), pins.contains("\u0e41\u0e2d\u0e04\u0e21\u0e35 \u0e0b\u0e2d\u0e1f\u0e15\u0e4c"));
		// The English name must also be absent, which rules out English pins left over from before
		// the switch.
		assertFalse(pins.toString(), pins.contains("Acme Soft"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void pickingThaiOnTheTabletChangesTheLocale() throws Exception {
		Shared.LANGUAGE_ID = com.torrovan.util.LanguageSupport.CONFIG_ENGLISH_US.getLanguageCode();
		Activity main = AppHost.launch();
		Shared.poiPoints = null;
		find(main.getWindow().getDecorView(), "Language").performClick();
		AppHost.run(100);
		find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), "Thai").performClick();
		AppHost.run(100);
		assertEquals("th_TH", main.getResources().getConfiguration().locale.toString());
		// the area is searched again
		assertTrue(AppHost.runUntil(() -> Shared.poiPoints != null && !Shared.poiPoints.isEmpty(), 20000));
		AppHost.run(1000);
	}

	/** The view showing the text, or described by it. */
	private static View find(View v, String label) {
		// String.valueOf turns a null content description into the text null, so a view without
		// one never matches an ordinary label. The TextView text is checked too, so either a
		// description or a visible text locates the view.
		if (label.contentEquals(String.valueOf(v.getContentDescription()))
				|| (v instanceof TextView && label.contentEquals(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}
}
