/*
 * Tests the settings pages. ECViewPager must pass a plain tap through to a button on its page.
 * SettingLayout builds rows from addTopic calls, and the radio buttons on a page must act as one
 * group even when a toggle row comes before them. Both tests use a plain activity set up as an
 * instance field.
 */
package com.torrovan.sam.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings dialog's pages: the pager that holds them and the rows SettingLayout builds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh, set-up activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void withSlidingOnATapReachesTheButtonOnThePage() {
		final Button button = new Button(activity);
		final boolean[] clicked = { false };
		button.setOnClickListener(v -> clicked[0] = true);
		// The adapter uses the View-based instantiateItem overload. It adds the button itself and
		// returns it as the page key, which isViewFromObject matches by identity.
		ECViewPager pager = new ECViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewGroup) container).addView(button);
				return button;
			}
		});
		activity.setContentView(pager);
		// Idling the main looper lets layout run, so the button has a real width and height before
		// its centre is computed.
		shadowOf(Looper.getMainLooper()).idle();

		long t = SystemClock.uptimeMillis();
		// The only page sits at offset zero, so the button's centre is also a point in the pager's
		// own coordinates.
		float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
		// A down, then an up 50 ms later at the same point with no movement, must count as a tap
		// and not as the start of a slide.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clicked[0]);
	}

	@Test
	public void tappingARadioRowOnAPageWithAToggleRowChecksOnlyThatRadio() {
		// Of the three rows, only English is added with its seventh argument true. The toggle row
		// differs from the radios in its sixth argument.
		SettingLayout layout = new SettingLayout(activity, new ECViewPager(activity));
		layout.addTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE, 0, null, "Compass", null, true, false, null);
		layout.addTopic(SettingLayout.LayoutType.ICON_TEXT_RADIO, 0, null, "English", null, false, true, null);
		layout.addTopic(SettingLayout.LayoutType.ICON_TEXT_RADIO, 0, null, "Thai", null, false, false, null);
		// Page 0 is a ScrollView wrapping a LinearLayout whose children follow addTopic order: 0
		// is the toggle, 1 is English, 2 is Thai.
		LinearLayout rows = (LinearLayout) ((ScrollView) layout.getSettingView(0)).getChildAt(0);

		// In each row's RelativeLayout, the control is the third child, at index 2.
		RadioButton english = (RadioButton) ((RelativeLayout) rows.getChildAt(1)).getChildAt(2);
		RadioButton thai = (RadioButton) ((RelativeLayout) rows.getChildAt(2)).getChildAt(2);
		// Clicking Thai must leave English unchecked, even though the toggle row precedes both
		// radios on the page.
		thai.performClick();
		assertTrue(thai.isChecked());
		assertFalse(english.isChecked());
	}
}
