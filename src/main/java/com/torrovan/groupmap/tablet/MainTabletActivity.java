/*
 * Runs the tablet home screen, where a map fragment, a left-side result list, a category filter
 * pane and an advanced-search pane share one window, switched by two action-bar tabs and the
 * search item. Search text is filtered, delayed by 600 ms and handed to a group request. The
 * results land in Shared.poiPoints, which setPinLocationOnMap or setPinLocationInspicaOnMap turn
 * into map markers before refreshing the list. Most state is static or lives in Shared, so other
 * screens reach this activity through the static instance and Shared.MAP_FLAGMENT_TABLET. onCreate
 * must run init before any pins are drawn, and the options menu, with its search view and tabs, is
 * built only later in onCreateOptionsMenu.
 */
package com.torrovan.groupmap.tablet;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnActionExpandListener;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;
import com.torrovan.groupmap.InfradarActivity;
import com.torrovan.groupmap.PointInfoActivity;
import com.torrovan.groupmap.adapter.LanguageAdapter;
import com.torrovan.groupmap.adapter.LanguageAdapter.AdapterClickListener;
import com.torrovan.groupmap.adapter.PagerAdapter;
import com.torrovan.groupmap.fragment.AdvanceSearchFragment;
import com.torrovan.groupmap.fragment.FilterSubGroupFragment;
import com.torrovan.groupmap.fragment.ListResultFragment;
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
import com.torrovan.groupmap.tablet.fragment.MapTabletFragment;
import com.torrovan.sam.overlay.Marker;
import com.torrovan.util.ECDialog;
import com.torrovan.util.ECDialog.DialogType;
import com.torrovan.util.LanguageSupport;
import com.torrovan.util.MapUtil;
import com.torrovan.util.ViewServer;
import com.torrovan.widget.ECFragmentTabHost;
import com.torrovan.widget.ECViewPager;
import com.torrovan.widget.TintButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.osmand.data.LatLon;

/**
 * Acts as the click listener for the search shadow, as the query listener for the search view and
 * as the tab listener for both action-bar tabs, so one object routes all of those events.
 */
public class MainTabletActivity extends InfradarActivity implements OnClickListener, com.actionbarsherlock.widget.SearchView.OnQueryTextListener, InfradarServiceListener, TabListener {

    /**
     * Item ids for the three entries of the map style submenu; onOptionsItemSelected matches on
     * these numbers to open the matching map fragment dialog.
     */
    private static final int MAP_SOURCE = 11;
    private static final int MAP_TYPE = 22;
    private static final int MAP_TRAFFIC = 33;

    // instance
    public static MainTabletActivity instance;

    // bundle Variable
    public static String selectActivityID = null;
    public static String selectSubActivityID = null;
    public static String selectCategoryID = null;
    public static String groupNameSelect;
    public static GroupMap groupMapSelect;
    /**
     * Categories of the selected group; the pin methods match each point's groupCategoryID against
     * these ids to pick a marker icon, and a null list makes every marker fall back to the default
     * pin.
     */
    public static ArrayList<GroupMapCategory> groupCategorySelect;
    public static ArrayList<ActivityEvent> activityEventList;
    public static ArrayList<Mall> mallList;

    // Advance search
    public String searchCategoryActive = "";
    public String searchGroupIDActive = "";
    public String searchGroupCatIDActive = "";
    public String searchActivityIDActive = "";
    public String searchActivityCatIDActive = "";
    // Button
    public Button searchThisAreaButton;
    /**
     * When true, the search-this-area button is shown, and a language change or a return from a
     * killed point screen clicks it to reload results in the new state.
     */
    public boolean isEnableSearchThisArea = true;

    // Map Component
    public TintButton mCurrentLocation;
    public View mMapViewContainer;

    // OnActionBar Button
    private MenuItem mnSearch;
    /**
     * Static, so getSearchView and the editor listener share the view made by the latest
     * onCreateOptionsMenu call; it is null until that menu exists.
     */
    private static SearchView searchView;
    private static MenuItem mnLanguage;
    private static MenuItem mnMapSource;
    public static MenuItem mnLocation;
    // Variable
    private String OLD_LANGUAGE_ID;

    /**
     * The filter and receiver are made in onCreate, registered on each onResume and unregistered
     * in onDestroy.
     */
    private static IntentFilter intentFilter;
    private static BroadcastReceiver broadcast;


    // Tab index
    public static final int TAB_NEARBY = 0;

    // Action bar tabs
    public Tab categoryTab;
    public Tab resultListTab;

    // Tab horizontal scrolling view components
    private ECFragmentTabHost mTabHost;
    private ECViewPager advanceSearchViewPager;
    /**
     * The category filter pane; it and leftMenuViewPager are toggled so that at most one of the
     * two is shown by the tab and home handlers.
     */
    public ECViewPager filterViewPager;
    public ECViewPager getAdvanceSearchPager() {
        return advanceSearchViewPager;
    }
    /**
     * Holds the result list fragment and is shown after pins are placed.
     */
    private ECViewPager leftMenuViewPager;

    // Shadow
    private LinearLayout shadowSearch;

    public LinearLayout getAdvanceSearchShadow() {
        return shadowSearch;
    }

    // Tab scrolling view adapters
    private PagerAdapter advanceSearchPagerAdapter;
    private PagerAdapter filterPagerAdapter;
    private PagerAdapter leftMenuPagerAdapter;

    public PagerAdapter getAdvanceSearchAdapter() {
        return advanceSearchPagerAdapter;
    }

    // Handler
    private MyHandler mHandler;

    public MenuItem getMenuSearch() {
        return mnSearch;
    }

    public SearchView getSearchView() {
        return searchView;
    }
    /**
     * Back presses counted within the current 800 ms window; MyHandler sets it back to zero.
     */
    private int mCount;

    /**
     * Sets up layout, static references and the close receiver, then builds the panes, and draws
     * pins at once when Shared.poiPoints already holds results.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_home);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        instance = this;

        Shared.INFRADAR = MainTabletActivity.this;
        // Snapshot of the language, compared later in onResume and in the language dialog to
        // detect a change and reload results.
        OLD_LANGUAGE_ID = Shared.LANGUAGE_ID.toString();
        searchCategoryActive = "";
        searchGroupIDActive = "";
        searchGroupCatIDActive = "";
        searchActivityIDActive = "";
        searchActivityCatIDActive = "";
        isEnableSearchThisArea = true;
        // Both the log-out and the close actions end this screen through the same receiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.torrovan.action.LOG_OUT");
        intentFilter.addAction("com.torrovan.action.CLOSE");
        broadcast = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Location updates are stopped before finishing so the listener is no longer fed
                // once this screen is gone.
                if (locationManager != null && locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                }
                finish();
            }

        };

        // init must run before the pin step below, since setPinLocationOnMap uses the pagers that
        // init creates.
        initInfradarActivity();
        init();
        // Redraws results left in Shared.poiPoints; an empty or null list skips drawing.
        if (Shared.poiPoints != null && Shared.poiPoints.size() > 0) {
            setPinLocationOnMap();
        }

        ViewServer.get(this).addWindow(this);
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped here too, for the case where the screen ends without the
        // broadcast.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (broadcast != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as when the screen is destroyed before its first onResume; the catch
            // keeps onDestroy going.
            try {
                unregisterReceiver(broadcast);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        ViewServer.get(this).removeWindow(this);
        super.onDestroy();

    }

    /**
     * Builds the search view, the location, map style and language items and the two tabs, and
     * applies a pending voice result, which on a new activity cannot be applied in onResume
     * because the menu does not exist yet.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create a new search view
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint( getString(R.string.hint_search) );
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(MainTabletActivity.this);
        // The hint is set a second time as HTML so it shows in grey on the white search field.
        String setHint = "<font color=#AAAAAA>"+ getString(R.string.hint_search) +"</font>";
        searchView.setQueryHint(Html.fromHtml( setHint ));
        searchView.setBackgroundColor( Color.WHITE );
        searchView.setIconifiedByDefault( false );
        searchView.setFocusable( false );
        searchView.setPadding( 0, -3, 0, -3);
        // The inner text field is looked up by the ActionBarSherlock id; if the layout lacks it,
        // the color and editor listener are left out.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById( R.id.abs__search_src_text );
        if( searchTextView != null ) {
            searchTextView.setTextColor( getResources().getColor(com.obledor.android.views.R.color.BLACK) );
            searchTextView.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                    // Go and Search start the search; other actions return false so the default
                    // handling still happens.
                    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Blank or whitespace-only text is not searched, but the Go or Search
                        // action is still reported as handled.
                        if (tv.getText().toString().trim().length() > 0) {

                            // Remove running
                            searchHandler.removeCallbacks(searchRunnable);

                            // Drop disallowed characters
                            char[] chrs = tv.getText().toString().trim().toCharArray() ;
                            // A character is kept only when it differs from all five entries, so i
                            // reaches 5; for input a#b the '#' gives i = 4 and is dropped, leaving
                            // ab in the field.
                            char[] notAllow = new char[]{ '<','>','#','!','ß' };
                            String tmp = "";
                            for( char chr : chrs ) {
                                int i = 0;
                                for( char chrNot : notAllow ) {
                                    if( chr != chrNot ) i++;
                                }
                                if( i == notAllow.length ) {
                                    tmp += chr;
                                }
                            }
                            // Clears the result composer and section views held in Shared so the
                            // new search starts without old sections.
                            Shared.searchResultAdvanceComposer = null;
                            Shared.sectionMoreCurrentView = null;
                            Shared.sectionMoreOldView = null;
                            Shared.tempSectionAdapter = null;
                            searchView.setQuery( tmp, false );
                            // Run search
                            searchRunnable.setKeyword( tv.getText().toString().trim() );
                            // The same runnable is removed above and posted here 600 ms ahead, so
                            // only the last request within that window reaches the server.
                            searchHandler.postAtTime(searchRunnable, SystemClock.uptimeMillis() + 600);

                            // Hides the keyboard once a search is started.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow( searchView.getWindowToken() , 0);
                        }
                        // Returning true marks Go and Search as handled, so the default action
                        // does not also run.
                        return true;
                    }
                    return false;
                }
            });
        }


        // Add a search item to the action bar
        mnSearch = menu.add(R.string.menu_search);
        // The search view is the action view of this item, so expanding the item shows the field
        // inside the action bar.
        mnSearch.setIcon(R.drawable.icon_search).setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Expanding clears the section views in Shared; collapsing hides the advanced search pane
        // and gives the language item back its normal placement.
        mnSearch.setOnActionExpandListener(new OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Shared.sectionMoreOldView = null;
                Shared.sectionMoreCurrentView = null;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapse hides the advanced search pane, which onQueryTextChange may have left
                // open.
                advanceSearchViewPager.setVisibility(View.GONE);
                restoreAction();
                return true;
            }
        });

        // Retrieve the SearchView and plug it into SearchManager
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Links the search view to the searchable configuration of this activity, taken from the
        // system search service.
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);

        Drawable locationIcon = getResources().getDrawable(R.drawable.icon_gps);
        // A LightingColorFilter with white for both multiply and add keeps each channel and then
        // adds 255, so every pixel turns white while its alpha stays; the same filter is used for
        // the map style icon.
        locationIcon.setColorFilter( new LightingColorFilter(Color.WHITE, Color.WHITE) );
        mnLocation = menu.add(R.string.location);
        mnLocation.setIcon( locationIcon ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The three entries use MAP_SOURCE, MAP_TYPE and MAP_TRAFFIC as item ids, which
        // onOptionsItemSelected checks.
        SubMenu subMenuMapSource = menu.addSubMenu("Map Style");
        subMenuMapSource.add(0, MAP_SOURCE, 0, "Map Source").setIcon(R.drawable.icon_mapsource);
        subMenuMapSource.add(0, MAP_TYPE, 0, "Map Type").setIcon(R.drawable.icon_maptype);
        subMenuMapSource.add(0, MAP_TRAFFIC, 0, "Traffic").setIcon(R.drawable.icon_traffic);
        mnMapSource = subMenuMapSource.getItem();

        Drawable mapModeIcon = getResources().getDrawable(R.drawable.icon_map_style);
        mapModeIcon.setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));
        mnMapSource = subMenuMapSource.getItem();
        mnMapSource.setIcon( mapModeIcon ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        // Starts with the Thai flag; the check on Shared.LANGUAGE_ID further down replaces it with
        // the flag of the stored language.
        mnLanguage = menu.add(R.string.language);
        mnLanguage.setIcon(R.drawable.flg_thai).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Config tab
        //ActionBar initialization
        final ActionBar actionbar = getSupportActionBar();
        // Tab navigation is required before the two tabs below can be added.
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("");
        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);

        // Replace the up icon
        try {
            // Looks up the platform's up view by name; a zero id skips it, and a missing view or
            // wrong type is swallowed by the empty catch so menu creation goes on.
            int drawableID = Resources.getSystem().getIdentifier("up", "id", "android");
            if (drawableID > 0) {

                // /@android.id/up
                ImageView image = (ImageView)findViewById(drawableID);
                image.setImageResource(R.drawable.transparent_logo_actionbar);
            }
        } catch (Exception e) {
        }


        // Custom tab content of icon plus bold white text; the setText values on the tabs are not
        // what shows once a custom view is set.
        LinearLayout layCateTab = new LinearLayout(instance);
        layCateTab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layCateTab.setGravity(Gravity.CENTER);

        ImageView imvCateTab = new ImageView(instance);
        imvCateTab.setImageResource(R.drawable.icon_cat_tablet);
        layCateTab.addView(imvCateTab);

        TextView txtCateTab = new TextView(instance);
        txtCateTab.setText(" CATEGORY");
        txtCateTab.setTextColor(Color.WHITE);
        txtCateTab.setTypeface(null, Typeface.BOLD);
        layCateTab.addView(txtCateTab);

        // This activity is the tab listener, so onTabSelected compares against this field to show
        // the filter pane.
        categoryTab = actionbar.newTab().setText("CATEGORY").setTabListener(instance);
        categoryTab.setCustomView(layCateTab);
        actionbar.addTab(categoryTab);

        LinearLayout layListTab = new LinearLayout(instance);
        layListTab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layListTab.setGravity(Gravity.CENTER);

        ImageView imvListTab = new ImageView(instance);
        imvListTab.setImageResource(R.drawable.icon_list_tablet);
        layListTab.addView(imvListTab);

        TextView txtListTab = new TextView(instance);
        txtListTab.setText("  LIST");
        txtListTab.setTextColor(Color.WHITE);
        txtListTab.setTypeface(null, Typeface.BOLD);
        layListTab.addView(txtListTab);

        // Selecting this tab shows the result list; setPinLocationOnMap selects it after drawing
        // pins.
        resultListTab = actionbar.newTab().setText("LIST").setTabListener(instance);
        resultListTab.setCustomView(layListTab);
        actionbar.addTab(resultListTab);

        // Set current language
        if (Shared.LANGUAGE_ID.contains("th")) {
            mnLanguage.setIcon(R.drawable.flg_thai);
        } else if (Shared.LANGUAGE_ID.contains("en")) {
            mnLanguage.setIcon(R.drawable.flg_eng);
        }

        // A voice result that arrived with the launch intent is put into the search field here,
        // then removed from the intent so a later menu rebuild does not apply it again.
        if( getIntent().hasExtra( RecognizerIntent.EXTRA_RESULTS ) ) {
            mnSearch.expandActionView();
            searchView.setQuery(getIntent().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0), false);
            getIntent().removeExtra(RecognizerIntent.EXTRA_RESULTS);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Routes home, search, location, language and the three map style entries; any other item goes
     * to the superclass.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The home button opens the category filter pane in place of the result list.
        if (item.getItemId() == android.R.id.home) {
            filterViewPager.setVisibility(View.VISIBLE);
            leftMenuViewPager.setVisibility(View.GONE);
        } else if (item == mnSearch) {
            // While search is expanded the language item drops to if-room, giving the search field
            // space; restoreAction sets it back.
            mnLanguage.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else if (item == mnLocation){ // Set current location
            // Reuses the map fragment's own current-location button so both paths run the same
            // code.
            Shared.MAP_FLAGMENT_TABLET.mCurrentLocationButton.performClick();
        } else if (item == mnLanguage) {
            // Takes a fresh snapshot so the adapter callback can tell whether the pick really
            // changed the language.
            OLD_LANGUAGE_ID = Shared.LANGUAGE_ID.toString();
            final ECDialog ecDialog = new ECDialog(instance, R.style.Window_Dialog);
            ecDialog.setTitle(getString(R.string.language));
            LanguageAdapter langAdapter = new LanguageAdapter(instance, new ArrayList<String>(Arrays.asList(this.LanguageType)), checkedItem, new AdapterClickListener() {

                @Override
                public void onAdapterClick(int index) {
                    // Index 0 is Thai and 1 is English, in the order of LanguageType; other
                    // indexes leave locale and language id unchanged but still save and close.
                    selectedItem = index;
                    checkedItem = selectedItem;

                    Resources res = getApplicationContext().getResources();
                    Configuration conf = res.getConfiguration();
                    // Sets both the platform locale used for string lookups and the language id
                    // sent in requests, and shows the matching flag.
                    switch (checkedItem) {
                        case 0:
                            conf.locale = new Locale("th", "TH");
                            Shared.LANGUAGE_ID = LanguageSupport.CONFIG_THAI.getLanguageCode();
                            mnLanguage.setIcon(R.drawable.flg_thai);
                            break;
                        case 1:
                            conf.locale = Locale.ENGLISH;
                            Shared.LANGUAGE_ID = LanguageSupport.CONFIG_ENGLISH_US.getLanguageCode();
                            mnLanguage.setIcon(R.drawable.flg_eng);
                            break;
                        default:
                            break;
                    }
                    // Applies the locale to the application resources so later getString calls use
                    // it.
                    res.updateConfiguration(conf, null);

                    // Saves the language id so it is kept on later launches.
                    SharedPreferences preferences = getSharedPreferences("com.iplus.infradar.Shared", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("com.iplus.infradar.Shared.LANGUAGE_ID", Shared.LANGUAGE_ID);
                    editor.commit();

                    // Only a real change reloads results: picking the language already in use
                    // gives equal ids and skips the reload.
                    if( !OLD_LANGUAGE_ID.equalsIgnoreCase(Shared.LANGUAGE_ID.toString()) ) {
                        OLD_LANGUAGE_ID = Shared.LANGUAGE_ID.toString();
                        if( isEnableSearchThisArea && searchThisAreaButton != null ) {
                            searchThisAreaButton.performClick();
                        }
                    }
                    ecDialog.dismiss();
                }
            });
            ListView list = new ListView(instance);
            list.setAdapter( langAdapter );
            // A tap on the row itself closes the dialog, besides the adapter callback above.
            list.setOnItemClickListener( new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    ecDialog.dismiss();
                }

            });
            // The dialog shows only the list, with its buttons off.
            ecDialog.getDialog().setView( list );
            ecDialog.setDialogType( DialogType.DIALOG );
            ecDialog.setEnableButton( false );
            ecDialog.show();

        } else if (item.getItemId() ==  MAP_SOURCE){
            // The three map style entries each open a dialog on the map fragment held in Shared.
            Shared.MAP_FLAGMENT_TABLET.dialogSelectMapSource();
        } else if (item.getItemId() == MAP_TYPE ){
            Shared.MAP_FLAGMENT_TABLET.dialogSelectMapType();
        } else if (item.getItemId() == MAP_TRAFFIC ){
            Shared.MAP_FLAGMENT_TABLET.dialogSelectTraffic();
        } else {
            // ret stays true for every item handled above.
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the filter, advanced search and result panes, the map tab and the language names;
     * called once from onCreate before any pins are drawn.
     */
    @SuppressLint("NewApi")
    private void init() {
        getSupportActionBar().setIcon(R.drawable.logo_toolbar);
        getSupportActionBar().setTitle("");

        mHandler = new MyHandler();

        // Filter
        filterPagerAdapter = new PagerAdapter(this);
        // The filter pane holds the single FilterSubGroupFragment page and starts hidden until the
        // category tab or home is chosen.
        filterPagerAdapter.addTab(FilterSubGroupFragment.class, null);
        filterViewPager = (ECViewPager) findViewById(R.id.filter_view_pager);
        filterViewPager.setAdapter(filterPagerAdapter);

        // Disable paging
        filterViewPager.setPagingEnabled(false);
        // Set number of pages that will be kept off screen.
        filterViewPager.setOffscreenPageLimit(3);
        // Hidden until the category tab or home button selects it.
        filterViewPager.setVisibility(View.GONE);

        // Advance search
        advanceSearchPagerAdapter = new PagerAdapter(this);
        // Holds the advanced search fragment, hidden until search results open it.
        advanceSearchPagerAdapter.addTab(AdvanceSearchFragment.class, null);
        advanceSearchViewPager = (ECViewPager) findViewById(R.id.view_pager_advance_search);
        advanceSearchViewPager.setAdapter(advanceSearchPagerAdapter);

        // Disable paging
        advanceSearchViewPager.setPagingEnabled(false);
        advanceSearchViewPager.setVisibility(View.GONE);

        // Shadow
        shadowSearch = (LinearLayout) findViewById(R.id.shadow_advance_search);
        // Tapping the shadow behind the advanced search closes both, through onClick.
        shadowSearch.setOnClickListener(instance);

        // Initialize the TabHost
        mTabHost = (ECFragmentTabHost) findViewById(android.R.id.tabhost);
        // The tab host places its fragment in realtabcontent; only the map tab is added, so the
        // map fragment fills that area.
        mTabHost.setup(instance, getSupportFragmentManager(), R.id.realtabcontent);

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

        // Adds MapTabletFragment, which the pin methods reach through Shared.MAP_FLAGMENT_TABLET.
        mTabHost.addTab(mTabHost.newTabSpec("map").setIndicator(mapText), MapTabletFragment.class, null);

        // left menu
        leftMenuPagerAdapter = new PagerAdapter(this);
        // The result list pane starts on its only page and stays visible until the category tab
        // hides it.
        leftMenuPagerAdapter.addTab(ListResultFragment.class, null);
        leftMenuViewPager = (ECViewPager) findViewById(R.id.view_pager_left_menu);
        leftMenuViewPager.setAdapter(leftMenuPagerAdapter);

        // Disable paging
        leftMenuViewPager.setPagingEnabled(false);
        leftMenuViewPager.setCurrentItem(0);

        // Has no effect on a first start, since the menu and so mnLanguage do not exist yet;
        // LanguageType below must be set before the language dialog is opened.
        restoreAction();

        // OnOption Language type
        LanguageType = new String[] {
                getString(R.string.lang_thai),
                getString(R.string.lang_eng)
        };
    }

    /**
     * Restores shared references and the map center, reloads results when needed, handles a voice
     * result and registers the close receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Points Shared back at this activity, since another screen may have replaced it while
        // this one was paused.
        Shared.INFRADAR = MainTabletActivity.this;
        Shared.sectionMoreCurrentView = null;
        initInfradarActivity();

        // Returns the map to the center saved in onPause; on a first resume it is null and the map
        // stays as is.
        if(mapCenter != null ) {
            Shared.MAP_FLAGMENT_TABLET.getMapView().moveToLocation( mapCenter.getLatitude(), mapCenter.getLongitude(), null);
        }

        Log.e( "POP", "Logged resume main : "+ PointInfoActivity.isKilled +" , "+isEnableSearchThisArea+" , "+searchThisAreaButton );
        // A language changed on another screen, or a point screen marked as killed, triggers a
        // reload through the search-this-area button; the killed flag is cleared so it fires once.
        if( !OLD_LANGUAGE_ID.equalsIgnoreCase(Shared.LANGUAGE_ID.toString()) || PointInfoActivity.isKilled ) {
            PointInfoActivity.isKilled = false;
            System.out.println("OLD_LANGUAGE:" + OLD_LANGUAGE_ID);
            System.out.println("CURRENT_LANGUAGE:" + Shared.LANGUAGE_ID.toString());
            OLD_LANGUAGE_ID = Shared.LANGUAGE_ID.toString();
            if( isEnableSearchThisArea && searchThisAreaButton != null ) {
                searchThisAreaButton.performClick();
            }
        }

        // Check search by voice layout
        Bundle bundle = getIntent().getExtras();
        // A voice result in the intent extras is searched here when the menu already exists, as
        // when the activity is resumed again.
        if( bundle != null && bundle.keySet().contains( RecognizerIntent.EXTRA_RESULTS ) ) {
            @SuppressWarnings("unchecked")
            ArrayList<String> result = (ArrayList<String>) bundle.get( RecognizerIntent.EXTRA_RESULTS );
            System.out.println( "[Voice Result]"+ result.get(0) );
            // Sends the close action that the receivers built in onCreate react to by stopping
            // location updates and finishing.
            Intent intent = new Intent();
            intent.setAction("com.torrovan.action.CLOSE");
            sendBroadcast(intent);
            // A new activity's menu is made after its first resume: onCreateOptionsMenu applies
            // the result then.
            if( mnSearch != null ) {
            mnSearch.expandActionView();
            searchView.setQuery(result.get(0), false);
            getIntent().removeExtra(RecognizerIntent.EXTRA_RESULTS);
            }
        }

        // Registered on each resume and unregistered in onDestroy, so the log-out and close
        // broadcasts can end this screen.
        registerReceiver(broadcast, intentFilter);

        ViewServer.get(this).setFocusedWindow(this);
    }

    /**
     * Map center saved in onPause and restored in onResume.
     */
    private LatLon mapCenter;

    /**
     * Saves the map center before pausing, only when the map fragment exists.
     */
    @Override
    protected void onPause() {
        if(Shared.MAP_FLAGMENT_TABLET != null ) {
            mapCenter = Shared.MAP_FLAGMENT_TABLET.getMapView().getCenter();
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

    /**
     * Service callbacks that need no handling on this screen.
     */
    @Override
    public void onProgressUpdate(Integer... progress) {
    }

    @Override
    public void onProcessFinish(Response response) {
    }

    // ///////////////////////////////////////////////////////////////
    //
    // Handle all onClick
    //
    @Override
    public void onBackPressed() {
        // Case 1 : Advance Search
        if (advanceSearchViewPager.getVisibility() == View.VISIBLE) {
            // The first back press only closes the open advanced search pane and its shadow.
            advanceSearchViewPager.setVisibility(View.GONE);
            shadowSearch.setVisibility(View.GONE);
        } else {
            // Saves the last location before the double-press exit check.
            InfradarLocation.setLastLocationPref();
            handleBackKeyDown();
        }
    }

    /**
     * Only the search shadow is handled; tapping it hides the shadow and the advanced search pane.
     */
    @Override
    public void onClick(View v) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.headLayout);

        switch (v.getId()) {
            case R.id.shadow_advance_search:
                shadowSearch.setVisibility(View.GONE);
                if (advanceSearchViewPager.getVisibility() == View.VISIBLE) {
                    advanceSearchViewPager.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread that made it in init, so the reset of mCount does not race with
     * handleBackKeyDown.
     */
    private class MyHandler extends Handler {
        public static final int MSG_RESET_BACK_COUNT = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_BACK_COUNT:
                    mCount = 0;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Time in milliseconds within which a second back press ends the process.
     */
    private final int TIME_TO_START_OVER_AGAIN = 800;

    /**
     * First press shows a toast, sets mCount to 1 and schedules a reset in 800 ms; a second press
     * before then ends the process, a later one starts over.
     */
    private void handleBackKeyDown() {
        // The pending reset is removed before exit so it does not fire afterwards.
        if (mCount > 0) {
            mCount = 0;
            mHandler.removeMessages(MyHandler.MSG_RESET_BACK_COUNT);

            System.runFinalizersOnExit(true);
            System.exit(0);
        } else {
            Toast.makeText(instance, R.string.message_press_again_to_exit,
                    Toast.LENGTH_SHORT).show();
            // Marks the first press; MyHandler sets it back to zero once 800 ms pass without a
            // second press.
            mCount++;

            Message msg_reset = Message.obtain();
            msg_reset.what = MyHandler.MSG_RESET_BACK_COUNT;
            mHandler.sendMessageDelayed(msg_reset, TIME_TO_START_OVER_AGAIN);
        }
    }

    /**
     * Replaces all map overlays with one marker per point in Shared.poiPoints, with an icon from
     * the point's category and a balloon popup, redraws the current location, refreshes the list
     * and switches to the list tab.
     */
    public void setPinLocationOnMap() {

        Bitmap bitmapMarker;
        Marker marker;
        // Shows or hides the search-this-area button to match isEnableSearchThisArea before
        // drawing.
        actionSearchThisAreaButton();

        // Clearing the overlay manager also removes the current-location marker, which is why it
        // is pinned again after the loop.
        if(Shared.MAP_FLAGMENT_TABLET.getMapView() != null) Shared.MAP_FLAGMENT_TABLET.getMapView().getOverlayManager().clear();
        getMapView().clearBalloon();

        bitmapMarker = BitmapFactory.decodeResource(getResources(),
                R.drawable.pin);

        if (Shared.poiPoints.size() != 0) {
            bitmapMarker = BitmapFactory.decodeResource(getResources(),
                    R.drawable.pin);

            for (int i = 0; i < Shared.poiPoints.size(); i++) {

                PoiInfo mypoint = Shared.poiPoints.get(i);

                // create place marker
                // image icon, LatLon(lat, lon), Title, subtitle
                String urlIcon = null;
                // Linear search by category id; the first id equal to the point's groupCategoryID,
                // ignoring case, gives the icon URL, else it stays null.
                if(groupCategorySelect != null) {
                    for (GroupMapCategory groupCate : groupCategorySelect) {
                        if (groupCate.id.equalsIgnoreCase(String.valueOf(mypoint.groupCategoryID))) {
                            urlIcon = groupCate.image;
                            break;
                        }
                    }
                }

                Bitmap bitmapMarkerFromUrl = getIconMapbyResize(urlIcon);
                // A null URL or a failed load gives a null bitmap, so the point gets the default
                // pin image.
                bitmapMarker = bitmapMarkerFromUrl != null ? bitmapMarkerFromUrl : BitmapFactory.decodeResource(getResources(), R.drawable.pin);
                marker = new Marker(bitmapMarker, new LatLon(mypoint.lat,
                        mypoint.lon), mypoint.name.toString(), null);

                // Create balloon popup From Pin
                BalloonSamOverlayView balloonSam = new BalloonSamOverlayView(new LatLon(
                        mypoint.lat, mypoint.lon), mypoint.name.toString(),
                        instance, mypoint, false);
                // The popup is placed using the marker height so the balloon sits above the icon
                // and not over it.
                marker.setPopupView(balloonSam, bitmapMarker.getHeight());

                // add place marker to overlay
                Shared.MAP_FLAGMENT_TABLET.getMapView().getOverlayManager().add(marker);
            }
        } else {
            // An empty result keeps the map cleared and tells the user nothing was found in this
            // area.
            Toast.makeText(instance,
                    R.string.message_not_found_this_area,
                    Toast.LENGTH_SHORT).show();
        }

        // Redraws the current location marker that the overlay clear removed.
        if(Shared.MAP_FLAGMENT_TABLET != null) {
            MapUtil.removeCurrentLocation( Shared.MAP_FLAGMENT_TABLET.getMapView() );
            MapUtil.pinCurrentLocation( Shared.MAP_FLAGMENT_TABLET.getMapView() );
        }

        // The list fragment reads the same Shared.poiPoints, so list and map show one result set.
        ListResultFragment.refreshListView();

        // Change tab
        leftMenuViewPager.setCurrentItem( 0 );
        leftMenuViewPager.setVisibility( View.VISIBLE );
        filterViewPager.setVisibility( View.GONE );
        // Before the options menu is made the tabs don't exist yet.
        if (resultListTab != null) resultListTab.select();
    }

    /**
     * Same drawing as setPinLocationOnMap for group search results, except that balloons are built
     * with true, the list is marked with setIsInspica and the tabs are left as they are.
     */
    public void setPinLocationInspicaOnMap() {
        Bitmap bitmapMarker;
        Marker marker;
        actionSearchThisAreaButton();

        if(Shared.MAP_FLAGMENT_TABLET.getMapView() != null) Shared.MAP_FLAGMENT_TABLET.getMapView().getOverlayManager().clear();
        getMapView().clearBalloon();

        bitmapMarker = BitmapFactory.decodeResource(getResources(),
                R.drawable.pin);

        if (Shared.poiPoints.size() != 0) {

            for (int i = 0; i < Shared.poiPoints.size(); i++) {

                PoiInfo mypoint = Shared.poiPoints.get(i);

                // create place marker
                // image icon, LatLon(lat, lon), Title, subtitle
                String urlIcon = null;
                if(groupCategorySelect != null) {
                    for (GroupMapCategory groupCate : groupCategorySelect) {
                        if (groupCate.id.equalsIgnoreCase(String.valueOf(mypoint.groupCategoryID))) {
                            urlIcon = groupCate.image;
                            break;
                        }
                    }
                }

                Bitmap bitmapMarkerFromUrl = getIconMapbyResize(urlIcon);
                bitmapMarker = bitmapMarkerFromUrl != null ? bitmapMarkerFromUrl : BitmapFactory.decodeResource(getResources(), R.drawable.pin);
                marker = new Marker(bitmapMarker, new LatLon(mypoint.lat,
                        mypoint.lon), mypoint.name.toString(), null);

                // Create balloon popup From Pin
                BalloonSamOverlayView balloonSam = new BalloonSamOverlayView(new LatLon(
                        mypoint.lat, mypoint.lon), mypoint.name.toString(),
                        instance, mypoint, true);
                marker.setPopupView(balloonSam, bitmapMarker.getHeight());

                // add place marker to overlay
                Shared.MAP_FLAGMENT_TABLET.getMapView().getOverlayManager().add(marker);
            }
        } else {
            Toast.makeText(instance,
                    R.string.message_not_found_this_area,
                    Toast.LENGTH_SHORT).show();
        }

        if(Shared.MAP_FLAGMENT_TABLET != null) {
            MapUtil.removeCurrentLocation( Shared.MAP_FLAGMENT_TABLET.getMapView() );
            MapUtil.pinCurrentLocation( Shared.MAP_FLAGMENT_TABLET.getMapView() );
        }

        // Switches the list fragment to the Inspica result mode before it is refreshed.
        ListResultFragment.setIsInspica();
        ListResultFragment.refreshListView();
    }


    /**
     * Only acts when the button exists; INVISIBLE keeps its space in the layout, unlike GONE.
     */
    public void actionSearchThisAreaButton() {
        if( searchThisAreaButton != null )
            if( isEnableSearchThisArea ) searchThisAreaButton.setVisibility( View.VISIBLE );
            else searchThisAreaButton.setVisibility( View.INVISIBLE );
    }

    /**
     * Requests points of one category inside the visible map box, built from its bottom-left and
     * top-right corners; results come back through SearchGroupPointListener.
     */
    public void doSearchPOIByfilter( String catID ) {
        LatLon bottomLeft = Shared.MAP_FLAGMENT_TABLET.getMapView().getLocationBottomLeft();
        LatLon topRight = Shared.MAP_FLAGMENT_TABLET.getMapView().getLocationTopRight();
        final double latmin = bottomLeft.getLatitude();
        final double latmax = topRight.getLatitude();
        final double lonmin = bottomLeft.getLongitude();
        final double lonmax = topRight.getLongitude();
        // SEARCH_DISTANCE is 0.0, so the distance is sent as the string 0.0 and the area is given
        // by the four bounds alone.
        SearchGroupPointListener searchPointListener = new SearchGroupPointListener(instance,
                String.valueOf(SEARCH_DISTANCE), "", "0",
                "0", "0", "97", catID,
                String.valueOf(latmin), String.valueOf(latmax),
                String.valueOf(lonmin), String.valueOf(lonmax), false);
        searchPointListener.doRequest();
    }


    /**
     * The category tab shows the filter pane and hides the list; the list tab does the reverse.
     */
    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        if (tab == categoryTab){
            filterViewPager.setVisibility(View.VISIBLE);
            leftMenuViewPager.setVisibility(View.GONE);
        } else if (tab == resultListTab) {
            leftMenuViewPager.setVisibility(View.VISIBLE);
            filterViewPager.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
    }

    /**
     * Reselecting repeats the same switch, so a pane hidden by other code, such as the home
     * button, comes back.
     */
    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {
        if (tab == categoryTab){
            filterViewPager.setVisibility(View.VISIBLE);
            leftMenuViewPager.setVisibility(View.GONE);
        } else if (tab == resultListTab) {
            leftMenuViewPager.setVisibility(View.VISIBLE);
            filterViewPager.setVisibility(View.GONE);
        }

    }


    // Language
    private int checkedItem = 0, selectedItem = 0;
    /**
     * Language names shown in the dialog, filled in init; their order matches the case indexes in
     * the dialog callback.
     */
    private String[] LanguageType;

    /***
     * Loads the marker icon for the given URL
     * @return the bitmap, or null if it could not be loaded
     */
    private Bitmap getIconMapbyResize(  String url ) {
        Bitmap bitmap = null;
        try {
            // Any exception from the image manager, for a null URL among others, is caught and
            // yields null so callers fall back to the default pin.
            bitmap = Shared.imageManager.getBitmap( url );
        } catch( Exception e ) {}
        return bitmap;
    }

    /***
     * Inspica group list
     */
    public final double SEARCH_DISTANCE = 0.0;
    /**
     * Toggles between the two passes of onQueryTextChange: true means the next call filters the
     * text, false means it searches.
     */
    private boolean isSetSearchText = true;
    /**
     * Made on the main thread, so the delayed search runs there too.
     */
    private Handler searchHandler = new Handler();
    /**
     * One instance is reused so removeCallbacks can cancel a pending search before a new one is
     * posted.
     */
    private SearchRunnable searchRunnable = new SearchRunnable( "" );
    /**
     * Holds the latest keyword; setKeyword replaces it before each post, so a delayed run uses the
     * newest text.
     */
    private class SearchRunnable implements Runnable {

        private String keyword;

        public SearchRunnable( String keyword ) {
            this.keyword = keyword;
        }

        /**
         * Clears the shared result and section state, then sends the group request for the
         * keyword.
         */
        @Override
        public void run() {
            System.out.println( "[Advance Search] Run" );
            Shared.searchResultAdvanceComposer = null;
            Shared.sectionMoreCurrentView = null;
            Shared.sectionMoreOldView = null;
            Shared.tempSectionAdapter = null;
            // Search inspica group
            InspicaGroupListener inspicaListener = new InspicaGroupListener( instance, keyword );
            inspicaListener.doRequest();
        }

        /**
         * Called just before each post, so the keyword is updated only while no run is queued.
         */
        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * Submit does not search by itself; it hides the keyboard, collapses the search item and
     * closes the advanced search, since searching already happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        InputMethodManager imm=(InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( searchView.getWindowToken(), 0);
        mnSearch.collapseActionView();
        advanceSearchViewPager.setVisibility(View.GONE);
        restoreAction();
        return true;
    }

    /**
     * Works in two passes: the first strips disallowed characters and writes the text back with
     * setQuery, which calls this method again; the second, with the filtered text, posts the
     * delayed search.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text returns at once and leaves the flag and any queued search as they are.
        if( newText.length() ==0 ) return false;

        // Cancels a search queued by an earlier keystroke before anything else.
        searchHandler.removeCallbacks(searchRunnable);// Remove running
        if( isSetSearchText ) {
            // Drop disallowed characters
            char[] chrs = newText.toCharArray();
            // Keeps a character only when it differs from all five entries; typing ab! gives ab.
            char[] notAllow = new char[]{ '<','>','#','!','ß' };
            String tmp = "";
            for( char chr : chrs ) {
                int i = 0;
                for( char chrNot : notAllow ) {
                    if( chr != chrNot ) i++;
                }
                if( i == notAllow.length ) {
                    tmp += chr;
                }
            }
            // Flips the flag before setQuery so the call it causes takes the search branch and
            // does not filter again.
            isSetSearchText = false;
            searchView.setQuery( tmp, false );
            return false;
        } else {
            // Sets the flag back so the next user edit is filtered first.
            isSetSearchText = true;
            System.out.println("----------vvvvv----------");
            // Run search
            if( newText.length() > 1 ) {
                searchRunnable.setKeyword( newText );
                searchHandler.postAtTime(searchRunnable, SystemClock.uptimeMillis() + 600);
            } else {
                advanceSearchViewPager.setVisibility( View.GONE );
            }
        }
        return true;
    }

    /**
     * Shows the language item always again, after search had dropped it to if-room; before the
     * menu is built mnLanguage is null and this does nothing.
     */
    private void restoreAction() {
        if (mnLanguage != null) {
            mnLanguage.setShowAsAction(  MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );

        }
    }

}
