/*
 * Builds a Segmented in code with two TextView children inside a FrameLayout in a Robolectric
 * sandbox, measures and lays it out at 320 by 480, and checks that it takes the parent's full
 * 320-pixel width.
 */
package com.obledor.android.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SegmentedTest {

	@Test
	public void aSegmentedBuiltInCodeLaysOutItsRows() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(context);
		Segmented segmented = new Segmented(context);
		segmented.addView(new TextView(context));
		segmented.addView(new TextView(context));
		parent.addView(segmented);

		// EXACTLY specs fix the parent at 320 by 480, so the asserted width depends only on how
		// Segmented sizes itself within that parent.
		parent.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 320, 480);

		assertEquals(320, segmented.getWidth());
	}
}
