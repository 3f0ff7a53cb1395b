/*
 * Runs the point-of-interest screen. It holds a tab host with a map tab and a list tab, a sliding
 * drawer with the category filter pager, an advance-search pager, and action-bar items for filter,
 * search and language. Category searches go out through SearchGroupPointListener using the visible
 * map bounds, and typed keywords go through InspicaGroupListener after a 600 ms delay. The two pin
 * methods redraw Shared.poiPoints as markers and refresh the list. State is shared through statics
 * such as instance, Shared.INFRADAR, the selected group data and the search view. onResume
 * registers the close/log-out receiver and onDestroy unregisters it.
 */
package com.torrovan.groupmap;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.torrovan.groupmap.adapter.LanguageAdapter;
import com.torrovan.groupmap.adapter.PagerAdapter;
import com.torrovan.groupmap.fragment.AdvanceSearchFragment;
import com.torrovan.groupmap.fragment.FilterSubGroupFragment;
import com.torrovan.groupmap.fragment.ListResultFragment;
import com.torrovan.groupmap.fragment.MapFragment;
import com.torrovan.groupmap.map.BalloonSamOverlayView;
import com.torrovan.groupmap.service.InfradarServiceListener;
import com.torrovan.groupmap.service.listener.InspicaGroupListener;
import com.torrovan.groupmap.service.listener.SearchGroupPointListener;
import com.torrovan.groupmap.service.model.ActivityEvent;
import com.torrovan.groupmap.service.model.GroupMap;
import com.torrovan.groupmap.service.model.GroupMapCategory;
import com.torrovan.groupmap.service.model.Mall;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.overlay.Marker;
import com.torrovan.util.ECDialog;
import com.torrovan.util.LanguageSupport;
import com.torrovan.util.MapUtil;
import com.torrovan.util.ViewServer;
import com.torrovan.widget.ECFragmentTabHost;
import com.torrovan.widget.ECViewPager;
import com.torrovan.widget.TintButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.osmand.data.LatLon;

/**
 * Main Activity for find point of interest. Contain tab host with 2 fragment,
 * MapFragment and ListResultFragment. Contain sliding drawer to control
 * category filter
 * 
 */
public class MainActivity extends InfradarActivity implements
		View.OnClickListener, SearchView.OnQueryTextListener, InfradarServiceListener {

	public static final int TAB_NEARBY = 0;

	// Sliding Drawer
	private SlidingDrawer filterDrawer;
	// Tab Layout
	private ECFragmentTabHost mTabHost;

	/**
	 * Adapter holding the single FilterSubGroupFragment page shown inside the filter drawer; built
	 * in init.
	 */
	private PagerAdapter filterPagerAdapter;

	private ECViewPager filterViewPager;

	/**
	 * Adapter with one AdvanceSearchFragment page. Within this class its pager is only ever
	 * hidden: in init, on collapse, on back, on submit, and on a one-character query.
	 */
	private PagerAdapter advanceSearchPagerAdapter;

	private ECViewPager advanceSearchViewPager;

	/**
	 * Set to the newest activity in onCreate. It is the Context for dialogs, toasts and search
	 * requests, and lets other classes reach this screen.
	 */
	public static MainActivity instance;

	private ImageButton filterHeadLeftButton;
	private ImageButton filterHeadRightButton;
	private TextView filterHeadText;
	/**
	 * Overlay behind the drawer: opening the filter fades it in and makes it clickable, and
	 * closeFilter fades it out and makes it unclickable.
	 */
	private View filterDialog;

	// ActionBar Menu Item
	public MenuItem mnFilter;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why onResume checks it before applying a
	 * voice result.
	 */
	private MenuItem mnSearch;
	private MenuItem mnLanguage;

	// Search View On ActionBar in Search Item
	private static SearchView searchView;

	// Filter Map Layout
	private LinearLayout filterHeadLayout;
	private LinearLayout filterHeadBackLayout;

	// Map
	public View mMapViewContainer;
	public TintButton mCurrentLocation;

	/**
	 * Public and not assigned in this class, so it may be null and every use checks it. Calling
	 * performClick on it is how a language change or a return from PointInfoActivity reloads
	 * results.
	 */
	public Button searchThisAreaButton;

	public static GroupMap groupMapSelect;
	/**
	 * Categories of the selected group. Their ids are matched against each POI's groupCategoryID
	 * to pick marker icons, and restoreAction hides the filter item when there are fewer than two.
	 */
	public static ArrayList<GroupMapCategory> groupCategorySelect;
	public static ArrayList<ActivityEvent> activityEventList;
	public static ArrayList<Mall> mallList;
	public static String groupNameSelect;
	/** ค้าหาในรัศมีจำนวนเท่านี้ **/
	public final double SEARCH_DISTANCE = 0;
	public String searchCategoryActive = "";
	public String searchGroupIDActive = "";
	public String searchGroupCatIDActive = "";
	public String searchActivityIDActive = "";
	public String searchActivityCatIDActive = "";
	/**
	 * Decides whether actionSearchThisAreaButton shows the button, and whether a language change
	 * or resume may click it to reload.
	 */
	public boolean isEnableSearchThisArea = true;
	public static String selectCategoryID;
	public static String selectActivityID;
	public static String selectSubActivityID;

	/** ชื่อภาษาที่แสดง **/
	private String[] LanguageType;

	/** ภาษาปัจจุบัน **/
	private String OLD_LANGUAGE_ID;

	// Selected language in the language dialog
	private int checkedItem = 0;
	/**
	 * checkedItem is the row marked in the language dialog: 0 for Thai, 1 for English. It is set
	 * from LANGUAGE_ID when the menu is built. selectedItem only copies the tapped index.
	 */
	private int selectedItem = 0;

	// ออกจากโปรแกรม
	private class MyHandler extends Handler {
		public static final int MSG_RESET_BACK_COUNT = 0;

		@Override
		public void handleMessage(Message msg) {
			// The only handled message clears mCount, which closes the window in which a second
			// back press exits.
			switch (msg.what) {
			case MSG_RESET_BACK_COUNT:
				mCount = 0;
				break;
			default:
				break;

			}
		}

	}

	// receiver for log out / close actions
	private static IntentFilter intentFilter;
	/**
	 * Built in onCreate, registered with intentFilter on each onResume, and unregistered in
	 * onDestroy.
	 */
	private static BroadcastReceiver broadcast;
	// ////////////////////////////////////////

	// Exit Application
	private MyHandler mHandler;
	/**
	 * Back presses counted in the current reset window. handleBackKeyDown keeps it at 0 or 1.
	 */
	private int mCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_home);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		// The static handles are set before init and the menu so that code reached through them
		// sees this activity.
		instance = this;
		Shared.INFRADAR = this;

		// Remembers the language at creation so onResume can tell whether it changed while this
		// screen was in the background.
		OLD_LANGUAGE_ID = Shared.LANGUAGE_ID.toString();

		// Clears all five active search ids and re-enables search-this-area for a fresh screen.
		searchCategoryActive = "";
		searchGroupIDActive = "";
		searchGroupCatIDActive = "";
		searchActivityIDActive = "";
		searchActivityCatIDActive = "";
		isEnableSearchThisArea = true;

		// ////////////////////////////

		// ////////////////////////
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.torrovan.action.LOG_OUT");
		intentFilter.addAction("com.torrovan.action.CLOSE");

		// Either action stops location updates and nulls the manager, so onDestroy does not remove
		// the updates a second time, then finishes the activity.
		broadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (locationManager != null && locationListener != null) {
					locationManager.removeUpdates(locationListener);
					locationManager = null;
				}
				finish();
			}
		};
		// ////////////////

		initInfradarActivity();
		// init builds the pagers, drawer views and tabs that the pin methods, the menu handlers
		// and onBackPressed depend on, so it must run before them.
		init();

		// Pins are drawn at once only when results already exist, because setPinLocationOnMap
		// shows a not-found toast for an empty list.
		if (Shared.poiPoints != null && Shared.poiPoints.size() > 0) {
			setPinLocationOnMap();
		}

		ViewServer.get(this).addWindow(this);

		showSHAlog();

	}

	/**
	 * Destroy Activity, remove location updates and receiver
	 */
	@Override
	protected void onDestroy() {

		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}

		if (broadcast != null) {

			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example when onResume never ran; that case is only logged.
			try {
				this.unregisterReceiver(broadcast);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		}

		ViewServer.get(this).removeWindow(this);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// ////// Assign the search action item to a custom Search View//////

		searchView = new SearchView(getSupportActionBar().getThemedContext());

		searchView.setQueryHint(getString(R.string.hint_search));

		searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

		searchView.setOnQueryTextListener(this);

		// Replaces the plain hint set above with the same text drawn in light grey through HTML
		// font markup.
		searchView.setQueryHint(Html.fromHtml("<font color=#D3D3D3>"
				+ getString(R.string.hint_search) + "</font>"));
		// ///Start search on keyboard action
		AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView
				.findViewById(R.id.abs__search_src_text);

		// Handles the GO and SEARCH keys. A non-empty trimmed query cancels any pending search,
		// writes back the text without notAllow characters, schedules a new search and hides the
		// keyboard. Other actions return false so default handling goes on.
		if (searchTextView != null) {
			searchTextView
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView tv, int actionId,
								KeyEvent event) {

							if (actionId == EditorInfo.IME_ACTION_GO
									|| actionId == EditorInfo.IME_ACTION_SEARCH) {

								if (tv.getText().toString().trim().length() > 0) {
									searchHandler
											.removeCallbacks(searchRunnable);

									char[] chrs = tv.getText().toString()
											.trim().toCharArray();
									char[] notAllow = new char[] { '<', '>',
											'#', '!', 'ß' };
									String tmp = "";
									// A character is kept only when it differs from every notAllow
									// entry, so the counter reaches notAllow.length. For "a#b",
									// '#' matches one entry, counts 4 of 5 and is dropped, giving
									// "ab".
									for (char chr : chrs) {

										int i = 0;
										for (char chrNot : notAllow) {
											if (chr != chrNot) {
												i++;
											}
										}

										if (i == notAllow.length) {
											tmp += chr;
										}

									}

									// Cached advance-search results and section views are cleared
									// so the new search starts from nothing.
									Shared.searchResultAdvanceComposer = null;
									Shared.sectionMoreCurrentView = null;
									Shared.sectionMoreOldView = null;
									Shared.tempSectionAdapter = null;
									searchView.setQuery(tmp, false);
									searchRunnable.setKeyword(tv.getText()
											.toString().trim());
									// The run happens 600 ms after now on the uptime clock. The
									// removeCallbacks call above means only the latest scheduled
									// search survives.
									searchHandler.postAtTime(searchRunnable,
											SystemClock.uptimeMillis()
													+ 600L);

									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											searchView.getWindowToken(), 0);
								}

								return true;
							}

							return false;
						}
					});
		}

		// ///////////////////////////////////////////////////
		// Add filter on menu
		mnFilter = menu.add(R.string.menu_catgory);
		mnFilter.setIcon(R.drawable.icon_filter).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Add Search on menu
		// Sherlock menu action with custom search view
		mnSearch = menu.add(R.string.menu_search);
		// COLLAPSE_ACTION_VIEW lets the item expand into searchView and fold back. On collapse,
		// the listener below hides the advance pager and restores the other items.
		mnSearch.setIcon(R.drawable.icon_search)
				.setActionView(searchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// ////////////////////////////////////////////////////
		mnSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Expanding the search drops the section views held in Shared.
				Shared.sectionMoreOldView = null;
				Shared.sectionMoreCurrentView = null;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				advanceSearchViewPager.setVisibility(View.GONE);
				restoreAction();
				return true;
			}
		});

		// use SearchManager to get instance
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// store overall info about search
		// such as search hint, capitalization, feedback
		SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(info);

		

		// add language on menu
		mnLanguage = menu.add(R.string.language);
		// Icon and row follow LANGUAGE_ID: a value containing "th" gives the Thai flag and row 0,
		// and one containing "en" gives the English flag and row 1. Any other value keeps the Thai
		// icon and the earlier checkedItem.
		mnLanguage.setIcon(R.drawable.flg_thai).setShowAsActionFlags(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (Shared.LANGUAGE_ID.contains("th")) {
			mnLanguage.setIcon(R.drawable.flg_thai);
			checkedItem = 0;
		} else if (Shared.LANGUAGE_ID.contains("en")) {
			mnLanguage.setIcon(R.drawable.flg_eng);
			checkedItem = 1;
		}

		// When started with speech results, search expands with the first result. The extra is
		// then removed so a later resume does not apply it again.
		if (getIntent().hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
			mnSearch.expandActionView();
			searchView.setQuery(getIntent().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0), false);
			getIntent().removeExtra(RecognizerIntent.EXTRA_RESULTS);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;

		if (item == mnFilter) {
			// Opening the drawer fades the overlay in over 300 ms. fillAfter holds it at full
			// opacity, and clickable lets it receive taps while the drawer is open.
			if (!filterDrawer.isOpened()) {
				filterDrawer.animateOpen();

				AlphaAnimation ani = new AlphaAnimation(0, 1);
				ani.setDuration(300);
				ani.setRepeatCount(0);
				ani.setFillAfter(true);
				filterDialog.setAnimation(ani);
				filterDialog.startAnimation(ani);
				filterDialog.setClickable(true);

				filterHeadLeftButton.setVisibility(View.GONE);
				filterHeadText.setText(R.string.select_categories);
				// In category mode the left head button is hidden and the right one closes the
				// drawer.
				filterHeadRightButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								closeFilter();

							}
						});

				result = true;
			} else {

				// Tapping the filter item while the drawer is open closes it and passes the item
				// on to the base handler.
				closeFilter();
				result = super.onOptionsItemSelected(item);
			}
		} else if (item == mnSearch) {

			// Expanding search closes the drawer and hides the language item, the filter item and
			// the logo. restoreAction undoes this on collapse or submit.
			if (filterDrawer.isOpened()) {
				closeFilter();
			}

			mnLanguage.setShowAsAction(
					com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

			mnFilter.setShowAsAction(
					com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

			mnLanguage.setVisible(false);
			mnFilter.setVisible(false);
			getSupportActionBar().setIcon(android.R.color.transparent);
			result = true;

		} else if (item == mnLanguage) {

			// Save Current Language ID
			OLD_LANGUAGE_ID = Shared.LANGUAGE_ID.toString();

			// The dialog lists LanguageType with checkedItem marked. OLD_LANGUAGE_ID was saved
			// just before so the tap handler can tell whether the language changed.
			final ECDialog ecDialog = new ECDialog(instance,
					R.style.Window_Dialog);
			ecDialog.setTitle(getString(R.string.language));

			// LanguageAdapter
			
			LanguageAdapter langAdapter = new LanguageAdapter(instance,
					new ArrayList<String>(Arrays.asList(LanguageType)), checkedItem,
					new LanguageAdapter.AdapterClickListener() {

						@Override
						public void onAdapterClick(int index) {
							selectedItem = index;
							checkedItem = selectedItem;

							Resources res = getApplicationContext()
									.getResources();
							Configuration conf = res.getConfiguration();
							// Row 0 sets the Thai locale and row 1 English. updateConfiguration
							// applies the choice to the application resources, and the code is
							// committed to preferences so it persists.
							switch (checkedItem) {
							case 0:
								conf.locale = new Locale("th", "TH");
								Shared.LANGUAGE_ID = LanguageSupport.CONFIG_THAI
										.getLanguageCode();
								mnLanguage.setIcon(R.drawable.flg_thai);
								break;

							case 1:
								conf.locale = Locale.ENGLISH;
								Shared.LANGUAGE_ID = LanguageSupport.CONFIG_ENGLISH_US
										.getLanguageCode();
								mnLanguage.setIcon(R.drawable.flg_eng);
								break;

							default:
								break;
							}
							res.updateConfiguration(conf, null);

							SharedPreferences preferences = getSharedPreferences(
									"com.iplus.infradar.Shared", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("com.iplus.infradar.Shared.LANGUAGE_ID",
									Shared.LANGUAGE_ID);
							editor.commit();

							/** ถ้าภาษาเปลี่ยน ให้ Call Service ใหม่ "ทั้งส่วนกลาง และท้องถิ่น" **/
							if (!OLD_LANGUAGE_ID.equalsIgnoreCase(Shared.LANGUAGE_ID
									.toString())) {
								OLD_LANGUAGE_ID = Shared.LANGUAGE_ID
										.toString();

								if (isEnableSearchThisArea
										&& searchThisAreaButton != null) {
									searchThisAreaButton.performClick();
								}
							}
							// ////////////////

							ecDialog.dismiss();

						}
					});

			// Tapping a list row also dismisses the dialog, in case the adapter's own click
			// listener does not fire.
			ListView list = new ListView(instance);
			list.setAdapter(langAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {

					ecDialog.dismiss();

				}
			});

			// The dialog has no buttons; a row tap is the only way to choose.
			ecDialog.getDialog().setView(list);
			ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
			ecDialog.setEnableButton(false);
			ecDialog.show();

			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@SuppressLint("NewApi")
	private void init() {
		getSupportActionBar().setIcon(R.drawable.logo_toolbar);
		getSupportActionBar().setTitle("");

		mHandler = new MyHandler();
		// Init filter view pager
		filterPagerAdapter = new PagerAdapter(this);

		filterPagerAdapter.addTab(FilterSubGroupFragment.class, null);

		filterViewPager = (ECViewPager) findViewById(R.id.filter_view_pager);

		filterViewPager.setAdapter(filterPagerAdapter);

		// Paging is turned off so the single-page pagers cannot be swiped.
		filterViewPager.setPagingEnabled(false);

		// set offscreenPageLimit
		filterViewPager.setOffscreenPageLimit(3);

		// initAdvanceSearchViewPagger
		advanceSearchPagerAdapter = new PagerAdapter(this);
		advanceSearchPagerAdapter.addTab(AdvanceSearchFragment.class, null);
		advanceSearchViewPager = (ECViewPager) findViewById(R.id.view_pager_advance_search);
		advanceSearchViewPager.setAdapter(advanceSearchPagerAdapter);
		advanceSearchViewPager.setPagingEnabled(false);
		advanceSearchViewPager.setVisibility(View.GONE);

		// Init filter slide drawer
		filterDrawer = (SlidingDrawer) findViewById(R.id.filter_sliding);
		filterDialog = findViewById(R.id.filter_dialog);
		filterHeadLayout = (LinearLayout) findViewById(R.id.filter_head_layout);

		// The filter head layout is inflated into filterHeadLayout, and its buttons and title are
		// looked up inside that inflated view.
		View filterHeadView = LayoutInflater.from(this).inflate(
				R.layout.head_filter, filterHeadLayout);
		filterHeadLeftButton = (ImageButton) filterHeadView
				.findViewById(R.id.left_button);
		filterHeadRightButton = (ImageButton) filterHeadView
				.findViewById(R.id.right_button);

		filterHeadBackLayout = (LinearLayout) filterHeadView
				.findViewById(R.id.back_layout);
		filterHeadText = (TextView) filterHeadView
				.findViewById(R.id.center_text);

		// Init Tab
		mTabHost = (ECFragmentTabHost) findViewById(android.R.id.tabhost);
		// The map and list tabs load MapFragment and ListResultFragment into realtabcontent, each
		// using a Button with the tab background as its indicator.
		mTabHost.setup(instance, getSupportFragmentManager(),
				R.id.realtabcontent);

		Button mapText = new Button(instance);
		mapText.setGravity(Gravity.CENTER);
		mapText.setText(R.string.map);
		mapText.setTextSize(18);

		mapText.setBackgroundResource(R.drawable.tab_main_indicator);

		Button listText = new Button(instance);
		listText.setGravity(Gravity.CENTER);
		listText.setText(R.string.list);
		listText.setTextSize(18);
		listText.setBackgroundResource(R.drawable.tab_main_indicator);

		mTabHost.addTab(mTabHost.newTabSpec("map").setIndicator(mapText),
				MapFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("list").setIndicator(listText),
				ListResultFragment.class, null);

		// This runs before the menu exists, so both items are still null. A null or short
		// groupCategorySelect then throws in mnFilter.setVisible, and restoreAction's catch
		// absorbs it.
		restoreAction();

		// The order must match the dialog rows: index 0 is Thai and index 1 is English.
		LanguageType = new String[] { getString(R.string.lang_thai),
				getString(R.string.lang_eng) };
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static handles are reset here as well, since another screen may have replaced them while
		// this one was paused.
		Shared.INFRADAR = this;
		Shared.sectionMoreCurrentView = null;

		initInfradarActivity();
		// mapCenter is saved in onPause, so this returns the map to where it was. It is null on
		// the first resume.
		if (mapCenter != null) {
			Shared.MAP_FLAGMENT.getMapView().moveToLocation(
					mapCenter.getLatitude(), mapCenter.getLongitude(), null);
		}

		Log.e("POP", "Logged resume main : " + PointInfoActivity.isKilled
				+ " , " + isEnableSearchThisArea + " , "
				+ searchThisAreaButton);

		// ///////////////////////////

		if (!OLD_LANGUAGE_ID.equalsIgnoreCase(Shared.LANGUAGE_ID.toString())
				|| PointInfoActivity.isKilled) {
			PointInfoActivity.isKilled = false;

			System.out.println("OLD_LANGUAGE:" + OLD_LANGUAGE_ID);
			System.out.println("CURRENT_LANGUAGE:" + Shared.LANGUAGE_ID.toString());

			OLD_LANGUAGE_ID = Shared.LANGUAGE_ID.toString();

			if (isEnableSearchThisArea && searchThisAreaButton != null) {
				searchThisAreaButton.performClick();
			}
		}

		// Speech Result
		StringBuilder strBuild = new StringBuilder();
		// Speech results arriving on the intent are applied to the search view once the menu
		// exists.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.keySet().contains(
					RecognizerIntent.EXTRA_RESULTS)) {
				@SuppressWarnings("unchecked")
				ArrayList<String> result = (ArrayList<String>) bundle
						.get(RecognizerIntent.EXTRA_RESULTS);
				System.out.println("[Voice Result]" + result.get(0));

				// Close Category Groupmap
				Intent intent = new Intent();
				// Broadcasts the same close action the receiver built in onCreate reacts to.
				intent.setAction("com.torrovan.action.CLOSE");
				sendBroadcast(intent);
				// //////////////////////
				// A new activity's menu is made after its first resume: onCreateOptionsMenu
				// applies the result then.
				if (mnSearch != null) {
				mnSearch.expandActionView();
				searchView.setQuery(result.get(0), false);

				getIntent().removeExtra(RecognizerIntent.EXTRA_RESULTS);
				}
			}
		}

		// The receiver is registered on every resume with the filter for log-out and close
		// actions.
		registerReceiver(broadcast, intentFilter);
		ViewServer.get(this).setFocusedWindow(this);
	}

	private LatLon mapCenter;
	private int mapZoomLevel;

	@Override
	protected void onPause() {
		// The map center is stored only while the map fragment exists; onResume moves the map back
		// to it.
		if (Shared.MAP_FLAGMENT != null) {
			mapCenter = Shared.MAP_FLAGMENT.getMapView()
					.getCenter();
		}

		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
	}

	@Override
	public void onProcessFinish(Response response) {
	}

	@Override
	public void onBackPressed() {
		// Back first closes the drawer, then hides the advance pager. Only when neither is showing
		// does it save the last location and start the press-again-to-exit check.
		if (filterDrawer.isOpened()) {
			closeFilter();
		} else if (advanceSearchViewPager.getVisibility() == View.VISIBLE) {

			advanceSearchViewPager.setVisibility(View.GONE);

		} else {
			/*
			 * Save Last Location before close application
			 */
			InfradarLocation.setLastLocationPref();
			handleBackKeyDown();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Submitting hides the keyboard, collapses the search item, hides the advance pager and
		// restores the action items. It returns true so the SearchView does nothing further.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

		mnSearch.collapseActionView();

		advanceSearchViewPager.setVisibility(View.GONE);

		restoreAction();

		return true;
	}

	/**
	 * Runs searches on the main thread; one SearchRunnable instance is reused so removeCallbacks
	 * can cancel the pending one.
	 */
	private Handler searchHandler = new Handler();
	private SearchRunnable searchRunnable = new SearchRunnable("");
	/** มิลลิวินาที ก่อนรีเซ็ตการกดปุ่มย้อนกลับ **/
	private final int TIME_TO_START_OVER_AGAIN = 800;

	/**
	 * Holds the keyword for a delayed search. setKeyword replaces it before each post. run clears
	 * cached search views and sends an InspicaGroupListener request for the keyword.
	 */
	private class SearchRunnable implements Runnable {

		private String keyword;

		public SearchRunnable(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			System.out.println("[Advance Search] Run");

			Shared.searchResultAdvanceComposer = null;
			Shared.sectionMoreCurrentView = null;
			Shared.sectionMoreOldView = null;
			Shared.tempSectionAdapter = null;

			new InspicaGroupListener(instance, keyword).doRequest();

		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
	}

	/**
	 * Alternates between cleaning the text and acting on it, because the cleaning step writes the
	 * text back into the search view.
	 */
	private boolean isSetSearchText = true;

	@Override
	public boolean onQueryTextChange(String newText) {
		boolean result = false;

		// An empty query is left to the SearchView and schedules nothing.
		if (newText.length() == 0) {
			result = false;
		} else {
			searchHandler.removeCallbacks(searchRunnable);
			// Any pending search is cancelled first. The text then has notAllow characters
			// stripped and is written back with setQuery, and the flag flips so the next non-empty
			// call takes the other branch.
			if (isSetSearchText) {

				char[] chrs = newText.toCharArray();
				char[] notAllow = new char[] { '<', '>', '#', '!', 'ß' };
				String tmp = "";
				for (char chr : chrs) {

					int i = 0;
					for (char chrNot : notAllow) {
						if (chr != chrNot) {
							i++;
						}
					}

					if (i == notAllow.length) {
						tmp += chr;
					}

				}

				isSetSearchText = false;

				searchView.setQuery(tmp, false);

			} else {
				// The flag is reset so the next change is cleaned again. A keyword longer than one
				// character is searched 600 ms later: typing "ca" and "cat" 300 ms apart cancels
				// the "ca" run. A single character hides the advance pager instead.
				isSetSearchText = true;
				System.out.println("----------vvvvv----------");
				if (newText.length() > 1) {

					searchRunnable.setKeyword(newText);
					searchHandler.postAtTime(searchRunnable,
							SystemClock.uptimeMillis()
									+ 600L);

				} else {
					// Keyword is too short, set advanced search viewpage to GONE

					advanceSearchViewPager.setVisibility(View.GONE);
				}

				result = true;
			}

		}

		return result;
	}

	/**
	 * Accessors let other classes reach the advance-search pager, its adapter, the search item
	 * (null before the menu is built) and the static search view.
	 */
	public ECViewPager getAdvanceSearchPager() {
		return advanceSearchViewPager;
	}

	public PagerAdapter getAdvanceSearchAdapter() {
		return advanceSearchPagerAdapter;
	}

	public MenuItem getMenuSearch() {
		return mnSearch;
	}

	public SearchView getSearchView() {
		return searchView;
	}

	/**
	 * Brings the language and filter items back as always-shown items and restores the logo.
	 */
	private void restoreAction() {
		if (mnLanguage != null) {
			mnLanguage.setShowAsAction(
					com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
			mnLanguage.setVisible(true);
		}
		if (mnFilter != null) {
			mnFilter.setShowAsAction(
					com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
			mnFilter.setVisible(true);
		}

		try {

			// The filter item is hidden when there is no category list or only one category, since
			// there is nothing to choose between. For example, one category makes size() 1, which
			// is below 2.
			if (groupCategorySelect == null || groupCategorySelect.size() < 2) {
				mnFilter.setVisible(false);
			}

		} catch (Exception e) {
			// empty
		}

		getSupportActionBar().setIcon(R.drawable.logo_toolbar);

	}

	// Methods //////////////////////////////////////////////////////////

	private void handleBackKeyDown() {
		// A second press within TIME_TO_START_OVER_AGAIN (800 ms) ends the process. The first
		// press shows a toast, sets mCount to 1 and queues the reset message.
		if (mCount > 0) {
			mCount = 0;
			// Drops the pending reset message.
			mHandler.removeMessages(MyHandler.MSG_RESET_BACK_COUNT);

			// The process is ended directly rather than through finish, so all activities and
			// services of the process stop.
			System.runFinalizersOnExit(true);
			System.exit(0);

		} else {
			Toast.makeText(instance, R.string.message_press_again_to_exit,
					Toast.LENGTH_SHORT).show();
			mCount++;
			Message msg_reset = Message.obtain();
			msg_reset.what = MyHandler.MSG_RESET_BACK_COUNT;
			mHandler.sendMessageDelayed(msg_reset, TIME_TO_START_OVER_AGAIN);
		}
	}

	/**
	 * Set POI pin on map
	 */
	public void setPinLocationOnMap() {
		// Re Pin The POI
		actionSearchThisAreaButton();

		// Redraws all results: it clears existing markers and the open balloon, adds one marker
		// per point, then re-adds the current-location pin and refreshes the list.
		if(Shared.MAP_FLAGMENT.getMapView()!=null){
			Shared.MAP_FLAGMENT.getMapView().getOverlayManager().clear();
		}
		getMapView().clearBalloon();
		Bitmap bitmapMarker = BitmapFactory.decodeResource(getResources(),
				R.drawable.pin);

		if (Shared.poiPoints.size() != 0) {
			for (int i = 0; i < Shared.poiPoints.size(); i++) {

				PoiInfo mypoint = Shared.poiPoints.get(i);

				String urlIcon = null;

				// The marker icon is the image of the category whose id matches the point's
				// groupCategoryID as a string, ignoring case. When there is no match, or loading
				// fails, the default pin drawable is used.
				if (groupCategorySelect != null) {
					for (GroupMapCategory groupCate : groupCategorySelect) {

						if (groupCate.id
								.equalsIgnoreCase(String
										.valueOf(mypoint.groupCategoryID))) {

							urlIcon = groupCate.image;

							break;
						}

					}
				}

				Bitmap bitmapMarkerFromUrl = getIconMapbyResize(urlIcon);
				if (bitmapMarkerFromUrl != null) {
					bitmapMarker = bitmapMarkerFromUrl;
				} else {
					bitmapMarker = BitmapFactory.decodeResource(getResources(),
							R.drawable.pin);
				}

				// Each marker gets a balloon popup built from the same point, offset by the marker
				// bitmap height. This variant passes false to the balloon.
				Marker marker = new Marker(bitmapMarker, new LatLon(
						mypoint.lat, mypoint.lon), mypoint.name.toString(),
						null);

				marker.setPopupView(
						new BalloonSamOverlayView(new LatLon(mypoint.lat,
								mypoint.lon), mypoint.name.toString(), instance,
								mypoint, false), bitmapMarker.getHeight());
				Shared.MAP_FLAGMENT.getMapView().getOverlayManager().add(marker);
			}

		} else {
			Toast.makeText(instance, R.string.message_not_found_this_area,
					Toast.LENGTH_SHORT).show();
		}
		// The current-location pin is removed and re-added because the overlay clear above also
		// removed it.
		if (Shared.MAP_FLAGMENT != null) {
			MapUtil.removeCurrentLocation(Shared.MAP_FLAGMENT.getMapView());
			MapUtil.pinCurrentLocation(Shared.MAP_FLAGMENT.getMapView());
		}

		ListResultFragment.refreshListView();
	}

	/**
	 * Same drawing as setPinLocationOnMap, except the balloons get true, and the list fragment is
	 * switched with setIsInspica before it refreshes.
	 */
	public void setPinLocationInspicaOnMap() {
		// Re Pin The POI
		actionSearchThisAreaButton();

		if(Shared.MAP_FLAGMENT.getMapView()!=null){
			Shared.MAP_FLAGMENT.getMapView().getOverlayManager().clear();
		}
		getMapView().clearBalloon();
		Bitmap bitmapMarker = BitmapFactory.decodeResource(getResources(),
				R.drawable.pin);

		if (Shared.poiPoints.size() != 0) {
			for (int i = 0; i < Shared.poiPoints.size(); i++) {

				PoiInfo mypoint = Shared.poiPoints.get(i);

				String urlIcon = null;

				if (groupCategorySelect != null) {
					for (GroupMapCategory groupCate : groupCategorySelect) {

						if (groupCate.id
								.equalsIgnoreCase(String
										.valueOf(mypoint.groupCategoryID))) {

							urlIcon = groupCate.image;

							break;
						}

					}
				}

				Bitmap bitmapMarkerFromUrl = getIconMapbyResize(urlIcon);
				if (bitmapMarkerFromUrl != null) {
					bitmapMarker = bitmapMarkerFromUrl;
				} else {
					bitmapMarker = BitmapFactory.decodeResource(getResources(),
							R.drawable.pin);
				}

				Marker marker = new Marker(bitmapMarker, new LatLon(
						mypoint.lat, mypoint.lon), mypoint.name.toString(),
						null);

				marker.setPopupView(
						new BalloonSamOverlayView(new LatLon(mypoint.lat,
								mypoint.lon), mypoint.name.toString(), instance,
								mypoint, true), bitmapMarker.getHeight());
				Shared.MAP_FLAGMENT.getMapView().getOverlayManager().add(marker);
			}

		} else {
			Toast.makeText(instance, R.string.message_not_found_this_area,
					Toast.LENGTH_SHORT).show();
		}

		if (Shared.MAP_FLAGMENT != null) {
			MapUtil.removeCurrentLocation(Shared.MAP_FLAGMENT.getMapView());
			MapUtil.pinCurrentLocation(Shared.MAP_FLAGMENT.getMapView());
		}

		ListResultFragment.setIsInspica();
		ListResultFragment.refreshListView();
	}

	/**
	 * Show or hide the search this area button
	 */
	public void actionSearchThisAreaButton() {
		// INVISIBLE hides the button but keeps its layout space, so the map controls around it do
		// not shift.
		if (searchThisAreaButton != null) {
			if (isEnableSearchThisArea) {
				searchThisAreaButton.setVisibility(View.VISIBLE);
			} else {
				searchThisAreaButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Close filter sliding drawer
	 */
	public void closeFilter() {
		// Reverses the opening fade over 300 ms and makes the overlay unclickable again, so taps
		// pass through once the drawer is closed.
		AlphaAnimation ani = new AlphaAnimation(1, 0);
		ani.setDuration(300);
		ani.setRepeatCount(0);
		ani.setFillAfter(true);
		filterDialog.setAnimation(ani);
		filterDialog.startAnimation(ani);
		filterDialog.setClickable(false);

		filterDrawer.animateClose();
	}

	/**
	 * Call search service for find POI by category ID
	 * 
	 * @param catID
	 *            category ID
	 */
	public void doSearchPOIByfilter(String catID) {
		closeFilter();

		// call service to search
		LatLon bottomLeft = Shared.MAP_FLAGMENT
				.getMapView().getLocationBottomLeft();
		LatLon topRight = Shared.MAP_FLAGMENT.getMapView()
				.getLocationTopRight();
		double latmin = bottomLeft.getLatitude();
		double lonmin = bottomLeft.getLongitude();
		double latmax = topRight.getLatitude();
		double lonmax = topRight.getLongitude();

		// SEARCH_DISTANCE is 0, so the distance argument is sent as "0.0". The category id and the
		// four bounds go as strings in the order latmin, latmax, lonmin, lonmax.
		new SearchGroupPointListener(
				MainActivity.instance, String.valueOf(SEARCH_DISTANCE), "", "0",
				"0", "0", "97", catID, String.valueOf(latmin),
				String.valueOf(latmax), String.valueOf(lonmin),
				String.valueOf(lonmax), false).doRequest();

	}

	/**
	 * 
	 * @param url
	 *            Image URL
	 * @return Bitmap Icon from Url
	 */
	private Bitmap getIconMapbyResize(String url) {
		// Returns the bitmap from Shared.imageManager for the URL. Any exception, including one
		// for a null URL, yields null, and callers then fall back to the default pin.
		Bitmap bitmap = null;

		try {

			bitmap = Shared.imageManager.getBitmap(url);

		} catch (Exception e) {
			bitmap = null;
		}

		return bitmap;

	}

	private void showSHAlog() {
		// hash key
		try {
			// For each signing certificate of the named package, computes a SHA digest with
			// MessageDigest, Base64-encodes it and logs it. A missing package or algorithm is only
			// logged.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.torrovan.groupmap.sipa.SplashActivity",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String something = new String(Base64.encode(md.digest(), 0));
				Log.e("hash key", something);
				System.out.println("hash keyr>>" + something);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
	}
}
