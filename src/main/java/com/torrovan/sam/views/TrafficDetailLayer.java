/*
 * Draws a map overlay that, when enabled and zoomed in far enough, turns a single tap into a WMS
 * feature-info request for traffic near that point. It then draws the returned road geometry as a
 * speed-coloured line and shows its details in a balloon anchored at the tap. The network call
 * runs on a background thread, and the reply is parsed and shown on the UI thread. The tap
 * location, the parsed detail and the balloon views are shared between drawing, touch handling and
 * the fetch callback. initLayer must run before setLocation, onDraw or any touch handler, because
 * they use the views and map view it sets up.
 */
package com.torrovan.sam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrovan.sam.R;
import com.torrovan.sam.activities.MapActivity;
import com.torrovan.sam.engine.models.TrafficDetail;
import com.torrovan.sam.widget.TintButton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficDetailLayer extends SamMapLayer {

	/**
	 * Static, so the on/off state is shared by every instance of this layer and survives
	 * re-creation of the layer object.
	 */
	private static boolean isEnable = false;

	private DisplayMetrics dm;
	/**
	 * Insertion-ordered, so the numbering in getSelectedObjectInfo follows the order in which
	 * objects were collected.
	 */
	private Map<Object, IContextMenuProvider> selectedObjects = new LinkedHashMap<Object, IContextMenuProvider>();

	private LatLon latLon;
	private String description;
	private int buttom_margin;

	private Path path;
	private Paint borderPaint;
	private Paint sPaint;

	private TextView textView;
	private Rect textPadding;
	private TintButton closeButton;

	private SamMapTileView view;

	/**
	 * Starts in density-independent units; after initLayer it holds the balloon width in pixels.
	 */
	private int BASE_TEXT_SIZE = 170;
	private int CLOSE_BTN = 8;
	private float scaleCoefficient = 1.0f;

	/**
	 * Minimum map zoom at which a tap fetches traffic; taps at lower zoom only close the balloon.
	 */
	private int zoomEnableTraffic = 14;
	private TrafficDetail trafficDetails;

	private final int colorGreen = -13586176,
			colorYellow = -352731,
			colorRed = -6750208,
			colorBlack = Color.BLACK;

	private MapActivity mActivity;

	public TrafficDetailLayer(MapActivity mapActivity, int zoomEnableTraffic) {
		this.mActivity = mapActivity;
		this.zoomEnableTraffic = zoomEnableTraffic;
	}

	@Override
	public void initLayer(SamMapTileView view) {
		this.view = view;
		dm = new DisplayMetrics();
		WindowManager wmgr = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		wmgr.getDefaultDisplay().getMetrics(dm);

		scaleCoefficient = dm.density;

		// Screen size in inches is pixels / (density * 160). Example: 1600x2560 at density 2.0
		// gives min(5, 8) = 5 > 2.5, so scale becomes 3.0, the balloon width becomes 510 px and
		// CLOSE_BTN becomes 24.
		if (Math.min(dm.widthPixels / (dm.density * 160.0f), dm.heightPixels / (dm.density * 160.0f)) > 2.5f) {
			scaleCoefficient *= 1.5f;
		}

		// The sizes are multiplied in place, so each further call of initLayer scales them again
		// from their current values.
		BASE_TEXT_SIZE = (int) (BASE_TEXT_SIZE * scaleCoefficient);
		CLOSE_BTN = (int) (CLOSE_BTN * scaleCoefficient);

		textView = new TextView(view.getContext());
		FrameLayout.LayoutParams lp =
				new FrameLayout.LayoutParams(BASE_TEXT_SIZE,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
		textView.setTextSize(15);
		textView.setTextColor(Color.argb(255, 255, 255, 255));
		textView.setMinLines(1);
		textView.setGravity(Gravity.LEFT);
		textView.setClickable(true);
		textView.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.balloon_overlay));
		textPadding = new Rect();
		// The background's padding is read once here; layoutText reads it again later.
		textView.getBackground().getPadding(textPadding);

		closeButton = new TintButton(view.getContext());
		FrameLayout.LayoutParams lp1 =
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		closeButton.setLayoutParams(lp1);
		closeButton.setImageDrawable(view.getResources().getDrawable(R.drawable.headliner_close));
		closeButton.setClickable(true);

		// A location set before the views existed is applied now that textView is built.
		if (latLon != null) {
			setLocation(latLon, description);
		}

	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		if (!isEnable || latLon == null) {
			return;
		}

		// The balloon anchor uses rotated pixel coordinates, while drawLine uses the NoRot
		// variants plus the explicit canvas rotation below.
		int x = (int) tileBox.getPixXFromLatLon(latLon.getLatitude(), latLon.getLongitude());
		int y = (int) tileBox.getPixYFromLatLon(latLon.getLatitude(), latLon.getLongitude());

		if (trafficDetails != null) {
			List<ArrayList<LatLon>> coorList = new ArrayList<ArrayList<LatLon>>();

			for (double[][] coordinates : trafficDetails.getCoordinates()) {
				ArrayList<LatLon> coor = new ArrayList<LatLon>();
				for (int i = 0; i < coordinates.length; i++) {
					coor.add(new LatLon(coordinates[i][0], coordinates[i][1]));
				}
				coorList.add(coor);
			}
			System.out.println("Draw traffic" + coorList.size());

			int lineColor = colorGreen;
			// Speed bands: 40 and up keeps the first colour, 10 to 39 picks the second, 0 to 9 the
			// third; a negative speed keeps the initial value. Example: speed 25 picks
			// colorYellow.
			if (trafficDetails.getSpeed() >= 40) {
				lineColor = colorGreen;

			} else if (trafficDetails.getSpeed() >= 10) {
				lineColor = colorYellow;
			}
			else if (trafficDetails.getSpeed() >= 0) {
				lineColor = colorRed;
			}
			// Rotating about the view centre lines up the unrotated path pixels with the rotated
			// map; restore() undoes it before the balloon is drawn.
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(view.getRotate(),
					tileBox.getCenterPixelPoint().x,
					tileBox.getCenterPixelPoint().y);
			drawLine(canvas, coorList, lineColor, 255, tileBox);
			canvas.restore();
		}

		if (textView.getText().length() > 0) {
			// Moves the origin so the balloon's bottom centre sits on the tapped point.
			canvas.translate(
					x - textView.getWidth() / 2,
					y - textView.getHeight());
			int lineCount = textView.getLineCount();
			textView.draw(canvas);
			// Moves the origin to the balloon's top-right area, shifted down by half of CLOSE_BTN,
			// where the close button is drawn.
			canvas.translate((textView.getWidth() - closeButton.getWidth()),
					CLOSE_BTN / 2);
			closeButton.draw(canvas);
			// A line count of 0 means the text has not been laid out yet, so it is laid out and
			// another frame is requested.
			if (lineCount == 0) {
				layoutText();
				view.refreshMap();
			}
		}
	}

	/**
	 * Draw a line Layer
	 * 
	 * @param canvas canvas to draw on
	 * @param coordinatesList GeoJSON Coordintates
	 * @param lineColor line color
	 * @param opacity opacity or transparency 255 = full
	 */
	private void drawLine(Canvas canvas, List<ArrayList<LatLon>> coordinatesList, int lineColor,
			int opacity, RotatedTileBox tileBox) {

		// Each inner list must hold at least one point, since its first point is read before the
		// loop.
		for (ArrayList<LatLon> coordinates : coordinatesList) {

			borderPaint = new Paint();
			borderPaint.setDither(true);
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(colorBlack);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeJoin(Paint.Join.ROUND);
			borderPaint.setStrokeCap(Paint.Cap.ROUND);
			// An opacity of 0 or below falls back to fully opaque.
			borderPaint.setAlpha(opacity > 0 ? opacity : 255);
			// A 13 px black stroke under a 5 px coloured stroke leaves a (13 - 5) / 2 = 4 px
			// outline on each side of the line.
			borderPaint.setStrokeWidth(13);

			sPaint = new Paint();
			sPaint.setDither(true);
			sPaint.setAntiAlias(true);
			sPaint.setColor(lineColor);
			sPaint.setStyle(Paint.Style.STROKE);
			sPaint.setStrokeJoin(Paint.Join.ROUND);
			sPaint.setStrokeCap(Paint.Cap.ROUND);
			sPaint.setAlpha(opacity > 0 ? opacity : 255);
			sPaint.setStrokeWidth(5);

			path = new Path();
			path.moveTo(tileBox.getPixXFromLonNoRot(coordinates.get(0).getLongitude()),
					tileBox.getPixYFromLatNoRot(coordinates.get(0).getLatitude()));

			// The loop starts again from the first point, so the path's first segment has zero
			// length.
			for (LatLon latlon : coordinates) {
				path.lineTo(tileBox.getPixXFromLonNoRot(latlon.getLongitude()),
						tileBox.getPixYFromLatNoRot(latlon.getLatitude()));
			}
			canvas.drawPath(path, borderPaint);
			canvas.drawPath(path, sPaint);
		}
	}

	private void layoutText() {
		Rect padding = new Rect();
		// The background padding is applied only once the text has lines; otherwise the layout
		// uses zero padding.
		if (textView.getLineCount() > 0) {
			textView.getBackground().getPadding(padding);
		}
		int w = BASE_TEXT_SIZE;
		// Height is estimated as 1.3 times the text size per line. Example: 30 px text over 3
		// lines gives 117 px.
		int h = (int) (textView.getPaint().getTextSize() * 1.3f * textView.getLineCount());
		textView.layout(0, -padding.bottom, w, h - padding.top);
		int minw = closeButton.getDrawable().getMinimumWidth();
		int minh = closeButton.getDrawable().getMinimumHeight();
		closeButton.layout(0, 0, minw, minh);
	}

	/**
	 * A null location clears the text, and onDraw skips the balloon when the text is empty.
	 */
	public void setLocation(LatLon loc, String description) {
		this.latLon = loc;
		if (latLon != null) {
			// An empty description is replaced by the point's coordinates, formatted with the
			// point_on_map string resource.
			if (description == null || description.length() == 0) {
				description =
						view.getContext().getString(R.string.point_on_map, latLon.getLatitude(),
								latLon.getLongitude());
			}
			// The description is parsed as HTML, so callers pass markup, with its text parts
			// already escaped.
			textView.setText(Html.fromHtml(description));
		} else {
			textView.setText("");
		}
		layoutText();
	}

	/**
	 * A null argument empties the current map instead of replacing it; the location then comes
	 * from the first entry in the map's iteration order.
	 */
	public void setSelections(Map<Object, IContextMenuProvider> selections) {
		if (selections != null) {
			selectedObjects = selections;
		} else {
			selectedObjects.clear();
		}
		if (!selectedObjects.isEmpty()) {
			Map.Entry<Object, IContextMenuProvider> e = selectedObjects.entrySet().iterator().next();
			latLon = e.getValue().getObjectLocation(e.getKey());
		}
	}

	@Override
	public boolean drawInScreenPixels() {
		return true;
	}

	@Override
	public void destroyLayer() {

	}

	/**
	 * Only selectedObjects is updated here; the local latLon hides the field, so the balloon
	 * location is left unchanged.
	 */
	public LatLon selectObjectsForContextMenu(RotatedTileBox tileBox, PointF point) {
		double lat = tileBox.getLatFromPixel((int) point.x, (int) point.y);
		double lon = tileBox.getLonFromPixel((int) point.x, (int) point.y);
		selectedObjects.clear();
		List<Object> s = new ArrayList<Object>();
		LatLon latLon = null;
		for (SamMapLayer l : view.getLayers()) {
			if (l instanceof IContextMenuProvider) {
				// One list is reused for every provider layer, so it is cleared before each one
				// fills it.
				s.clear();
				((IContextMenuProvider) l).collectObjectsFromPoint(point, tileBox, s);
				for (Object o : s) {
					// If two layers report the same object, the later layer replaces the earlier
					// one as its provider.
					selectedObjects.put(o, (IContextMenuProvider) l);
					if (latLon == null) {
						latLon = ((IContextMenuProvider) l).getObjectLocation(o);
					}
				}
			}
		}
		// With no object found, the tapped map coordinate itself is returned.
		if (latLon == null) {
			latLon = new LatLon(lat, lon);
		}
		return latLon;
	}

	/**
	 * @return 2 if the close button was hit, 1 if the balloon was hit, 0 otherwise
	 */
	public int pressedInTextView(RotatedTileBox tb, float pixX, float pixY) {
		if (latLon != null) {
			pixY = pixY + buttom_margin;
			Rect bs = textView.getBackground().getBounds();
			Rect closes = closeButton.getDrawable().getBounds();

			// Converts the tap to balloon-local coordinates: the offset from the anchor, plus half
			// the width and the full height, puts (0,0) at the balloon's top-left.
			int x = (int) (pixX - tb.getPixXFromLatLon(latLon.getLatitude(), latLon.getLongitude()));
			int y = (int) (pixY - tb.getPixYFromLatLon(latLon.getLatitude(), latLon.getLongitude()));

			x += bs.width() / 2;
			y += bs.height();

			// The close button's hit area is a square reaching 1.5 * CLOSE_BTN from the probe
			// point on each side. Example: CLOSE_BTN 24 gives 36 px.
			int localSize = (CLOSE_BTN * 3) / 2;
			int dclosex = x - bs.width() + closes.width();
			int dclosey = y - closes.height() / 2;
			// The close button is tested first, so a tap in both areas reports 2.
			if (closes.intersects(dclosex - localSize, dclosey - localSize,
					dclosex + localSize, dclosey + localSize)) {
				return 2;
			} else if (bs.contains(x, y)) {
				return 1;
			}
		}
		return 0;
	}

	public String getSelectedObjectName() {
		return getSelectedObjectInfo(true);
	}

	public String getSelectedObjectDescription() {
		return getSelectedObjectInfo(false);
	}

	/**
	 * Returns null when nothing is selected. With one entry the text is unnumbered; with two it
	 * reads "1. A\n2. B".
	 */
	private String getSelectedObjectInfo(boolean name) {
		if (!selectedObjects.isEmpty()) {
			StringBuilder description = new StringBuilder();
			if (selectedObjects.size() > 1) {
				description.append("1. ");
			}
			int i = 0;
			for (Map.Entry<Object, IContextMenuProvider> e : selectedObjects.entrySet()) {
				if (i > 0) {
					description.append("\n" + (i + 1) + ". ");
				}
				if (name) {
					description.append(e.getValue().getObjectName(e.getKey()));
				} else {
					description.append(e.getValue().getObjectDescription(e.getKey()));
				}
				i++;
			}
			return description.toString();
		} else {
			return null;
		}
	}

	@Override
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
		int val = pressedInTextView(tileBox, point.x, point.y);
		// Either hit closes the balloon; any other tap starts a fetch, but only when the layer is
		// enabled and the zoom has reached the threshold.
		if (val == 2) {
			setLocation(null, "");
			view.refreshMap();
		} else if ((val == 1)) {
			setLocation(null, "");
			view.refreshMap();
		}
		else if (isEnable && view.getZoom() >= zoomEnableTraffic) {
			getTrafficDetail(point, tileBox);
		}
		// Always returns false, so other layers still receive the tap.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, RotatedTileBox tileBox) {
		if (latLon != null) {
			// Press state only gives visual feedback; the action itself runs in onSingleTap.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int vl = pressedInTextView(tileBox, event.getX(), event.getY());
				if (vl == 1) {
					textView.setPressed(true);
					view.refreshMap();
				} else if (vl == 2) {
					closeButton.setPressed(true);
					view.refreshMap();
				}
			}
		}
		// Press state is released on up or cancel even when latLon has since become null.
		if (event.getAction() == MotionEvent.ACTION_UP ||
				event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textView.isPressed()) {
				textView.setPressed(false);
				view.refreshMap();
			}
			if (closeButton.isPressed()) {
				closeButton.setPressed(false);
				view.refreshMap();
			}
		}
		return false;
	}

	@Override
	public boolean onLongPressEvent(PointF point, RotatedTileBox tileBox) {
		int pressed = pressedInTextView(tileBox, point.x, point.y);
		// A long press on the balloon or its close button closes it and consumes the event.
		if (pressed > 0) {
			setLocation(null, "");
			view.refreshMap();
			return true;
		}
		return false;
	}

	/**
	 * Each provider that returns a non-null description maps the object to itself; because the key
	 * is the same object, the last such provider remains.
	 */
	public void setSelectedObject(Object toShow) {
		selectedObjects.clear();
		if (toShow != null) {
			for (SamMapLayer l : view.getLayers()) {
				if (l instanceof IContextMenuProvider) {
					String des = ((IContextMenuProvider) l).getObjectDescription(toShow);
					if (des != null) {
						selectedObjects.put(toShow, (IContextMenuProvider) l);
					}
				}
			}
		}
	}

	/**
	 * Get traffic info from server
	 * 
	 * @param point
	 * @param tileBox
	 */
	private void getTrafficDetail(PointF point, RotatedTileBox tileBox) {
		// Hides the old balloon and aborts any connection still open from an earlier request
		// before this one starts.
		setLocation(null, "");
		HttpRequest.disconnect();
		double lat = tileBox.getLatFromPixel((int) point.x, (int) point.y);
		double lon = tileBox.getLonFromPixel((int) point.x, (int) point.y);
		latLon = new LatLon(lat, lon);

		// The bounding box runs from the bottom-left pixel (0, height) to the top-right pixel
		// (width, 0), and is written in lon,lat order as EPSG:4326 with WMS 1.1.1 expects.
		double minLat = tileBox.getLatFromPixel(0, mActivity.getMapView().getHeight());
		double minLon = tileBox.getLonFromPixel(0, mActivity.getMapView().getHeight());

		double maxLat = tileBox.getLatFromPixel(mActivity.getMapView().getWidth(), 0);
		double maxLon = tileBox.getLonFromPixel(mActivity.getMapView().getWidth(), 0);

		StringBuilder requestURL = new StringBuilder();
		requestURL.append("http://traffic.example/proxy/?");
		requestURL.append("layers=traffic:traffic&request=getfeatureinfo&typeFormat=json&exceptions=application%2Fjson&service=WMS&info_format=application/json&query_layers=traffic:traffic&feature_count=2&format=image%2Fpng&styles=&srs=EPSG%3A4326&version=1.1.1&");
		requestURL.append("bbox=");
		requestURL.append(minLon).append(",").append(minLat).append(",").append(maxLon)
				.append(",").append(maxLat);
		// width, height, x and y give the tap position within the requested image. Example: a
		// 1080x1920 map tapped at (540, 960) sends width=1080&height=1920&x=540&y=960.
		requestURL.append("&width=").append(mActivity.getMapView().getWidth());
		requestURL.append("&height=")
				.append(mActivity.getMapView().getHeight());
		requestURL.append("&x=").append((int) point.x);
		requestURL.append("&y=").append((int) point.y);

		final String url = requestURL.toString();
		// The reply is waited for on a worker thread, not the UI thread, so a slow or stalled
		// server leaves the map responsive.
		new Thread(new Runnable() {
			public void run() {
				String result = "";
				try {
					// get() waits for the task on this worker thread. On interruption or failure the
					// result stays "", which parses to null, so nothing is shown.
					result = new ServiceRequestTask().execute(url).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}

				final String completeResult = result;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// A failed parse sets trafficDetails to null, which also removes any
						// previously drawn line.
						trafficDetails = parseTrafficDetail(completeResult);

						if (trafficDetails != null) {

							// Uses the same speed bands as onDraw, so the speed text matches the
							// line colour.
							String speedColor = "#30b100";
							if (trafficDetails.getSpeed() >= 40) {
								speedColor = "#30b100";
							} else if (trafficDetails.getSpeed() >= 10) {
								speedColor = "#fa9e25";
							} else if (trafficDetails.getSpeed() >= 0) {
								speedColor = "#990000";
							}

							StringBuilder message = new StringBuilder();
							// Server strings are escaped before being placed in the markup, so
							// characters such as < in road names appear as text rather than tags.
							message.append("").append(htmlText(trafficDetails.getRoadNameTH())).append("<br/>(")
									.append(htmlText(trafficDetails.getRoadNameEN())).append(")").append("<br/>");
							message.append("")
									.append("<font color=\"").append(speedColor).append("\">")
									.append(trafficDetails.getSpeed()).append(" km/hr").append("</font><br/>");
							message.append("")
									.append("<font color=\"#aaaaaa\">")
									.append(htmlText(trafficDetails.getTime())).append(" - ")
									.append(htmlText(trafficDetails.getDate())).append("</font>");

							setLocation(latLon, message.toString());
							view.refreshMap();
						}
					}
				});
			}
		}).start();
	}

	private static String htmlText(Object value) {
		// String.valueOf turns a null value into the text "null" instead of throwing.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private TrafficDetail parseTrafficDetail(String json) {
		TrafficDetail detail = null;
		JSONObject propertiesObj;
		try {
			// Only the first feature is used; an empty or missing features array throws and yields
			// null.
			JSONArray jsonArray = new JSONObject(json).getJSONArray("features");
			JSONObject featuresObj = jsonArray.getJSONObject(0);
			String geoType = featuresObj.getJSONObject("geometry").getString("type");
			List<double[][]> coordinatesList = new ArrayList<double[][]>();
			if (geoType.equals("LineString")) {
				JSONArray lineCoordinatesArr =
						featuresObj.getJSONObject("geometry").getJSONArray("coordinates")
								.getJSONArray(0);
				double[][] coordinates = new double[lineCoordinatesArr.length()][2];
				for (int i = 0; i < lineCoordinatesArr.length(); i++) {
					// GeoJSON positions are [lon, lat]; they are stored as [lat, lon] to match the
					// LatLon order used in onDraw.
					coordinates[i][0] =
							Double.valueOf(lineCoordinatesArr.getJSONArray(i).get(1).toString());
					coordinates[i][1] =
							Double.valueOf(lineCoordinatesArr.getJSONArray(i).get(0).toString());
				}
				detail = new TrafficDetail();
				coordinatesList.add(coordinates);
				detail.setCoordinates(coordinatesList);
			} else if (geoType.equals("MultiLineString")) {
				JSONArray multiLineCoordinatesArr =
						featuresObj.getJSONObject("geometry").getJSONArray("coordinates");
				detail = new TrafficDetail();
				// Each line of a MultiLineString becomes its own point array, and onDraw draws
				// each as a separate path.
				for (int i = 0; i < multiLineCoordinatesArr.length(); i++) {
					JSONArray lineCoordinatesArr = multiLineCoordinatesArr.getJSONArray(i);
					double[][] coordinates = new double[lineCoordinatesArr.length()][2];
					for (int j = 0; j < lineCoordinatesArr.length(); j++) {
						coordinates[j][0] =
								Double.valueOf(lineCoordinatesArr.getJSONArray(j).get(1).toString());
						coordinates[j][1] =
								Double.valueOf(lineCoordinatesArr.getJSONArray(j).get(0).toString());
					}
					coordinatesList.add(coordinates);
				}
				detail.setCoordinates(coordinatesList);
			}
			// For any other geometry type detail stays null; each setter below then throws inside
			// its own try, and null is returned.
			propertiesObj = featuresObj.getJSONObject("properties");
		} catch (Exception e) {
			System.out.println("[ERROR] parseTrafficDetail>" + e.getMessage());
			return null;
		}

		// Each property is read in its own try, so a missing or malformed field leaves only that
		// value unset.
		try {
			detail.setRoadNameTH(propertiesObj.getString("r_name_t"));
		} catch (Exception e) {
		}

		try {
			detail.setRoadNameEN(propertiesObj.getString("r_name_e"));
		} catch (Exception e) {
		}

		try {
			detail.setSpeed(propertiesObj.getInt("speed"));
		} catch (Exception e) {
		}

		try {
			// Keeps the first five characters. Example: "08:35:12" becomes "08:35".
			detail.setTime(propertiesObj.getString("time").substring(0, 5));
		} catch (Exception e) {
		}

		try {
			String dateStr = propertiesObj.getString("date");
			String[] dateSplit = dateStr.split("/");
			// Reverses the three slash-separated parts. Example: "a/b/c" becomes "c/b/a"; fewer
			// than three parts leave the date unset.
			detail.setDate(dateSplit[2] + "/" + dateSplit[1] + "/" + dateSplit[0]);
		} catch (Exception e) {
		}

		try {
			detail.setPointLat(propertiesObj.getDouble("point_lat"));
		} catch (Exception e) {
		}

		try {
			detail.setPointLng(propertiesObj.getDouble("point_long"));
		} catch (Exception e) {
		}

		return detail;
	}

	private static class ServiceRequestTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {
			// The single parameter must be the request URL string.
			return HttpRequest.request((String) params[0]);
		}

	}

	/**
	 * Simple HTTP Request
	 * 
	 */
	private static class HttpRequest {

		/**
		 * Static, so disconnect() called for a new request can close a connection opened by an
		 * earlier one on another thread.
		 */
		public static HttpURLConnection connection;
		/**
		 * In milliseconds; it is applied to connecting only.
		 */
		private static final int HTTP_TIMEOUT = 1500;
		private static boolean useTimeout = true;

		public static void disconnect() {
			if (connection != null) {
				connection.disconnect();
			}
		}

		/**
		 * Although an instance method, it sets the static flag that every request reads.
		 */
		public void useTimeout(boolean use) {
			useTimeout = use;
		}

		public static String request(String url) {

			System.out.println("[DEBUG] Traffic detail Resuest>>" + url);

			StringBuilder result = new StringBuilder();
			try {
				URL myURL = new URL(url);
				HttpURLConnection urlConn = (HttpURLConnection) myURL.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.setUseCaches(false);

				if (useTimeout) {
					urlConn.setConnectTimeout(HTTP_TIMEOUT);
				}
				urlConn.connect();
				connection = urlConn;

				InputStream is = urlConn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				// Lines are joined without separators, which is enough for a JSON body.
				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}
					result.append(line);
				}
				is.close();
				br.close();
			} catch (Exception e) {
				System.out.println("[DEBUG] Disconnected >" + e.getMessage());
				e.printStackTrace();
			}

			System.out.println("[DEBUG] Traffic detail Response>>" + result.toString());
			return result.toString();
		}
	}

	public boolean isEnable() {
		return isEnable;
	}

	/**
	 * Turning the layer on or off drops the last result and closes the balloon, so no old data is
	 * drawn after the change.
	 */
	public void setEnable(boolean isEnable) {
		TrafficDetailLayer.isEnable = isEnable;
		trafficDetails = null;
		setLocation(null, "");
		mActivity.getMapView().refreshMap();
	}

	public TrafficDetail getCurrentTrafficDetails() {
		return trafficDetails;
	}

	/**
	 * GEO JSON GeoType
	 * 
	 */
	public enum GeoType {
		/**
		 * Codes for the two GeoJSON line geometries that parseTrafficDetail handles; parsing
		 * compares the type strings directly.
		 */
		LINESTRING(1), MULTILINESTRING(2);

		@SuppressWarnings("unused")
		private int value;

		GeoType(int value) {
			this.value = value;
		}

	}

	/**
	 * Supplies map objects, their names, descriptions and locations for selection.
	 */
	public interface IContextMenuProvider {
		/**
		 * Adds the objects found at the screen point to the given list;
		 * selectObjectsForContextMenu passes it in empty for each layer.
		 */
		void collectObjectsFromPoint(final PointF point, RotatedTileBox tileBox,
				List<Object> objects);

		public String getObjectDescription(Object o);

		public String getObjectName(Object o);

		public LatLon getObjectLocation(Object o);
	}
}
