package com.torrovan.sam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.torrovan.sam.SamApplication;
import com.torrovan.sam.SamSettings;
import com.torrovan.sam.activities.MapActivity;
import com.torrovan.sam.overlay.BalloonOverlayView;
import com.torrovan.sam.overlay.Marker;
import com.torrovan.sam.overlay.OverlayManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

/**
 * The map surface: centre, integer zoom and rotation in one live RotatedTileBox, layers drawn in
 * ascending z order, and the touch gestures (tap, long press, pan, fling, pinch zoom, two-finger
 * rotation). Drawing happens in onDraw (the owner calls setWillNotDraw(false)); refreshMap may be
 * called from any thread.
 */
public class SamMapTileView extends SurfaceView {

	public interface OnMarkerClickListener {
		/** true: skip the default move to the marker. */
		boolean onClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void OnCameraChanged(double lattitude, double longitude);
	}

	public interface OnRotationListener {
		void onRotationChanged(float rotate);
	}

	private static final int DEFAULT_MIN_ZOOM = 1;
	private static final int DEFAULT_MAX_ZOOM = 22;
	private static final float ROTATION_THRESHOLD = 10f;
	/** A pinch changes the zoom at the nearest power of two: sqrt(2). */
	private static final float ZOOM_STEP_SCALE = (float) Math.sqrt(2);

	private static volatile boolean offlineMode = false;

	private final RotatedTileBox tileBox = new RotatedTileBox();
	private final List<SamMapLayer> layers = new CopyOnWriteArrayList<SamMapLayer>();
	private final Map<SamMapLayer, Float> zOrders = new ConcurrentHashMap<SamMapLayer, Float>();
	private final Set<SamMapLayer> initialisedLayers = Collections.newSetFromMap(new WeakHashMap<SamMapLayer, Boolean>());
	private final SamMapLayer.DrawSettings drawSettings = new SamMapLayer.DrawSettings();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private final AnimateDraggingMapThread animatedDraggingThread;
	private final OverlayManager overlayManager;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;
	private TwoFingerDoubleTapDetector twoFingerDoubleTapDetector;

	private FloorplanLayerWidget floorplanWidget;
	private AbsoluteLayout balloonParentLayout;
	private BalloonOverlayView currentBalloonView;
	private ImageView rotateCompass;

	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private final List<OnCameraChangeListener> cameraChangeListeners = new CopyOnWriteArrayList<OnCameraChangeListener>();
	private OnRotationListener onRotationListener;

	private boolean enableRotation = false;
	private boolean enableTouch = true;
	private boolean showMapPosition = true;
	private final Paint positionPaint = new Paint();

	private float scaleAccumulated = 1f;
	private float rotationStartAngle;
	private float rotationStartRotate;
	private boolean rotating = false;

	public SamMapTileView(Context context) {
		super(context);
		tileBox.setZoom(3);
		animatedDraggingThread = new AnimateDraggingMapThread(this);
		overlayManager = new OverlayManager(this);
		gestureDetector = new GestureDetector(context, new MapGestureListener());
		gestureDetector.setIsLongpressEnabled(true);
		scaleGestureDetector = new ScaleGestureDetector(context, new MapScaleListener());
		positionPaint.setAntiAlias(true);
		positionPaint.setColor(Color.argb(160, 0, 90, 200));
	}

	// ---------------------------------------------------------------- layers

	/** Adds a layer at z (ascending z is drawn first); initLayer runs the first time only. */
	public synchronized void addLayer(SamMapLayer layer, float zOrder) {
		layers.remove(layer);
		int i = 0;
		for (; i < layers.size(); i++) {
			Float z = zOrders.get(layers.get(i));
			if (z != null && z > zOrder) {
				break;
			}
		}
		if (!initialisedLayers.contains(layer)) {
			initialisedLayers.add(layer);
			layer.initLayer(this);
		}
		zOrders.put(layer, zOrder);
		layers.add(i, layer);
	}

	public synchronized void removeLayer(SamMapLayer layer) {
		layers.remove(layer);
		zOrders.remove(layer);
	}

	/** The layers in drawing order (a snapshot). */
	public List<SamMapLayer> getLayers() {
		return new ArrayList<SamMapLayer>(layers);
	}

	/** The lowest added MapTileLayer made as a main map, or null before one is added. */
	public MapTileLayer getMainLayer() {
		for (SamMapLayer layer : layers) {
			if (layer instanceof MapTileLayer && ((MapTileLayer) layer).mainMap) {
				return (MapTileLayer) layer;
			}
		}
		return null;
	}

	public OverlayManager getOverlayManager() {
		return overlayManager;
	}

	public FloorplanLayerWidget getFloorplanWidget() {
		return floorplanWidget;
	}

	public void initialFloorplanWidget(MapActivity activity) {
		floorplanWidget = new FloorplanLayerWidget(activity, this);
	}

	// ---------------------------------------------------------------- position

	public RotatedTileBox getCurrentRotatedTileBox() {
		return tileBox;
	}

	public double getLatitude() {
		return tileBox.getLatitude();
	}

	public double getLongitude() {
		return tileBox.getLongitude();
	}

	public int getZoom() {
		return tileBox.getZoom();
	}

	public float getRotate() {
		return tileBox.getRotate();
	}

	public void setLatLon(double latitude, double longitude) {
		tileBox.setLatLonCenter(latitude, longitude);
		cameraChanged();
	}

	public void setIntZoom(int zoom) {
		tileBox.setZoom(zoom);
		cameraChanged();
	}

	public void setRotate(float rotate) {
		final float r = ((rotate % 360) + 360) % 360;
		tileBox.setRotate(r);
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (rotateCompass != null) {
					rotateCompass.setRotation(r);
				}
				if (onRotationListener != null) {
					onRotationListener.onRotationChanged(r);
				}
			}
		});
		refreshMap();
	}

	public boolean isPointOnTheRotatedMap(double latitude, double longitude) {
		return tileBox.containsLatLon(latitude, longitude);
	}

	private void cameraChanged() {
		double lat = tileBox.getLatitude();
		double lon = tileBox.getLongitude();
		if (onCameraChangeListener != null) {
			onCameraChangeListener.OnCameraChanged(lat, lon);
		}
		for (OnCameraChangeListener l : cameraChangeListeners) {
			l.OnCameraChanged(lat, lon);
		}
		refreshMap();
	}

	/** Zooms one level in or out keeping the map point under the focus pixel in place. */
	private void zoomAround(int zoom, float focusX, float focusY) {
		LatLon focus = tileBox.getLatLonFromPixel(focusX, focusY);
		tileBox.setZoom(zoom);
		float x = tileBox.getPixXFromLatLon(focus.getLatitude(), focus.getLongitude());
		float y = tileBox.getPixYFromLatLon(focus.getLatitude(), focus.getLongitude());
		LatLon centre = tileBox.getLatLonFromPixel(tileBox.getCenterPixelX() + x - focusX, tileBox.getCenterPixelY() + y - focusY);
		setLatLon(centre.getLatitude(), centre.getLongitude());
	}

	private int getMinShownZoom() {
		MapTileLayer main = getMainLayer();
		return main != null ? main.getMinimumShownMapZoom() : DEFAULT_MIN_ZOOM;
	}

	private int getMaxShownZoom() {
		MapTileLayer main = getMainLayer();
		return main != null ? main.getMaximumShownMapZoom() : DEFAULT_MAX_ZOOM;
	}

	public AnimateDraggingMapThread getAnimatedDraggingThread() {
		return animatedDraggingThread;
	}

	// ---------------------------------------------------------------- app, settings, flags

	public SamApplication getApplication() {
		if (getContext() instanceof MapActivity) {
			return ((MapActivity) getContext()).getMyApplication();
		}
		return SamApplication.getInstance();
	}

	public SamSettings getSettings() {
		return getApplication().getSettings();
	}

	public static boolean isOfflineMode() {
		return offlineMode;
	}

	/** Global: while set, tile layers download nothing. */
	public static void setOfflineMode(boolean isOfflineMode) {
		offlineMode = isOfflineMode;
	}

	public boolean isEnableRotation() {
		return enableRotation;
	}

	public void setEnableRotation(boolean enableRotation) {
		this.enableRotation = enableRotation;
	}

	public boolean isEnableTouch() {
		return enableTouch;
	}

	public void setEnableTouch(boolean enableTouch) {
		this.enableTouch = enableTouch;
	}

	/** The compass view turned with the map rotation. */
	public void setRotateCompass(ImageView compass) {
		this.rotateCompass = compass;
		if (compass != null) {
			compass.setRotation(getRotate());
		}
	}

	/** Shows or hides the marker of the centre position. */
	public void setShowMapPosition(boolean showMapPosition) {
		this.showMapPosition = showMapPosition;
		refreshMap();
	}

	public void setTwoFingerDoubleTapListener(TwoFingerDoubleTapDetector detector) {
		this.twoFingerDoubleTapDetector = detector;
	}

	// ---------------------------------------------------------------- listeners

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.onCameraChangeListener = listener;
	}

	public void addCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListeners.add(listener);
	}

	public void setOnRotationListener(OnRotationListener listener) {
		this.onRotationListener = listener;
	}

	// ---------------------------------------------------------------- balloon

	public void setBalloonParentLayout(AbsoluteLayout layout) {
		this.balloonParentLayout = layout;
	}

	public BalloonOverlayView getCurrentBalloonView() {
		return currentBalloonView;
	}

	/** Shows the balloon in the balloon layout, replacing the current one. */
	public void setCurrentBalloonView(BalloonOverlayView balloon) {
		if (currentBalloonView != null && currentBalloonView != balloon && balloonParentLayout != null) {
			balloonParentLayout.removeView(currentBalloonView);
		}
		currentBalloonView = balloon;
		if (balloon != null && balloonParentLayout != null && balloon.getParent() != balloonParentLayout) {
			if (balloon.getParent() instanceof ViewGroup) {
				((ViewGroup) balloon.getParent()).removeView(balloon);
			}
			int x = 0;
			int y = 0;
			if (balloon.getLatlon() != null) {
				x = (int) tileBox.getPixXFromLatLon(balloon.getLatlon().getLatitude(), balloon.getLatlon().getLongitude());
				y = (int) tileBox.getPixYFromLatLon(balloon.getLatlon().getLatitude(), balloon.getLatlon().getLongitude());
			}
			balloonParentLayout.addView(balloon, new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y));
		}
		refreshMap();
	}

	public void clearBalloon() {
		if (currentBalloonView != null && balloonParentLayout != null) {
			balloonParentLayout.removeView(currentBalloonView);
		}
		currentBalloonView = null;
		refreshMap();
	}

	// ---------------------------------------------------------------- drawing

	/** Redraws the map; safe from any thread. */
	public void refreshMap() {
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		tileBox.setPixelDimensions(w, h);
		refreshMap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RotatedTileBox box = tileBox.copy();
		for (SamMapLayer layer : layers) {
			int saved = canvas.save();
			try {
				if (!layer.drawInScreenPixels()) {
					canvas.rotate(box.getRotate(), box.getCenterPixelX(), box.getCenterPixelY());
				}
				layer.onDraw(canvas, box, drawSettings);
			} finally {
				canvas.restoreToCount(saved);
			}
		}
		if (showMapPosition) {
			canvas.drawCircle(box.getCenterPixelX(), box.getCenterPixelY(), 6 * getResources().getDisplayMetrics().density,
					positionPaint);
		}
	}

	private void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableTouch) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			animatedDraggingThread.stopAnimating();
			scaleAccumulated = 1f;
			rotating = false;
		}
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).onTouchEvent(event, tileBox)) {
				return true;
			}
		}
		if (twoFingerDoubleTapDetector != null) {
			twoFingerDoubleTapDetector.onTouchEvent(event);
		}
		handleRotation(event);
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	private void handleRotation(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				rotationStartAngle = angle(event);
				rotationStartRotate = getRotate();
				rotating = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (enableRotation && event.getPointerCount() >= 2) {
				float delta = angle(event) - rotationStartAngle;
				if (rotating || Math.abs(delta) > ROTATION_THRESHOLD) {
					rotating = true;
					setRotate(rotationStartRotate + delta);
				}
			}
			break;
		default:
			break;
		}
	}

	private class MapScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			scaleAccumulated = 1f;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleAccumulated *= detector.getScaleFactor();
			int zoom = getZoom();
			if (scaleAccumulated >= ZOOM_STEP_SCALE) {
				scaleAccumulated /= 2f;
				if (zoom + 1 <= getMaxShownZoom()) {
					zoomAround(zoom + 1, detector.getFocusX(), detector.getFocusY());
				}
			} else if (scaleAccumulated <= 1 / ZOOM_STEP_SCALE) {
				scaleAccumulated *= 2f;
				if (zoom - 1 >= getMinShownZoom()) {
					zoomAround(zoom - 1, detector.getFocusX(), detector.getFocusY());
				}
			}
			return true;
		}
	}

	private class MapGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/** A tap goes to the layers from the top down until one takes it. */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			PointF point = new PointF(e.getX(), e.getY());
			List<SamMapLayer> snapshot = getLayers();
			for (int i = snapshot.size() - 1; i >= 0; i--) {
				if (snapshot.get(i).onSingleTap(point, tileBox)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			LatLon c = tileBox.getLatLonFromPixel(tileBox.getCenterPixelX() + distanceX, tileBox.getCenterPixelY() + distanceY);
			setLatLon(c.getLatitude(), c.getLongitude());
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			PointF point = new PointF(e.getX(), e.getY());
			List<SamMapLayer> snapshot = getLayers();
			for (int i = snapshot.size() - 1; i >= 0; i--) {
				if (snapshot.get(i).onLongPressEvent(point, tileBox)) {
					return;
				}
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e2.getPointerCount() > 1 || scaleGestureDetector.isInProgress()) {
				return false;
			}
			animatedDraggingThread.startFlinging(velocityX, velocityY);
			return true;
		}
	}
}
