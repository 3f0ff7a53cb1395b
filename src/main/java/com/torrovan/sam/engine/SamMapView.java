/*
 * Combines a tile map surface with on-map controls (compass, zoom buttons, current-location
 * button, settings button and a source/type menu) in one RelativeLayout, and exposes zoom, center,
 * rotation, overlay and floorplan operations for the hosting MapActivity. The constructor builds
 * the child views and starts a background request for remote configuration. initMap must then bind
 * the activity's application, actions and layers, because applying the configuration uses them.
 * When the configuration arrives, it is applied on the UI thread: defaults are set, optional
 * controls are switched off, and a base tile source is chosen by matching template names.
 */
package com.torrovan.sam.engine;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrovan.sam.R;
import com.torrovan.sam.SamApplication;
import com.torrovan.sam.activities.MapActivity;
import com.torrovan.sam.activities.MapActivityActions;
import com.torrovan.sam.activities.MapActivityLayers;
import com.torrovan.sam.engine.models.Building;
import com.torrovan.sam.engine.models.Floor;
import com.torrovan.sam.engine.models.LatLonBound;
import com.torrovan.sam.enums.MapType;
import com.torrovan.sam.overlay.BalloonOverlayView;
import com.torrovan.sam.overlay.OverlayManager;
import com.torrovan.sam.routing.RoutingHelper;
import com.torrovan.sam.system.UnitUtils;
import com.torrovan.sam.views.AnimateDraggingMapThread;
import com.torrovan.sam.views.FloorplanLayerWidget;
import com.torrovan.sam.views.MapTileLayer;
import com.torrovan.sam.views.SamMapTileView;
import com.torrovan.sam.views.TwoFingerDoubleTapDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import net.osmand.Location;
import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;
import net.osmand.map.TileSourceManager;
import net.osmand.map.TileSourceManager.TileSourceTemplate;

/**
 * Requires a MapActivity as its context and acts as the click listener for every built-in control.
 * The order of children added in init sets the stacking order: the map surface is at the bottom,
 * then the balloon layer, then the controls.
 */
public class SamMapView extends RelativeLayout implements android.view.View.OnClickListener
{
	/**
	 * Tells the host whether remote configuration was applied. onChanged(true) is sent after
	 * updateConfiguration finishes and onChanged(false) when the request fails; both are posted on
	 * the UI thread.
	 */
	public static interface OnSamConfigChangedListener
	{
		public void onChanged(boolean isConfigured);
	}
	
	private Context context;
	private MapActivity mapActivity;
	private SamMapTileView samMapTileView;
	private ImageView compassView;
	private ImageView currentLocationView;
	private LinearLayout zoomLayout;
	private ImageButton zoomInBtn;
	private ImageButton zoomOutBtn;
	/**
	 * Created on the first settings click and reused for later clicks, with its context refreshed
	 * before each show.
	 */
	private SettingsDialog settingDialog;
	private ImageButton settingBtn;
	private RulerScaleLayer rulerScaleLayer;
	
	private LinearLayout menuSelectMapLayout;
	private TextView mapSourceBtn;
	private TextView mapTypeBtn;
	private Dialog mapSelectDialog;
	
	private BalloonOverlayView balloon;
	private AbsoluteLayout balloonLayout;
	
	/**
	 * These flags hold the last state asked for through the enable methods. For the UI controls,
	 * visibility also depends on Configs, so a true flag does not guarantee the control is on
	 * screen.
	 */
	private boolean isEnableCompass=false;
	private boolean isEnableCurrentLocation=false;
	private boolean isEnableZoom=false;
	private boolean isEnableRulerScale=false;
	private boolean isEnableFloorplan=false;
	private boolean isEnableTrafficGoogle=false;
	private boolean isEnableTraffic1681=false;
	private boolean isEnableTraffic1681BW=false;
	private boolean isEnableExpressway=false;
	private boolean isEnableMapSelectMenu=false;
	private boolean isEnableMenuSetting=false;
	/**
	 * The only flag that starts true. It is read by the two-finger double-tap listener installed
	 * in updateConfiguration, which opens the settings dialog only while it is set.
	 */
	private boolean isEnableTwoFingerDoubleTapMenu=true;
	/**
	 * Per-layer state keyed by custom layer name. A name that was never toggled is absent, and
	 * isEnableCustomLayer reports it as false.
	 */
	private HashMap<String,Boolean> isEnableCustomLayer=new HashMap<String,Boolean>();
	
	/**
	 * Built once, on the first enableCustomLayer call. It maps each custom layer title to one tile
	 * layer per source template under that title.
	 */
	private HashMap<String,ArrayList<MapTileLayer>> customLayers;
	private ArrayList<MapTileLayer> lowLayerTileList;
	/**
	 * Each overlay layer is created on the first call of its enable method, even when that call
	 * disables it. Later calls reuse the same instance.
	 */
	private MapTileLayer trafficGoogleLayer;
	private MapTileLayer traffic1681Layer;
	private MapTileLayer traffic1681BWLayer;
	private MapTileLayer expresswayLayer;
	
	/**
	 * Selects the tile template language in updateCurrentMapSource and also sets the resource
	 * locale through setLanguage.
	 */
	private Locale mapLanguage=Locale.ENGLISH;
	/**
	 * Source and type names are matched as substrings of tile template names. An empty value
	 * matches every template name.
	 */
	private String mapSourceSelected="";
	private String mapTypeSelected="";
	/**
	 * Becomes true only after a successful configuration has been applied by updateConfiguration.
	 * It is never reset.
	 */
	private boolean isConfigurationUpdated=false;
	
	private SamApplication samApplication;
	private MapActivityActions mapActivityActions;
	private MapActivityLayers mapActivityLayers;
	private OnSamConfigChangedListener onSamConfigChangeListener;

	/**
	 * Both constructors throw IllegalArgumentException unless the context is a MapActivity,
	 * because the activity is cast and used for layers, actions and dialogs.
	 */
	public SamMapView(Context context)
	{
		super(context);
		if(MapActivity.class.isInstance(context))
		{
			this.context=context;
			this.mapActivity=(MapActivity) context;
			init(null);
		}
		else
		{
			throw new IllegalArgumentException("You must extend MapActivity when you use SamMapView");
		}
	}

	public SamMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if(MapActivity.class.isInstance(context))
		{
			this.context=context;
			this.mapActivity=(MapActivity) context;
			init(attrs);
		}
		else
		{
			throw new IllegalArgumentException("You must extend MapActivity when you use SamMapView");
		}
		
	}
	
	public void setSamConfigChangedListener(OnSamConfigChangedListener onChangeListener)
	{
		this.onSamConfigChangeListener=onChangeListener;
	}
	
	/**
	 * Builds the whole view tree in code and then starts the configuration request. Every control
	 * starts hidden because its enable flag is still false at this point.
	 */
	private void init(AttributeSet attrs)
	{
		samMapTileView = new SamMapTileView(context);
		samMapTileView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// Makes the surface transparent so the layout's own background, which may come from XML
		// attributes, shows through where no tiles are drawn.
		samMapTileView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		// A SurfaceView skips onDraw by default. Clearing willNotDraw lets the tile view draw
		// through the normal view pass as well.
		samMapTileView.setWillNotDraw(false);
		addView(samMapTileView);
		
		// Balloon popups go into this absolute layout. It is added right after the map surface, so
		// balloons sit above the tiles but below the controls added later.
		balloonLayout = new AbsoluteLayout(context);
		addView(balloonLayout);
		samMapTileView.setBalloonParentLayout(balloonLayout);
		
		//COMPASS
		LayoutParams paramsCompass = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		paramsCompass.setMargins(10, 10, 10, 10);
		paramsCompass.addRule(ALIGN_PARENT_TOP);
		paramsCompass.addRule(ALIGN_PARENT_LEFT);
		
		compassView = new ImageView(context);
		compassView.setId(R.id.sam_compass_button);
		compassView.setImageResource(R.drawable.map_compass);
		compassView.setLayoutParams(paramsCompass);
		// The flag is false here, so the compass starts hidden. Tapping it resets the map rotation
		// to zero in onClick.
		compassView.setVisibility(isEnableCompass?View.VISIBLE:View.GONE);
		compassView.setOnClickListener(this);
		samMapTileView.setRotateCompass(compassView);
		addView(compassView);
		
		//ZOOM
		LayoutParams zoomParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		zoomParams.addRule(ALIGN_PARENT_TOP);
		zoomParams.addRule(ALIGN_PARENT_RIGHT);
		zoomParams.setMargins(10, 10, 10, 10);
		
		zoomLayout = new LinearLayout(context);
		zoomLayout.setId(R.id.sam_zoom_layout);
		zoomLayout.setLayoutParams(zoomParams);
		zoomLayout.setOrientation(LinearLayout.VERTICAL);
		
		zoomInBtn=new ImageButton(context);
		zoomInBtn.setId(R.id.sam_zoom_in_button);
		zoomInBtn.setBackgroundResource(R.drawable.map_zoom_in_d);
		zoomInBtn.setAdjustViewBounds(true);
		zoomInBtn.setOnClickListener(this);
		
		zoomOutBtn=new ImageButton(context);
		zoomOutBtn.setId(R.id.sam_zoom_out_button);
		zoomOutBtn.setBackgroundResource(R.drawable.map_zoom_out_d);
		zoomOutBtn.setAdjustViewBounds(true);
		zoomOutBtn.setOnClickListener(this);
		
		zoomLayout.addView(zoomInBtn);
		zoomLayout.addView(zoomOutBtn);
		zoomLayout.setVisibility(isEnableZoom?View.VISIBLE:View.GONE);
		
		addView(zoomLayout);
		
		
		//CURRENT_LOCATION
		LayoutParams currentParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		currentParams.addRule(ALIGN_PARENT_BOTTOM);
		currentParams.addRule(ALIGN_PARENT_RIGHT);
		currentParams.setMargins(10, 10, 10, 10);
		
		currentLocationView = new ImageView(context);
		currentLocationView.setId(R.id.sam_current_button);
		currentLocationView.setLayoutParams(currentParams);
		currentLocationView.setBackgroundResource(R.drawable.map_current_location);
		currentLocationView.setAdjustViewBounds(true);
		currentLocationView.setOnClickListener(this);
		currentLocationView.setVisibility(isEnableCurrentLocation?View.VISIBLE:View.GONE);
		addView(currentLocationView);
		
		
		//RULER_SCALE
		rulerScaleLayer=new RulerScaleLayer();
		//SETTINGMENU
		LayoutParams settingParams = new LayoutParams(getResources().getDrawable(R.drawable.setting_button).getMinimumWidth()*3/2,getResources().getDrawable(R.drawable.setting_button).getMinimumHeight()*3/2);
		settingParams.addRule(ALIGN_PARENT_LEFT);
		settingParams.addRule(ALIGN_PARENT_BOTTOM);
		// The settings button is 1.5 times the drawable's minimum width and height, so a 40×40
		// drawable gives 60×60. The 120 px bottom margin lifts it above the map-select menu, which
		// shares the bottom-left corner.
		settingParams.setMargins(0, 0, 0, 40*3);
		
		settingBtn = new ImageButton(context);
		settingBtn.setId(R.id.sam_setting_button);
		settingBtn.setBackgroundResource(R.drawable.setting_button);
		settingBtn.setAdjustViewBounds(true);
		settingBtn.setLayoutParams(settingParams);
		settingBtn.setOnClickListener(this);
		settingBtn.setVisibility(isEnableMenuSetting?View.VISIBLE:View.GONE);
		addView(settingBtn);
		
		
		//MENU MAP SELECT
		LayoutParams menumapParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		menumapParams.addRule(ALIGN_PARENT_LEFT);
		menumapParams.addRule(ALIGN_PARENT_BOTTOM);
		menumapParams.setMargins(0, 5, 5, 0);

		menuSelectMapLayout=new LinearLayout(context);
		menuSelectMapLayout.setLayoutParams(menumapParams);

		mapSourceBtn = new TextView(context);
		mapSourceBtn.setId(R.id.sam_mapsource_button);
		mapSourceBtn.setText(" MAP ");
		mapSourceBtn.setTextColor(Color.WHITE);
		mapSourceBtn.setBackgroundResource(R.drawable.box_night_free_simple);
		mapSourceBtn.setGravity(Gravity.CENTER);
		mapSourceBtn.setOnClickListener(this);

		menuSelectMapLayout.addView(mapSourceBtn);
		
		mapTypeBtn = new TextView(context);
		mapTypeBtn.setId(R.id.sam_maptype_button);
		mapTypeBtn.setText(" TYPE ");
		mapTypeBtn.setTextColor(Color.WHITE);
		mapTypeBtn.setBackgroundResource(R.drawable.box_night_free_simple);
		mapTypeBtn.setGravity(Gravity.CENTER);
		mapTypeBtn.setOnClickListener(this);
		
		menuSelectMapLayout.addView(mapTypeBtn);
		
		menuSelectMapLayout.setVisibility(isEnableMapSelectMenu?View.VISIBLE:View.GONE);
		addView(menuSelectMapLayout);

		// Style attributes are read only when inflated from XML. Index 0 sets the layout
		// background and index 2 sets the compass image; when index 0 holds a plain color,
		// getDrawable returns null and the color is applied instead.
		if(attrs!=null)
		{
			TypedArray typedArray=getContext().obtainStyledAttributes(attrs,R.styleable.Sam);

	        if (typedArray.hasValue(0)) {
	            Drawable backgroundDrawable = typedArray.getDrawable(0);
	            if (backgroundDrawable != null) {
	                this.setBackgroundDrawable(backgroundDrawable);
	            } else {
	                this.setBackgroundColor(typedArray.getColor(0, Color.BLACK));
	            }
	        }
	        
	        if (typedArray.hasValue(2))
	        {
	            Drawable backgroundCompassDrawable = typedArray.getDrawable(2);
	            if (backgroundCompassDrawable != null) {
	                compassView.setImageDrawable(backgroundCompassDrawable);
	            } else {
	            	compassView.setImageResource(R.drawable.map_compass);
	            }
	        }
		}
        
        // Runs at the end of construction, so the configuration request starts before initMap is
        // called. If the response arrives before initMap, updateCurrentMapSource would find
        // samApplication and mapActivityLayers still unset.
        initialConfiguration();
	}
	
	/**
	 * Creates the activity's map layers on this tile view, attaches the routing progress bar, and
	 * sets a starting zoom of 17. The configuration's default zoom later replaces it.
	 */
	private void initialMapProcess() {
        mapActivityLayers.createLayers(samMapTileView);
        createProgressBarForRouting();

        samMapTileView.setIntZoom(17);
    }

	public SamMapTileView getTileView()
	{
		return samMapTileView;
	}
	
	public MapActivityLayers getMapActivityLayers()
	{
		return mapActivityLayers;
	}
	
	public MapActivityActions getMapActivityActions()
	{
		return mapActivityActions;
	}

	@Override
	public void onClick(View v)
	{
		// Views are matched by identity, except the two menu text buttons, which are matched by
		// resource id.
		if(v.equals(currentLocationView))
		{
			// With accessibility enabled, a tap opens the where-am-I dialog instead of recentring
			// the map on the device location.
			if(samMapTileView.getApplication().getInternalAPI().accessibilityEnabled())
			{
				mapActivityActions.whereAmIDialog();
			}
			else
			{
				mapActivity.getMapViewTrackingUtilities().backToLocationImpl();
			}
		}
		else if(v.equals(compassView))
		{
			samMapTileView.setRotate(0);
		}
		else if(v.equals(zoomInBtn))
		{
			zoomIn();
		}
		else if(v.equals(zoomOutBtn))
		{
			zoomOut();
		}
		else if(v.equals(settingBtn))
		{
			// The dialog is given this view so its settings can call back into the enable methods.
			settingDialog = (settingDialog==null?new SettingsDialog(this):settingDialog);
			settingDialog.setContext(context);
			settingDialog.show(((MapActivity)context).getSupportFragmentManager(), "SettingDialog");
		}
		else if(v.getId()==R.id.sam_mapsource_button)
		{
			showMenuMapSource();
		}
		else if(v.getId()==R.id.sam_maptype_button)
		{
			showMenuMapType();
		}
	}
	
	/**
	 * Adds a hidden horizontal progress bar to the tile view's parent, which is this layout, and
	 * registers it with the routing helper. It stays hidden until progress is reported.
	 */
	private void createProgressBarForRouting() {
        // 0. Progress bar
        ViewGroup parent = (ViewGroup) samMapTileView.getParent();
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The 60 dp top margin is converted to pixels with the screen density; for example, a
        // density of 2 gives 120 px.
        params.topMargin = (int) (60 * dm.density);
        final ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        pb.setIndeterminate(false);
        pb.setMax(100);
        pb.setLayoutParams(params);
        pb.setVisibility(View.GONE);
        parent.addView(pb);

        // Each progress update shows the bar and sets a value on its 0–100 scale, and finish hides
        // it again.
        samApplication.getRoutingHelper().setProgressBar(new RoutingHelper.RouteCalculationProgressCallback() {
            @Override
            public void updateProgress(int progress) {
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(progress);
            }

            @Override
            public void finish() {
                pb.setVisibility(View.GONE);
            }
        });
    }

	/**
	 * Must be called after construction and before the map is used. It registers this view with
	 * the activity and captures the application, actions and layer helpers that the rest of the
	 * class uses.
	 */
	public void initMap()
	{
		mapActivity.setMapView(this);
		samApplication = mapActivity.getMyApplication();
		mapActivityActions= mapActivity.getMapActions();
        mapActivityLayers = mapActivity.getMapLayers();
        
        initialMapProcess();
		
		// The source-map registry is obtained from a singleton keyed on the activity and tile
		// view. The enable methods use the same singleton to look up overlay sources.
		Layers.getInstance(mapActivity, samMapTileView).initSourceMap();
		
		mapActivityLayers.createLayers(samMapTileView);
		mapActivityLayers.updateLayers(samMapTileView);
	}
	
	/**
	 * Visibility needs both the argument and the global UI switch in Configs, but the flag always
	 * records the argument.
	 */
	public void enableCompass(boolean isEnable)
	{
		isEnableCompass=isEnable;
		compassView.setVisibility(isEnable && Configs.getInstance().isUIEnable()?View.VISIBLE:View.GONE);
		
	}
	/**
	 * Besides showing the button, this resumes or pauses every location update, toggles the
	 * activity's default GPS handling, and enables the location layer. Disabling it stops location
	 * updates, not just the icon.
	 */
	public void enableCurrentLocation(boolean isEnable)
	{
		isEnableCurrentLocation=isEnable;
		currentLocationView.setVisibility(isEnable && Configs.getInstance().isUIEnable()?View.VISIBLE:View.GONE);
		if(isEnable)
		{
			samApplication.getLocationProvider().resumeAllUpdates();
		}
		else
		{
			samApplication.getLocationProvider().pauseAllUpdates();
		}
		mapActivity.enableDefaultGPS(isEnable);
		mapActivityLayers.getLocationLayer().setEnable(isEnable);
	}
	/**
	 * Needs the global UI switch and the zoom-control setting as well; otherwise the layout stays
	 * hidden whatever the flag says.
	 */
	public void enableZoomController(boolean isEnable)
	{
		isEnableZoom=isEnable;
		zoomLayout.setVisibility(isEnable && Configs.getInstance().isUIEnable() && Configs.getInstance().isZoomControl()?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Disabling is always applied. Enabling is ignored entirely, leaving the flag and the layers
	 * unchanged, unless the UI switch and the scale setting in Configs both allow it.
	 */
	public void enableRulerScale(boolean isEnable)
	{
		if(isEnable==false || (Configs.getInstance().isUIEnable() && Configs.getInstance().isScaleEnable()))
		{
			isEnableRulerScale=isEnable;
			if(isEnable)
			{
				// The layer is removed before it is added, so enabling an already enabled ruler
				// re-registers it rather than adding a second copy.
				samMapTileView.removeLayer(rulerScaleLayer);
				samMapTileView.addLayer(rulerScaleLayer, 999f);
			}
			else
			{
				samMapTileView.removeLayer(rulerScaleLayer);
			}
			samMapTileView.refreshMap();
		}
	}
	
	/**
	 * The same guard as the ruler applies: disabling always passes, while enabling needs the UI
	 * switch and the floorplan setting. When the guard passes, the floorplan widget is created if
	 * it does not exist yet.
	 */
	public void enableFloorplan(boolean isEnable)
	{
		if(isEnable==false || (Configs.getInstance().isUIEnable() && Configs.getInstance().isFloorplan()))
		{
			isEnableFloorplan=isEnable;
			
			if(samMapTileView.getFloorplanWidget()==null)
			{
				samMapTileView.initialFloorplanWidget((MapActivity) context);
			}
			samMapTileView.getFloorplanWidget().enableFloorplan(isEnable);
			
			samMapTileView.refreshMap();
		}
	}
	
	public void enableTrafficGoogle(final boolean isEnable)
	{
		isEnableTrafficGoogle=isEnable;
		
		// The layer and its source are created on first use, whatever the argument, so later calls
		// only add or remove the same instance.
		if(trafficGoogleLayer==null)
		{
			trafficGoogleLayer= new MapTileLayer(false);
			trafficGoogleLayer.setMap(Layers.getInstance(mapActivity, samMapTileView).getTrafficGoogleSource());
		}
		
		if(isEnable)
		{
			// Remove-then-add keeps a single registration when enable is called repeatedly. The
			// second argument of addLayer differs for each overlay kind in this class.
			samMapTileView.removeLayer(trafficGoogleLayer);
			samMapTileView.addLayer(trafficGoogleLayer, .51f);
		}
		else
		{
			samMapTileView.removeLayer(trafficGoogleLayer);
		}
		
		samMapTileView.refreshMap();
	}
	
	public void enableTraffic1681(final boolean isEnable)
	{
		isEnableTraffic1681=isEnable;
		
		if(traffic1681Layer==null)
		{
			traffic1681Layer= new MapTileLayer(false);
			traffic1681Layer.setMap(Layers.getInstance(mapActivity, samMapTileView).getTraffic1681Source());
		}
		
		if(isEnable)
		{
			samMapTileView.removeLayer(traffic1681Layer);
			samMapTileView.addLayer(traffic1681Layer, .52f);
		}
		else
		{
			samMapTileView.removeLayer(traffic1681Layer);
		}
		
		samMapTileView.refreshMap();
	}
	
	public void enableTraffic1681BW(final boolean isEnable)
	{
		isEnableTraffic1681BW=isEnable;
		if(traffic1681BWLayer==null)
		{
			traffic1681BWLayer= new MapTileLayer(false);
			traffic1681BWLayer.setMap(Layers.getInstance(mapActivity, samMapTileView).getTraffic1681BWSource());
		}
		
		if(isEnable)
		{
			samMapTileView.removeLayer(traffic1681BWLayer);
			samMapTileView.addLayer(traffic1681BWLayer, .53f);
		}
		else
		{
			samMapTileView.removeLayer(traffic1681BWLayer);
		}
		
		samMapTileView.refreshMap();
	}
	/**
	 * Unlike the traffic overlays, the expressway layer fetches its source again on every enable,
	 * using the given locale, so a language change takes effect the next time it is turned on.
	 */
	public void enableExpressway(final boolean isEnable,Locale local)
	{
		isEnableExpressway=isEnable;
		if(expresswayLayer==null)
		{
			expresswayLayer= new MapTileLayer(false);
		}
		
		
		if(isEnable)
		{
			try
			{
				// The source is set and the layer added inside the try, so any exception thrown
				// while doing so skips the add.
				expresswayLayer.setMap(Layers.getInstance(mapActivity, samMapTileView).getExpresswaySource(local));
				samMapTileView.removeLayer(expresswayLayer);
				samMapTileView.addLayer(expresswayLayer, .4f);
			}
			catch (Exception e)
			{
				e.getMessage();
			}
		}
		else
		{
			samMapTileView.removeLayer(expresswayLayer);
		}
		
		samMapTileView.refreshMap();
	}
	
	/**
	 * Toggles every tile layer registered under one custom layer title. The title-to-layers map is
	 * built from the Layers registry on the first call and kept afterwards.
	 */
	public void enableCustomLayer(String layerName,boolean isEnable)
	{
		if(customLayers==null)
		{
			// A LinkedHashMap keeps the titles in the order the registry's map returned them.
			customLayers=new LinkedHashMap<String, ArrayList<MapTileLayer>>();
			HashMap<String, ArrayList<TileSourceTemplate>> customLayerTemplates = Layers.getInstance(mapActivity, samMapTileView).getCustomLayerSources();
			for(String layerTitle:customLayerTemplates.keySet())
			{
				ArrayList<MapTileLayer> customLayerTileList=new ArrayList<MapTileLayer>();
				for (TileSourceTemplate template : customLayerTemplates.get(layerTitle))
				{
					MapTileLayer mapTileLayer = new MapTileLayer(false);
					mapTileLayer.setMap(template);
					customLayerTileList.add(mapTileLayer);
				}
				customLayers.put(layerTitle,customLayerTileList);
			}
		}
		try
		{
			ArrayList<MapTileLayer> layerList=customLayers.get(layerName);
			// An unknown title gives a null list, and iterating it throws. The empty catch below
			// absorbs that, so nothing is toggled, no state is recorded, and the map is still
			// refreshed. An empty list also records no state.
			for(MapTileLayer mapTileLayer:layerList)
			{
				if(isEnable)
				{
					samMapTileView.removeLayer(mapTileLayer);
					samMapTileView.addLayer(mapTileLayer, 0.35f);
					isEnableCustomLayer.put(layerName, true);
				}
				else
				{
					samMapTileView.removeLayer(mapTileLayer);
					isEnableCustomLayer.put(layerName,false);
				}
			}
		}
		catch (Exception e) {
			
		}
		
		
		samMapTileView.refreshMap();
	}
	
	public void enableMenuSetting(boolean isEnable)
	{
		isEnableMenuSetting=isEnable;
		// The settings button also needs the UI switch and the menu-control setting from Configs.
		settingBtn.setVisibility(isEnable && Configs.getInstance().isUIEnable() && Configs.getInstance().isMenuControl()?View.VISIBLE:View.GONE);
	}
	
	public void enableMenuSelectMap(boolean isEnable)
	{
		isEnableMapSelectMenu=isEnable;
		// The container needs all four settings from Configs, while the two buttons inside follow
		// only the argument, so the buttons can be marked visible inside a hidden container.
		menuSelectMapLayout.setVisibility(isEnable && Configs.getInstance().isUIEnable() && Configs.getInstance().isMenuMapSource() && Configs.getInstance().isMenuMapType()?View.VISIBLE:View.GONE);
		mapSourceBtn.setVisibility(isEnable?View.VISIBLE:View.GONE);
		mapTypeBtn.setVisibility(isEnable?View.VISIBLE:View.GONE);
	}
	
	/**
	 * This state and the long-press popup state live on the activity's layers, not in fields of
	 * this class, so their getters read from those layers.
	 */
	public void enableTrafficInfo(boolean isEnable)
	{
		mapActivityLayers.getTrafficDetailLayer().setEnable(isEnable);
	}
	
	public void enableLongPressPopup(boolean isEnable)
	{
		mapActivityLayers.getContextMenuLayer().setEnable(isEnable);
		
	}
	
	public void enableTwoFingerDoubleTapMenu(boolean isEnable)
	{
		this.isEnableTwoFingerDoubleTapMenu = isEnable;
	}
	
	
	public boolean isEnableCompass()
	{
		return isEnableCompass;
	}

	public boolean isEnableCurrentLocation()
	{
		return isEnableCurrentLocation;
	}
	
	public boolean isEnableZoom()
	{
		return isEnableZoom;
	}
	
	public boolean isEnableRulerScale()
	{
		return isEnableRulerScale;
	}
	
	public boolean isEnableFloorplan()
	{
		return isEnableFloorplan;
	}
	
	public boolean isEnableExpressWay()
	{
		return isEnableExpressway;
	}
	
	public boolean isEnableTrafficGoogle()
	{
		return isEnableTrafficGoogle;
	}
	
	public boolean isEnableTraffic1681()
	{
		return isEnableTraffic1681;
	}
	public boolean isEnableTraffic1681BW()
	{
		return isEnableTraffic1681BW;
	}
	public boolean isEnableMapSelectMenu()
	{
		return isEnableMapSelectMenu;
	}
	
	public boolean isEnableTrafficInfo()
	{
		return mapActivityLayers.getTrafficDetailLayer().isEnable();
	}

	public boolean isEnableLongPresspPopup()
	{
		return mapActivityLayers.getContextMenuLayer().isEnable();
	}
	
	public boolean isEnableTwoFingerDoubleTapMenu()
	{
		return this.isEnableTwoFingerDoubleTapMenu;
	}
	
	/**
	 * For a name that was never toggled, get returns null and unboxing it throws. The catch turns
	 * that into false.
	 */
	public boolean isEnableCustomLayer(String layerName)
	{
		try
		{
			return this.isEnableCustomLayer.get(layerName);
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	protected void enableMapType(MapType []mapTypes)
	{
		
	}
	
	/**
	 * Stores the source name and reselects the tile template at once. updateCurrentMapSource may
	 * then replace the stored name with the configured map name found in the chosen template.
	 */
	public void setBaseMap(String basemap)
	{
		mapSourceSelected=basemap;
		updateCurrentMapSource();
	}
	
	public String getBaseMap()
	{
		return mapSourceSelected;
	}
	
	public void setMapType(String mapType)
	{
		mapTypeSelected=mapType;
		updateCurrentMapSource();
	}
	public String getMapType()
	{
		return mapTypeSelected;
	}
	
	public ArrayList<String> getBasemapList()
	{
		return Configs.getInstance().getMapNameList();
	}
	
	/**
	 * Returns the type names configured for the given base map, in HashMap iteration order, which
	 * is unspecified. It returns null when no fixed-layer table exists or the base map has no
	 * entry.
	 */
	public ArrayList<String> getMapTypeList(String basemap)
	{
		
		HashMap<String, HashMap<String, ArrayList<LayerModel>>> typeHash=null;
		if(Configs.getInstance().getFixLayersHash()!=null)
		{
			typeHash=Configs.getInstance().getFixLayersHash().get(basemap);
			ArrayList<String> typeList=new ArrayList<String>();
			if(typeHash!=null)
			{
				for(Entry<String, HashMap<String, ArrayList<LayerModel>>> entry:typeHash.entrySet())
				{
					typeList.add(entry.getKey());
				}
				return typeList;
			}
			
			
		}
		return null;
	}
	
	/**
	 * Returns null instead of an empty list if reading the custom layer names throws, for example
	 * when Configs has no custom layer map.
	 */
	public ArrayList<String> getCustomLayerList()
	{
		ArrayList<String> list;
		try {
			list=new ArrayList<String>();
			for(String layerName:Configs.getInstance().getCustomLayers().keySet())
			{
				list.add(layerName);
			}
			return list;
		}
		catch (Exception e) {
			
		}
		return null;
	}
	
	public void setZoom(int zoom)
	{
		samMapTileView.setIntZoom(zoom);
	}
	
	public int getZoom()
	{
		return samMapTileView.getZoom();
	}
	
	/**
	 * Animates one level in, only while the next level does not exceed the main layer's maximum
	 * shown zoom. For example, at 17 with a maximum of 18 it animates to 18; at 18 the call does
	 * nothing.
	 */
	public void zoomIn()
	{
		if(samMapTileView.getZoom()+1 <= samMapTileView.getMainLayer().getMaximumShownMapZoom())
		{
			samMapTileView.getAnimatedDraggingThread().startZooming(samMapTileView.getZoom() + 1,false);
		}
	}
	
	/**
	 * The mirror of zoomIn, bounded below by the main layer's minimum shown zoom.
	 */
	public void zoomOut()
	{
		if(samMapTileView.getZoom()-1 >= samMapTileView.getMainLayer().getMinimumShownMapZoom())
		{
			samMapTileView.getAnimatedDraggingThread().startZooming(samMapTileView.getZoom() - 1,false);
		}
	}
	
	public void setCenter(double latitude,double longitude)
	{
		samMapTileView.setLatLon(latitude, longitude);
	}
	
	public LatLon getCenter()
	{
		return new LatLon(samMapTileView.getLatitude(), samMapTileView.getLongitude());
	}
	
	/**
	 * Animates the center to the target point while keeping the current zoom level. The listener
	 * is passed to the dragging thread, which decides when it runs.
	 */
	public void moveToLocation(double lattitude,double longitude, AnimateDraggingMapThread.OnFinishMoveListener listener)
	{
		samMapTileView.getAnimatedDraggingThread().startMoving(lattitude, longitude, getZoom(), true, listener);
	}
	
	/**
	 * Returns null both when no fix is known and when the provider lookup throws.
	 */
	public Location getCurrentLocation()
	{
		try
		{
			Location location=samApplication.getLocationProvider().getLastKnownLocation();
			if(location!=null)
			{
				return location;
			}
		}
		catch (Exception e)
		{
			
		}
		return null;
	}
	
	/**
	 * The corner pixel comes from the whole display's size in display metrics, not from this
	 * view's own size, so the result matches the view's corner only when the view fills the
	 * screen.
	 */
	public LatLon getLocationBottomLeft()
    {
    	return samMapTileView.getCurrentRotatedTileBox().getLatLonFromPixel(0, mapActivity.getResources().getDisplayMetrics().heightPixels);
    }
    
    public LatLon getLocationTopRight()
    {
    	return samMapTileView.getCurrentRotatedTileBox().getLatLonFromPixel(mapActivity.getResources().getDisplayMetrics().widthPixels, 0);
    }
    
    /**
     * Ignores a negative value or one below the current minimum. Otherwise both the tile download
     * cap and the shown maximum become the smaller of the argument and the configured maximum; for
     * example, with a configured maximum of 18, passing 20 gives 18 and passing 15 gives 15.
     */
    public void setMaxZoom(int zoom)
    {
    	if(zoom>=0 && zoom>=getMinZoom())
    	{
    		if(Configs.getInstance().getMaxZoom()>zoom)
        	{
        		samMapTileView.getSettings().MAX_LEVEL_TO_DOWNLOAD_TILE.set(zoom);
        	}
        	else
        	{
        		samMapTileView.getSettings().MAX_LEVEL_TO_DOWNLOAD_TILE.set(Configs.getInstance().getMaxZoom());
        	}
    		samMapTileView.getMainLayer().setMaximumShowMapZoom(Configs.getInstance().getMaxZoom()<=zoom?Configs.getInstance().getMaxZoom():zoom);
    	}
    }
    public int getMaxZoom()
    {
    	return samMapTileView.getMainLayer().getMaximumShownMapZoom();
    }
    
    /**
     * Ignores a negative value or one above the current maximum. Otherwise it uses the larger of
     * the argument and the configured minimum; for example, with a configured minimum of 3,
     * passing 1 gives 3 and passing 5 gives 5.
     */
    public void setMinZoom(int zoom)
    {
    	if(zoom>=0 && zoom<=getMaxZoom())
    	{
    		samMapTileView.getMainLayer().setMinimunShowMapZoom(Configs.getInstance().getMinZoom()>=zoom?Configs.getInstance().getMinZoom():zoom);
    	}
    }
    public int getMinZoom()
    {
    	return samMapTileView.getMainLayer().getMinimumShownMapZoom();
    }
    
    public boolean isEnableRotaion()
    {
    	return samMapTileView.isEnableRotation();
    }
    public void setEnableRotaion(boolean isEnableRotaion)
    {
    	samMapTileView.setEnableRotation(isEnableRotaion);
    }
    public void setRotationDegree(float degree)
    {
    	samMapTileView.setRotate(degree);
    }
    public float getRotationDegree()
    {
    	return samMapTileView.getRotate();
    }
	
	/**
	 * Fetches remote configuration on a new thread, identified by the device IMEI, because the
	 * request blocks. Both outcomes are handed to the UI thread, since applying them touches
	 * views.
	 */
	private void initialConfiguration()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				boolean isSuccessRequest=Configs.getInstance().requestConfig(context, UnitUtils.getIMEI(mapActivity).toString()); 
				if(isSuccessRequest)
				{
					mapActivity.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							updateConfiguration();
						}
					});
				}
				else
				{
					mapActivity.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							if(onSamConfigChangeListener!=null)
							{
								onSamConfigChangeListener.onChanged(false);
							}
						}
					});
					
				}
			}
		}).start();
	}
	
	/**
	 * Applies freshly loaded configuration on the UI thread in this order: default position and
	 * zoom, zoom limits, floorplan setup, then every optional control switched off, source maps
	 * reloaded, default base map chosen, the listener notified, and the two-finger gesture
	 * installed.
	 */
	private void updateConfiguration()
	{
		// The default center and zoom come first, before the zoom limits are narrowed by the lines
		// below.
		setDefaultLocation();
		
		//Zoom-Layer
		samMapTileView.getSettings().MAX_LEVEL_TO_DOWNLOAD_TILE.set(Configs.getInstance().getMaxZoom());
		
		samMapTileView.getMainLayer().setMaximumShowMapZoom(Configs.getInstance().getMaxZoom());
		samMapTileView.getMainLayer().setMinimunShowMapZoom(Configs.getInstance().getMinZoom());
		
		// At this point the floorplan widget exists only if something created it earlier, so the
		// template's minimum zoom is set only in that case.
		if(samMapTileView.getFloorplanWidget()!=null)
		{
			samMapTileView.getFloorplanWidget().getFloorplanTemplate().setMinZoom(Configs.getInstance().getZoomEnableFloorplan());
		}
		
		//Floorplan-Layer
        enableFloorplan(Configs.getInstance().isUIEnable() && Configs.getInstance().isFloorplan());
        
        // The enableFloorplan call just above passes its guard for either argument value, so it
        // always creates the widget if missing. That is why these dereferences can follow it.
        samMapTileView.getFloorplanWidget().setZoomEnableFloorPlan(Configs.getInstance().getZoomEnableFloorplan());
        samMapTileView.getFloorplanWidget().setMaxZoom(Configs.getInstance().getLayerFloor().maxZoom);
        samMapTileView.getFloorplanWidget().setMinZoom(Configs.getInstance().getLayerFloor().minZoom);
        
        
        //Layer ALL OFF
        enableMenuSetting(false);
        // From here every optional control and overlay is switched off. The host turns features
        // back on through the enable methods after receiving onChanged(true).
        enableMenuSelectMap(false);
        enableCompass(false);
        // This also pauses location updates and disables default GPS handling until the host
        // enables current location again.
        enableCurrentLocation(false);
        enableZoomController(false);
        enableRulerScale(false);
        enableFloorplan(false);
        enableTrafficGoogle(false);
        enableTraffic1681(false);
        enableTraffic1681BW(false);
        
        try
		{
			System.out.println("Update layer by configuration :)");
			// Source templates are reloaded with the new configuration before setDefaultMap
			// searches them; a failure here is ignored, and the previously registered templates
			// are searched.
			Layers.getInstance(mapActivity, samMapTileView).initSourceMap();
		}
		catch (Exception e)
		{
			
		}
		// Chooses the configured default base map and type and applies the best-matching tile
		// template.
		setDefaultMap();
		
		
		isConfigurationUpdated=true;
		if(onSamConfigChangeListener!=null)
		{
			onSamConfigChangeListener.onChanged(true);
		}
		
		// A two-finger double tap opens settings by simulating a click on the settings button,
		// which goes through onClick. It works even while the button is hidden, as long as menu
		// control is configured and the flag allows it.
		samMapTileView.setTwoFingerDoubleTapListener(new TwoFingerDoubleTapDetector()
		{
			
			@Override
			public void onTwoFingerDoubleTap()
			{
				if(Configs.getInstance().isMenuControl() && isEnableTwoFingerDoubleTapMenu)
				{
					settingBtn.performClick();
				}
			}
		});
	}
	
	/**
	 * Moves the center to the configured default position, but only when both latitude and
	 * longitude are strictly positive; any other pair leaves the center where it is. The default
	 * zoom is applied in every case.
	 */
	private void setDefaultLocation()
	{
		double lat=Configs.getInstance().getDefaultLattitude();
		double lon=Configs.getInstance().getDefaultLongitude();
		if(lat>0 && lon>0)
		{
			setCenter(lat,lon);
		}
		setZoom(Configs.getInstance().getDefaultZoom());
	}
	
	private void setDefaultMap()
	{
		// The configured default map is an index into the configured map name list, and the name
		// at that index becomes the selected source.
		mapSourceSelected=Configs.getInstance().getMapNameList().get(Configs.getInstance().getDefaultMaps());
		mapTypeSelected=Configs.getInstance().getDefaultMapsType();
		updateCurrentMapSource();
	}
	
	/**
	 * Picks a tile template by name and switches the map to it, then derives the selected source
	 * and type back from the chosen template's name. A match needs only substring containment, and
	 * the first template in TileSourceManager order that matches wins.
	 */
	protected void updateCurrentMapSource()
	{
		boolean isCompleted=false;
		Locale loc = new Locale("en", "US");

		try
		{
			// The language is used only if one of the configured map language locales matches
			// mapLanguage. If several match, the last one wins because the loop does not break. If
			// none match or the lookup throws, en_US is used.
			for (Locale locale : Configs.getInstance().getMapLanguagesLocale())
			{
				// The match checks whether the uppercased full locale string contains the
				// candidate's uppercased language. For example, mapLanguage en_US gives "EN_US",
				// which contains "EN" from an English candidate.
				if (mapLanguage.toString().toUpperCase().contains(locale.getLanguage().toUpperCase()))
				{
					loc = locale;
				}
			}
		}
		catch (Exception e)
		{

		}

		// Try the most specific template name match first, then looser ones
		for (TileSourceTemplate template : TileSourceManager.getSourceTemplates())
		{
			// For example, with source "A", type "B" and language "en", a template name must
			// contain "A", "B" and "EN" to match here.
			if (template.getName().contains(mapSourceSelected) && template.getName().contains(mapTypeSelected) && template.getName().contains(loc.getLanguage().toUpperCase()))
			{
				samApplication.getSettings().MAP_TILE_SOURCES.set(template.getName());
				samApplication.getSettings().MAP_ONLINE_DATA.set(true);
				mapActivityLayers.updateMapSource(samMapTileView, samApplication.getSettings().MAP_TILE_SOURCES);
				isCompleted = true;
				break;
			}
		}
		
		// The second pass drops the language requirement.
		if (!isCompleted)
		{
			for (TileSourceTemplate template : TileSourceManager.getSourceTemplates())
			{
				if (template.getName().contains(mapSourceSelected) && template.getName().contains(mapTypeSelected))
				{
					samApplication.getSettings().MAP_TILE_SOURCES.set(template.getName());
					samApplication.getSettings().MAP_ONLINE_DATA.set(true);
					mapActivityLayers.updateMapSource(samMapTileView, samApplication.getSettings().MAP_TILE_SOURCES);
					isCompleted = true;
					break;
				}
			}
		}
		
		// The third pass drops the type but keeps the language.
		if (!isCompleted)
		{
			for (TileSourceTemplate template : TileSourceManager.getSourceTemplates())
			{
				if (template.getName().contains(mapSourceSelected) && template.getName().contains(loc.getLanguage().toUpperCase()))
				{
					samApplication.getSettings().MAP_TILE_SOURCES.set(template.getName());
					samApplication.getSettings().MAP_ONLINE_DATA.set(true);
					mapActivityLayers.updateMapSource(samMapTileView, samApplication.getSettings().MAP_TILE_SOURCES);
					isCompleted = true;
					break;
				}
			}
		}
		
		// The last pass requires only the source. If even this finds nothing, the previous tile
		// source setting stays in effect and the names below are derived from it.
		if (!isCompleted)
		{
			for (TileSourceTemplate template : TileSourceManager.getSourceTemplates())
			{
				if (template.getName().contains(mapSourceSelected))
				{
					samApplication.getSettings().MAP_TILE_SOURCES.set(template.getName());
					samApplication.getSettings().MAP_ONLINE_DATA.set(true);
					mapActivityLayers.updateMapSource(samMapTileView, samApplication.getSettings().MAP_TILE_SOURCES);
					break;
				}
			}
		}
		
		// The names are read back from the template actually in use, so a looser fallback match
		// updates the selection to what is really shown.
		String mapTemplateName=samApplication.getSettings().MAP_TILE_SOURCES.get();
		
		// The first configured map name found inside the template name becomes the selected
		// source, so list order decides between names that contain one another.
		for(String mapName:Configs.getInstance().getMapNameList())
		{
			if(mapTemplateName.contains(mapName))
			{
				mapSourceSelected=mapName;
				break;
			}
		}
		
		if(Configs.getInstance().getFixLayersHash()!=null)
		{
			HashMap<String, HashMap<String, ArrayList<LayerModel>>> typeHash=Configs.getInstance().getFixLayersHash().get(mapSourceSelected);
			if(typeHash!=null)
			{
				// Unlike the source loop, this one does not break, so when several type keys occur
				// in the template name, the last one in HashMap iteration order wins.
				for(Entry<String, HashMap<String, ArrayList<LayerModel>>> entry:typeHash.entrySet())
				{
					if(mapTemplateName.contains(entry.getKey()))
					{
						mapTypeSelected=entry.getKey();
					}
				}
			}
		}
		

		// A source or type chosen from the menu leads here, and dismissing the dialog closes the
		// menu.
		if (mapSelectDialog != null)
		{
			mapSelectDialog.dismiss();
		}
	}
	
	private void refreshBaseLowLayerOverlay()
	{
		if(lowLayerTileList!=null && lowLayerTileList.size()>0)
		{
			for(MapTileLayer layer:lowLayerTileList)
			{
				samMapTileView.removeLayer(layer);
			}
			lowLayerTileList.clear();
		}
		lowLayerTileList=new ArrayList<MapTileLayer>();
		try
		{
			ArrayList<LayerModel> layerList= Configs.getInstance().getFixLayersHash().get(mapSourceSelected).get(mapTypeSelected).get(mapLanguage.toString().toUpperCase());
			if(layerList!=null && layerList.size()>1)
			{
				for(int i=1;i<layerList.size();i++)
				{
					LayerModel layerModel=layerList.get(i);
					if(layerModel.requestType.equals("WMS"))
					{
						TileSourceTemplate template = new TileSourceTemplate( mapSourceSelected+"_"+mapTypeSelected+"_"+layerModel.layerName, layerModel.URL,
								layerModel.layerName, layerModel.format,
										layerModel.maxZoom, layerModel.minZoom,
										256, 8, 18000, Layers.getInstance(mapActivity, samMapTileView).getMapSchema(layerModel.requestType),"");
						MapTileLayer ecartLowlayer = new MapTileLayer(true);
						ecartLowlayer.setMap(template);
						samMapTileView.addLayer(ecartLowlayer, 0);
						lowLayerTileList.add(ecartLowlayer);
					}
					else
					{
						TileSourceTemplate template = new TileSourceTemplate( mapSourceSelected+"_"+mapTypeSelected+"_", layerModel.URL,
								layerModel.format,
										layerModel.maxZoom, layerModel.minZoom,
										256, 8, 18000, Layers.getInstance(mapActivity, samMapTileView).getMapSchema(layerModel.requestType));
						MapTileLayer ecartLowlayer = new MapTileLayer(true);
						ecartLowlayer.setMap(template);
						samMapTileView.addLayer(ecartLowlayer, 0);
						lowLayerTileList.add(ecartLowlayer);
					}
					
					samMapTileView.refreshMap();
					
				}
					
			}
		}
		catch (Exception e)
		{
			System.out.println("refreshBaseLowLayerOverlay()>"+e.getMessage());
		}
	}
	
	protected void setMapSourceSelected(String mapSourceSelected)
	{
		this.mapSourceSelected = mapSourceSelected;
	}
	protected void setMapTypeSelected(String mapTypeSelected)
	{
		this.mapTypeSelected = mapTypeSelected;
	}
	
	public String getMapSourceSelected()
	{
		return mapSourceSelected;
	}
	public String getMapTypeSelected()
	{
		return mapTypeSelected;
	}
	
	public Locale getLanguage()
	{
		return mapLanguage;
	}
	
	/**
	 * Changes the resource locale of the context as well as the map language, then reselects the
	 * tile template for the new language.
	 */
	public void setLanguage(Locale locale)
	{
		this.mapLanguage=locale;
		setLocalLanguage(mapLanguage);
		updateCurrentMapSource();
    }
	
	public boolean isConfigurationUpdated()
	{
		return isConfigurationUpdated;
	}
	

	/**
	 * Sets the locale on the context's shared Resources configuration, so string and resource
	 * lookups through that context follow the map language too.
	 */
	private void setLocalLanguage(Locale mapLanguage)
	{
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = mapLanguage;
		res.updateConfiguration(conf, dm);
	}
	
	protected View getSettingBtn()
	{
		return settingBtn;
	}

	/**
	 * Shows a dialog that lists the configured base maps, with a header title and a close button.
	 * Any dialog already open from either menu is dismissed first, so at most one stays open.
	 */
	private void showMenuMapSource()
	{
		if (mapSelectDialog != null)
		{
			mapSelectDialog.dismiss();
		}

		mapSelectDialog = new Dialog(context);
		// When there is no map name list, the new dialog is built but never shown.
		if (Configs.getInstance().getMapNameList() != null)
		{
			MapSourceAdapter adapter = new MapSourceAdapter(mapActivity, this, Configs.getInstance().getMapNameList());

			ListView list = new ListView(context);
			list.setCacheColorHint(Color.TRANSPARENT);
			list.setBackgroundColor(0xff00080b);
			list.setAdapter(adapter);

			RelativeLayout header = new RelativeLayout(context);
			header.setPadding(5, 0, 0, 0);
			header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UnitUtils.dipToPixel(context, 50)));
			GradientDrawable gradientHead = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]
			{ 0xff2c3437, 0xff00080b });
			gradientHead.setShape(GradientDrawable.RECTANGLE);
			header.setBackgroundDrawable(gradientHead);

			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.setMargins(5, 0, 5, 0);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView title = new TextView(context);
			title.setTextColor(Color.WHITE);
			title.setText("MAP SOURCE");
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setLayoutParams(textParams);

			header.addView(title);

			LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeParams.setMargins(5, 0, 0, 0);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.addRule(RelativeLayout.CENTER_VERTICAL);

			ImageButton closeIcon = new ImageButton(context);
			closeIcon.setAdjustViewBounds(true);
			closeIcon.setImageResource(R.drawable.ic_action_gremove_dark);
			closeIcon.setLayoutParams(closeParams);
			closeIcon.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// The close button dismisses whatever dialog is in the field when it is
					// clicked. A dialog replaced by the other menu has already been dismissed at
					// that point.
					mapSelectDialog.dismiss();
				}
			});

			header.addView(closeIcon);

			LayoutParams separateHeadparams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			separateHeadparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			View separateHead = new View(context);
			separateHead.setLayoutParams(separateHeadparams);
			separateHead.setBackgroundColor(0xffaaaaaa);

			LinearLayout dialoqLayout = new LinearLayout(context);
			dialoqLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialoqLayout.setOrientation(LinearLayout.VERTICAL);

			dialoqLayout.addView(header);
			dialoqLayout.addView(separateHead);
			dialoqLayout.addView(list);

			// The title feature must be requested before setContentView, which the framework
			// requires.
			mapSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mapSelectDialog.setContentView(dialoqLayout);
			mapSelectDialog.show();

		}
	}
	
	/**
	 * Builds the type list from the fixed-layer table for the currently selected source, plus an
	 * expressway toggle when that source has one.
	 */
	private void showMenuMapType()
	{
		if (mapSelectDialog != null)
		{
			mapSelectDialog.dismiss();
		}

		mapSelectDialog = new Dialog(context);
		HashMap<String, HashMap<String, ArrayList<LayerModel>>> typeHash=null;
		if(Configs.getInstance().getFixLayersHash()!=null)
		{
			typeHash=Configs.getInstance().getFixLayersHash().get(mapSourceSelected);
			ArrayList<String> typeList=new ArrayList<String>();
			// With no entry for the current source, the method returns before the new dialog is
			// shown, and the previous dialog has already been dismissed.
			if(typeHash==null)
			{
				return;
			}
			for(Entry<String, HashMap<String, ArrayList<LayerModel>>> entry:typeHash.entrySet())
			{
				typeList.add(entry.getKey());
			}
			
			MapTypeAdapter adapter = new MapTypeAdapter(mapActivity, this, typeList);

			ListView list = new ListView(context);
			list.setCacheColorHint(Color.TRANSPARENT);
			list.setBackgroundColor(0xff00080b);
			list.setAdapter(adapter);

			RelativeLayout header = new RelativeLayout(context);
			header.setPadding(5, 0, 0, 0);
			header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UnitUtils.dipToPixel(context, 50)));
			GradientDrawable gradientHead = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]
			{ 0xff2c3437, 0xff00080b });
			gradientHead.setShape(GradientDrawable.RECTANGLE);
			header.setBackgroundDrawable(gradientHead);

			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.setMargins(5, 0, 5, 0);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView title = new TextView(context);
			title.setTextColor(Color.WHITE);
			title.setText("MAP TYPE");
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setLayoutParams(textParams);

			header.addView(title);

			LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeParams.setMargins(5, 0, 0, 0);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.addRule(RelativeLayout.CENTER_VERTICAL);

			ImageButton closeIcon = new ImageButton(context);
			closeIcon.setAdjustViewBounds(true);
			closeIcon.setImageResource(R.drawable.ic_action_gremove_dark);
			closeIcon.setLayoutParams(closeParams);
			closeIcon.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					mapSelectDialog.dismiss();
				}
			});

			header.addView(closeIcon);

			LayoutParams separateHeadparams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			separateHeadparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			View separateHead = new View(context);
			separateHead.setLayoutParams(separateHeadparams);
			separateHead.setBackgroundColor(0xffaaaaaa);

			LinearLayout dialoqLayout = new LinearLayout(context);
			dialoqLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialoqLayout.setOrientation(LinearLayout.VERTICAL);

			dialoqLayout.addView(header);
			dialoqLayout.addView(separateHead);
			dialoqLayout.addView(list);
			
			// The expressway row is added only for sources listed in the expressway association,
			// after the type list.
			addExpresswayMenu(dialoqLayout);
			
			mapSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mapSelectDialog.setContentView(dialoqLayout);
			mapSelectDialog.show();

		}
	}
	
	/**
	 * The expressway configuration lists map name indexes. One toggle row is appended for each
	 * index that points at the selected source, so a repeated index adds repeated rows.
	 */
	private void addExpresswayMenu(LinearLayout parent)
	{
		ArrayList<Integer> associate= Configs.getInstance().getLayerExpresswayEN().mapAssociation;
		if(associate!=null && associate.size()>=1)
		{
			for(int i:associate)
			{
				if(Configs.getInstance().getMapNameList().get(i).equals(mapSourceSelected))
				{
					RelativeLayout layout=new RelativeLayout(context);
					layout.setPadding(5,5,5, 5);
					layout.setBackgroundColor(0xff00080b);
					layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,UnitUtils.dipToPixel(context, 50)));
					LayoutParams textParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					textParams.setMargins(0, 0, 0, 0);
					textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					textParams.addRule(RelativeLayout.CENTER_VERTICAL);
					TextView title=new TextView(context);
					title.setTextColor(Color.WHITE);
					title.setText("Express Way");
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					title.setLayoutParams(textParams);
					
					layout.addView(title);
					
					LayoutParams toggleParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					toggleParams.setMargins(0, 0, 0, 0);
					toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					
					ToggleButton toggle=new ToggleButton(context);
					toggle.setLayoutParams(toggleParams);
					// The initial state is set before the listener is attached, so building the
					// row does not call enableExpressway.
					toggle.setChecked(isEnableExpressway);
					toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							enableExpressway(isChecked,getLanguage());
						}
					});
					layout.addView(toggle);
					parent.addView(layout);
					
				}
			}
		}
		
	}
	
	/**
	 * The floorplan methods below act only once the floorplan widget exists; enableFloorplan or a
	 * configuration update creates it. Until then they return false or null.
	 */
	public boolean setFloorplanListener(FloorplanLayerWidget.FloorplanListener listener)
	{
		if(samMapTileView.getFloorplanWidget()!=null)
		{
			samMapTileView.getFloorplanWidget().setFloorplanListener(listener);
			return true;
		}
		return false;
	}
	public boolean enableFloorplanDefaultMenu(boolean isEnable)
	{
		if(samMapTileView.getFloorplanWidget()!=null)
		{
			samMapTileView.getFloorplanWidget().setEnableDefaultMenu(isEnable);
			return true;
		}
		return false;
	}
	
	public ArrayList<Building> getBuildingMall()
	{
		if(samMapTileView.getFloorplanWidget()!=null)
		{
			return samMapTileView.getFloorplanWidget().getBuilding();
		}
		return null;
	}
	
	public boolean setCurrentFloor(String floorName)
	{
		if(samMapTileView.getFloorplanWidget()!=null)
		{
			return samMapTileView.getFloorplanWidget().setFloorSelect(floorName);
		}
		return false;
	}
	
	public Floor getCurrentFloor()
	{
		if(samMapTileView.getFloorplanWidget()!=null)
		{
			return samMapTileView.getFloorplanWidget().getCurrentFloor();
		}
		return null;
	}
	
	public BalloonOverlayView getBalloonView()
	{
		return balloon;
	}
	
	/**
	 * Fits the map to a lat/lon box from a timer thread that runs every 300 ms after a 300 ms
	 * delay. Each run recenters and refits, and the timer is cancelled once the tile box reports a
	 * non-zero size, so runs before layout simply retry.
	 */
	public void zoomToSpanBound(final LatLonBound bound)
	{
		final Timer timer=new Timer();
		TimerTask task=new TimerTask()
		{
			
			@Override
			public void run()
			{
				// Recentering on the box center first lets the zoom search below deal only with
				// the box's size.
				setCenter(bound.getCenter().getLatitude(), bound.getCenter().getLongitude());
				int maxZoom=getMaxZoom();
				int zoomLevel=getMinZoom();
				int tmpCurrentZoom=getZoom();
				RotatedTileBox tilebox= samMapTileView.getCurrentRotatedTileBox();
				setZoom(zoomLevel);
				
				// Zooms in from the minimum until either bound corner falls outside the view, then
				// backs off one level so both corners stay visible. The maximum zoom is checked too;
				// when the corners fit there, the zoom stays at the maximum.
				while (zoomLevel <= maxZoom) {
					if (!tilebox.containsLatLon(bound.getMinLat(), bound.getMinLon())
							|| !tilebox.containsLatLon(bound.getMaxLat(), bound.getMaxLon())) {
						zoomLevel--;
						setZoom(zoomLevel);
						break;
					} else {
						zoomLevel++;
						setZoom(Math.min(zoomLevel, maxZoom));
					}
				}
				// Only when both the width and height are zero, meaning the view has not been laid
				// out yet, is the fit treated as meaningless. The previous zoom is restored and
				// the timer keeps running.
				if(tilebox.getPixWidth()==0 && tilebox.getPixHeight()==0)
				{
					setZoom(tmpCurrentZoom);
				}
				else
				{
					timer.cancel();
				}
			}
		};
		
		// The timer thread is not stopped by this method; only a run that finds a laid-out view
		// cancels it.
		timer.scheduleAtFixedRate(task,300,300);
		
	}
	
	/**
	 * Fits a circle of the given radius around a point, using the same timer, retry and zoom
	 * search as zoomToSpanBound. The circle is represented by points one radius to the right of
	 * and below the center.
	 */
	public void zoomToSpanCenterRadius(final double lat,final double lon,final float radiusInMetre)
	{
		final Timer timer=new Timer();
		TimerTask task=new TimerTask()
		{
			
			@Override
			public void run()
			{
				setCenter(lat, lon);
				int maxZoom=getMaxZoom();
				int zoomLevel=getMinZoom();
				int tmpCurrentZoom=getZoom();
				RotatedTileBox tilebox= samMapTileView.getCurrentRotatedTileBox();
				// Measures the distance in metres across the view's horizontal midline at the
				// current zoom, giving the scale used to turn the radius into pixels.
				double dist = tilebox.getDistance(0, tilebox.getPixHeight() / 2, tilebox.getPixWidth(), tilebox.getPixHeight() / 2);
				// Pixels per metre times the radius gives the radius in pixels, truncated by the
				// int cast. For example, 1080 px spanning 2160 m is 0.5 px per metre, so a 500 m
				// radius becomes 250 px.
				int mradius=(int) ((tilebox.getPixWidth()/dist)*radiusInMetre);
				LatLon rightLoc = tilebox.getLatLonFromPixel(tilebox.getCenterPixelX()+mradius, tilebox.getCenterPixelY());
				LatLon bottomLoc = tilebox.getLatLonFromPixel(tilebox.getCenterPixelX(), tilebox.getCenterPixelY()+mradius);
				// The edge points were computed at the current zoom; the search then starts again
				// from the minimum zoom and tests whether those fixed geographic points stay in
				// view.
				setZoom(zoomLevel);
				
				while (zoomLevel <= maxZoom) {
					if (!tilebox.containsLatLon(rightLoc.getLatitude(),rightLoc.getLongitude())
							|| !tilebox.containsLatLon(bottomLoc.getLatitude(), bottomLoc.getLongitude())) {
						zoomLevel--;
						setZoom(zoomLevel);
						break;
					} else {
						zoomLevel++;
						setZoom(Math.min(zoomLevel, maxZoom));
					}
				}
				
				if(tilebox.getPixWidth()==0 && tilebox.getPixHeight()==0)
				{
					setZoom(tmpCurrentZoom);
				}
				else
				{
					timer.cancel();
				}
			}
		};
		
		timer.scheduleAtFixedRate(task,300,300);
	}

	public OverlayManager getOverlayManager() {
		return samMapTileView.getOverlayManager();
	}
	
	public void setOnMarkerClickListener(SamMapTileView.OnMarkerClickListener listener)
	{
		samMapTileView.setOnMarkerClickListener(listener);
	}
	
	public void setOnCameraChangeListener(SamMapTileView.OnCameraChangeListener listener)
	{
		samMapTileView.setOnCameraChangeListener(listener);
	}
	
	public void setOnRotationListener(SamMapTileView.OnRotationListener listener)
	{
		samMapTileView.setOnRotationListener(listener);
	}
	
	/**
	 * Enables or disables every descendant of this layout, controls included, and the tile view's
	 * touch handling, so disabling freezes both gestures and buttons.
	 */
	public void setMapClickable(boolean clickable)
	{
		enableDisableViewGroup(SamMapView.this, clickable);
		samMapTileView.setEnableTouch(clickable);
		samMapTileView.setEnabled(clickable);
	}
	
	public boolean isMapClickable()
	{
		return samMapTileView.isEnableTouch();
	}
	
	/**
	 * Walks the view tree depth first and sets the enabled and clickable state on every child at
	 * every level, but not on the group passed in.
	 */
	private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            view.setClickable(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view ,enabled);
            }
        }
    }
	
	/**
	 * The mode is held statically on SamMapTileView, so it is shared by every map view in the
	 * process.
	 */
	public boolean isOfflineMode()
	{
		return SamMapTileView.isOfflineMode();
	}
	public void setOfflineMode(boolean isOfflineMode)
	{
		SamMapTileView.setOfflineMode(isOfflineMode);
	}
	
	/**
	 * Uses the file name directly as the tile source setting, bypassing the template name matching
	 * in updateCurrentMapSource. The selected source and type fields are left unchanged.
	 */
	public void enableMBTilesSource(String filename)
	{
		samMapTileView.getApplication().getSettings().MAP_TILE_SOURCES.set(filename);
		samMapTileView.getApplication().getSettings().MAP_ONLINE_DATA.set(true);
		mapActivityLayers.updateMapSource(samMapTileView,samMapTileView.getApplication().getSettings().MAP_TILE_SOURCES);
	}
	/**
	 * Compares the current tile source setting with the file name without regard to case.
	 */
	public boolean isEnableMBTilesSource(String filename)
	{
		return samMapTileView.getApplication().getSettings().MAP_TILE_SOURCES.get().equalsIgnoreCase(filename); 
	}
}
