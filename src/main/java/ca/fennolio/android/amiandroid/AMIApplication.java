/*
 * Acts as the process-wide application object: it keeps shared navigation and content state and
 * runs every content-service request the screens make. Endpoint URLs are the base URL plus a path.
 * Each request goes through buildAndExecuteQuery, which adds API-key, language and content-source
 * headers taken from preferences and queues a Volley GET on a lazily created queue. Responses are
 * parsed into MediaItem or ShowItem objects, sorted by a JSON-field comparator, written to the
 * Room media cache by background tasks, and passed to fragments or callbacks; when there is no
 * connection, media lookups fall back to that cache. Pager navigation is tracked with a breadcrumb
 * stack and fragment tags, and SharedPreferences helpers hold the settings. onCreate must run
 * before anything else, because it sets the static instance and the database that getContext and
 * the background tasks depend on.
 */
package ca.fennolio.android.amiandroid;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import ca.fennolio.android.amiandroid.activities.MainActivity;
import ca.fennolio.android.amiandroid.activities.MainActivityTV;
import ca.fennolio.android.amiandroid.database.AppDatabase;
import ca.fennolio.android.amiandroid.database.MediaCache;
import ca.fennolio.android.amiandroid.database.MediaCacheDao;
import ca.fennolio.android.amiandroid.database.OfflineMedia;
import ca.fennolio.android.amiandroid.database.OfflineMediaDao;
import ca.fennolio.android.amiandroid.database.ViewHistory;
import ca.fennolio.android.amiandroid.database.ViewHistoryDao;
import ca.fennolio.android.amiandroid.fragments.EpisodeInfoPage;
import ca.fennolio.android.amiandroid.fragments.MediaListHorizontalFragment;
import ca.fennolio.android.amiandroid.fragments.OfflineFragment;
import ca.fennolio.android.amiandroid.fragments.PlayVideoFragment;
import ca.fennolio.android.amiandroid.fragments.SearchFragment;
import ca.fennolio.android.amiandroid.fragments.ShowDetailsFragment;
import ca.fennolio.android.amiandroid.fragments.ShowListFragment;
import ca.fennolio.android.amiandroid.fragments.ViewedMediaFragment;
import ca.fennolio.android.amiandroid.utils.BreadCrumb;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object of this class exists per process; onCreate stores it in the static instance, so
 * static helpers such as getContext and getInstance reach the same object that holds the
 * breadcrumbs, current show and database.
 */
public class AMIApplication extends Application {
    /**
     * These three values are what getSelectedOttConfig returns; they are used as the path segment
     * after ott/ in the homepage endpoint and as the propertyid query value in search.
     */
    public static final String OTT_CONFIG_TV = "tv";
    public static final String OTT_CONFIG_TELE = "tele";
    public static final String OTT_CONFIG_STAGING = "staging";
    /**
     * Both focus listeners are created in onCreate and stay null until then; views can share one
     * instance because each callback acts only on the View it receives.
     */
    public View.OnFocusChangeListener thumbFocusChangeListener;
    public View.OnFocusChangeListener appTVSettingItemFocusChangeListener;
    private static final String TAG = "AMIApplication";

    /**
     * Set in onCreate before super.onCreate runs, so getContext, getInstance and the preference
     * helpers that call getContext all work from then on, and return null before it.
     */
    private static AMIApplication instance;
    /**
     * Created lazily by getAuthorizationManager; onCreate calls that getter, so the manager exists
     * once startup has finished.
     */
    private InPlayerAuthorizationManager authorizationManager;
    private JwpFavoritesManager favoritesManager;
    /**
     * Header name and value that buildAndExecuteQuery adds to every outgoing request.
     */
    private String apiKey = "YOUR_API_KEY";
    private String apiKeyHeader = "X-API-KEY";
    /**
     * Created on first use by getRequestQueue and then reused, so all requests share one Volley
     * queue.
     */
    private RequestQueue requestQueue;
    private OfflineFragment offlineFragment;
    private String sectionTitle="";
    public String currentMediaID = null;
    public ContentSections currentSection;
    /**
     * Passed as the smooth-scroll flag to every pager change in setPagerItem; while false, page
     * changes jump with no animation.
     */
    public boolean animatedPagerScroll = false;
    /**
     * Stack of visited pages: addBreadCrumb pushes, getBreadCrumb reads the top without removing
     * it, and onBackPressed pops before it navigates to the new top.
     */
    private ArrayList<BreadCrumb> breadCrumbs = new ArrayList<BreadCrumb>();
    public ShowItem currentShow;
    /**
     * Kept as a plain reference set by setMainActivity; focusAppBarTitle reads it to find the
     * toolbar title view.
     */
    private Activity mainActivity;
    /**
     * Built in onCreate; the background record tasks at the end of this class read it on worker
     * threads, so they must not run before onCreate.
     */
    public AppDatabase appDatabase;

    private String homewifiLocal = "http://192.168.0.165:3000/v1/";
    private String phoneWifi = "http://192.168.125.20:3000/v1/";
    private String amidigitalURL = "http://dev-server.example:3000/v1/";
    private String productionURL = "https://content-service.example/v1/";
    /**
     * Overwritten by getEndpointOTTHomepage with whichever config it resolves.
     */
    private String configId = "tv";

    /**
     * The start value can be replaced through SetBaseUrl. Because getEndpoint only concatenates,
     * the base must end with a slash: a base ending in v1/ plus shows gives v1/shows.
     */
    private String baseURL = productionURL;

    /**
     * Once the stack is empty, getBreadCrumb returns null and the next back press goes to the
     * browse page.
     */
    public void cleanupBreadCrumbs(){
        breadCrumbs.clear();
    }
    public void addBreadCrumb(BreadCrumb breadCrumb){
        breadCrumbs.add(breadCrumb);
    }
    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }
    public Activity getMainActivity() {
        return mainActivity;
    }
    /**
     * Returns the current (top) crumb without removing it, or null when no crumbs have been
     * pushed.
     */
    public BreadCrumb getBreadCrumb(){
        if (breadCrumbs.size() > 0){
            return breadCrumbs.get(breadCrumbs.size() - 1);
        }

        return null;
    }
    /**
     * Returns the argument itself so a caller can store the fragment and use it in one expression.
     */
    public OfflineFragment setOfflineFragment(OfflineFragment fr) {
        offlineFragment = fr;
        return offlineFragment;
    }
    /**
     * Finds the episode page through its pager tag; if the pager has not created that page yet,
     * the lookup gives null and the item is dropped.
     */
    public void setEpisodeInfoItem(Activity contextActivity, MediaItem mediaItem) {
        EpisodeInfoPage fr = getEpisodeInfoPage(contextActivity);
        if (fr != null) {
            fr.setEpisodeInfo(mediaItem);
        }
    }

    /**
     * Uses the application context, so a toast can be shown from code that has no activity, for
     * example network callbacks.
     */
    public void makeToast(String textString) {
        Toast toast = Toast.makeText(getContext(), textString, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Logs the standard analytics screen_view event with only the screen class parameter set.
     */
    public void firebaseScreenView(String screenClass) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Unlike the MediaItem overload, this one starts a network fetch; the page is filled when the
     * response arrives, or from the media cache when there is no connection.
     */
    public void setEpisodeInfoItem(Activity contextActivity, String mediaID) {
        EpisodeInfoPage fr = getEpisodeInfoPage(contextActivity);
        if (fr != null) {
            getMediaByIDForFragment(mediaID, fr);
        }
    }
    /**
     * The pager switches first, so the page is normally created before it is filled; if it still
     * does not exist, setEpisodeInfoItem does nothing.
     */
    public void gotoEpisodeInfoPage(Activity contextActivity, MediaItem mediaItem) {
        setPagerItem(contextActivity, pageNumbers.episode_info.index());
        setEpisodeInfoItem(contextActivity, mediaItem);
    }
    /**
     * Uses the package's lastUpdateTime, the time this package was last installed or updated,
     * formatted as day.month.year hours:minutes; returns an empty string if the package lookup
     * fails.
     */
    public String getBuildInfoDate() {
        String dateString = "";
        try {
            long updateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            dateString = "Build: " + DateFormat.format("dd.MM.yyyy HH:mm", new Date(updateTime)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }

        return dateString;
    }
    /**
     * Returns the package versionName with a label, or an empty string if the package cannot be
     * found.
     */
    public String getBuildInfoVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            return "Build version: " +  packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return "";
    }
    /**
     * Returns the numeric versionCode with the same "Build version: " label as the name variant,
     * or an empty string if the lookup fails.
     */
    public String getBuildInfoVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            return "Build version: " +  packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return "";
    }
    /**
     * Sends a focused accessibility event to the toolbar title so that screen readers move there;
     * with no activity registered, or no such view, nothing happens.
     */
    public void focusAppBarTitle() {
        TextView toolBarTitleTextView = null;
        Activity currentActivity = ((AMIApplication)getContext().getApplicationContext()).getMainActivity();
        if (currentActivity != null) {
            toolBarTitleTextView = currentActivity.findViewById(R.id.toolBarTitle);
        }

        if (toolBarTitleTextView != null) {
            try {
                toolBarTitleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } catch (Exception e) {
                Log.d(TAG, "focusAppBarTitle: " + e.getMessage());
            }
        }
    }
    /**
     * The activity is told apart by exact class name, and any activity other than MainActivity is
     * cast to MainActivityTV, so only those two may be passed. The phone clears the title; the TV
     * selects its browse navigation item.
     */
    public void gotoBrowsePage(Activity contextActivity) {
        setPagerItem(contextActivity, pageNumbers.browse.index);
        if (contextActivity.getClass().getName().equals("ca.fennolio.android.amiandroid.activities.MainActivity")) {
            ((MainActivity)contextActivity).setAppBarTitle("");
        } else {
            ((MainActivityTV)contextActivity).navigation.setSelectedItemId(R.id.navigation_browse);
        }
        setCurrentSection(ContentSections.browse);
    }

    /**
     * Only the phone activity gets a toolbar title; on TV only the pager moves.
     */
    public void gotoAllShowsPage(Activity contextActivity) {
        setPagerItem(contextActivity, pageNumbers.shows.index);
        if (contextActivity.getClass().getName().equals("ca.fennolio.android.amiandroid.activities.MainActivity")) {
            ((MainActivity)contextActivity).setAppBarTitle("All Shows");
        }
    }

    /**
     * True only when the system UI mode type is television; usePortraitBrowseThumbnails relies on
     * this to tell phones from TVs.
     */
    public boolean checkIfTV() {
        UiModeManager uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }

        return false;
    }

    /**
     * Affects only URLs built after the call; requests already queued keep the old base.
     */
    public void SetBaseUrl(String url){
        baseURL = url;
    }

    /**
     * Returns the Application itself as a Context; it is null until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    public String getBaseUrl(){
        return this.baseURL;
    }

    /**
     * Plain concatenation, with no separator added and no encoding, so callers must pass an
     * already valid relative path and query.
     */
    public String getEndpoint(String endpoint){
        return getBaseUrl() + endpoint;
    }

    public String getEndpointRecentlyAdded(){
        return getEndpoint("media");
    }

    public String getEndpointFeaturedMedia() {
        return getEndpoint("media/featured");
    }

    public String getEndpointShows(){
        return getEndpoint("shows");
    }

    public String getEndpointShorts(){
        return getEndpoint("media?contentType=digitalShorts");
    }

    public String getEndpointDocumentaries(){
        return getEndpoint("media?contentType=documentaries");
    }

    /**
     * The language is appended without URL encoding; two-letter locale codes need none.
     */
    public String getEndpointOttForLanguage(String language) {
        return getEndpoint("media?language=" + language);
    }

    /**
     * Maps the selected config to a content language: tv gives en, tele gives fr, and staging uses
     * the device language, so staging on a French device gives fr. The list has one entry, so the
     * comma join returns just that code.
     */
    public String getRequestedContent() {
        List<String> requestedContent = new ArrayList<String>();
        String selectedOttConfig = getSelectedOttConfig();
        if (OTT_CONFIG_TV.equals(selectedOttConfig)) {
            requestedContent.add("en");
        } else if (OTT_CONFIG_TELE.equals(selectedOttConfig)) {
            requestedContent.add("fr");
        } else {
            requestedContent.add(getLanguage());
        }
        return TextUtils.join(",", requestedContent);
    }

    /**
     * Staging is checked first, so it wins when both preferences are set; when neither is set the
     * result is tv.
     */
    public String getSelectedOttConfig() {
        if (loadBooleanPreference(getString(R.string.preferences_stagingContentSourceKey), false))
        {
            return OTT_CONFIG_STAGING;
        }
        if (loadBooleanPreference(getString(R.string.preferences_amiteleContentSourceKey), false))
        {
            return OTT_CONFIG_TELE;
        }
        return OTT_CONFIG_TV;
    }

    /**
     * Live audio is offered for every config except tele, including staging.
     */
    public boolean isLiveAudioAvailable() {
        return !OTT_CONFIG_TELE.equals(getSelectedOttConfig());
    }

    /**
     * Phones always get portrait thumbnails; on TV they appear only when the preference is on,
     * which defaults to off.
     */
    public boolean usePortraitBrowseThumbnails() {
        if (!checkIfTV()) {
            return true;
        }
        return loadBooleanPreference(getString(R.string.preferences_tvPortraitBrowseThumbnails), false);
    }

    /**
     * Also records the resolved config in configId as a side effect.
     */
    public String getEndpointOTTHomepage(){
        String ottEndPoint = getSelectedOttConfig();
        configId = ottEndPoint;
        return getEndpoint("ott/" + ottEndPoint);
    }

    /**
     * Takes any config key as given and, unlike getEndpointOTTHomepage, does not touch configId.
     */
    public String getEndpointOTTConfig(String configKey) {
        return getEndpoint("ott/" + configKey);
    }

    /**
     * The two-letter code of the default locale; it feeds the Accept-Language header, the date
     * format and the staging content source.
     */
    public String getLanguage(){
        return Locale.getDefault().getLanguage();
    }

    public String getApiKey(){
        return apiKey;
    }

    public String getApiKeyHeader() {
        return apiKeyHeader;
    }

    public String getEndpointShowEpisodesByID(String showID){
        return getEndpoint("shows/episodes/" + showID);
    }

    public String getEndpointShowMetadataByID(String showID){
        return getEndpoint("shows/byid/" + showID);
    }

    public String getEndpointMediaById(String mediaId){
        return getEndpoint("media/" + mediaId);
    }

    /**
     * Both values are URL-encoded, so a term such as a b is sent as a%20b and cannot break the
     * query string.
     */
    public String getEndpointMediaBySearchTerm(String searchTerm){
        return getEndpoint("media?searchTerm=" + Uri.encode(searchTerm) + "&propertyid=" + Uri.encode(getSelectedOttConfig()));
    }

    /**
     * Converts already-sorted JSON objects into list items; processEndpointResponse supplies the
     * media implementation.
     */
    public interface JsonItemProcess {
        public ArrayList readJsonObject(List<JSONObject> jsonValues);
    }

    /**
     * Copies the array into a list and sorts it in place. Collections.sort is stable, so when the
     * comparator returns 0 for every pair, for example when no object has the field, the server
     * order is kept. A non-object element throws JSONException to the caller.
     */
    private List<JSONObject> sortIt(JSONArray reader, String sortingField, OrderDirection orderDirection) throws JSONException {
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        for (int i = 0; i < reader.length(); i++) {
            jsonValues.add(reader.getJSONObject(i));
        }
        Collections.sort( jsonValues, new fetcherComparator(sortingField, orderDirection));

        return jsonValues;
    }

    /**
     * Callback interfaces that carry one parsed item back from an asynchronous fetch; only success
     * is reported, and errors end inside the fetch methods.
     */
    public interface VolleyCallbackShow {
        void onSuccess(ShowItem showItem);
    }

    public interface VolleyCallback {
        void onSuccess(MediaItem mediaItem);
    }

    public interface VolleyCallbackEpisode {
        void onSuccess(MediaItem mediaItem);
    }

    /**
     * Fetches a JSON array, sorts it by the given field and direction, and appends each parsed
     * MediaItem to listItems, which is filled in place while the response is handled.
     */
    public void processEndpointResponse(final String urlsrc, Fragment fr, final ArrayList listItems, final String sortingField, final OrderDirection orderDirection){
        final JsonItemProcess mediaItemProcess = new JsonItemProcess() {
            @Override
            public ArrayList readJsonObject(List<JSONObject> jsonValues)  {

                // Each entry has its own try, so one malformed entry is skipped and the rest are
                // still added.
                for (int i = 0; i < jsonValues.size(); i++) {
                    try {
                        MediaItem item = Utility.readEpisodeInfo(jsonValues, i, getDateFormat());
                        // This starts a second fetch; its result is later copied into the same
                        // object that has already been added to listItems.
                        updateMediaItemByID(item.getId(), item);  // fill in fields from the full media record
                        upsertRecordToMediaCache(item);
                        listItems.add(item);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                return listItems;
            }
        };

        VolleyCallbackJsonArray callback = new VolleyCallbackJsonArray() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // If sorting fails, this empty list is what gets processed, so nothing is added.
                List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                try {
                    jsonValues = sortIt(jsonArray, sortingField, orderDirection);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mediaItemProcess.readJsonObject(jsonValues);
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
        queryEndpoint(urlsrc, callback);
    }

    public interface VolleyCallbackJSON {
        void onSuccess(JSONArray jsonArray);
    }

    public interface VolleyCallbackJsonObject {
        void onSuccess(JSONObject jsonObject);
        void onError(VolleyError error);
    }

    public interface VolleyCallbackJsonArray {
        void onSuccess(JSONArray jsonArray);
        void onError(VolleyError error);
    }

    /**
     * A response that is not a JSON array is reported through onError as a VolleyError, so callers
     * handle network and parse failures in one place.
     */
    public void queryEndpoint(final String urlsrc, final VolleyCallbackJsonArray callback){

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "queryEndpoint error: " + error.toString());
                error.printStackTrace();
                callback.onError(error);
            }
        };


        Response.Listener<String> stringResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response)  {
                Log.d(TAG, "queryEndpoint response (" + urlsrc + "): " + response);
                try {
                    JSONArray reader = new JSONArray(response);
                    callback.onSuccess(reader);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "json: exception parsing response from " + urlsrc + ": " + e.getMessage());
                    callback.onError(new VolleyError("JSON Parsing error: " + e.getMessage()));
                }
            }
        };

        buildAndExecuteQuery(urlsrc, errorListener, stringResponseListener);
    }

    /**
     * Same flow as the array variant, but the response must be a single JSON object.
     */
    public void queryEndpoint(final String urlsrc, final VolleyCallbackJsonObject callback) {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "queryEndpoint (Object) error: " + error.toString());
                error.printStackTrace();
                callback.onError(error);
            }
        };

        Response.Listener<String> stringResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "queryEndpoint (Object) response (" + urlsrc + "): " + response);

                try {
                    JSONObject reader = new JSONObject(response);
                    callback.onSuccess(reader);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "json: exception parsing response from " + urlsrc + ": " + e.getMessage());
                    callback.onError(new VolleyError("JSON Parsing error: " + e.getMessage()));
                }
            }
        };

        buildAndExecuteQuery(urlsrc, errorListener, stringResponseListener);
    }

    /**
     * A maxCount of 0 means no limit on media items.
     */
    public void queryEndpoint(final String urlsrc, final ArrayList listItems, final Fragment fr){
        queryEndpoint(urlsrc, listItems, fr, 0);
    }

    /**
     * Fills listItems from a JSON array and chooses the sort order and item type from the
     * fragment's class, then asks that fragment to rebuild its recycler. On a network or parse
     * error the fragment's loading-error view is shown.
     */
    public void queryEndpoint(final String urlsrc, final ArrayList listItems, final Fragment fr, final int maxCount){

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "queryEndpoint (Fragment) error (" + urlsrc + "): " + error.toString());
                error.printStackTrace();
                showFragmentLoadingError(fr);
            }
        };

        Response.Listener<String> stringResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response)  {
                try {
                    // Clearing first makes a reload replace the old items; if parsing fails
                    // partway, the list keeps whatever had been added by then.
                    listItems.clear();
                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                    JSONArray reader = new JSONArray(response);
                    // With no matching fragment type the field stays empty, and sortIt then keeps
                    // the server order.
                    String sortingField = "";
                    OrderDirection orderDirection = OrderDirection.Ascending;
                    // Show lists sort by title A to Z; episode and horizontal media lists sort by
                    // the added field in descending order.
                    if (fr instanceof ShowListFragment) {
                        sortingField = "title";
                        orderDirection = OrderDirection.Ascending;
                    }
                    if (fr instanceof ShowDetailsFragment || fr instanceof MediaListHorizontalFragment) {
                        sortingField = "added";
                        orderDirection = OrderDirection.Descending;
                    }
                    jsonValues = sortIt(reader, sortingField, orderDirection);

                    // The limit is the smaller of maxCount and the result size, with 0 meaning
                    // all: maxCount 3 and 4 results gives 3, maxCount 10 and 4 results gives 4,
                    // maxCount 0 and 4 results gives 4.
                    int maxEpisodes = maxCount;
                    if (maxEpisodes == 0){
                        maxEpisodes = jsonValues.size();
                    }

                    if (jsonValues.size() < maxEpisodes) {
                        maxEpisodes = jsonValues.size();
                    }

                    if ((fr instanceof ShowDetailsFragment) || (fr instanceof MediaListHorizontalFragment)) {
                        for (int i = 0; i < maxEpisodes; i++) {
                            MediaItem mediaItem = Utility.readEpisodeInfo(jsonValues, i, getDateFormat());
                            updateMediaItemByID(mediaItem.getId(), mediaItem);  // fill in fields from the full media record
                            upsertRecordToMediaCache(mediaItem);
                            listItems.add(mediaItem);
                        }
                    }

                    // Show lists ignore maxCount and take every entry.
                    if (fr instanceof  ShowListFragment) {
                        for (int i = 0; i < jsonValues.size(); i++) {
                            ShowItem showItem = Utility.readShowInfoList(jsonValues, i);
                            listItems.add(showItem);
                        }
                    }
                    // Called only after the list is fully filled, so the adapter sees all the
                    // items at once.
                    setupRecyclers(fr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "json: exception parsing response from " + urlsrc + ": " + e.getMessage());
                    showFragmentLoadingError(fr);
                }
            }
        };

        buildAndExecuteQuery(urlsrc, errorListener, stringResponseListener);
    }

    private void finishFragmentLoading(Fragment fr) {
        setupRecyclers(fr);
    }

    /**
     * The three known fragment types show their own error view; any other type goes to
     * finishFragmentLoading, whose setupRecyclers matches none of those types and so changes
     * nothing.
     */
    private void showFragmentLoadingError(Fragment fr){
        if (fr instanceof ShowDetailsFragment) {
            ((ShowDetailsFragment)fr).showLoadingError();
        } else if (fr instanceof MediaListHorizontalFragment) {
            ((MediaListHorizontalFragment)fr).showLoadingError();
        } else if (fr instanceof ShowListFragment) {
            ((ShowListFragment) fr).showLoadingError();
        }
        else {
            finishFragmentLoading(fr);
        }
    }

    /**
     * Separate ifs rather than else-if, so each check runs independently of the others.
     */
    private void setupRecyclers(Fragment fr) {
        if (fr instanceof ShowDetailsFragment) {
            ((ShowDetailsFragment)fr).setupRecycler();
        }
        if (fr instanceof MediaListHorizontalFragment) {
            ((MediaListHorizontalFragment)fr).setupRecycler();
        }
        if (fr instanceof ShowListFragment) {
            ((ShowListFragment)fr).setupRecycler();
        }
    }

    /**
     * The fragment must be a ShowDetailsFragment. On error the callback never runs, so
     * finishedLoading is not called.
     */
    public void setShowInfoBySeriesId(String showId, final Fragment fragment){

        getShowInfoById(showId, new AMIApplication.VolleyCallbackShow() {
            @Override
            public void onSuccess(ShowItem showItem) {
                ((ShowDetailsFragment)fragment).setShowInfo(showItem);
                ((ShowDetailsFragment)fragment).finishedLoading();
            }
        });
    }

    /**
     * Accepts either a single object or an array response, and for an array uses only its first
     * element. The value that Utility.getOptionalString reads with the keys seriesId and id fills
     * the show's seriesId only when the parsed one is null or blank, and is the key under which
     * the favorites manager caches the show.
     */
    public void getShowInfoById(String showId, final VolleyCallbackShow callback) {
        String urlsrc = getEndpointShowMetadataByID(showId);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        };

        Response.Listener<String> stringResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response)  {

                try {
                    // A null body becomes an empty string; that is not an array, so new JSONObject
                    // throws, and the catch below only logs.
                    String trimmedResponse = response != null ? response.trim() : "";
                    JSONObject reader;
                    if (trimmedResponse.startsWith("[")) {
                        JSONArray responseArray = new JSONArray(trimmedResponse);
                        // An empty array means no show, so the method returns without calling the
                        // callback.
                        if (responseArray.length() == 0) {
                            return;
                        }
                        reader = responseArray.getJSONObject(0);
                    } else {
                        reader = new JSONObject(trimmedResponse);
                    }
                    ShowItem showItem = Utility.readShowInfo(reader);
                    String stableSeriesId = Utility.getOptionalString(reader, "seriesId", "id");
                    if (showItem.getSeriesId() == null || showItem.getSeriesId().trim().isEmpty()) {
                        showItem.setSeriesId(stableSeriesId);
                    }
                    getFavoritesManager().cacheShowItem(stableSeriesId, showItem);
                    callback.onSuccess(showItem);

                } catch (Exception e) {
                    Log.d("json", "json: exception " + e.getMessage());
                }
            }
        };

        buildAndExecuteQuery(urlsrc, errorListener, stringResponseListener);
    }

    /**
     * The fragment must be an EpisodeInfoPage; it is filled when the extended record arrives.
     */
    public void getMediaByIDForFragment(String mediaId, final Fragment fragment) {

        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(MediaItem mediaItem) {
                ((EpisodeInfoPage)fragment).setEpisodeInfo(mediaItem);
            }
        };

        getExtendedMediaByID(mediaId, callback);
    }

    /**
     * The fetched item is appended to listItems when it arrives. The returned object is the new
     * MediaItem that getExtendedMediaByID creates and returns at once; it is not the one that goes
     * into the list.
     */
    public MediaItem addMediaByID(String mediaId, final ArrayList listItems) {
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(MediaItem mediaItem) {
                listItems.add(mediaItem);
            }
        };

        return getExtendedMediaByID(mediaId, callback);
    }

    /**
     * Copies the fetched fields into the existing object instead of replacing it, so any list
     * already holding mediaToUpdate sees the new values. The id is also overwritten with the one
     * from the response.
     */
    public void updateMediaItemByID(final String mediaId, final MediaItem mediaToUpdate) {
        getExtendedMediaByID(mediaId, new VolleyCallback() {
            @Override
            public void onSuccess(MediaItem mediaItem) {
                mediaToUpdate.setAdded(mediaItem.getAdded());
                mediaToUpdate.setEpisode(mediaItem.getEpisode());
                mediaToUpdate.setEpisodeDescription(mediaItem.getEpisodeDescription());
                mediaToUpdate.setEpisodeTitle(mediaItem.getEpisodeTitle());
                mediaToUpdate.setId(mediaItem.getId());
                mediaToUpdate.setImageUrl(mediaItem.getImageUrl());
                mediaToUpdate.setPublicUrl(mediaItem.getPublicUrl());
                mediaToUpdate.setSharingUrl(mediaItem.getSharingUrl());
                mediaToUpdate.setSeason(mediaItem.getSeason());
                mediaToUpdate.setContent(mediaItem.getContent());
                mediaToUpdate.setInPlayerItemId(mediaItem.getInPlayerItemId());
            }
        });
    }

    /**
     * Returns at once with a new, empty MediaItem; the parsed item comes only through the
     * callback. A successful parse is written to the media cache before the callback runs.
     */
    public MediaItem getExtendedMediaByID(final String mediaId, final VolleyCallback callback) {
        final MediaItem mediaItem = new MediaItem();
        String urlsrc = getEndpointMediaById(mediaId);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no connection at all, the item is served from the local media cache
                // instead. The cache lookup blocks until the database read finishes; when it
                // yields null, or on any other error (only the stack trace is printed), the
                // callback never runs.
                if (error instanceof NoConnectionError) {
                    MediaItem mediaItem = getMediaItemFromCacheByID(mediaId);
                    if (mediaItem != null) {
                        callback.onSuccess(mediaItem);
                    }
                } else {
                    error.printStackTrace();
                }
            }
        };

        Response.Listener<String> stringResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response)  {

                try {

                    // A parse failure is logged and the callback is not called.
                    JSONObject jsonObject = new JSONObject(response);
                    MediaItem mediaItem = Utility.readEpisodeInfoExtended(jsonObject, getDateFormat());

                    // CACHE MEDIAITEM DATA
                    upsertRecordToMediaCache(mediaItem);

                    callback.onSuccess(mediaItem);

                } catch (JSONException e) {
                    Log.d(TAG, "json: exception " + e.getMessage());
                    e.printStackTrace();
                }
            }
        };

        buildAndExecuteQuery(urlsrc, errorListener, stringResponseListener);
        return mediaItem;
    }

    /**
     * Built with the application context, so the queue is not tied to any activity's lifetime.
     */
    public RequestQueue getRequestQueue(){
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Headers are worked out once, when the request is built, and getHeaders returns that same
     * map, so a preference change after queuing does not affect the request. With the tele config
     * selected, for example, Requested-Content-Sources is fr.
     */
    public void buildAndExecuteQuery(final String urlsrc, final Response.ErrorListener errorListener, final Response.Listener listener) {
        final Map<String, String> headers = new ArrayMap<String, String>();
        headers.put(getApiKeyHeader(), getApiKey());
        headers.put("Accept-Language", getLanguage());
        final String requestedContent = getRequestedContent();
        headers.put("Requested-Content-Sources", requestedContent);

        StringRequest req = new StringRequest(Request.Method.GET, urlsrc, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        requestQueue = getRequestQueue();
        requestQueue.add(req);
    }


    /**
     * The instance is stored before anything else so the preference and context helpers work
     * during the rest of startup. fallbackToDestructiveMigration makes Room drop and rebuild the
     * tables when the schema version changes, which removes cached media, offline rows and view
     * history.
     */
    public void onCreate(){
        instance = this;
        super.onCreate();
        appDatabase = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "database")
                .fallbackToDestructiveMigration()
                .build();

        // A focused thumbnail zooms in and is raised to elevation 20 so it draws above its
        // neighbours; when focus leaves, it zooms out and goes back to elevation 0.
        thumbFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.thumb_zoom_in);
                    v.startAnimation(zoomAnimation);

                    v.setElevation(20);
                } else {
                    Animation zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.thumb_zoom_out);
                    v.startAnimation(zoomAnimation);
                    v.setElevation(0);
                }
            }
        };

        // The same pattern for settings items, except that only the zoom-in animation resource is
        // used in both directions.
        appTVSettingItemFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_item_zoom_in);
                    v.startAnimation(zoomAnimation);

                    v.setElevation(20);
                } else {
                    Animation zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_item_zoom_in);
                    // Played backwards, the zoom-in takes the item back to its own size.
                    zoomAnimation.setInterpolator(t -> 1 - t);
                    v.startAnimation(zoomAnimation);
                    v.setElevation(0);
                }
            }
        };

        // Restore any saved InPlayer session.
        getAuthorizationManager().restoreSession(null);
    }

    /**
     * Orders JSON objects by the string value of one field; Descending negates the result, so
     * titles Apple and Zoo come out as Apple, Zoo in ascending order and as Zoo, Apple in
     * descending order.
     */
    public class fetcherComparator implements Comparator<JSONObject> {

        private String keyName = "title";
        private OrderDirection orderDirection = AMIApplication.OrderDirection.Ascending;

        public fetcherComparator(String fieldName, OrderDirection desiredOrderDirection){
            keyName = fieldName;
            orderDirection = desiredOrderDirection;
        }

        @Override
        public int compare(JSONObject a, JSONObject b) {

            // These start as empty strings and keep that value when the field read throws
            // JSONException.
            String valA = new String();
            String valB = new String();

            try {
                valA = (String) a.get(keyName);
                valB = (String) b.get(keyName);
            }
            catch (JSONException e) {
            }

            if (orderDirection == AMIApplication.OrderDirection.Ascending){
                return valA.compareTo(valB);
            }
            else {
                return -valA.compareTo(valB);
            }
        }
    }

    /**
     * Section identifiers with fixed numbers read through index(); setCurrentSection stores the
     * enum value itself.
     */
    public enum ContentSections {
        browse(0), offline(1), viewed(2), settings(3), help(4), shows(5), digital_shorts(6), documentaries(7),
        featured(8), recently_added(8), search(9), shelf(10);

        private final int index ;
        ContentSections(int index) {
            this.index = index;
        }
        public int index() {
            return index;
        }
    }

    public enum OrderDirection {
        Ascending, Descending;
    }

    /**
     * Each index is a ViewPager position. The fragment getters build the tag android:switcher:,
     * then the pager id, then the index, which is the tag FragmentPagerAdapter gives its pages, so
     * these numbers must match the adapter's page order.
     */
    public enum pageNumbers {
        browse(0), live(1), offline(2), viewed(3), settings(4), help(5), shows(6), show_episodes(7), search(8), episode_info(9), profile(10), video_player_spacer_before(11), video_player(12), video_player_spacer_after(13);
        private final int index;
        pageNumbers(int index ) {
            this.index = index;
        }
        public int index() { return index; }
    }

    /**
     * Returns the same object as getContext, typed as AMIApplication.
     */
    public static AMIApplication getInstance(){
        return instance;
    }

    /**
     * Created on first call; onCreate calls it, so the manager exists after startup.
     */
    public InPlayerAuthorizationManager getAuthorizationManager(){
        if (authorizationManager == null){
            authorizationManager = new InPlayerAuthorizationManager(this);
        }

        return authorizationManager;
    }

    /**
     * Created on first call; getShowInfoById and upsertRecordToMediaCache use it to cache shows
     * and media items.
     */
    public JwpFavoritesManager getFavoritesManager(){
        if (favoritesManager == null){
            favoritesManager = new JwpFavoritesManager(this);
        }

        return favoritesManager;
    }

    public AppDatabase getDatabase() {
        return appDatabase;
    }

    /**
     * Recurses depth-first into each subdirectory of dir; regular files are visited but no action
     * is taken on them.
     */
    public void traverse (File dir)
    {
        if (dir.exists())
        {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; ++i)
            {
                File file = files[i];
                if (file.isDirectory())
                {
                    traverse(file);
                }
            }
        }
    }
    /**
     * True only when every character is a digit: 123 gives true, 12a gives false, and null gives
     * false. An empty string gives true because the loop never runs. Character.isDigit also
     * accepts non-ASCII digits.
     */
    public static boolean isNumeric(String str)
    {
        if (str == null) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }
    /**
     * Looks only at the top level of dir and treats each entry whose name is all digits as a media
     * id: it is added to the fragment and an offline record is written once its metadata has been
     * fetched. With entries 123, 456 and notes.txt, the count is 2.
     */
    public int traverseVideoDir(File dir, ShowDetailsFragment fragment)
    {
        int count = 0;
        if (dir.exists())
        {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; ++i)
            {
                File file = files[i];

                if (isNumeric(file.getName())) {
                    String mediaId = file.getName();
                    fragment.addMediaItemByID(mediaId);
                    upsertOfflineVideoRecordByID(mediaId);
                    count += 1;
                }
            }
        }

        return count;
    }

    public void setSectionTitle(String title) {
        sectionTitle = title;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    /**
     * These tag lookups return null when the pager has not yet created that page; the cast assumes
     * the page at that position holds the named type.
     */
    public static OfflineFragment getOfflineFragment(Activity contextActivity) {
        return (OfflineFragment)(((FragmentActivity)contextActivity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager+ ":" + pageNumbers.offline.index()));
    }

    public static SearchFragment getSearchFragment(Activity contextActivity) {
        return (SearchFragment)(((FragmentActivity)contextActivity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager+ ":" + pageNumbers.search.index()));
    }

    public EpisodeInfoPage getEpisodeInfoPage(Activity contextActivity) {
        return (EpisodeInfoPage)(((FragmentActivity)contextActivity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager+ ":" + pageNumbers.episode_info.index()));
    }

    public PlayVideoFragment getPlayVideoFragment(Activity contextActivity) {
        return (PlayVideoFragment)(((FragmentActivity)contextActivity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager+ ":" + pageNumbers.video_player.index()));
    }

    public ShowDetailsFragment getEpisodeListVertical(Activity contextActivity) {
        return (ShowDetailsFragment)(((FragmentActivity)contextActivity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager+ ":" + pageNumbers.show_episodes.index()));
    }
    public static ViewedMediaFragment getViewedMediaFragment(Activity contextActivity) {
        return (ViewedMediaFragment)(((FragmentActivity)contextActivity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager+ ":" + pageNumbers.viewed.index()));
    }
    public void setCurrentSection(ContentSections section) {
        currentSection = section;
    }
    /**
     * A null pager is ignored. On the phone, moving to page 0 also highlights the browse tab;
     * moves to other pages leave the tab bar as it is.
     */
    public void setPagerItem(Activity activityContext, int itemNumber) {

        if (activityContext.getClass().getName().equals("ca.fennolio.android.amiandroid.activities.MainActivity")) {
            // Main activity
            if (((MainActivity)activityContext).pager != null) {
                ((MainActivity)activityContext).pager.setCurrentItem(itemNumber, animatedPagerScroll);
                if (itemNumber == pageNumbers.browse.index()) {
                    ((MainActivity)activityContext).setNavigationActiveTab(R.id.navigation_browse);
                }
            }
        } else {
            // TV activity
            if (((MainActivityTV)activityContext).pager != null) {
                ((MainActivityTV)activityContext).pager.setCurrentItem(itemNumber, animatedPagerScroll);
            }
        }
    }
    public void setCurrentShow(ShowItem showItem){
        currentShow = showItem;
    }
    public ShowItem getCurrentShow(){
        return currentShow;
    }
    /**
     * Returns null instead of throwing for input that is not an int, including null, because
     * Integer.parseInt throws NumberFormatException in both cases.
     */
    public Integer tryParseInt(String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
    /**
     * Pops the current crumb and moves to the page of the new top; a page number of -1 keeps the
     * pager where it is. For example, with crumbs at pages 0, 6 and 9, a back press removes 9 and
     * shows page 6; with one crumb left, the stack empties and browse is shown. The returned title
     * is always an empty string.
     */
    public String onBackPressed(ViewPager pager, Activity activity)
    {
        String apptitle = "";

        if (pager == null){
            return apptitle;
        }

        int currentItem = pager.getCurrentItem();

        // The player is cleaned up before the page changes, so playback does not continue behind
        // the next page.
        if (currentItem == pageNumbers.video_player.index()){
            PlayVideoFragment playVideoFragment = getPlayVideoFragment(activity);
            if (playVideoFragment != null){
                playVideoFragment.cleanUp();
            }
        }

        if (breadCrumbs.size() > 0) {
            breadCrumbs.remove(breadCrumbs.size() - 1);
        }
        BreadCrumb gotoBreadCrumb = getBreadCrumb();
        if (gotoBreadCrumb != null){
            int pageNumber = gotoBreadCrumb.getPageNumber();
            if (pageNumber != - 1) {
                setPagerItem(activity, pageNumber);
            }
        } else {
            setPagerItem(activity, pageNumbers.browse.index());
        }

        return apptitle;
    }

    public OfflineFragment getOfflineFragment() {
        return offlineFragment;
    }

    /**
     * Blocks the calling thread until the file task has resolved the video URL, then queues a
     * background download job with the source URL, the video folder and the file name. An
     * interrupt or task failure is swallowed, and then no download is queued.
     */
    public void downloadMediaVideo(String url, String filename, final String mediaId, final Activity activity) {

        AMIFetcher.DownloadSmilFileTask smilFileTask = new AMIFetcher.DownloadSmilFileTask(url, filename);

        try {

            String videoUrl = smilFileTask.execute(new String[0]).get();
            Intent intent = new Intent();

            intent.putExtra("sourcePath", videoUrl);
            intent.putExtra("destFolder", Constants.VIDEO_FOLDER);
            intent.putExtra("destFilename", filename);

            DownloadFileJobIntentService.enqueueWork(getContext(), intent);

        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
    }

    /**
     * Stores whole seconds: 5250 ms becomes 5 s. The insert runs on a background task, and the
     * method returns before it completes.
     */
    public void addViewHistoryByID(String mediaId) {
        long unixTime = System.currentTimeMillis() / 1000L;
        new ViewHistoryAddRecordTask(mediaId, unixTime).execute();
    }

    public void deleteOfflineMediaByID(String mediaId) {
        new OfflineMediaDeleteRecordTask(mediaId).execute();
    }

    /**
     * The favorites manager is updated at once on the calling thread; the database row is written
     * later on a background task.
     */
    public void upsertRecordToMediaCache(MediaItem mediaItem) {
        getFavoritesManager().cacheMediaItem(mediaItem);
        new MediaCacheUpsertRecordTask(mediaItem).execute();
    }

    /**
     * Blocks until the background read completes; returns null when there is no cached row, the id
     * is null, or the wait is interrupted or fails.
     */
    public MediaItem getMediaItemFromCacheByID(String mediaId) {
        MediaItem mediaItem = null;

        try {
            mediaItem = new MediaCacheGetMediaItemTask(mediaId).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return mediaItem;
    }

    /**
     * Does two blocking reads in a row: the cached item is returned only if an offline record
     * exists for the id, and null otherwise.
     */
    public MediaItem getMediaItemFromOfflineByID(String mediaId) {

        MediaItem mediaItem = null;

        try {

            OfflineGetMediaItemTask task = new OfflineGetMediaItemTask(mediaId);
            OfflineMedia offlineMedia = task.execute().get();
            if (offlineMedia != null) {
                mediaItem = getMediaItemFromCacheByID(mediaId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return mediaItem;
    }

    /**
     * The offline row is written only after the full record has been fetched, or found in the
     * cache when there is no connection; on any other failure no row is written.
     */
    public void upsertOfflineVideoRecordByID(final String mediaId) {

        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(MediaItem mediaItem) {
                new OfflineMediaUpsertRecordTask(mediaItem.getId(), mediaItem.getEpisodeTitle(), mediaItem.getEpisodeDescription()).execute();
            }
        };

        getExtendedMediaByID(mediaId, callback);
    }

    public boolean checkMediaAvailableOffline(String mediaId){
        boolean isAvailable = false;

        return isAvailable;
    }

    /**
     * All preference helpers use the one private file APPLICATION_SETTINGS. commit writes
     * synchronously, so the value is on disk when the method returns.
     */
    public void saveStringPreference(String prefName, String stringToSave) {
        SharedPreferences sPref;
        sPref = getContext().getSharedPreferences("APPLICATION_SETTINGS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(prefName, stringToSave);
        ed.commit();
    }


    public String loadStringPreference(String prefName, String defaultValue) {
        SharedPreferences sPref;
        sPref = getContext().getSharedPreferences("APPLICATION_SETTINGS",
                Context.MODE_PRIVATE);
        return sPref.getString(prefName, defaultValue);
    }

    /**
     * Returns defaultValue when the key has never been saved.
     */
    public boolean loadBooleanPreference(String prefName, boolean defaultValue) {
        SharedPreferences sPref = getContext().getSharedPreferences("APPLICATION_SETTINGS",
                Context.MODE_PRIVATE);
        return sPref.getBoolean(prefName, defaultValue);
    }

    public void saveBooleanPreference(String prefName, boolean prefValue) {
        SharedPreferences sPref = getContext().getSharedPreferences("APPLICATION_SETTINGS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(prefName, prefValue);
        ed.commit();
    }

    /**
     * English gets a month-first pattern such as MMM dd, yyyy; every other language gets the
     * day-first dd MMM yyyy.
     */
    public String getDateFormat() {

        String format;

        if ("en".equals(getLanguage())) {
            format = "MMM dd, yyyy";
        } else {
            format = "dd MMM yyyy";
        }

        return format;
    }

    /**
     * Runs the view-history insert off the main thread; nothing is done when it completes.
     */
    private class ViewHistoryAddRecordTask extends AsyncTask<Void, Void, Integer> {

        private String mediaId;
        private long time;

        public ViewHistoryAddRecordTask(String mediaId, long unixTime){
            this.mediaId = mediaId;
            this.time = unixTime;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ViewHistoryDao viewHistoryDao = appDatabase.viewHistoryDao();
            ViewHistory viewHistory = new ViewHistory();

            viewHistory.mediaId = mediaId;
            viewHistory.time = time;
            viewHistoryDao.insert(viewHistory);

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }

    private class OfflineMediaDeleteRecordTask extends AsyncTask<Void, Void, Integer> {

        private String mediaId;

        public OfflineMediaDeleteRecordTask(String mediaId){
            this.mediaId = mediaId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            OfflineMediaDao offlineMediaDao = appDatabase.offlineMediaDao();
            offlineMediaDao.deleteById(mediaId);

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }

    /**
     * Insert-or-update: a constraint failure on insert, such as a row with that id already
     * existing, is retried as an update of the same entity.
     */
    private class MediaCacheUpsertRecordTask extends AsyncTask<Void, Void, Integer> {

        private MediaItem mediaItem;

        public MediaCacheUpsertRecordTask(MediaItem mediaItem){
            this.mediaItem = mediaItem;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            MediaCacheDao mediaCacheDao = appDatabase.mediaCacheDao();
            MediaCache mediaCache = new MediaCache();

            mediaCache.episodeTitle = mediaItem.getEpisodeTitle();
            mediaCache.episodeDescription = mediaItem.getEpisodeDescription();
            mediaCache.added = mediaItem.getAdded();
            mediaCache.mediaId = mediaItem.getId();
            mediaCache.publicUrl = mediaItem.getPublicUrl();
            mediaCache.sharingUrl = mediaItem.getSharingUrl();
            mediaItem.getSeason();
            mediaCache.imageUrl = mediaItem.getImageUrl();

            try {
                mediaCacheDao.insert(mediaCache);
            } catch (SQLiteConstraintException e) {
                mediaCacheDao.update(mediaCache);
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }

    /**
     * Rebuilds a MediaItem from the cached columns only; fields that are not in the cache row are
     * left unset. A null id or a missing row gives null.
     */
    private class MediaCacheGetMediaItemTask extends AsyncTask<Void, Void, MediaItem> {

        private String mediaId;

        public MediaCacheGetMediaItemTask(String mediaId){
            this.mediaId = mediaId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected MediaItem doInBackground(Void... params) {
            MediaCacheDao mediaCacheDao = appDatabase.mediaCacheDao();

            if (mediaId == null) {
                return null;
            }

            MediaCache mediaCache = mediaCacheDao.getById(mediaId);
            if (mediaCache == null) {
                return null;
            }

            MediaItem mediaItem = new MediaItem();
            mediaItem.setId(mediaId);
            mediaItem.setImageUrl(mediaCache.imageUrl);
            mediaItem.setEpisodeTitle(mediaCache.episodeTitle);
            mediaItem.setSharingUrl(mediaCache.sharingUrl);
            mediaItem.setEpisodeDescription(mediaCache.episodeDescription);
            mediaItem.setAdded(mediaCache.added);
            mediaItem.setPublicUrl(mediaCache.publicUrl);

            return mediaItem;
        }

        @Override
        protected void onPostExecute(MediaItem result) {

        }
    }

    /**
     * Returns the offline row for the id, or null when there is none; getMediaItemFromOfflineByID
     * uses it as an existence check.
     */
    private class OfflineGetMediaItemTask extends AsyncTask<Void, Void, OfflineMedia> {

        private String mediaId;

        public OfflineGetMediaItemTask(String mediaId){
            this.mediaId = mediaId;
        }

        @Override
        protected OfflineMedia doInBackground(Void... params) {
            OfflineMediaDao offlineMediaDao = appDatabase.offlineMediaDao();

            OfflineMedia offlineMedia = offlineMediaDao.getByMediaId(mediaId);
            if (offlineMedia != null) {
                return offlineMedia;
            }

            return null;
        }
    }

    /**
     * Insert-or-update of an offline row, using the same constraint-failure fallback as the media
     * cache task; the entity written carries the media id.
     */
    private class OfflineMediaUpsertRecordTask extends AsyncTask<Void, Void, Integer> {

        private String mediaId;
        private String description;
        private String title;

        public OfflineMediaUpsertRecordTask(String mediaId, String title, String description){
            this.mediaId = mediaId;
            this.description = description;
            this.title = title;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            OfflineMediaDao offlineMediaDao = appDatabase.offlineMediaDao();
            OfflineMedia offlineMedia = new OfflineMedia();

            offlineMedia.mediaId = mediaId;

            try {
                offlineMediaDao.insert(offlineMedia);
            } catch (SQLiteConstraintException e) {
                offlineMediaDao.update(offlineMedia);
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }

}
