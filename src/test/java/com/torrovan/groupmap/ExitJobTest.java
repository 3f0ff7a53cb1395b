/*
 * Drives MainActivity's back handling on the phone layout: it opens the filter drawer through its
 * menu item, then expects three back presses to behave differently. The first must close the
 * drawer without any toast, the second must show the press-again message, and the third must reach
 * the exit path, recognised by a NoSuchMethodError that names runFinalizersOnExit.
 */
package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.SlidingDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.torrovan.groupmap.sipa.R;

/**
 * Job 16: back first closes an open panel, then two presses leave the app. The last step,
 * System.runFinalizersOnExit, is missing from this host's JVM: its NoSuchMethodError shows the exit was reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class ExitJobTest {

	@Before
	public void reset() {
		// Each test starts from AppHost.newProcess, so the launch below begins from that reset
		// state rather than one left by an earlier test.
		AppHost.newProcess();
	}

	@Test
	public void backClosesTheFilterThenTwoPressesExit() throws Exception {
		MainActivity main = (MainActivity) AppHost.launch();
		SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.filter_sliding);
		main.onOptionsItemSelected(main.mnFilter);
		AppHost.run(1000);
		assertTrue(drawer.isOpened());

		// Clears earlier toasts so that the assertNull below sees only what the first back press
		// shows.
		ShadowToast.reset();
		main.onBackPressed();
		AppHost.run(1000);
		assertFalse("the first press closes the filter", drawer.isOpened());
		assertNull(ShadowToast.getLatestToast());

		main.onBackPressed();
		assertEquals(main.getString(R.string.message_press_again_to_exit), ShadowToast.getTextOfLatestToast());
		try {
			main.onBackPressed();
			fail("the second press exits");
		} catch (NoSuchMethodError e) {
			// Only a NoSuchMethodError naming runFinalizersOnExit counts as the exit; any other
			// throwable propagates and fails the test, and a normal return hits fail above.
			assertTrue(e.getMessage(), e.getMessage().contains("runFinalizersOnExit"));
		}
	}
}
