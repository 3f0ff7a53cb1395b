/*
 * Builds and runs a settings dialog for a SamMapView: onCreateView reads the map view's current
 * state and the Configs flags, and turns them into topics of radio and toggle rows inside a paged
 * view. Each row gets a listener that writes the change back to the map view and, for most
 * toggles, into the row's SettingTopic. Picking a map source, map type or language closes the
 * dialog; a language change also reopens it through the map's settings button. The map view comes
 * through the constructor and the context through setContext, and both must be set before the
 * dialog is shown.
 */
package com.torrovan.sam.engine;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.torrovan.sam.R;
import com.torrovan.sam.system.UnitUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsDialog extends DialogFragment {
	/**
	 * Set only by the one-argument constructor; when it is null, onCreate closes the fragment and
	 * onCreateView builds nothing.
	 */
	public SamMapView sMapView;
	private ECViewPager viewPager;
	/**
	 * Not set by any constructor; setContext must run before the view is built or the dialog
	 * resumes, because every resource lookup and size check here uses it.
	 */
	public Context context;
	
	/**
	 * The system recreates the fragment through this constructor after a restore. It then has no
	 * map view or context, so onCreate closes it; the map's settings button opens a new one.
	 */
	public SettingsDialog() {
	}

	public SettingsDialog(SamMapView view) {
		this.sMapView = view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sMapView == null) {
			// Dialog mode is turned off before dismissing, so no Dialog window is built for a
			// fragment that is being removed.
			setShowsDialog(false);
			dismiss();
		}
	}
	
	public void setContext(Context c) {
		this.context = c;
	}
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature must be requested before the window gets content, so it is set here,
        // right after the dialog is created and before the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
	}
	
	@Override 
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {					
		// A recreated dialog, closed in onCreate, builds no view.
		if (sMapView == null)
			return null;
		viewPager = new ECViewPager(context);		
		viewPager.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		viewPager.setBackgroundColor(0xff0c0c0c);		
		viewPager.enableTouchSlide(false);
		
		// Topics are added in order: map source, map type, the optional custom layers, traffic,
		// general settings and language. Each topic passes its current value, if any, as the fifth
		// argument of addTopic.
		SettingLayout settingLayout = new SettingLayout(context, viewPager);
		
		//Map Source setting
		ArrayList<SettingTopic> mapSourceTopic = new ArrayList<SettingTopic>();
		ArrayList<String> mapSourceNameList = sMapView.getBasemapList();
		if(mapSourceNameList != null && mapSourceNameList.size() > 0) {
			for(String mapName : mapSourceNameList) {		
				// The row is checked only when the name matches the selected source, ignoring
				// case. For radio rows the seventh constructor argument holds the selection, while
				// toggle rows below pass their state as the sixth.
				SettingTopic settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_RADIO,
							R.drawable.ic_action_globus_dark, getIconMapbyResize(mapName), mapName,
							null, false, sMapView.getMapSourceSelected().equalsIgnoreCase(mapName), null);
				settingItem.setOnCheckListener(getMapSourceOnCheckChangeListener(mapName));
				mapSourceTopic.add(settingItem);
			}		
		}
		settingLayout.addTopic(SettingLayout.LayoutType.ICON_TEXT, R.drawable.ic_action_layers_dark, null, 
				context.getString(R.string.sam_option_mapsource), sMapView.getMapSourceSelected(), false, false, mapSourceTopic);
		
		//Map Type 		
		ArrayList<SettingTopic> mapTypeTopic = new ArrayList<SettingTopic>();
		// Only the types of the selected source are listed. Picking a source dismisses the dialog,
		// so the next opening builds this list for the new source.
		ArrayList<String> mapTypeNameList = sMapView.getMapTypeList(sMapView.getMapSourceSelected());
		SettingTopic settingItem;
		if(mapTypeNameList != null && mapTypeNameList.size() > 0) {
			for(String mapType : mapTypeNameList) {
				settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_RADIO,
						R.drawable.ic_action_globus_dark, null, mapType,
						null, false, sMapView.getMapTypeSelected().equalsIgnoreCase(mapType), null);
				settingItem.setOnCheckListener(getMapTypeOnCheckChangeListener(mapType));
				mapTypeTopic.add(settingItem);
			}
		}

		settingLayout.addTopic(SettingLayout.LayoutType.ICON_TEXT, R.drawable.ic_action_layers_dark, null, 
					context.getString(R.string.sam_option_maptype), sMapView.getMapTypeSelected(), false, false, mapTypeTopic);

		//Custom Layer
		if(Configs.getInstance().getCustomLayers() != null){
			ArrayList<SettingTopic> customLayerTopic = new ArrayList<SettingTopic>();
			// One toggle per key of the custom layer map. The starting state comes from the map
			// view, so the toggles match layers turned on in earlier sessions.
			for(String layerTitle : Configs.getInstance().getCustomLayers().keySet()) {
				settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
						R.drawable.ic_action_globus_dark, null, layerTitle,
						null, sMapView.isEnableCustomLayer(layerTitle), false, null);
				settingItem.setOnCheckListener(getCustomLayerOnCheckChangeListenner(layerTitle, settingItem));
				customLayerTopic.add(settingItem);
			}
			
			settingLayout.addTopic(SettingLayout.LayoutType.ICON_TEXT, R.drawable.ic_action_layers_dark, null, 
					context.getString(R.string.sam_option_custom_layer), null, false, false, customLayerTopic);
		}

		//Traffic Setting
		ArrayList<SettingTopic> trafficTopic = new ArrayList<SettingTopic>();
		// The three traffic rows are always added, with no icon (resource 0), and each is bound to
		// its own TrafficType branch.
		settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE, 0,
					null, "Google", null, sMapView.isEnableTrafficGoogle(), false, null);
		settingItem.setOnCheckListener(getTrafficOnCheckListener(TrafficType.TRAFFIC_GOOGLE, settingItem));
		trafficTopic.add(settingItem);
		
		settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE, 0,
				null, "Taxi 1681", null, sMapView.isEnableTraffic1681(), false, null);
		settingItem.setOnCheckListener(getTrafficOnCheckListener(TrafficType.TRAFFIC_1681, settingItem));
		trafficTopic.add(settingItem);
		
		settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE, 0,
				null, "Taxi 1681 B&W", null, sMapView.isEnableTraffic1681BW(), false, null);
		settingItem.setOnCheckListener(getTrafficOnCheckListener(TrafficType.TRAFFIC_1681BW, settingItem));
		trafficTopic.add(settingItem);
					
		settingLayout.addTopic(SettingLayout.LayoutType.ICON_TEXT, R.drawable.ic_action_bus_dark, null, 
				context.getString(R.string.sam_option_traffic), null, false, false, trafficTopic);
		
		
		//Settings
		ArrayList<SettingTopic> settingTopic = new ArrayList<SettingTopic>();
		// Offline mode and expressway are always present. The other rows each need isUIEnable, and
		// some need a second flag; the select-map row needs three.
		settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
				R.drawable.ic_action_globus_dark, null, context.getString(R.string.sam_setting_offline_mode),
				null, sMapView.isOfflineMode(), false, null);
		settingItem.setOnCheckListener(getOfflineModeCheckChangeListenner());
		settingTopic.add(settingItem);
		
		if(Configs.getInstance().isUIEnable()) {								
			settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
					R.drawable.ic_action_gloc_dark, null, context.getString(R.string.sam_setting_current_location),
					null, sMapView.isEnableCurrentLocation(), false, null);
			settingItem.setOnCheckListener(getSettingOnCheckListener(SettingType.CURRENT_LOCATION, settingItem));
			settingTopic.add(settingItem);
		}
		
		if(Configs.getInstance().isUIEnable() && Configs.getInstance().isZoomControl()) {								
			settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
					R.drawable.ic_action_plus_dark, null, context.getString(R.string.sam_setting_zoom),
					null, sMapView.isEnableZoom(), false, null);
			settingItem.setOnCheckListener(getSettingOnCheckListener(SettingType.ZOOM, settingItem));
			settingTopic.add(settingItem);
		}
		if(Configs.getInstance().isUIEnable() && Configs.getInstance().isScaleEnable()) {								
			settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
					R.drawable.ic_action_ruler_dark, null, context.getString(R.string.sam_setting_scale),
					null, sMapView.isEnableRulerScale(), false, null);
			settingItem.setOnCheckListener(getSettingOnCheckListener(SettingType.SCALE, settingItem));
			settingTopic.add(settingItem);
		}
		if(Configs.getInstance().isUIEnable()) {								
			settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
					R.drawable.ic_action_signpost_dark, null, context.getString(R.string.sam_setting_compass),
					null, sMapView.isEnableCompass(), false, null);
			settingItem.setOnCheckListener(getSettingOnCheckListener(SettingType.COMPASS, settingItem));
			settingTopic.add(settingItem);
		}
		
		if(Configs.getInstance().isUIEnable() && Configs.getInstance().isFloorplan()) {								
			settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
					R.drawable.ic_action_layers_dark, null, context.getString(R.string.sam_setting_floorplan),
					null, sMapView.isEnableFloorplan(), false, null);
			settingItem.setOnCheckListener(getSettingOnCheckListener(SettingType.FLOORPLAN, settingItem));
			settingTopic.add(settingItem);
		}							
		settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
				R.drawable.ic_action_car_dark, null, context.getString(R.string.sam_setting_expressway),
				null, sMapView.isEnableExpressWay(), false, null);
		settingItem.setOnCheckListener(getSettingOnCheckListener(SettingType.EXPRESSWAY, settingItem));
		settingTopic.add(settingItem);
		
		if(Configs.getInstance().isUIEnable() && Configs.getInstance().isMenuMapSource() && Configs.getInstance().isMenuMapType()) {		
			settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_TOGGLE,
					R.drawable.ic_action_globus_dark, null, context.getString(R.string.sam_setting_select_source),
					null, sMapView.isEnableMapSelectMenu(), false, null);
			settingItem.setOnCheckListener(getSettingOnCheckListener(SettingType.SELECTMAP, settingItem));
			settingTopic.add(settingItem);
		}
		
		settingLayout.addTopic(SettingLayout.LayoutType.ICON_TEXT, R.drawable.ic_action_settings_dark, null,				
				context.getString(R.string.sam_option_settings), null, false, false, settingTopic);
		
		//Language setting
		ArrayList<SettingTopic> langTopic = new ArrayList<SettingTopic>();
		// One radio per configured locale, labelled with Locale.getDisplayName. isCurrentLanguage
		// decides which row starts checked.
		ArrayList<Locale> mapLangLocaleList = Configs.getInstance().getMapLanguagesLocale();
		if(mapLangLocaleList != null && mapLangLocaleList.size() > 0) {
			for(Locale locale : mapLangLocaleList) {
				settingItem = new SettingTopic(SettingLayout.LayoutType.ICON_TEXT_RADIO, 0,
						null, locale.getDisplayName(),
						null, false, isCurrentLanguage(locale), null);
				settingItem.setOnCheckListener(getLanguageOnCheckChangeListener(locale, settingItem));
				langTopic.add(settingItem);
			}				
		}
		settingLayout.addTopic(SettingLayout.LayoutType.ICON_TEXT, R.drawable.ic_action_globus_dark, null, 
				context.getString(R.string.sam_option_language), sMapView.getLanguage().getDisplayName(), false, false, langTopic);
		
			
        // The adapter receives this fragment as well as the pager and layout.
        SettingsPagerAdapter adapter = new SettingsPagerAdapter(context, viewPager, this);
        adapter.setSettingLayout(settingLayout);
        viewPager.setAdapter(adapter);
		return viewPager;
	}

	@Override 
	public void onResume() {
		super.onResume();
		
		// The size is applied in onResume, when getDialog() already has its window, and again on
		// each configuration change so rotation resizes it.
		updateDialoqParrams();
	}
	
	@Override 
	public void onConfigurationChanged (Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		updateDialoqParrams();
	}
	
	private void updateDialoqParrams() {
		// On tablets the window gets a fixed 400 by 450 pixels. On other devices the width wraps
		// the content. When size[0] is below size[1] the height is 80% of size[1]; for example
		// {1080, 1920} gives (int)(1920 * 0.8f) = 1536. Otherwise the dialog fills the height.
		if(UnitUtils.isTablet(context)) {
			getDialog().getWindow().setLayout(400, 450);
		}
		else {
			int[] size = UnitUtils.getWindowSize(context);
			if(size[0] < size[1]) {
				getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(UnitUtils.getWindowSize(context)[1] * 0.8f));
			}
			else
				getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * With a language set on the map view, the match is full Locale equality (language, country
	 * and variant). Without one, only the language code of the device locale is compared. So a
	 * device set to en_US checks a listed Locale("en"), because both codes are "en".
	 */
	private boolean isCurrentLanguage(Locale locale) {
		if(sMapView.getLanguage() != null)
			return sMapView.getLanguage().equals(locale);
		else
			return context.getResources().getConfiguration().locale.getLanguage().equals(locale.getLanguage()); 
	}
	
	enum TrafficType {
		TRAFFIC_GOOGLE, TRAFFIC_1681, TRAFFIC_1681BW
	}
	/**
	 * Each branch drives one traffic overlay on the map view, then copies the new state into the
	 * row's topic so the row's stored state follows the switch. The switch covers every
	 * TrafficType value.
	 */
	private CompoundButton.OnCheckedChangeListener getTrafficOnCheckListener(final TrafficType type, final SettingTopic settingTopic) {		
		switch (type) {
		case TRAFFIC_GOOGLE:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableTrafficGoogle(isChecked);
					settingTopic.setToggleOn(isChecked);
				}
			};
		case TRAFFIC_1681:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableTraffic1681(isChecked);
					settingTopic.setToggleOn(isChecked);
				}
			};
		case TRAFFIC_1681BW:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableTraffic1681BW(isChecked);
					settingTopic.setToggleOn(isChecked);
				}
			};						
		
		default:
			break;
		}
		return null;
	}
	
	enum SettingType {
		CURRENT_LOCATION, ZOOM, SCALE, COMPASS, FLOORPLAN, EXPRESSWAY, SELECTMAP
	}
	/**
	 * Same pattern as the traffic listeners: one branch per SettingType calls the matching enable
	 * method on the map view. All branches except SELECTMAP also store the state in the topic.
	 */
	private CompoundButton.OnCheckedChangeListener getSettingOnCheckListener(final SettingType type, final SettingTopic settingTopic) {
		switch (type) {
		case CURRENT_LOCATION:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableCurrentLocation(isChecked);
					settingTopic.setToggleOn(isChecked);
				}
			};
		case ZOOM:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableZoomController(isChecked);
					settingTopic.setToggleOn(isChecked);
				}
			};
		case SCALE:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableRulerScale(isChecked);
					settingTopic.setToggleOn(isChecked);
				}
			};
		case COMPASS:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableCompass(isChecked);
					settingTopic.setToggleOn(isChecked);
				}
			};
		case FLOORPLAN:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableFloorplan(isChecked);
					settingTopic.setToggleOn(isChecked);
				}
			};
		case EXPRESSWAY:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					// The expressway layer receives the current map language along with the on/off
					// state.
					sMapView.enableExpressway(isChecked, sMapView.getLanguage());
					settingTopic.setToggleOn(isChecked);
				}
			};
		case SELECTMAP:
			return new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {						
					sMapView.enableMenuSelectMap(isChecked);					
				}
			};
		default:
			break;
		}
		return null;		
	}

	private CompoundButton.OnCheckedChangeListener getLanguageOnCheckChangeListener(final Locale locale, final SettingTopic settingTopic) {
		return new CompoundButton.OnCheckedChangeListener() {						
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// The radio state is stored for both the checked and the unchecked event. Only the
				// newly checked locale changes the language.
				settingTopic.setRadioSelected(isChecked);
				if(isChecked) {
					sMapView.setLanguage(locale);
					// Reopening rebuilds every label, including the language subtitle and the
					// locale-dependent rows, for the newly chosen language.
					restartSettingDialoq();
				}					
			}
		};		
	}
		
	private CompoundButton.OnCheckedChangeListener getCustomLayerOnCheckChangeListenner(final String layerName, final SettingTopic settingTopic) {
		return new CompoundButton.OnCheckedChangeListener() {						
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				settingTopic.setToggleOn(isChecked);
				// The topic is updated before the map view, using the layer title that was the key
				// in the Configs map.
				sMapView.enableCustomLayer(layerName, isChecked);
			}
		};		
	}
		
	private void restartSettingDialoq() {
		// Dismiss comes first, then a simulated click on the map's settings button hands control
		// back to the map view. As the no-argument constructor's comment notes, that button opens
		// a new dialog.
		dismiss();
		sMapView.getSettingBtn().performClick();
	}
	
	private CompoundButton.OnCheckedChangeListener getMapSourceOnCheckChangeListener(final String mapSource) {
		return new CompoundButton.OnCheckedChangeListener() {						
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Unchecking the previous radio also fires this listener. That event is ignored,
				// so only the newly chosen source is applied, and the dialog then closes.
				if(isChecked) {
					sMapView.setBaseMap(mapSource);
					dismiss();
				}
			}
		};
	}
	
	private CompoundButton.OnCheckedChangeListener getMapTypeOnCheckChangeListener(final String mapType) {
		return new CompoundButton.OnCheckedChangeListener() {						
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Same rule as map sources: only the checked event sets the type, and the dialog
				// closes after it.
				if(isChecked) {
					sMapView.setMapType(mapType);
					dismiss();
				}
			}
		};
	}

	@Override
	public boolean getShowsDialog() {
		return super.getShowsDialog();
	}
	
	/**
	 * Scales the configured icon for a map source to 10 pixels smaller than the default globe icon
	 * in each direction. A 48 by 48 default, for example, gives a 38 by 38 bitmap.
	 */
	private Bitmap getIconMapbyResize(String mapName) {		
		try {		
			Bitmap bmp = Configs.getInstance().getIconMap().get(mapName);
			Bitmap defaultbmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_globus_dark);
			return Bitmap.createScaledBitmap(bmp, defaultbmp.getWidth() - 10 , defaultbmp.getHeight() -10 , false); 
		}
		catch (Exception e) {
			return null;
		}						
	}
	
	private CompoundButton.OnCheckedChangeListener getOfflineModeCheckChangeListenner() {
		return new CompoundButton.OnCheckedChangeListener() {						
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Only the map view is updated; the offline row's topic keeps its starting state.
				sMapView.setOfflineMode(isChecked);
			}
		};
	}
}
