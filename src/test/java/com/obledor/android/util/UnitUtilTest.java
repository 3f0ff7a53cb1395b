package com.obledor.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start picks the phone or the tablet main screen by the screen's diagonal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnitUtilTest {

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tenInchScreenIsTablet() {
		assertTrue(UnitUtil.isTablet(RuntimeEnvironment.getApplication()));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-normal-port-xxhdpi")
	public void fiveInchScreenIsPhone() {
		assertFalse(UnitUtil.isTablet(RuntimeEnvironment.getApplication()));
	}
}
