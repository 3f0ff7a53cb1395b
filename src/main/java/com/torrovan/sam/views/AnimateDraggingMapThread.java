package com.torrovan.sam.views;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

/**
 * Animates the centre and zoom of its map view in frames on the UI thread, so it may be started
 * from any thread. A new animation, or a touch on the map, ends the running one; a move's
 * OnFinishMoveListener is called once when its move ends, from the UI thread.
 */
public class AnimateDraggingMapThread {

	public interface OnFinishMoveListener {
		void onFinish();
	}

	private static final long FRAME_MS = 16;
	private static final long MOVE_DURATION_MS = 400;
	private static final long ZOOM_STEP_MS = 80;
	private static final float FLING_DECAY_PER_SECOND = 0.05f;
	private static final float FLING_MIN_SPEED = 60f;

	private final SamMapTileView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable frame;
	private OnFinishMoveListener finishListener;

	public AnimateDraggingMapThread(SamMapTileView view) {
		this.view = view;
	}

	public void startMoving(double finalLat, double finalLon, int endZoom, boolean notifyListener) {
		startMoving(finalLat, finalLon, endZoom, notifyListener, null);
	}

	/**
	 * Moves the centre to the point, then sets the zoom. Every step goes through setLatLon /
	 * setIntZoom, which tell the camera listeners, so notifyListener adds nothing here.
	 */
	public void startMoving(final double finalLat, final double finalLon, final int endZoom, boolean notifyListener,
			final OnFinishMoveListener listener) {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				stopAnimating();
				final double startLat = view.getLatitude();
				final double startLon = view.getLongitude();
				final long start = SystemClock.uptimeMillis();
				finishListener = listener;
				frame = new Runnable() {
					@Override
					public void run() {
						float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) MOVE_DURATION_MS);
						if (t < 1f) {
							// ease out
							double k = 1 - (1 - t) * (1 - t);
							view.setLatLon(startLat + (finalLat - startLat) * k, startLon + (finalLon - startLon) * k);
							handler.postDelayed(this, FRAME_MS);
						} else {
							view.setLatLon(finalLat, finalLon);
							if (view.getZoom() != endZoom) {
								view.setIntZoom(endZoom);
							}
							finish();
						}
					}
				};
				handler.post(frame);
			}
		});
	}

	/** Steps the integer zoom towards the target, one level a frame. */
	public void startZooming(final int zoomEnd, boolean notifyListener) {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				stopAnimating();
				frame = new Runnable() {
					@Override
					public void run() {
						int zoom = view.getZoom();
						if (zoom != zoomEnd) {
							view.setIntZoom(zoom < zoomEnd ? zoom + 1 : zoom - 1);
						}
						if (view.getZoom() != zoomEnd) {
							handler.postDelayed(this, ZOOM_STEP_MS);
						} else {
							finish();
						}
					}
				};
				handler.post(frame);
			}
		});
	}

	/** Keeps the map sliding after a fling, slowing down; velocities in px/s. */
	public void startFlinging(final float velocityX, final float velocityY) {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				stopAnimating();
				frame = new Runnable() {
					float vx = velocityX;
					float vy = velocityY;
					long last = SystemClock.uptimeMillis();

					@Override
					public void run() {
						long now = SystemClock.uptimeMillis();
						float dt = (now - last) / 1000f;
						last = now;
						RotatedTileBox box = view.getCurrentRotatedTileBox();
						LatLon c = box.getLatLonFromPixel(box.getCenterPixelX() - vx * dt, box.getCenterPixelY() - vy * dt);
						view.setLatLon(c.getLatitude(), c.getLongitude());
						float decay = (float) Math.pow(FLING_DECAY_PER_SECOND, dt);
						vx *= decay;
						vy *= decay;
						if (Math.hypot(vx, vy) > FLING_MIN_SPEED) {
							handler.postDelayed(this, FRAME_MS);
						} else {
							finish();
						}
					}
				};
				handler.postDelayed(frame, FRAME_MS);
			}
		});
	}

	public boolean isAnimating() {
		return frame != null;
	}

	/** Ends the running animation where it is; its move listener is told. UI thread only. */
	public void stopAnimating() {
		if (frame != null) {
			handler.removeCallbacks(frame);
			finish();
		}
	}

	private void finish() {
		frame = null;
		OnFinishMoveListener l = finishListener;
		finishListener = null;
		if (l != null) {
			l.onFinish();
		}
	}

	private void onUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
