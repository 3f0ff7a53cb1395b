package com.torrovan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoUtilTest {

	@Test
	public void oneKilometreIsAboutThirteenThousandPixelsAtLevel21() {
		// 0.00905 degrees of latitude: 85445659 * 0.00905 * PI / 180 = 13496 level-21 pixels
		assertEquals(13496, GeoUtil.getPixelFromKM(1, 21));
		// Level 17 is four levels below 21, and each level halves the pixels: 13496 >> 4 = 843.
		assertEquals(13496 >> 4, GeoUtil.getPixelFromKM(1, 17));
	}

	@Test
	public void pointsNextToTheCentreOnEitherSideLandAtTheRadarCentre() {
		// calculatePosition pushes a point next to the centre out to min (2.5) on its own side.
		Vec onRadar = GeoUtil.calculateRadarPosition(new Vec(-2.5F, 2.5F, 0F), 100);
		assertEquals(100F, onRadar.x, 0.01F);
		assertEquals(100F, onRadar.y, 0.01F);
	}
}
