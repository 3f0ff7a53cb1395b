/*
 * Hosts the app's map screen: it builds one map view, applies its display settings, and wires the
 * location, map-source, map-type, traffic and search-this-area buttons to it. The map view and its
 * layout are built once in onCreate, and onCreateView only attaches listeners, so onCreate must
 * run first. The fragment registers itself in Shared.MAP_FLAGMENT, and several handlers reach the
 * map through that field rather than through sMapView. Search requests send the visible map
 * bounds, and a one-time nearby search runs on the first resume that finds a real location.
 */
package com.torrovan.groupmap.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torrovan.groupmap.Application;
import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.service.listener.SearchGroupPointListener;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;
import com.torrovan.sam.views.AnimateDraggingMapThread;
import com.torrovan.sam.views.SamMapTileView;
import com.torrovan.util.ECDialog;
import com.torrovan.widget.TintButton;

import java.util.ArrayList;
import java.util.Iterator;

import net.osmand.data.LatLon;

public class MapFragment extends Fragment {

	/**
	 * Static, so every instance of this fragment shares the last map view built in onCreate, and
	 * getMapView returns it.
	 */
	private	static	SamMapView	sMapView;
	private 		View		mMapViewContainer;
	private 		TintButton 	mCurrentLocationButton;
	private 		TintButton 	mMapMode;
	private 		ImageButton	mMapSource;
	private 		ImageButton	mMapType;
	private			ImageButton	mTraffic;
	private 		Button		mSearchThisArea;

	/**
	 * Starts true and is cleared by any touch on the map; only setRelocation sets it again.
	 */
	private 		boolean 	isRelocate = true;
	
	/**
	 * Zoom level the map runnable steps toward: 18 by default, 16 after onCreate, and 18 again
	 * once the location button moves the map.
	 */
	private			int			targetZoomLevel = 18;

	public static MapFragment newInstance() {
		MapFragment f = new MapFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	public MapFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any listener is set, because the config, traffic and search handlers
		// reach the map through this shared field.
		Shared.MAP_FLAGMENT = this;
		// Inflated here with a null parent, not in onCreateView, so the same view tree survives
		// each view rebuild; onDestroyView detaches it so it can be returned again.
		mMapViewContainer = LayoutInflater.from(getActivity()).inflate(R.layout.map, null);
		sMapView = (SamMapView) mMapViewContainer.findViewById(R.id.map);

		((MainActivity) getActivity()).setMapView(sMapView);

		((MainActivity) getActivity()).getMapView().setShowMapPosition(false);

		sMapView.initMap();
		// When the configuration has already arrived the settings are applied at once; otherwise
		// they are applied now and applied again from the listener when it arrives.
		if(sMapView.isConfigurationUpdated()) {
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

			sMapView.setSamConfigChangedListener(new SamMapView.OnSamConfigChangedListener(){
				@Override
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
					// Only this path raises the maximum zoom to 22.
					sMapView.setMaxZoom(22);
					
					try {
						// Picks the first base map whose name contains "Google", in list order; if
						// none matches, the current base map stays.
						ArrayList<String>	mapSourceList = Shared.MAP_FLAGMENT.getMapView().getBasemapList();
						Iterator<String>	it = mapSourceList.iterator();
						while(it.hasNext()) {
							String	map = it.next();
							if(map.contains("Google")) {
								Shared.MAP_FLAGMENT.getMapView().setBaseMap(map);
								break;
							}
						}
					} catch(Exception e) {
					}

				}

			});
		}

		mCurrentLocationButton = (TintButton) mMapViewContainer.findViewById(R.id.current_location_button);
		mMapMode = (TintButton)  				mMapViewContainer.findViewById(R.id.map_mode_button);
		mMapSource = (ImageButton)  			mMapViewContainer.findViewById(R.id.map_source_button);
		mMapType = (ImageButton) 				mMapViewContainer.findViewById(R.id.map_type_button);
		mTraffic = (ImageButton) 				mMapViewContainer.findViewById(R.id.map_traffic_button);

		sMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch ends relocation, and returning false lets the map still handle the
				// drag or zoom.
				setRelocation(false);
				return false;
			}
		});

		sMapView.setOnMarkerClickListener(new SamMapTileView.OnMarkerClickListener() {
			@Override
			public boolean onClick(Marker marker) {
				// Centres the map on the tapped marker; returning false leaves the click
				// unconsumed.
				sMapView.moveToLocation(marker.getLatLon().getLatitude(), marker.getLatLon().getLongitude(), null);
				return false;
			}
		});

		if(sMapView != null) {
			this.targetZoomLevel = 16;
			
			// The map is only moved when both coordinates differ from the defaults, so a position
			// that has not been fixed yet leaves the map where it is.
			if(InfradarLocation.getLatitude() != InfradarLocation.getDEF_LATTITUDE() && 
					InfradarLocation.getLongitude() != InfradarLocation.getDEF_LONGITUDE())
				sMapView.moveToLocation(InfradarLocation.getLatitude(), InfradarLocation.getLongitude(), null);
			
			sMapView.setZoom(this.targetZoomLevel);
		}
	}

	/**
	 * Tracks whether the source, type and traffic buttons are open; each tap on the mode button
	 * flips it.
	 */
	boolean isShowMapMenu = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Listeners are set here on views found in onCreate, so a rebuilt view keeps the same
		// buttons and handlers.
		System.out.println("[Map CreateView]");

		mCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only warns; the code below still moves the map if a fixed location is
				// known.
				if(Shared.INFRADAR != null && !Shared.INFRADAR.isOpenedGPS()) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.message_no_network_and_gps), Toast.LENGTH_SHORT).show();
				}

				if(InfradarLocation.getLatitude() == InfradarLocation.getDEF_LATTITUDE() &&
						InfradarLocation.getLongitude() == InfradarLocation.getDEF_LONGITUDE()) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.waiting_for_location), Toast.LENGTH_SHORT).show();
				} else {
					// Raised to 18 so that a later run of the map runnable zooms in closer to the
					// user's position.
					targetZoomLevel = 18;
					sMapView.moveToLocation(InfradarLocation.getLatitude(), InfradarLocation.getLongitude(), null);
				}
			}
		});

		mMapMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowMapMenu = !isShowMapMenu;
				startMapMenuAnimation(isShowMapMenu);
			}
		});

		mMapSource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sMapView.isConfigurationUpdated()) {
					final ArrayList<String>	basemap 			= sMapView.getBasemapList();
					final String[] 			mapsourceList 		= basemap.toArray(new String[basemap.size()]);
					final String 			currentmap			= sMapView.getMapSourceSelected();

					int itemSelect = 0;
					// Linear scan that ends at the index of the current source, or at the array
					// length when the current source is not listed.
					for (; itemSelect < mapsourceList.length && !mapsourceList[itemSelect].equals(currentmap); itemSelect++);

					ECDialog ecDialog;
					final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							// Selecting the source already in use only closes the dialog, with no
							// reload.
							if(!mapsourceList[index].equals(currentmap)) {
								sMapView.setBaseMap(mapsourceList[index]);
							}
							dialog.dismiss();
						}
					};

					ecDialog = new ECDialog(getActivity(), R.style.Window_Dialog);
					ecDialog.setTitle(getString(com.torrovan.sam.R.string.map_source));
					ecDialog.getDialog().setSingleChoiceItems(mapsourceList, itemSelect, listener);
					ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
					ecDialog.setEnableButton(false);
					ecDialog.show();
				}
			}
		});

		mMapType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sMapView.isConfigurationUpdated()) {
					final ArrayList<String> typemap 		= sMapView.getMapTypeList(sMapView.getMapSourceSelected());
					final String[] 			mapTypeList 	= typemap.toArray(new String[typemap.size()]);
					final String 			currentType		= sMapView.getMapTypeSelected();

					int itemSelect = 0;
					// Same scan as for sources: stops on the selected type, or at the length when
					// it is absent.
					for (; itemSelect < mapTypeList.length && !mapTypeList[itemSelect].equals(currentType); itemSelect++);

					// Display labels are built separately from mapTypeList; the dialog shows
					// these, but the listener applies mapTypeList[index], so both arrays must keep
					// the same order.
					final String[] mapTypeListShow = new String[mapTypeList.length];
					for (int i = 0; i < mapTypeList.length; i++) {
						mapTypeListShow[i] = startWithUppercase(mapTypeList[i]);
					}

					ECDialog ecDialog;
					final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							if(!mapTypeList[index].equals(currentType)) {
								sMapView.setMapType(mapTypeList[index]);
							}
							dialog.dismiss();
						}
					};

					ecDialog = new ECDialog(getActivity(), R.style.Window_Dialog);
					ecDialog.setTitle(getString(R.string.map_type));
					ecDialog.getDialog().setSingleChoiceItems(mapTypeListShow, itemSelect, listener);
					ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
					ecDialog.setEnableButton(false);
					ecDialog.show();
				}
			}
		});
		
		mTraffic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Shared.MAP_FLAGMENT.getMapView().isConfigurationUpdated()) {
					final	String[]	trafficType	= { 	getString(R.string.traffic_none), 
															getString(R.string.traffic_google), 
															getString(R.string.traffic_taxi) };
						
					int	selectIndex = 0;
						
					// Google traffic is checked first, so if both layers are on, the dialog
					// preselects index 1.
					if(Shared.MAP_FLAGMENT.getMapView().isEnableTrafficGoogle()) {
						selectIndex = 1;
					} else if(Shared.MAP_FLAGMENT.getMapView().isEnableTraffic1681()) {
						selectIndex = 2;
					}
						
					ECDialog ecDialog;
					final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int index) {
							// Each index matches its position in trafficType: 0 turns both layers
							// off, plus the BW variant, 1 turns Google on and 1681 off, and 2 does
							// the reverse.
							switch (index) {
								case 0:
									Shared.MAP_FLAGMENT.getMapView().enableTrafficGoogle(false);
									Shared.MAP_FLAGMENT.getMapView().enableTraffic1681(false);
									Shared.MAP_FLAGMENT.getMapView().enableTraffic1681BW(false);
									System.out.println("DisableAllTraffic");
									break;
								case 1:
									Shared.MAP_FLAGMENT.getMapView().enableTrafficGoogle(true);
									Shared.MAP_FLAGMENT.getMapView().enableTraffic1681(false);
									System.out.println("EnableTrafficGoole");
									break;
								case 2:
									Shared.MAP_FLAGMENT.getMapView().enableTrafficGoogle(false);
									Shared.MAP_FLAGMENT.getMapView().enableTraffic1681(true);
									System.out.println("EnableTraffic1681");
									break;
								default:
									break;
							}
								
							dialog.dismiss();
						}
					};
							
					ecDialog = new ECDialog(getActivity(), R.style.Window_Dialog);
					ecDialog.setTitle(getString(R.string.map_traffic));
					ecDialog.getDialog().setSingleChoiceItems(trafficType, selectIndex, listener);
					ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
					ecDialog.setEnableButton(false);
					ecDialog.show();
				}
			}
		});
		
		mSearchThisArea = (Button)  mMapViewContainer.findViewById(R.id.search_this_area);
		// Shown each time the view is built; MainActivity receives the button below and then runs
		// its own action on it.
		mSearchThisArea.setVisibility(View.VISIBLE);
		mSearchThisArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					doSearchThisArea();	
				} catch(Exception e) {
				}
			}
		});
		
		MainActivity.instance.searchThisAreaButton = mSearchThisArea;
		MainActivity.instance.actionSearchThisAreaButton();

		return mMapViewContainer;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Closes an open menu, and the flag is flipped first so the next tap on the mode button
		// opens it again.
		if(isShowMapMenu) {
			isShowMapMenu = !isShowMapMenu;
			startMapMenuAnimation(isShowMapMenu);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view can only have one parent, so the cached container is removed from its old parent
		// before onCreateView returns it again.
		ViewGroup parentViewGroup = (ViewGroup) mMapViewContainer.getParent();
		if (parentViewGroup != null) {
			parentViewGroup.removeView(mMapViewContainer);
		}
	}

	/**
	 * Only sets the flag; other code reads it back through isRelocate.
	 */
	public	void		setRelocation(boolean relocation) {
		isRelocate = relocation;
	}
	
	public 	boolean 	isRelocate() {
		return isRelocate;
	}

	public SamMapView	getMapView() {
		return sMapView;
	}
	
	/**
	 * Sends the visible rectangle as strings, for example a bottom-left of (10.5, 106.6) gives
	 * latmin "10.5" and lonmin "106.6", together with the active category ID from MainActivity;
	 * the other arguments are fixed values.
	 */
	public void doSearchThisArea() {
		LatLon bottomLeft = Shared.MAP_FLAGMENT.getMapView().getLocationBottomLeft();
		LatLon topRight = Shared.MAP_FLAGMENT.getMapView().getLocationTopRight();
		double latmin = bottomLeft.getLatitude();
		double lonmin = bottomLeft.getLongitude();
		double latmax = topRight.getLatitude();
		double lonmax = topRight.getLongitude();
		
		new SearchGroupPointListener(getActivity(), "0.0", 
				"", "0", "0", "0", "97", 
				MainActivity.instance.searchGroupCatIDActive+"", 
				latmin+"", latmax+"", lonmin+"", lonmax+"", false).doRequest();
	}
	
	@Override
	public void onResume() {
		sMapView.invalidate();
		// Runs only while Application.isFirstOpenApp is false and both coordinates differ from the
		// defaults.
		if(!Application.isFirstOpenApp 
				&& InfradarLocation.getLatitude() != InfradarLocation.getDEF_LATTITUDE() 
				&& InfradarLocation.getLongitude() != InfradarLocation.getDEF_LONGITUDE()) {
			try {
				// Both coordinates must also be greater than zero, so a location with a negative
				// latitude or longitude skips the animated move and the nearby search.
				if(InfradarLocation.getLatitude() > 0 && InfradarLocation.getLongitude() > 0) {
					// Set before the move starts, so later resumes skip this block even if the
					// animation throws.
					Application.isFirstOpenApp = true;
					sMapView.moveToLocation(InfradarLocation.getLatitude(), InfradarLocation.getLongitude(), new AnimateDraggingMapThread.OnFinishMoveListener(){
						@Override
						public void onFinish() {
							// Runs after the animation ends, so the bounds read in the search come
							// from the map centred on the user.
							doSearchPoiNearbyFirstToApp();
						}
					});
				}
			} catch	(Exception e) {
				System.out.println("ERROR: Animate location to search nearby>>" + e.getMessage());
			}
			
		}
			
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	/**
	 * Same request as doSearchThisArea except that the category argument is an empty string, so
	 * the request does not use the active category.
	 */
	public void doSearchPoiNearbyFirstToApp() {
		LatLon bottomLeft = Shared.MAP_FLAGMENT.getMapView().getLocationBottomLeft();
		LatLon topRight = Shared.MAP_FLAGMENT.getMapView().getLocationTopRight();
		double latmin = bottomLeft.getLatitude();
		double lonmin = bottomLeft.getLongitude();
		double latmax = topRight.getLatitude();
		double lonmax = topRight.getLongitude();
		
		new SearchGroupPointListener(getActivity(), "0.0", 
				"", "0", "0", "0", "97", 
				"", 
				latmin+"", latmax+"", lonmin+"", lonmax+"", false).doRequest();
	}
	
	/**
	 * Hands out the zoom-stepping runnable; this class only builds it, and callers choose when to
	 * run or post it.
	 */
	public	Runnable	getMapRunnable() {
		return mapRunable;
	}
	
	public	void		setTargetZoom(int zoomLv) {
		this.targetZoomLevel = zoomLv;
	}
	
	/**
	 * Created when the fragment object is built, so its posts run on the thread that built the
	 * fragment.
	 */
	private Handler handler = new Handler();
	/**
	 * Schedules one zoomIn per level between the current zoom and targetZoomLevel, spaced 50 ms
	 * apart: from 15 toward 18 it posts three zoomIns at 0, 50 and 100 ms; at or above the target
	 * it posts nothing.
	 */
	private Runnable mapRunable = new Runnable() {
		@Override
		public void run() {
			int	zoomLevel	= sMapView.getZoom();
			long 	delay 		= 0;
			
			while(true) {
				if(zoomLevel < targetZoomLevel) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sMapView.zoomIn();
						}
					}, delay);
					delay += 50;
				} else {
					break;
				}
				// Only the local counter advances; the map's zoom changes later, when the posted
				// tasks run.
				zoomLevel++;
			}
		}
	};

	private void startMapMenuAnimation(boolean toShow) {
		// The buttons are hidden first; in the show path the animation listener makes them visible
		// again.
		mMapSource.setVisibility(View.INVISIBLE);
		mMapType.setVisibility(View.INVISIBLE);
		mTraffic.setVisibility(View.INVISIBLE);

		int MapMode_location[] 		= new int[2];
		int MapSource_location[] 	= new int[2];
		int MapType_location[] 		= new int[2];
		int Traffic_location[] 		= new int[2];

		// Screen positions are read so that each button's vertical offset from the mode button can
		// be used in the slide animations.
		mMapMode.getLocationOnScreen(MapMode_location);
		mMapSource.getLocationOnScreen(MapSource_location);
		mMapType.getLocationOnScreen(MapType_location);
		mTraffic.getLocationOnScreen(Traffic_location);

		if(toShow) {
			final AlphaAnimation alphaLogo = new AlphaAnimation(0f, 1f);
			alphaLogo.setRepeatCount(0);
			alphaLogo.setDuration(200);
			alphaLogo.setFillAfter(true);
			Animation.AnimationListener showButtons = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mMapSource.setVisibility(View.VISIBLE);
					mMapType.setVisibility(View.VISIBLE);
					mTraffic.setVisibility(View.VISIBLE);
				}
			};
			alphaLogo.setAnimationListener(showButtons);
			mMapSource.setAnimation(alphaLogo);
			mMapSource.startAnimation(alphaLogo);
			mMapType.setAnimation(alphaLogo);
			mMapType.startAnimation(alphaLogo);
			mTraffic.setAnimation(alphaLogo);
			mTraffic.startAnimation(alphaLogo);

			// Starts the button offset by the gap to the mode button and slides it to its own
			// place; for example, with the mode button at y 1200 and the source button at y 900,
			// it starts 300 px lower.
			TranslateAnimation trans = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -(MapSource_location[1] - MapMode_location[1]), Animation.ABSOLUTE, 0);
			trans.setDuration(100);
			trans.setFillAfter(true);
			trans.setRepeatCount(0);
			// This replaces the fade set just above on the same view, so only the last animation
			// set on each button runs; it shows the buttons when it ends.
			trans.setAnimationListener(showButtons);
			mMapSource.setAnimation(trans);
			mMapSource.startAnimation(trans);

			// Same slide for the type button, using its own gap to the mode button.
			TranslateAnimation trans2 = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -(MapType_location[1] - MapMode_location[1]), Animation.ABSOLUTE, 0);
			trans2.setDuration(100);
			trans2.setFillAfter(true);
			trans2.setRepeatCount(0);
			mMapType.setAnimation(trans2);
			mMapType.startAnimation(trans2);

			// Same slide for the traffic button, using its own gap to the mode button.
			TranslateAnimation trans3 = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -(Traffic_location[1] - MapMode_location[1]), Animation.ABSOLUTE, 0);
			trans3.setDuration(100);
			trans3.setFillAfter(true);
			trans3.setRepeatCount(0);
			mTraffic.setAnimation(trans3);
			mTraffic.startAnimation(trans3);

		} else {
			// fillAfter is false, so the fade does not hold its end state once it stops.
			final AlphaAnimation alphaLogo = new AlphaAnimation(1f, 0f);
			alphaLogo.setRepeatCount(0);
			alphaLogo.setDuration(200);
			alphaLogo.setFillAfter(false);
			alphaLogo.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					// The GONE changes are posted to the UI thread through the activity, so
					// getActivity() must still return an activity when the fade ends.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMapSource.setVisibility(View.GONE);
							mMapType.setVisibility(View.GONE);
							mTraffic.setVisibility(View.GONE);
						}
					});
				}

			});
			mMapSource.setAnimation(alphaLogo);
			mMapSource.startAnimation(alphaLogo);
			mMapType.setAnimation(alphaLogo);
			mMapType.startAnimation(alphaLogo);
			mTraffic.setAnimation(alphaLogo);
			mTraffic.startAnimation(alphaLogo);

			// Reverse of the show slide: moves from the button's place toward the mode button's
			// row, and with fillAfter false it returns to its place when done.
			TranslateAnimation trans = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(MapSource_location[1] - MapMode_location[1]));
			trans.setDuration(100);
			trans.setFillAfter(false);
			trans.setRepeatCount(0);
			mMapSource.setAnimation(trans);
			mMapSource.startAnimation(trans);

			// Same reverse slide for the type button.
			TranslateAnimation trans2 = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(MapType_location[1] - MapMode_location[1]));
			trans2.setDuration(100);
			trans2.setFillAfter(false);
			trans2.setRepeatCount(0);
			mMapType.setAnimation(trans2);
			mMapType.startAnimation(trans2);

			// Same reverse slide for the traffic button.
			TranslateAnimation trans3 = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(Traffic_location[1] - MapMode_location[1]));
			trans3.setDuration(100);
			trans3.setFillAfter(false);
			trans3.setRepeatCount(0);
			mTraffic.setAnimation(trans3);
			mTraffic.startAnimation(trans3);
		}

	}

	/**
	 * Capitalises the first letter of each space-separated word and adds a space after every word,
	 * so "satellite view" becomes "Satellite View " with a trailing space; only the first letter
	 * changes, and the rest of each word keeps its case.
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
