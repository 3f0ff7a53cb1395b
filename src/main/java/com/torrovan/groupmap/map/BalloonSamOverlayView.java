/*
 * Builds a map balloon: a wrapped LinearLayout holding an inflated layout with a title, a distance
 * subtitle, a separator and a more-info button. The constructor fills it for a POI or mall and
 * measures the distance from the current position held in InfradarLocation. setCurrentLocationData
 * can then reuse the same view for the user's own position. Clicks on the title or the button go
 * through one shared listener. That listener opens PointInfoActivity only for PoiInfo objects and
 * passes the object both through Shared and as an Intent extra.
 */
package com.torrovan.groupmap.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovan.groupmap.PointInfoActivity;
import com.torrovan.groupmap.service.model.Mall;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.GeoUtil;
import com.torrovan.widget.TintButton;

import net.osmand.data.LatLon;

public class BalloonSamOverlayView extends FrameLayout {

	public final static int MODE_CURRENT_LOCATION = 1;
	public final static int MODE_POI = 2;

	private Activity activity;
	private LinearLayout layout;
	private TextView title;
	private TextView sub_title;
	private View balloonView;

	private TintButton gotoInfo;
	private View separate;
	/**
	 * Held as Object because it may be a PoiInfo, a Mall or something else; its type decides both
	 * the subtitle text and what a click does.
	 */
	private Object poiInfo;

	public int MODE;
	private boolean isInspica;

	public BalloonSamOverlayView(LatLon latlon, String name, Activity act, Object poiInfo, boolean isInspica) {

		super(act);
		this.activity = act;
		this.poiInfo = poiInfo;
		this.isInspica = isInspica;

		layout = new LinearLayout(activity);
		layout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		System.out.println("[DEBUG] Initial Mode Poi location");
		// With a non-null root, inflate attaches the layout to it and returns the root, so
		// balloonView is layout itself and the lookups below search its children.
		balloonView = inflater.inflate(R.layout.balloon_overlay, layout);

		title = (TextView) balloonView.findViewById(R.id.balloon_item);
		sub_title = (TextView) balloonView.findViewById(R.id.balloon_sub_item);
		gotoInfo = (TintButton) balloonView.findViewById(R.id.more_info_button);
		separate = balloonView.findViewById(R.id.split_line);

		// gotoItemListenner is a field initializer, which runs after super() and before this body,
		// so it is already non-null here.
		title.setOnClickListener(gotoItemListenner);
		gotoInfo.setOnClickListener(gotoItemListenner);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		if (name != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(name);
		} else {
			title.setVisibility(View.GONE);
		}
		// Any other type leaves the subtitle as the inflated layout defines it.
		if (poiInfo instanceof PoiInfo) {
			sub_title.setText(GeoUtil.calculateDistance(activity, ((PoiInfo) poiInfo).lat, ((PoiInfo) poiInfo).lon, InfradarLocation.getLatitude(), InfradarLocation.getLongitude()) + " " + activity.getString(R.string.away));
		} else if (poiInfo instanceof Mall) {
			sub_title.setText(GeoUtil.calculateDistance(activity, ((Mall) poiInfo).lattitude, ((Mall) poiInfo).logitude, InfradarLocation.getLatitude(), InfradarLocation.getLongitude()) + " " + activity.getString(R.string.away));
		}

		this.addView(layout, params);
	}

	public void setCurrentLocationData(boolean isAllowAdd) {

		System.out.println("[DEBUG] Mode Current Location");

		layout.setVisibility(View.VISIBLE);
		title.setText(activity.getString(R.string.current_location));
		sub_title.setText(InfradarLocation.getLocationAddress());

		// Views hidden here are never shown again by this method, so a later call with true does
		// not bring them back; the title also stays hidden if the constructor hid it for a null
		// name.
		if (!isAllowAdd) {
			separate.setVisibility(View.GONE);
			gotoInfo.setVisibility(View.GONE);
		}
		layout.setOnClickListener(null);
	}

	public android.view.View.OnClickListener gotoItemListenner = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Mall and other objects fall through, so their title and button clicks do nothing.
			if (poiInfo instanceof PoiInfo) {
				Shared.poiInfoSelect = (PoiInfo) poiInfo;
				Intent i = new Intent(activity, PointInfoActivity.class);
				i.putExtra("POI_INFO", Shared.poiInfoSelect);
				activity.startActivity(i);
			}
		}
	};

}
