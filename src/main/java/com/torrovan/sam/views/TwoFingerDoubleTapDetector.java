package com.torrovan.sam.views;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Fed every touch event of the map; fires onTwoFingerDoubleTap() on two two-finger taps (two
 * fingers down, then up, quicker than a long press) where the second starts within the double-tap
 * timeout after the first ended.
 */
public abstract class TwoFingerDoubleTapDetector {
	/**
	 * A two-finger press held longer than this is not a tap.
	 */
	private static final int TAP_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	private boolean twoFingerDown = false;
	private boolean secondTap = false;
	private long twoFingerDownTime = 0;
	/**
	 * -1 means no first tap is waiting; any cancel, third finger or over-long press sets it back.
	 */
	private long lastTapUpTime = -1;

	public TwoFingerDoubleTapDetector() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				twoFingerDown = true;
				twoFingerDownTime = event.getEventTime();
				// A first tap lifted at 1000 ms and a second press at 1250 ms count as a double
				// tap when the timeout is at least 250 ms.
				secondTap = lastTapUpTime >= 0 && twoFingerDownTime - lastTapUpTime <= DOUBLE_TAP_TIMEOUT;
			} else {
				// a third finger: not a two-finger tap
				twoFingerDown = false;
				lastTapUpTime = -1;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// During ACTION_POINTER_UP the count still includes the finger lifting, so 2 means one
			// of the two fingers is leaving.
			if (twoFingerDown && event.getPointerCount() == 2) {
				twoFingerDown = false;
				long now = event.getEventTime();
				if (now - twoFingerDownTime > TAP_TIMEOUT) {
					lastTapUpTime = -1;
				} else if (secondTap) {
					lastTapUpTime = -1;
					onTwoFingerDoubleTap();
					return true;
				} else {
					lastTapUpTime = now;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			twoFingerDown = false;
			lastTapUpTime = -1;
			break;
		default:
			break;
		}
		return false;
	}

	public abstract void onTwoFingerDoubleTap();
}
