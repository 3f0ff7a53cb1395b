/*
 * Exercises SamMapTileView on a 480 by 800 px layout centred at LAT, LON, zoom 15. It covers the
 * order kept among layers and markers, which layer gets a tap, where markers land on a rotated
 * map, drag and pinch zoom from synthetic MotionEvents, and AnimateDraggingMapThread moving the
 * centre. touch, twoFingers and pinch build the gestures and share one running clock, so each
 * event comes 20 ms after the last. Probe is a layer that records its init calls and taps.
 * Balloons for tapped markers go into the AbsoluteLayout given in setUp.
 */
package com.torrovan.sam.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.torrovan.sam.overlay.ImageOverlay;
import com.torrovan.sam.overlay.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The map surface: layer order, tap dispatch, pan/pinch, and the animated move. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SamMapTileViewTest {
	/**
	 * The view's centre. A marker placed here stands on pixel (240, 400), the middle of the
	 * layout.
	 */
	private static final double LAT = 13.7563, LON = 100.5018;

	private Activity activity;
	private SamMapTileView view;
	private AbsoluteLayout balloons;

	/** A layer that records what it got, taking taps when asked to. */
	private static class Probe extends SamMapLayer {
		final List<PointF> taps = new ArrayList<PointF>();
		/**
		 * Counts initLayer calls, so the re-add check can see that the layer was set up only once.
		 */
		int inits;
		/**
		 * The value onSingleTap returns. True claims the tap; false lets it go on to a lower
		 * layer, as the first test shows with ruler.
		 */
		boolean takeTaps;

		Probe(boolean takeTaps) {
			this.takeTaps = takeTaps;
		}

		@Override
		public void initLayer(SamMapTileView v) {
			inits++;
		}

		@Override
		public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		}

		@Override
		public void destroyLayer() {
		}

		@Override
		public boolean drawInScreenPixels() {
			return true;
		}

		@Override
		public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
			taps.add(point);
			return takeTaps;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new SamMapTileView(activity);
		balloons = new AbsoluteLayout(activity);
		// Balloons opened by marker taps are attached here; the first test reads them back from
		// this layout.
		view.setBalloonParentLayout(balloons);
		// The layout is 480 by 800 with no measure pass, which puts the centre at (240, 400).
		view.layout(0, 0, 480, 800);
		view.setLatLon(LAT, LON);
		view.setIntZoom(15);
	}

	/**
	 * Adds a red 20 by 30 px marker at the point, with a TextView popup showing the label. A
	 * balloon can then be matched to its marker by its text.
	 */
	private Marker marker(String label, LatLon at) {
		Bitmap icon = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		Marker m = new Marker(icon, at, label, null);
		view.getOverlayManager().add(m);
		TextView content = new TextView(activity);
		content.setText(label);
		m.setPopupView(content, 0);
		return m;
	}

	/**
	 * Event clock shared by touch and twoFingers. Each event moves it on 20 ms, so events are
	 * strictly ordered in time.
	 */
	private long time = SystemClock.uptimeMillis();
	/**
	 * Down time of the current gesture. ACTION_DOWN sets it, and every later event reuses it until
	 * the next down, since one gesture shares one down time.
	 */
	private long downTime;

	private void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = time;
		}
		// time += 20 evaluates to the new value, so each event is stamped 20 ms after the one
		// before.
		MotionEvent e = MotionEvent.obtain(downTime, time += 20, action, x, y, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void twoFingers(int action, float x0, float x1, float y) {
		// Builds pointers with ids 0 and 1, both at height y, at x0 and x1.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[] xs = { x0, x1 };
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// After the coordinates come meta state 0, button state 0, precision 1 and 1, device 0,
		// edge flags 0, source 0 and flags 0.
		MotionEvent e = MotionEvent.obtain(downTime, time += 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	/** Fingers 0 and 1 spread (or close) symmetrically about x = 240. */
	private void pinch(float fromSpan, float toSpan) {
		// Finger 0 goes down alone first. Finger 1 then joins with ACTION_POINTER_DOWN, its index
		// 1 shifted into the action's index bits.
		touch(MotionEvent.ACTION_DOWN, 240 - fromSpan / 2, 400);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240 - fromSpan / 2,
				240 + fromSpan / 2, 400);
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps. For pinch(200, 450) the span grows by 25 px each step: 225, 250,
			// and so on up to 450.
			float s = fromSpan + (toSpan - fromSpan) * i / 10;
			twoFingers(MotionEvent.ACTION_MOVE, 240 - s / 2, 240 + s / 2, 400);
		}
		// Finger 1 lifts first, then finger 0 ends the gesture with ACTION_UP.
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240 - toSpan / 2,
				240 + toSpan / 2, 400);
		touch(MotionEvent.ACTION_UP, 240 - toSpan / 2, 400);
	}

	@Test
	public void layersKeepZOrderAndTapsGoToTheTopmostTaker() {
		Probe below = new Probe(true);
		Probe ruler = new Probe(false);
		// Added against their z order: ruler at 999 first, below at 1 second. The markers added
		// next end up between them.
		view.addLayer(ruler, 999f);
		view.addLayer(below, 1f);
		Marker a = marker("A", new LatLon(LAT, LON));
		Marker b = marker("B", new LatLon(LAT, LON));
		// Expected order: below, then markers A and B in the order they were added, then ruler on
		// top.
		List<SamMapLayer> order = view.getLayers();
		assertEquals(4, order.size());
		assertSame(below, order.get(0));
		assertSame(a, order.get(1));
		assertSame(b, order.get(2));
		assertSame(ruler, order.get(3));

		// on the pin: the ruler passes, the upper marker B shows its balloon, nothing lower is asked
		RotatedTileBox box = view.getCurrentRotatedTileBox();
		float px = box.getPixXFromLatLon(LAT, LON), py = box.getPixYFromLatLon(LAT, LON);
		// 10 px above the point, inside the 30 px icon that stands on it.
		tap(px, py - 10);
		assertEquals(1, ruler.taps.size());
		assertEquals(0, below.taps.size());
		// The balloon shown is the layout's only child, although both markers sit on the tapped
		// point.
		assertSame(view.getCurrentBalloonView(), balloons.getChildAt(0));
		assertEquals("B", ((TextView) view.getCurrentBalloonView().getChildAt(0)).getText().toString());
		assertEquals(1, balloons.getChildCount());

		// off the pins: the tap falls through to the lowest layer that takes it
		tap(40, 40);
		// ruler sees every tap, because it never claims one.
		assertEquals(2, ruler.taps.size());
		assertEquals(1, below.taps.size());

		// removing and adding again (as Marker.onTap does) keeps the order and doesn't re-init
		view.removeLayer(below);
		view.addLayer(below, 1f);
		assertSame(below, view.getLayers().get(0));
		// inits is still 1 after the remove and re-add.
		assertEquals(1, below.inits);
	}

	@Test
	public void onARotatedMapMarkersAreDrawnAndHitWhereTheRotationPutsThem() {
		// 100 px east of the centre (240, 400); turned 90 degrees clockwise it is 100 px below it
		marker("E", view.getCurrentRotatedTileBox().getLatLonFromPixel(340, 400));
		view.setRotate(90);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// After the turn the marker stands on (240, 500), so y 485 is halfway up its 30 px icon.
		// (340, 385) is where the icon would sit without rotation.
		assertEquals(Color.RED, shot.getPixel(240, 485));
		assertNotEquals(Color.RED, shot.getPixel(340, 385));
		// The tap at the rotated position opens a balloon, so hit testing follows the rotation
		// too.
		tap(240, 485);
		assertNotNull(view.getCurrentBalloonView());
	}

	@Test
	public void pinsAreDrawnAboveAnImageOverlayAtTheSamePoint() {
		marker("A", new LatLon(LAT, LON));
		// The 60 px blue image centred on (240, 400) covers y 370 to 430. It overlaps the pin's
		// icon at y 370 to 400, so a red pixel at (240, 390) means the pin is drawn over the
		// image.
		Bitmap image = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		view.getOverlayManager().add(new ImageOverlay(image, new LatLon(LAT, LON), null, null));
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// the pin stands on the point (240, 400); the image is centred there
		assertEquals(Color.RED, shot.getPixel(240, 390));
	}

	@Test
	public void overlaysWhoseImageIsClearedAreNeitherDrawnNorHit() {
		// The marker's icon is cleared after it was added, and the image's bitmap after it was
		// added. Drawing must get through both, and the tap where the pin stood must open no
		// balloon.
		marker("A", new LatLon(LAT, LON)).setMarkerIcon(null);
		ImageOverlay image = new ImageOverlay(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), new LatLon(LAT, LON), "I", null);
		view.getOverlayManager().add(image);
		image.setBitmap(null);
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		tap(240, 390);
		assertEquals(null, view.getCurrentBalloonView());
	}

	@Test
	public void dragMovesTheCentreUnderTheFingerAndPinchZoomsWithinTheMainLayerRange() {
		// Five moves of 20 px right and 10 px down each, ending at (340, 450), 100 px right of and
		// 50 px below the start.
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, 240 + 20 * i, 400 + 10 * i);
		}
		touch(MotionEvent.ACTION_UP, 340, 450);
		RotatedTileBox box = view.getCurrentRotatedTileBox();
		// The tile box used for drawing reports the same centre as the view.
		assertEquals(view.getLongitude(), box.getLongitude(), 0);
		// Dragging right and down moves the centre west and north, so longitude falls and latitude
		// rises.
		assertTrue(view.getLongitude() < LON);
		assertTrue(view.getLatitude() > LAT);
		// the map point that was at the centre followed the finger
		assertEquals(340, box.getPixXFromLatLon(LAT, LON), 1);
		assertEquals(450, box.getPixYFromLatLon(LAT, LON), 1);

		double lat = view.getLatitude(), lon = view.getLongitude();
		// Spreading the fingers from 200 to 450 px apart, a factor of 2.25, zooms in one level,
		// from 15 to 16.
		pinch(200, 450);
		assertEquals(16, view.getZoom());
		// box was fetched before the pinch and still reports the new zoom, so the view updates
		// this object rather than handing out a new one.
		assertEquals(16, box.getZoom());
		// zooming keeps the point under the fingers' middle (here the centre) in place
		assertEquals(lat, view.getLatitude(), 1e-4);
		assertEquals(lon, view.getLongitude(), 1e-4);

		// With a main layer capped at zoom 16, the same spread leaves the zoom at 16. Pinching
		// back from 450 to 200 px then brings it down to 15.
		MapTileLayer main = new MapTileLayer(true);
		main.setMaximumShowMapZoom(16);
		view.addLayer(main, 0f);
		// The layer built with true and added at z 0 becomes the view's main layer.
		assertSame(main, view.getMainLayer());
		pinch(200, 450);
		assertEquals(16, view.getZoom());
		pinch(450, 200);
		assertEquals(15, box.getZoom());
	}

	@Test
	public void moveAnimationEndsAtItsTargetAndCallsOnFinishOnce() {
		// One-element arrays, so the anonymous listeners can change counts that the test reads
		// afterwards.
		final int[] first = { 0 };
		final int[] second = { 0 };
		AnimateDraggingMapThread thread = view.getAnimatedDraggingThread();
		// Target latitude 13.80, longitude 100.60 and zoom 15, with the flag true.
		thread.startMoving(13.80, 100.60, 15, true, new AnimateDraggingMapThread.OnFinishMoveListener() {
			@Override
			public void onFinish() {
				first[0]++;
			}
		});
		// After 100 ms of main-looper time the move is under way but unfinished. The centre has
		// not reached the target, and the listener has not run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotEquals(13.80, view.getLatitude(), 1e-6);
		assertEquals(0, first[0]);

		// a new move ends the running one: its listener is told once, the new one at its end
		thread.startMoving(13.70, 100.40, 13, true, new AnimateDraggingMapThread.OnFinishMoveListener() {
			@Override
			public void onFinish() {
				second[0]++;
				// listeners read the final position
				assertEquals(13.70, view.getCurrentRotatedTileBox().getLatitude(), 0);
			}
		});
		// Starting the second move already ran the first listener, during startMoving.
		assertEquals(1, first[0]);
		// Two seconds of looper time let the second move finish. The first count stays at 1, so
		// the first listener is not told again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, first[0]);
		assertEquals(1, second[0]);
		assertEquals(13.70, view.getLatitude(), 0);
		assertEquals(100.40, view.getLongitude(), 0);
		// The second move's zoom, 13, replaces the 15 of the move it cut short.
		assertEquals(13, view.getCurrentRotatedTileBox().getZoom());
	}
}
