/*
 * Hosts the tablet map view. onCreate inflates the map layout once, registers the map with the
 * activity and in the shared static slot, and configures it: controls hidden, zoom 16, floorplan
 * on. onCreateView wires the current-location and search-this-area buttons and returns that same
 * container, which onDestroyView detaches again. Area searches read the visible bounds from the
 * map's bottom-left and top-right corners and send them in a SearchGroupPointListener request.
 * onResume runs one nearby search after the first located start, and the dialog methods pick base
 * map, map type and traffic layer once configuration is loaded.
 */
package com.torrovan.groupmap.tablet.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.torrovan.groupmap.Application;
import com.torrovan.groupmap.service.listener.SearchGroupPointListener;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;
import com.torrovan.sam.views.AnimateDraggingMapThread;
import com.torrovan.sam.views.SamMapTileView;
import com.torrovan.util.ECDialog;
import com.torrovan.widget.TintButton;

import java.util.ArrayList;

import net.osmand.data.LatLon;

public class MapTabletFragment extends Fragment {
	/**
	 * Static, so every instance and every listener below shares it, and each onCreate replaces it
	 * with the newly inflated view.
	 */
	private static SamMapView sMapView;
	public  TintButton mCurrentLocationButton;
	/**
	 * Starts true and is cleared by any touch on the map; in this class it is only read through
	 * isRelocate().
	 */
	private boolean isRelocate = true;
	private View mMapViewContainer;
	/**
	 * Written by onCreate (16), the current-location click (18) and setTargetZoom; in this class
	 * only onCreate passes it to setZoom.
	 */
	private int targetZoomLevel = 18;
	private Button mSearchThisArea;
	public static MapTabletFragment newInstance() {
		MapTabletFragment f = new MapTabletFragment();
		Bundle arg = new Bundle();
		f.setArguments(arg);
		return f;
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must be set before the config listener or the search methods run, because they reach the
		// map through this shared slot rather than through this.
		Shared.MAP_FLAGMENT_TABLET = this;
		// Inflated here with no parent instead of in onCreateView, so the one container and its
		// map survive view recreation and are returned each time.
		mMapViewContainer = LayoutInflater.from(getActivity()).inflate(R.layout.map, null);
		sMapView = (SamMapView) mMapViewContainer.findViewById(R.id.map);
		((MainTabletActivity) getActivity()).setMapView(sMapView);
		((MainTabletActivity) getActivity()).getMapView().setShowMapPosition(false);
		sMapView.initMap();
		// When configuration is already loaded the settings apply once; otherwise they are applied
		// now and a listener applies them again later.
		if (sMapView.isConfigurationUpdated()) {
			sMapView.enableCompass(false);
			sMapView.enableCurrentLocation(false);
			sMapView.enableMenuSelectMap(false);
			sMapView.enableRulerScale(false);
			sMapView.enableZoomController(false);
			sMapView.setZoom(16);
			sMapView.setEnableRotaion(false);
			sMapView.enableMenuSetting(false);
			sMapView.enableFloorplan(true);
			sMapView.enableFloorplanDefaultMenu(false);
		} else {
			sMapView.enableCompass(false);
			sMapView.enableCurrentLocation(false);
			sMapView.enableMenuSelectMap(false);
			sMapView.enableRulerScale(false);
			sMapView.enableZoomController(false);
			sMapView.setZoom(16);
			sMapView.setEnableRotaion(false);
			sMapView.enableMenuSetting(false);
			sMapView.enableFloorplan(true);
			sMapView.enableFloorplanDefaultMenu(false);
			// Configuration arrives later: apply the settings again and prefer a Google base map
			sMapView.setSamConfigChangedListener(new SamMapView.OnSamConfigChangedListener() {
				public void onChanged(boolean isChanged) {
					sMapView.enableCompass(false);
					sMapView.enableCurrentLocation(false);
					sMapView.enableMenuSelectMap(false);
					sMapView.enableRulerScale(false);
					sMapView.enableZoomController(false);
					sMapView.setZoom(16);
					sMapView.setEnableRotaion(false);
					sMapView.enableMenuSetting(false);
					sMapView.enableFloorplan(true);
					sMapView.enableFloorplanDefaultMenu(false);
					
					// Max zoom 22 is set only on this deferred-configuration path.
					sMapView.setMaxZoom(22);
					
					// The first name containing "Google" wins, so [A, Google Road, Google
					// Satellite] selects Google Road; any exception is swallowed and the base map
					// stays as it was.
					try {
						final ArrayList<String> basemap = Shared.MAP_FLAGMENT_TABLET.getMapView().getBasemapList();
						for (String name : basemap) {
							if(name.contains("Google")){
								Shared.MAP_FLAGMENT_TABLET.getMapView().setBaseMap(name);
								break;
							}
						}
					} catch (Exception e) {}
				
				}
			});
		
		}
		

		// Hidden at start and nothing in this class shows it; its click handler is attached in
		// onCreateView.
		mCurrentLocationButton = (TintButton) mMapViewContainer.findViewById(R.id.current_location_button);
		mCurrentLocationButton.setVisibility(View.INVISIBLE);
		
		((TintButton)mMapViewContainer.findViewById(R.id.map_mode_button)).setVisibility(View.GONE);
		
		// Returning false leaves the touch for the map to handle as a pan or zoom, while still
		// recording that the user moved the map.
		sMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	setRelocation(false);
            	return false;
            }
        });
		
		sMapView.setOnMarkerClickListener(new SamMapTileView.OnMarkerClickListener() {
			@Override
			public boolean onClick(final Marker marker) {
				sMapView.moveToLocation(marker.getLatLon().getLatitude(), marker.getLatLon().getLongitude(), null);
				return false;
			}
		});
		
		/**
		 * Set current Location to Map
		 */
		if (sMapView != null) {
			// The map moves only when both coordinates differ from their defaults, i.e. a real fix
			// exists; the zoom is applied either way.
			targetZoomLevel = 16;
			if (InfradarLocation.getLatitude() != InfradarLocation.getDEF_LATTITUDE()
					&& InfradarLocation.getLongitude() != InfradarLocation.getDEF_LONGITUDE())
				sMapView.moveToLocation(InfradarLocation.getLatitude(), InfradarLocation.getLongitude(), null);
			sMapView.setZoom(targetZoomLevel);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		System.out.println("[Map CreateView]");
		
		// The GPS toast is only a notice; the location check below still runs after it.
		mCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Shared.INFRADAR!=null){
					if (!Shared.INFRADAR.isOpenedGPS()) {
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.message_no_network_and_gps), Toast.LENGTH_SHORT)
								.show();
					}
				}
				
				// Both coordinates must equal their defaults to count as no fix yet, the inverse
				// of the test in onCreate.
				if(InfradarLocation.getLatitude() == InfradarLocation.getDEF_LATTITUDE()
						&& InfradarLocation.getLongitude() == InfradarLocation.getDEF_LONGITUDE()){
					Toast.makeText(getActivity(), getActivity().getString(R.string.waiting_for_location), Toast.LENGTH_SHORT).show();
				} else {
					targetZoomLevel = 18;
					sMapView.moveToLocation(InfradarLocation.getLatitude(), InfradarLocation.getLongitude(), null);
				}
			}
		});
		mSearchThisArea = (Button) mMapViewContainer.findViewById(R.id.search_this_area);
		mSearchThisArea.setVisibility(View.VISIBLE);
		
		// Any exception from the search, such as a missing map or activity, is swallowed so the
		// click does nothing.
		mSearchThisArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					doSearchThisArea();
				} catch (Exception e) {}
			}
		});
		
		// Hands the button to the activity through its static instance before calling the
		// activity's own setup method for it.
		MainTabletActivity.instance.searchThisAreaButton = mSearchThisArea;
        
		MainTabletActivity.instance.actionSearchThisAreaButton();
		
		// The same container every time, which is why onDestroyView must first remove it from its
		// old parent.
		return mMapViewContainer;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detach the reused map container so it can be attached again later
		ViewGroup parentViewGroup = (ViewGroup)mMapViewContainer.getParent();
		if (parentViewGroup != null) {
			parentViewGroup.removeView(mMapViewContainer);
		}
	}
	
	public void setRelocation(boolean relocation){
		isRelocate = relocation;
	}

	public boolean isRelocate(){
		return isRelocate;
	}

	public SamMapView getMapView() {
		return sMapView;
	}
	
	/**
	 * Converts the visible corners to a box, e.g. bottom-left (10.7, 106.6) and top-right (10.8,
	 * 106.7) give latmin 10.7, latmax 10.8, lonmin 106.6, lonmax 106.7, sent as strings in
	 * lat-min, lat-max, lon-min, lon-max order with the activity's active category.
	 */
	public void doSearchThisArea(){
		LatLon bottomLeft = Shared.MAP_FLAGMENT_TABLET.getMapView().getLocationBottomLeft();
		LatLon topRight = Shared.MAP_FLAGMENT_TABLET.getMapView().getLocationTopRight();

		double latmin = bottomLeft.getLatitude();
		double lonmin = bottomLeft.getLongitude();
		double latmax = topRight.getLatitude();
		double  lonmax = topRight.getLongitude();

		SearchGroupPointListener searchGroupPointListener = new SearchGroupPointListener(
				getActivity(), "0.0", "", "0", "0", "0", "97",
				MainTabletActivity.instance.searchGroupCatIDActive + "", latmin + "",
				latmax + "", lonmin + "", lonmax + "", false);
		searchGroupPointListener.doRequest();
	}

	@Override
	public void onResume() {
		// Forces a redraw of the reused map before the resume logic.
		sMapView.invalidate();
		// Runs only while Application.isFirstOpenApp is false and a non-default fix exists.
		if (!Application.isFirstOpenApp && InfradarLocation.getLatitude() != InfradarLocation.getDEF_LATTITUDE()
				&& InfradarLocation.getLongitude() != InfradarLocation.getDEF_LONGITUDE()) {	
			try {
				// Also needs both coordinates above zero, so a fix with negative latitude or
				// longitude skips this move and search.
				if (InfradarLocation.getLatitude()>0 && InfradarLocation.getLongitude()>0) {
					// Set before animating so later resumes never repeat the first-open search.
					Application.isFirstOpenApp= true;
					sMapView.moveToLocation(InfradarLocation.getLatitude(), InfradarLocation.getLongitude(),
						new AnimateDraggingMapThread.OnFinishMoveListener() {
							@Override
							public void onFinish() {
								// The search runs after the animation ends so the bounds it reads
								// are those around the new location.
								doSearchPoiNearbyFirstToApp();
							}
						});
				}
				
			} catch (Exception e) {
				System.out.println("ERROR: Animate location to search nearby>>"+e.getMessage());
			}
		}
		
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reads the bounds the same way as doSearchThisArea.
	 */
	public void doSearchPoiNearbyFirstToApp(){
		LatLon bottomLeft = Shared.MAP_FLAGMENT_TABLET.getMapView().getLocationBottomLeft();
		LatLon topRight = Shared.MAP_FLAGMENT_TABLET.getMapView().getLocationTopRight();

		double latmin = bottomLeft.getLatitude();
		double lonmin = bottomLeft.getLongitude();
		double latmax = topRight.getLatitude();
		double  lonmax = topRight.getLongitude();
		
		// The request gets an empty category, while doSearchThisArea passes the active category.
		SearchGroupPointListener searchGroupPointListener = new SearchGroupPointListener(
				getActivity(), "0.0", "", "0", "0", "0", "97","", 
				latmin+"", latmax+"",lonmin+"", lonmax+"", false);
		searchGroupPointListener.doRequest();
	}
	
	public void setTargetZoom(int zoomLv){
		targetZoomLevel = zoomLv;
	}
	
	/**
	 * Does nothing until map configuration is loaded, since the source list comes from it.
	 */
	public void dialogSelectMapSource() {
		if (sMapView.isConfigurationUpdated()) {
			final ArrayList<String> basemap = sMapView.getBasemapList();
			final String[] mapsourceList = basemap.toArray(new String[basemap.size()]);
			final String currentmap = sMapView.getMapSourceSelected();

			// Stays at the array length when the current source is not in the list, an index that
			// matches no item.
			int itemSelect = mapsourceList.length;
			for (int i = 0; i < mapsourceList.length; i++) {
				if (mapsourceList[i].equals(currentmap)) {
					itemSelect = i;
					break;
				}
			}
			ECDialog ecDialog = new ECDialog(getActivity(), R.style.Window_Dialog);
			ecDialog.setTitle(getString(com.torrovan.sam.R.string.map_source));
			ecDialog.getDialog().setSingleChoiceItems(mapsourceList, itemSelect, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					// Choosing the source already in use only closes the dialog.
					if (!mapsourceList[index].equals(currentmap)) {
						sMapView.setBaseMap(mapsourceList[index]);
					}
					dialog.dismiss();
				}
			});
			ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
			ecDialog.setEnableButton(false);
			ecDialog.show();
		}
	}

	public void dialogSelectMapType() {
		if (sMapView.isConfigurationUpdated()) {
			// Types are listed for the currently selected source only.
			final ArrayList<String> typemap = sMapView.getMapTypeList(sMapView.getMapSourceSelected());
			final String[] mapTypeList = typemap.toArray(new String[typemap.size()]);
			final String currentType = sMapView.getMapTypeSelected();

			int itemSelect = mapTypeList.length;
			for (int i = 0; i < mapTypeList.length; i++) {
				if (mapTypeList[i].equals(currentType)) {
					itemSelect = i;
					break;
				}
			}
			// Capitalised labels are for display; the click handler indexes mapTypeList, so
			// setMapType gets the raw name.
			String[] mapTypeListShow = new String[mapTypeList.length];
			for (int j = 0; j < mapTypeList.length; j++) {
				mapTypeListShow[j] = startWithUppercase(mapTypeList[j]);
			}
			ECDialog ecDialog = new ECDialog(getActivity(), R.style.Window_Dialog);
			ecDialog.setTitle(getString(R.string.map_type));
			ecDialog.getDialog().setSingleChoiceItems(mapTypeListShow, itemSelect, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					if (!mapTypeList[index].equals(currentType)) {
						sMapView.setMapType(mapTypeList[index]);
					}
					dialog.dismiss();
				}
			});
			ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
			ecDialog.setEnableButton(false);
			ecDialog.show();
		}
	}

	public void dialogSelectTraffic() {
		if (sMapView.isConfigurationUpdated()) {
			String[] trafficType = { getString(R.string.traffic_none), getString(R.string.traffic_google),
					getString(R.string.traffic_taxi) };

			// If both traffic layers are on, the Google entry is shown as checked.
			int selectIndex = 0;
			if (sMapView.isEnableTrafficGoogle())
				selectIndex = 1;
			else if (sMapView.isEnableTraffic1681())
				selectIndex = 2;

			ECDialog ecDialog = new ECDialog(getActivity(), R.style.Window_Dialog);
			ecDialog.setTitle(getString(R.string.map_traffic));
			ecDialog.getDialog().setSingleChoiceItems(trafficType, selectIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					// Only the "none" choice turns off the BW 1681 layer; choices 1 and 2 leave it
					// as it is.
					switch (index) {
					case 0:
						sMapView.enableTrafficGoogle(false);
						sMapView.enableTraffic1681(false);
						sMapView.enableTraffic1681BW(false);
						break;
					case 1:
						sMapView.enableTrafficGoogle(true);
						sMapView.enableTraffic1681(false);
						break;
					case 2:
						sMapView.enableTrafficGoogle(false);
						sMapView.enableTraffic1681(true);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			});
			ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
			ecDialog.setEnableButton(false);
			ecDialog.show();
		}
	}
	/**
	 * Capitalises each space-separated word and appends a space after each one, so "road map"
	 * becomes "Road Map " with a trailing space; each word must be non-empty after trimming,
	 * because index 0 is read.
	 */
	private String startWithUppercase(String source) {
		StringBuffer res = new StringBuffer();
		String[] strArr = source.split(" ");
		for (String str : strArr) {
			char[] stringArray = str.trim().toCharArray();
			stringArray[0] = Character.toUpperCase(stringArray[0]);
			str = new String(stringArray);
			res.append(str).append(" ");
		}
		return res.toString();
	}
}
