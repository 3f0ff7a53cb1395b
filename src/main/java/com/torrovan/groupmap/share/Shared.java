/*
 * Keeps app-wide state in static fields and stores part of it in one private SharedPreferences
 * file named by SHARED_KEY. load reads the session id, role, Facebook app and session, language,
 * and category and group map JSON, then turns the JSON into model lists and reads the hint flags;
 * save writes the same entries back, except the hints. logout wipes the whole file, drops the map
 * fragments, closes any Facebook session and restarts at SplashActivity. The dialog helpers share
 * the single static dialog, progressDialog and ecDialog instances, so each show call updates or
 * replaces whatever an earlier call left. INFRADAR must be set before load restores a Facebook
 * session and before dismissECProgress runs.
 */
package com.torrovan.groupmap.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obledor.android.util.UnitUtil;
import com.obledor.widget.AmazingAdapter;
import com.torrovan.groupmap.InfradarActivity;
import com.torrovan.groupmap.SplashActivity;
import com.torrovan.groupmap.fragment.MapFragment;
import com.torrovan.groupmap.service.model.ActivityEvent;
import com.torrovan.groupmap.service.model.GroupMap;
import com.torrovan.groupmap.service.model.GroupMapCategory;
import com.torrovan.groupmap.service.model.Inspica;
import com.torrovan.groupmap.service.model.InspicaDocList;
import com.torrovan.groupmap.service.model.InspicaMall;
import com.torrovan.groupmap.service.model.InspicaMallDocList;
import com.torrovan.groupmap.service.model.MainCategory;
import com.torrovan.groupmap.service.model.Mall;
import com.torrovan.groupmap.service.model.MallFloor;
import com.torrovan.groupmap.service.model.MallPoiInfo;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.fragment.MapTabletFragment;
import com.torrovan.util.ECDialog;
import com.torrovan.util.ImageManager;
import com.torrovan.util.LanguageSupport;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shared {
    /**
     * Key strings for objects and values passed between screens; this class declares them but
     * never reads or writes them.
     */
    public static final String ANNOUNCEMENT_OBJECT = "ANNOUNCEMENT_OBJECT";
    public static final String PROMOTION_OBJECT = "PROMOTION_OBJECT";
    public static final String GALLERRY_OBJECT = "GALLERT_OBJECT";
    public static final String PROMOTION_ICON_URL_KEY= "com.iplus.infradar.Shared.PROMOTION_ICON_URL_KEY";
    public static final String EVENT_JSON_KEY = "com.iplus.infradar.Shared.EVENT_JSON";

    /**
     * Name of the preferences file that every method here opens in MODE_PRIVATE; all the *_KEY and
     * *_PREF entries below live inside it.
     */
    public static final String SHARED_KEY = "com.iplus.infradar.Shared";
    /**
     * load and save round-trip these three entries; PROFILE_KEY is only declared here.
     */
    public static final String SESSION_KEY = "com.iplus.infradar.Shared.SESSION_ID";
    public static final String ROLE_KEY = "com.iplus.infradar.Shared.ROLE_ID";
    public static final String PROFILE_KEY = "com.iplus.infradar.Shared.PROFILE_JSON";

    /**
     * This class does not touch these entries, but logout's clear() erases them along with every
     * other entry in the file.
     */
    public static final String EMAIL_KEY = "com.iplus.infradar.Shared.EMAIL";
    public static final String PASSWORD_KEY = "com.iplus.infradar.Shared.PASSWORD";
    public static final String DISPLAYNAME_KEY = "com.iplus.infradar.Shared.DISPLAYNAME";

    public static final String LAST_LATTITUDE_KEY = "com.iplus.infradar.Shared.LAST_LATT";
    public static final String LAST_LONGITUDE_KEY = "com.iplus.infradar.Shared.LAST_LONG";

    public static final String IMAGE_URLS_KEY = "com.iplus.infradar.Shared.IMAGE_URLS_JSON";
    public static final String IMAGE_PATHS_KEY = "com.iplus.infradar.Shared.IMAGE_PATHS_JSON";
    public static final String OBJECT_KEY = "com.iplus.infradar.Shared.OBJECT_KEY";
    public static final String LAT_KEY = "com.iplus.infradar.Shared.LATITUDE";
    public static final String LON_KEY = "com.iplus.infradar.Shared.LONGITUDE";
    public static final String ADDR_KEY = "com.iplus.infradar.Shared.ADDR";

    /**
     * load falls back to the device locale string when this entry is missing, and save writes
     * LANGUAGE_ID back under it.
     */
    public static final String LANGUAGE_KEY = "com.iplus.infradar.Shared.LANGUAGE_ID";
    /**
     * Both language variants are stored; jsonToModelCategories parses only the one chosen by
     * LANGUAGE_ID.
     */
    public static final String CATEGORY_JSON_TH_KEY = "com.iplus.infradar.Shared.CATEGORY_JSON_TH";
    public static final String CATEGORY_JSON_EN_KEY = "com.iplus.infradar.Shared.CATEGORY_JSON_EN";
    
    public static final String GROUPMAP_JSON_KEY = "com.iplus.infradar.Shared.GROUPMAP_JSON";
    
    public static final String FACEBOOK_APP_KEY = "com.iplus.infrasdar.Shared.FACEBOOK_APP";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Holds the Base64 text of the serialized Facebook Session written by doObjectToString and
     * read back by doStringToSession.
     */
    public static final String FACEBOOK_SESSION_KEY = "com.iplus.infradar.Shared.FACEBOOK_SESSION";
    public static final String FACEBOOK_ACCESS_TOKEN_KEY = "com.iplus.infradar.Shared.FACEBOOK_ACCESS_TOKEN";
    public static final String FACEBOOK_ACCESS_EXPIRES_KEY = "com.iplus.infradar.Shared.FACEBOOK_ACCESS_EXPIRES";

    public static final String TWITTER_ACCESS_KEY = "com.iplus.infradar.Shared.TWITTER_ACCESS_TOKEN";
    public static final String TWITTER_SECRET_KEY = "com.iplus.infradar.Shared.TWITTER_SECRET_TOKEN";

    public static final String STATE_MODE_KEY = "com.iplus.infradar.Shared.STATE_MODE";

    /**
     * Stored as booleans by setHintPreference and read by getHintPreference, with false when an
     * entry is missing; logout's clear() resets all five.
     */
    public static final String HINT_ACTIVITY_PREF = "com.iplus.infradar.Shared.HINT_ACTIVITY_PREF";
    public static final String HINT_FILTER_PREF = "com.iplus.infradar.Shared.HINT_FILTER_PREF";
    public static final String HINT_PLACE_PREF = "com.iplus.infradar.Shared.HINT_PLACE_PREF";
    public static final String HINT_FAVORIT_PREF = "com.iplus.infradar.Shared.HINT_FAVORIT_PREF";
    public static final String HINT_FLOOR_PREF = "com.iplus.infradar.Shared.HINT_FLOOR_PREF";

    /**
     * Set by load from SESSION_KEY, falling back to SESSION_ID_ITCITY when nothing is stored, and
     * written back by save.
     */
    public static String SESSION_ID;
    public static int ROLE_ID;
    public static String DEFAULT_LANGUAGE = "th_TH";
    /**
     * Only a starting value; load overwrites it from LANGUAGE_KEY or from the device locale.
     */
    public static String LANGUAGE_ID = LanguageSupport.CONFIG_THAI.getLanguageCode();

    /**
     * Raw JSON for each language, kept so that save can store it again unchanged.
     */
    public static String CATEGORY_JSON_TH;
    public static String CATEGORY_JSON_EN;
    
    public static String GROUPMAP_JSON;
    
    /**
     * logout clears only one of these two, chosen by UnitUtil.isTablet for the calling activity.
     */
    public static MapFragment MAP_FLAGMENT;
    public static MapTabletFragment MAP_FLAGMENT_TABLET;
    public static ArrayList<PoiInfo> poiPoints;

    public static String APP_ID;
    public static String FACEBOOK_APP;
    public static String TWITTER_ACCESS_TOKEN = null;
    public static String TWITTER_SECRET_TOKEN = null;

    /**
     * Restored by load and kept current by the Facebook state callback; save serializes whatever
     * it holds when called.
     */
    public static Session FACEBOOK_SESSION;
    public static Session facebook_session;

    /**
     * Section and result caches shared between screens; this class declares them and never fills
     * them.
     */
    public static HashMap<Integer, Pair<String, List<InspicaDocList>>> tempSectionAdapter;
    public static HashMap<Integer, Pair<String, List<InspicaMallDocList>>> tempSectionMallAdvanceAdapter;
    public static HashMap<Integer, Pair<String, List<MallPoiInfo>>> tempSectionMallAdapter;
    public static HashMap<String, ArrayList<MallPoiInfo>> mallMorePois;
    public static HashMap<String, Boolean> showHintHashmap;
    
    public static AmazingAdapter sectionAdapter;
    public static List<Pair<String, List<InspicaDocList>>> searchResultAdvanceComposer;
    public static List<Pair<String, List<PoiInfo>>> searchResultComposer;
    public static List<Pair<String, List<MallPoiInfo>>> searchResultMallComposer;
    

    public static List<Pair<String, List<InspicaMallDocList>>> searchResultAdvanceMallComposer;
    public static ArrayList<InspicaDocList> inspicaDocLists;
    public static ArrayList<InspicaMallDocList> inspicaMallDocLists;
    public static ArrayList<InspicaDocList> inspicaDocListsFirst;
    public static ArrayList<Inspica> inspicas;
    public static ArrayList<InspicaMall> inspicasMall;
    public static HashMap<String, String> pois;
    public static HashMap<String, String> mainCategoriesHash; 
    public static HashMap<String, String> mallCategoriesHash;
    public static ArrayList<Inspica> inspicasFirst;
    public static ArrayList<GroupMapCategory> mainSubActivityCatList;
    public static ArrayList<MainCategory> mainCategoriesList; 
    public static ArrayList<MallFloor> mallFloor;
    public static ArrayList<GroupMapCategory> mallCatagoriesList;
    public static ArrayList<ActivityEvent> mainActivityEventList;
    public static ArrayList<GroupMap> groupmapsList;
    public static ArrayList<MallPoiInfo> mallPoiPoints;

    public static HttpURLConnection connection;
    public static HttpURLConnection inspicaConnection;
    /**
     * Search contexts; searchMode and searchInspicaMode both start at DEFAULT and are changed
     * outside this class.
     */
    public static enum SearchMode {
        DEFAULT, SHOPPING_MALL, ACTIVITY, INSPICA_POINT, INSPICA_MALL, INSPICA_GROUP;
    }

    public static Mall mallSelect;

    public static SearchMode searchMode = SearchMode.DEFAULT;
    public static SearchMode searchInspicaMode = SearchMode.DEFAULT;
    /**
     * Replaced by a new ImageManager each time load runs.
     */
    public static ImageManager imageManager;

    public static PoiInfo poiInfoSelect;

    /**
     * load passes this activity to the Facebook open call, and dismissECProgress posts its work
     * through it.
     */
    public static InfradarActivity INFRADAR;

    public static int DISTANCE_SEARCH=0;
    
    public static View sectionMoreOldView;
    public static View sectionMoreCurrentView;
    
    // Default session id used when none has been stored yet
    private static final String SESSION_ID_ITCITY = "YOUR_DEFAULT_SESSION_ID";

    public static final int groupmap_id = 97;
    public static final String groupmap_name = "SIPA";

    /**
     * Single shared dialog instances; a new show call reuses, updates or replaces them, so only
     * one of each kind is tracked at a time.
     */
    static Dialog dialog;
    private static ProgressDialog progressDialog;
    private static ECDialog ecDialog;

    /**
     * Returns "" when the key is absent, so a missing entry and a stored empty string look the
     * same; reading an entry stored as int or boolean (ROLE_KEY, the hint keys) throws
     * ClassCastException from SharedPreferences.getString.
     */
    public static String loadPreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);

        return sharedPreferences.getString(key, "");
    }

    /**
     * commit() writes to disk before returning, so the value is stored when this method ends; the
     * boolean result is ignored.
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Order matters: LANGUAGE_ID and both category strings must be read before
     * jsonToModelCategories, and GROUPMAP_JSON before jsonToModelGroupmaps.
     */
    public static void load(Context context) {
        imageManager = new ImageManager(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        SESSION_ID = sharedPreferences.getString(SESSION_KEY, SESSION_ID_ITCITY);
        ROLE_ID = sharedPreferences.getInt(ROLE_KEY, 0);
        FACEBOOK_APP = sharedPreferences.getString(Shared.FACEBOOK_APP_KEY, "");
        // A failure in decoding or opening the stored session is printed and skipped, so the
        // language, JSON and hint loading below still runs.
        try {
            // Returns null when nothing usable is stored, which skips the activation below.
            FACEBOOK_SESSION = doStringToSession(sharedPreferences, Shared.FACEBOOK_SESSION_KEY);
            if (FACEBOOK_SESSION != null) {
                Session.setActiveSession(FACEBOOK_SESSION);

                // The callback replaces FACEBOOK_SESSION on every state change, so the field
                // follows the session the SDK currently holds.
                Session.openActiveSession(INFRADAR, true, new Session.StatusCallback() {

                    // callback when session changes state
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        FACEBOOK_SESSION = session;

                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no stored value the locale string is used, e.g. "en_US"; anything that does not
        // equal the Thai code ignoring case later selects the English category JSON.
        LANGUAGE_ID = sharedPreferences.getString(LANGUAGE_KEY, context.getApplicationContext().getResources().getConfiguration().locale.toString());

        // A missing entry yields "", which is not null, so the parser still runs, throws on the
        // empty text, and leaves the lists as they were (null on a first run).
        CATEGORY_JSON_TH = sharedPreferences.getString(CATEGORY_JSON_TH_KEY, "");
        CATEGORY_JSON_EN = sharedPreferences.getString(CATEGORY_JSON_EN_KEY, "");
        jsonToModelCategories(context);
        GROUPMAP_JSON = sharedPreferences.getString(GROUPMAP_JSON_KEY, "");
        jsonToModelGroupmaps();
        
        // Rebuilds showHintHashmap from the file; setHintPreference needs this map to exist.
        getHintPreference(context);
    }

    /**
     * The hint flags are not written here; they are stored only through setHintPreference.
     */
    public static void save(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SESSION_KEY, SESSION_ID);
        editor.putInt(ROLE_KEY, ROLE_ID);
        editor.putString(Shared.FACEBOOK_APP_KEY, FACEBOOK_APP);
        // A null FACEBOOK_SESSION still serializes, as a written null, to non-empty Base64 that
        // decodes back to null; if serialization throws, "" is stored, and doStringToSession
        // returns null for it.
        editor.putString(Shared.FACEBOOK_SESSION_KEY, doObjectToString(FACEBOOK_SESSION));
        editor.putString(LANGUAGE_KEY, LANGUAGE_ID);
        editor.putString(CATEGORY_JSON_TH_KEY, CATEGORY_JSON_TH);
        editor.putString(CATEGORY_JSON_EN_KEY, CATEGORY_JSON_EN);
        editor.putString(GROUPMAP_JSON_KEY, GROUPMAP_JSON);

        editor.commit();
    }

    /**
     * Clears every entry in the preferences file, hints and language included, but leaves the
     * in-memory statics such as SESSION_ID and LANGUAGE_ID unchanged until load runs again.
     */
    public static void logout(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        poiPoints = null;
        if (UnitUtil.isTablet(activity) == false) {
            MAP_FLAGMENT = null;
        } else {
            MAP_FLAGMENT_TABLET = null;
        }

        Intent mIntent = new Intent();
        // Tells any registered receivers that the user has logged out before the screens are torn
        // down.
        mIntent.setAction("com.torrovan.action.LOG_OUT");
        activity.sendBroadcast(mIntent);

        Session session = Session.getActiveSession();
        if (session != null) {
            // Clears the cached token and closes the active session; if that throws, a fresh
            // session built with FACEBOOK_APP_ID is activated and cleared instead, so token data
            // still gets cleared.
            try {
                session.closeAndClearTokenInformation();
                session.close();
                Session.setActiveSession(null);
            } catch (Exception e) {
                e.printStackTrace();
                Session newSession = new Session.Builder(activity).setApplicationId(FACEBOOK_APP_ID).build();
                if (newSession != null) {
                    Session.setActiveSession(newSession);
                    newSession.closeAndClearTokenInformation();
                    newSession.close();
                    Session.setActiveSession(null);
                }
            }
        } else {
        	// With no active session, a new one is built only to clear any token cache left from
        	// an earlier login.
        	Session newSession = new Session.Builder(activity).setApplicationId(FACEBOOK_APP_ID).build();
            if (newSession != null) {
                Session.setActiveSession(newSession);
                newSession.closeAndClearTokenInformation();
                newSession.close();
                Session.setActiveSession(null);
            }
        }

        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // dismissECProgress throws when ecDialog was never created, and in that case
        // SplashActivity is not started; an EC dialog must have been shown at some earlier point.
        dismissECProgress();
        // CLEAR_TOP removes activities above an existing SplashActivity, and finish() then closes
        // the calling activity.
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The synchronized block guards only the posting; the dialog work runs later on the UI thread.
     * The ProgressDialog is built with the first activity passed and reused afterwards, even when
     * a later call passes another activity.
     */
    public static void showProgress(final Activity activity, final String message) {
        synchronized (activity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    progressDialog.setMessage(message);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();

                }
            });
        }

    }

    /**
     * When an EC dialog is already showing, only its text changes, so repeated calls during a long
     * task never stack dialogs; a dismissed or message-type dialog that is no longer showing is
     * replaced by a new progress dialog.
     */
    public static void showECProgress(final Activity activity, final String message) {
        synchronized (activity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (ecDialog != null && ecDialog.isShowing()) {
                        ecDialog.setMessage(message);
                    } else {
                        ecDialog = new ECDialog(activity, R.style.Window_Dialog);
                        ecDialog.setDialogType(ECDialog.DialogType.PROGRESS);
                        ecDialog.setIcon(R.drawable.ic_loading);
                        ecDialog.setMessage(message);
                        ecDialog.show();
                    }

                }
            });
        }

    }
    
    /**
     * Same flow as the String overload, with the text given as a string resource id.
     */
    public static void showECProgress(final Activity activity, final int resId) {
        synchronized (activity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (ecDialog != null && ecDialog.isShowing()) {
                    	ecDialog.setMessage(resId);
                    } else {
	                	ecDialog = new ECDialog(activity, R.style.Window_Dialog);
	                    ecDialog.setDialogType(ECDialog.DialogType.PROGRESS);
	                    ecDialog.setIcon(R.drawable.ic_loading);
	                    ecDialog.setMessage(resId);
	                    ecDialog.show();
                    }
                }
            });
        }

    }

    /**
     * Runs on the calling thread without posting. It throws only when neither dialog was ever
     * created; a showing EC dialog takes priority, otherwise progressDialog is dismissed whether
     * or not it is showing.
     */
    public static void dismissProgress() {
        if (progressDialog == null && ecDialog == null) {
            throw new RuntimeException("You are not show progress dialog befored");
        }

        if (ecDialog != null && ecDialog.isShowing()) {
            ecDialog.dismiss();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * The null check happens on the calling thread, but the dismiss is posted through INFRADAR; it
     * reads ecDialog when the post runs, so a dialog created in between by a show call is the one
     * closed.
     */
    public static void dismissECProgress() {
        if (ecDialog == null) {
            throw new RuntimeException("You are not show progress dialog befored");
        }
        INFRADAR.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                ecDialog.dismiss();
                
            }
        });

    }
    
    /**
     * Always dismisses the current EC dialog, progress or message, and shows a new DIALOG-type one
     * in its place, so showing a message ends any spinner, and a later dismissECProgress closes
     * this message.
     */
    public static void showECDialog(final Activity activity, final int resId) {
    	 synchronized (activity) {
             activity.runOnUiThread(new Runnable() {

                 @Override
                 public void run() {
                 	if(ecDialog != null) {
                 		ecDialog.dismiss();
                 	}
                     ecDialog = new ECDialog(activity, R.style.Window_Dialog);
                     ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
                     ecDialog.setMessage(resId);
                     ecDialog.show();

                 }
             });
         }

    }
    
    /**
     * String version of the method above, with the same replace-then-show order.
     */
    public static void showECDialog(final Activity activity, final String message) {
   	 synchronized (activity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                	if(ecDialog != null) {
                		ecDialog.dismiss();
                	}
                    ecDialog = new ECDialog(activity, R.style.Window_Dialog);
                    ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
                    ecDialog.setMessage(message);
                    ecDialog.show();

                }
            });
        }

   }

    /**
     * Delegates with no listener, so OK just dismisses the dialog.
     */
    public static void showDialog(final Activity activity, final String message) {
        showDialog(activity, message, null);

    }
    
    /**
     * Resolves the string resource with activity.getString before delegating.
     */
    public static void showDialog(final Activity activity, final int resId) {
        showDialog(activity, activity.getString(resId), null);

    }
    
    public static void showDialog(final Activity activity, final int resId, final onInvokeListener listener) {
        showDialog(activity, activity.getString(resId), listener);

    }

    /**
     * Each call builds a new AlertDialog and stores it in the shared field, so only the latest
     * dialog stays referenced.
     */
    public static void showDialog(final Activity activity, final String message, final onInvokeListener listener) {
        synchronized (activity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (dialog == null) {
                        dialog = new Dialog(activity);
                    }
                    dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With a listener, OK calls it instead of the explicit dismiss;
                            // without one, this handler dismisses the dialog itself.
                            if (listener != null) {
                                listener.onInvoke();
                            } else {
                                dialog.dismiss();
                            }

                        }
                    }).create();
                    dialog.show();

                }
            });
        }

    }

    public static boolean validateEmail(String email) {
        Pattern pattern = Pattern.compile("([\\w-+]+(?:\\.[\\w-+]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7})", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }

    /**
     * Callback for showDialog's OK button.
     */
    public interface onInvokeListener {
        public void onInvoke();
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without forcing it; the view normally needs focus for it to
        // appear.
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard of the window that holds the given view, using its window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Expects {"IMAGEPATH": prefix, "DATA": [{"ID","Name","Image","SyncCategoryID"}]}; each image
     * becomes prefix plus name, e.g. "img/" + "a.png" gives "img/a.png".
     */
    private static void jsonToModelCategories(Context context) {
    	String CATAGORY_JSON;
    	if(LANGUAGE_ID.equalsIgnoreCase(LanguageSupport.CONFIG_THAI.getLanguageCode())){
    		CATAGORY_JSON = CATEGORY_JSON_TH;
    	} else { 
    		CATAGORY_JSON = CATEGORY_JSON_EN;
    	}
        // The strings from load default to "" rather than null, so in practice the parse below
        // always runs and fails on empty text.
        if (CATAGORY_JSON != null) {
            try {
                JSONObject js = new JSONObject(CATAGORY_JSON);
                String image_path = js.getString("IMAGEPATH");
                // Both collections are replaced once IMAGEPATH is read, so a missing DATA array
                // leaves them empty instead of keeping older data.
                mainCategoriesList = new ArrayList<MainCategory>();
                mainCategoriesHash = new HashMap<String, String>();
                JSONArray jsArray = js.getJSONArray("DATA");
                for (int i = 0; i < jsArray.length(); i++) {
                    // A malformed entry is printed and skipped without stopping the loop; with
                    // duplicate IDs the list keeps both entries while the map keeps the last name.
                    try {
                        JSONObject jsObj = jsArray.getJSONObject(i);
                        MainCategory category = new MainCategory();
                        category.id = jsObj.getString("ID");
                        category.name = jsObj.getString("Name");
                        category.image = image_path + jsObj.getString("Image");
                        category.sync_cat_id = jsObj.getString("SyncCategoryID");
                        mainCategoriesList.add(category);
                        mainCategoriesHash.put(category.id, category.name);
                    } catch (Exception ex) {
                    	ex.printStackTrace();
                    	System.out.println("[ERROR] Shared.jsonToModelCategories()>>" + ex.getMessage());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("[ERROR] Shared.jsonToModelCategories()>>" + e.getMessage());
            }
        }
    }
    
    /**
     * Same flow as jsonToModelCategories for {"IMAGEPATH", "DATA": [{"GroupmapId", "GroupmapName",
     * "GroupmapDesc", "GroupmapIcon", "Latitude", "Longitude"}]}, without a lookup map;
     * coordinates stay as strings.
     */
    private static void jsonToModelGroupmaps() {
        if (GROUPMAP_JSON != null) {
            try {
                JSONObject js = new JSONObject(GROUPMAP_JSON);
                String image_path = js.getString("IMAGEPATH");
                // Replaced only after the JSON and IMAGEPATH parse, so a failed parse keeps the
                // previous list, which is null on a first run.
                groupmapsList = new ArrayList<GroupMap>();
                JSONArray jsArray = js.getJSONArray("DATA");
                for (int i = 0; i < jsArray.length(); i++) {
                    try {
                        JSONObject jsObj = jsArray.getJSONObject(i);
                        GroupMap groupmap = new GroupMap();
                        groupmap.groupmap_id = jsObj.getString("GroupmapId");
                        groupmap.groupmap_name = jsObj.getString("GroupmapName");
                        groupmap.groupmap_desc = jsObj.getString("GroupmapDesc");
                        groupmap.groupmap_icon = image_path + jsObj.getString("GroupmapIcon");
                        groupmap.latitude = jsObj.getString("Latitude");
                        groupmap.Longitude = jsObj.getString("Longitude");
                        
                        groupmapsList.add(groupmap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("[ERROR] Shared.jsonToModelGroupmaps()>>" + ex.getMessage());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("[ERROR] Shared.jsonToModelGroupmaps()>>" + e.getMessage());
            }
        }
    }
    
    /**
     * Sets all five flags to false in memory and writes them to the file at once.
     */
    public static void resetVisualHint(Context context) {
        showHintHashmap = new HashMap<String, Boolean>();
        showHintHashmap.put(Shared.HINT_ACTIVITY_PREF, false);
        showHintHashmap.put(Shared.HINT_FAVORIT_PREF, false);
        showHintHashmap.put(Shared.HINT_FILTER_PREF, false);
        showHintHashmap.put(Shared.HINT_FLOOR_PREF, false);
        showHintHashmap.put(Shared.HINT_PLACE_PREF, false);
        setHintPreference(context);
    }
    
    /**
     * Writes every entry of showHintHashmap, which must be built first by load or resetVisualHint;
     * a null Boolean value would throw while unboxing.
     */
    public static void setHintPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        for (String key: showHintHashmap.keySet()) {
            preferencesEditor.putBoolean(key, showHintHashmap.get(key));
        }
        preferencesEditor.commit();
    }
    /**
     * Missing flags read as false, the same value resetVisualHint writes.
     */
    private static void getHintPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        showHintHashmap = new HashMap<String, Boolean>();

        showHintHashmap.put(Shared.HINT_ACTIVITY_PREF, sharedPreferences.getBoolean(Shared.HINT_ACTIVITY_PREF, false));
        showHintHashmap.put(Shared.HINT_FAVORIT_PREF, sharedPreferences.getBoolean(Shared.HINT_FAVORIT_PREF, false));
        showHintHashmap.put(Shared.HINT_FILTER_PREF, sharedPreferences.getBoolean(Shared.HINT_FILTER_PREF, false));
        showHintHashmap.put(Shared.HINT_FLOOR_PREF, sharedPreferences.getBoolean(Shared.HINT_FLOOR_PREF, false));
        showHintHashmap.put(Shared.HINT_PLACE_PREF, sharedPreferences.getBoolean(Shared.HINT_PLACE_PREF, false));

    }
    
    // Serializes the session and encodes it as Base64 text
    private static String doObjectToString(Session session) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        // Stays "" when any step throws, and save then stores that empty string.
        String result = "";
        try {
            ObjectOutputStream objectOutput = new ObjectOutputStream(arrayOutputStream);

            // Throws NotSerializableException if the object graph isn't serializable; the catch
            // below turns that into "".
            objectOutput.writeObject(session);

            objectOutput.close();
            byte[] data = arrayOutputStream.toByteArray();
            arrayOutputStream.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // DEFAULT inserts line breaks into the output; Base64InputStream in doStringToSession
            // reads it back with the same flag.
            Base64OutputStream b64 = new Base64OutputStream(out, android.util.Base64.DEFAULT);
            b64.write(data);
            b64.close();
            // Base64 output is ASCII, so the default charset decodes it the same either way.
            result = new String(out.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Decodes a Base64-encoded serialized session stored under preferName
    private static Session doStringToSession(SharedPreferences sharedPreferences, String preferName) {
        Session session = null;

        if (!sharedPreferences.getString(preferName, "{}").equals("{}")) {

            byte[] bytes = sharedPreferences.getString(preferName, "{}").getBytes();
            // Catches the "" stored when serialization failed.
            if (bytes.length == 0) {
                return null;
            }
            ByteArrayInputStream byteArray = new ByteArrayInputStream(bytes);
            Base64InputStream base64InputStream = new Base64InputStream(byteArray, android.util.Base64.DEFAULT);

            ObjectInputStream in;
            // A corrupt, unreadable or unknown-class stream is printed and leaves session null; a
            // ClassCastException from the cast is not caught here and reaches the catch in load.
            try {
                in = new ObjectInputStream(base64InputStream);
                session = (Session) in.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        return session;
    }
}
