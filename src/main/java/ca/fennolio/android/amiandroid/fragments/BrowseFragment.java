/*
 * Builds the browse tab from a JSON homepage fetched from an endpoint, turning each entry of its
 * "content" array into either a tappable hero banner or a horizontal shelf hosted by a child
 * MediaListHorizontalFragment inside a dynamically filled container. fetchOTTHomepage stamps every
 * request with a newly incremented version, so only the newest response clears and rebuilds the
 * sections and stops the pull-to-refresh spinner, while older responses are dropped. A banner tap
 * either reloads the homepage from another configuration endpoint, opens the series page or the
 * item info page through the application's pager and breadcrumbs, or opens the banner url as an
 * external view intent. The fragment also listens for connectivity changes to reload its shelves,
 * and keeps phones in portrait while the page is visible.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.HomepageContentParser;
import ca.fennolio.android.amiandroid.MediaItem;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.ShowItem;
import ca.fennolio.android.amiandroid.utils.BreadCrumb;
import ca.fennolio.android.amiandroid.utils.NetworkStateReceiver;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as a listener on its own NetworkStateReceiver from onCreate until onDestroy, so
 * connectivity callbacks reach it only during that span.
 */
public class BrowseFragment extends Fragment implements NetworkStateReceiver.NetworkStateReceiverListener {

    private OnFragmentInteractionListener mListener;

    private AMIApplication application;

    private FrameLayout fragmentLayout;
    private TextView seeAllFeatured;
    private TextView seeAllRecently;
    private MediaListHorizontalFragment recentlyFrag;
    private MediaListHorizontalFragment featuredFrag;
    private LinearLayout dynamicSectionsContainer;
    /**
     * Child shelf fragments built for the homepage now on screen, in display order.
     * clearDynamicHomepageSections empties it together with the container views so that the list
     * and the views stay in step; both add methods only ever append non-null fragments.
     */
    private List<MediaListHorizontalFragment> dynamicFragments = new ArrayList<>();
    private NetworkStateReceiver networkStateReceiver;
    private TextView recentlyAddedLabel;
    private TextView featuredLabel;
    private SwipeRefreshLayout browseSwipeRefreshLayout;
    private TextView ottConfigBackButton;
    /**
     * Endpoint of the last homepage response that was actually applied; it is set only inside a
     * current-version success. It stays null until the first such success, and pull-to-refresh and
     * the back button visibility both read it.
     */
    private String currentOttEndpoint;

    /**
     * Fixed pager page index used by gotoEpisodeListVerticalFragment to switch pages and by
     * getEpisodeListVerticalFragment to look up the page with that index.
     */
    int episodeListVerticalFragmentPageNumber = 6;

    /**
     * Bumped by every fetchOTTHomepage call. Each callback compares the value it captured with
     * this field, so only the newest request is applied. It starts at 0, so the first request
     * carries version 1.
     */
    private int ottHomepageRequestVersion = 0;

    /**
     * Takes the text after the first "SeriesId=" up to the next '&' or the end, then trims it.
     * Example: "x?a=1&SeriesId= 42 &b=2" gives "42". Returns null for a null url, a missing marker
     * or an empty value. The match is case-sensitive, so "seriesid=" is not found.
     */
    private String parseSeriesIdFromRokuUrl(String rokuUrl){
        if(rokuUrl == null){
            return null;
        }
        int idx = rokuUrl.indexOf("SeriesId=");
        if(idx < 0){
            return null;
        }
        String after = rokuUrl.substring(idx + "SeriesId=".length());
        int end = after.indexOf("&");
        if(end >= 0){
            after = after.substring(0, end);
        }
        after = after.trim();
        if(after.isEmpty()){
            return null;
        }
        return after;
    }

    /**
     * An id counts only if it is non-null, not blank, not the text null in any letter case, and
     * not one fixed rejected value, all compared after trimming. The input itself is not trimmed,
     * so callers trim before they use the id.
     */
    private boolean hasValidSeriesId(String seriesId){
        return seriesId != null && !seriesId.trim().isEmpty() && !"null".equalsIgnoreCase(seriesId.trim()) && !"00000000".equals(seriesId.trim());
    }

    /**
     * Tries the shelf fields seriesId, SeriesID and SeriesId in that order and returns the first
     * valid one, trimmed. Only if none of them is valid does it parse the url. A null result makes
     * the banner a plain content item.
     */
    private String getBannerSeriesId(JSONObject shelf, String rokuUrl){
        if(shelf != null){
            String[] keys = new String[] { "seriesId", "SeriesID", "SeriesId" };
            for(String key : keys){
                String value = shelf.optString(key, null);
                if(hasValidSeriesId(value)){
                    return value.trim();
                }
            }
        }

        String parsed = parseSeriesIdFromRokuUrl(rokuUrl);
        if(hasValidSeriesId(parsed)){
            return parsed.trim();
        }
        return null;
    }

    /**
     * Reads the app-config query value: the text after "app-config=" up to the next '&', trimmed,
     * with one leading "ami-" removed. Example: "/home?app-config=ami-kids&x=1" gives "kids".
     */
    private String parseAppConfigFromUrl(String url){
        if(url == null){
            return null;
        }

        int idx = url.indexOf("app-config=");
        if(idx < 0){
            return null;
        }

        String after = url.substring(idx + "app-config=".length());
        int end = after.indexOf("&");
        if(end >= 0){
            after = after.substring(0, end);
        }

        after = after.trim();
        if(after.isEmpty()){
            return null;
        }

        // Normalize to config key used by getEndpointOTTConfig(...).
        if(after.startsWith("ami-")){
            after = after.substring("ami-".length());
        }

        // Also covers a value that was only the prefix, e.g. "app-config=ami-" gives null rather
        // than an empty key.
        if(after.isEmpty()){
            return null;
        }
        return after;
    }
    


    /**
     * Routes a tapped item either to the series page or to the single-item info page. It does
     * nothing when the application, the activity or the item is null.
     */
    private void navigateFromMediaItem(MediaItem mediaItem){
        if (application == null || getActivity() == null || mediaItem == null) {
            return;
        }

        boolean isSeries = "Series".equalsIgnoreCase(mediaItem.getContentType());
        String seriesId = mediaItem.getSeriesId();
        if (hasValidSeriesId(seriesId)) {
            // A valid series id means series navigation, whatever the content type says.
            isSeries = true;
        }

        if (isSeries) {
            ShowItem showItem = new ShowItem();
            // With a valid series id, both the series and show ids take that id. When only the
            // "Series" content type made this a series, the media id becomes the show id and no
            // series id is set.
            if (hasValidSeriesId(seriesId)) {
                showItem.setSeriesId(seriesId);
                showItem.setShowId(seriesId);
            } else {
                // Fallback to the media id
                showItem.setShowId(mediaItem.getId());
            }
            showItem.setShowTitle(mediaItem.getPreferredShowTitle());
            showItem.setImageUrl(mediaItem.getPreferredShowImageUrl());
            showItem.setShowDescription(mediaItem.getEpisodeDescription());
            showItem.setCategoryType(mediaItem.getCategoryType());
            showItem.setPodcastPlatformLinks(mediaItem.getPodcastPlatformLinks());

            // The current show is set before the pager switch, so the show page can read it when
            // it appears.
            application.setCurrentShow(showItem);

            String backTitle = getString(R.string.back);
            String backDescription = getString(R.string.back_to) + " " + getString(R.string.TAB_BAR_BROWSE_TAB_TITLE);
            // The breadcrumb records the show_episodes page and uses the show title, so back
            // navigation returns to browse.
            application.addBreadCrumb(new BreadCrumb(backTitle, backDescription, showItem.getShowTitle(), AMIApplication.pageNumbers.show_episodes.index()));

            application.setPagerItem(getActivity(), AMIApplication.pageNumbers.show_episodes.index());

            // The pager page may not exist yet, so the fragment can be null. In that case only the
            // page switch happens, and no episode query or show info is pushed.
            ShowDetailsFragment showDetailsFragment = application.getEpisodeListVertical(getActivity());
            if (showDetailsFragment != null) {
                showDetailsFragment.startedLoading();
                showDetailsFragment.queryEndpointEpisodesByShowId(showItem.getShowId(), 0);
                showDetailsFragment.setEpisodesFilterAllShows();
                showDetailsFragment.setShowInfo(showItem);
                showDetailsFragment.showShowDescription();
                showDetailsFragment.setLandScapeListView();
            }
        } else {
            // Clears the current show and section so that the info page is not tied to an earlier
            // show. This breadcrumb uses a single space as its title.
            application.setCurrentShow(null);
            application.setCurrentSection(null);
            application.addBreadCrumb(new BreadCrumb(getString(R.string.back), getString(R.string.back_to) + " " + getString(R.string.TAB_BAR_BROWSE_TAB_TITLE), " ", AMIApplication.pageNumbers.episode_info.index()));

            application.setPagerItem(getActivity(), AMIApplication.pageNumbers.episode_info.index());
            // Finds the info page by the tag that the fragment pager adapter assigns
            // ("android:switcher:" + pager id + ":" + index). If that page is not created, or is
            // of another type, the item is not delivered, though the page switch has already
            // happened.
            Fragment fr = getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + AMIApplication.pageNumbers.episode_info.index());
            if (fr instanceof EpisodeInfoPage) {
                EpisodeInfoPage infoPage = (EpisodeInfoPage) fr;
                infoPage.setEpisodeInfo(mediaItem);
            }
        }
    }

    /**
     * Variant with no click url, so a tap always goes through navigateFromMediaItem.
     */
    private void addHeroBanner(final MediaItem item, String altText, boolean enableText){
        addHeroBanner(item, altText, enableText, null);
    }

    /**
     * Inflates a banner card, wires its tap and appends it to the container. Banners are
     * interleaved with shelves in the order the content array lists them. Nothing is added when
     * the container or the activity is null.
     */
    private void addHeroBanner(final MediaItem item, String altText, boolean enableText, final String clickUrl){
        if(dynamicSectionsContainer == null || getActivity() == null) return;

        View heroView = getLayoutInflater().inflate(R.layout.browse_hero_banner, dynamicSectionsContainer, false);
        CardView card = heroView.findViewById(R.id.heroBannerCard);
        ImageView image = heroView.findViewById(R.id.heroBannerImage);
        TextView text = heroView.findViewById(R.id.heroBannerText);

        // Label for accessibility: the alt text if it is given, otherwise the item's episode
        // title, otherwise the app name. Example: alt "" with title "Spring lineup" gives "Spring
        // lineup".
        String cd = (altText != null && !altText.isEmpty()) ? altText : item.getEpisodeTitle();
        if (cd == null || cd.isEmpty()) {
            cd = getString(R.string.app_name);
        }
        card.setContentDescription(cd);
        // Prevent double announcement: image is decorative since container has content description
        image.setContentDescription(null);
        image.setClickable(false);
        image.setFocusable(false);
        ViewCompat.setImportantForAccessibility(image, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setAccessibilityDelegate(card, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Keep the content description from altText; only set the role description
                info.setRoleDescription(BrowseFragment.this.getString(R.string.button_hint));
            }
        });

        // The visible caption repeats the same label and is hidden from accessibility, so a screen
        // reader reads the card once. Without enableText the caption keeps its layout defaults.
        if (enableText && text != null) {
            text.setText(cd);
            text.setVisibility(View.VISIBLE);
            text.setFocusable(false);
            text.setClickable(false);
            ViewCompat.setImportantForAccessibility(text, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        String imageUrl = item.getImageUrl();
        // A null or empty url skips loading, and the image keeps whatever the layout shows.
        if(imageUrl != null && imageUrl.length() > 0){
            Picasso.get().load(imageUrl).into(image);
        }

        card.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Tap order: an app-config in the url reloads the homepage from that config's
                // endpoint; otherwise a series item opens the series page; otherwise the url is
                // launched externally. A launch failure, or no url at all, falls back to
                // navigateFromMediaItem.
                if(clickUrl != null && !clickUrl.isEmpty()){
                    String desiredConfig = parseAppConfigFromUrl(clickUrl);
                    // If the url has no usable config, or the application is null, the code goes
                    // on to the series check instead of reloading.
                    if(desiredConfig != null && application != null){
                        String endpointForConfig = application.getEndpointOTTConfig(desiredConfig);
                        Log.d("BrowseFragment", "Hero banner config switch: " + desiredConfig + " endpoint=" + endpointForConfig);
                        fetchOTTHomepage(endpointForConfig);
                        return;
                    }

                    // A series banner without app-config goes to the series page instead of opening the url.
                    if(hasValidSeriesId(item.getSeriesId()) || "Series".equalsIgnoreCase(item.getContentType())){
                        navigateFromMediaItem(item);
                        return;
                    }

                    try{
                        String launchUrl = clickUrl;
                        // A path that starts with "/" is prefixed with a fixed site origin before
                        // launch. Absolute urls pass through unchanged.
                        if(launchUrl != null && launchUrl.startsWith("/")){
                            launchUrl = "https://www.broadcaster.example" + launchUrl;
                        }

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(launchUrl));
                        // startActivity throws when no app can handle the URI. The catch below
                        // logs this, and control drops to the default navigation.
                        startActivity(i);
                        return;
                    }catch(Exception e){
                        Log.w("BrowseFragment", "Failed opening hero banner url: " + clickUrl + " err=" + e);
                        // fall through to default handling
                    }
                }

                navigateFromMediaItem(item);
            }
        });

        dynamicSectionsContainer.addView(heroView);
    }

    /**
     * Removes every tracked shelf fragment in one transaction and runs it at once, then drops all
     * views, banners included, and empties the list. Running the transaction immediately finishes
     * the removals before new sections are added. Allowing state loss lets this run from a network
     * callback that arrives after state has been saved. A failure is logged, and the views are
     * still cleared.
     */
    private void clearDynamicHomepageSections(){
        try{
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for(MediaListHorizontalFragment frag : dynamicFragments){
                if(frag != null && frag.isAdded()){
                    ft.remove(frag);
                }
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }catch(Exception e){
            Log.w("BrowseFragment", "Failed clearing dynamic fragments: " + e);
        }

        if(dynamicSectionsContainer != null){
            dynamicSectionsContainer.removeAllViews();
        }

        dynamicFragments.clear();
    }

    /**
     * Removes every MediaListHorizontalFragment the child manager holds, tracked or not, such as
     * shelves restored from saved state whose generated container ids do not exist in the new
     * view. The commit is synchronous, and it happens only when there is something to remove.
     */
    private void clearRestoredDynamicHomepageFragments(){
        try{
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            boolean hasFragmentsToRemove = false;

            for(Fragment fragment : fm.getFragments()){
                if(fragment instanceof MediaListHorizontalFragment){
                    ft.remove(fragment);
                    hasFragmentsToRemove = true;
                }
            }

            if(hasFragmentsToRemove){
                ft.commitNowAllowingStateLoss();
            }
        }catch(Exception e){
            Log.w("BrowseFragment", "Failed clearing restored dynamic fragments: " + e);
        }
    }

    /**
     * Touches the spinner only while pull-to-refresh is enabled (it is disabled on TV) and only
     * when the state would actually change.
     */
    private void setHomepageRefreshing(boolean refreshing){
        if(browseSwipeRefreshLayout != null && browseSwipeRefreshLayout.isEnabled() && browseSwipeRefreshLayout.isRefreshing() != refreshing){
            browseSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Example: after calls stamped 3 and 4, a late response for 3 returns false and is ignored.
     */
    private boolean isLatestOttHomepageRequest(int requestVersion){
        return requestVersion == ottHomepageRequestVersion;
    }

    /**
     * Before any homepage has loaded, currentOttEndpoint is null, so this also falls back to the
     * main homepage.
     */
    private void refreshCurrentHomepage(){
        // Reload the current homepage config; fetchOTTHomepage(null) would
        // return to the main menu instead.
        fetchOTTHomepage(currentOttEndpoint);
    }

    /**
     * Asks each shelf on the current homepage to redo its thumbnail layout, skipping null entries.
     */
    public void refreshBrowseThumbnailLayouts(){
        for(MediaListHorizontalFragment frag : dynamicFragments){
            if(frag != null){
                frag.refreshThumbnailLayout();
            }
        }
    }

    /**
     * Called by the receiver when connectivity returns, and reloads each tracked shelf.
     * networkUnavailable does nothing.
     */
    @Override
    public void networkAvailable() {
        for (MediaListHorizontalFragment frag : dynamicFragments) {
            if (frag != null) {
                frag.refreshFragmentContent();
            }
        }
    }

    @Override
    public void networkUnavailable() {
    }

    public BrowseFragment() {
        // Required empty public constructor
    }

    public static BrowseFragment newInstance(String param1, String param2) {
        BrowseFragment fragment = new BrowseFragment();
        return fragment;
    }

    public static BrowseFragment newInstance() {
        BrowseFragment fragment = new BrowseFragment();
        return fragment;
    }

    /**
     * Registers for CONNECTIVITY_ACTION broadcasts on the fragment's context. When the context is
     * null nothing is registered, which onDestroy tolerates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        Context context = getContext();
        if (context != null) {
            context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is detached first, so no callback reaches this fragment while it is torn
        // down. unregisterReceiver throws IllegalArgumentException when onCreate had no context to
        // register with, and that exception is swallowed here.
        networkStateReceiver.removeListener(this);
        Context context = getContext();
        if (context != null) {
            try {
                context.unregisterReceiver(networkStateReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver not registered, ignore
            }
        }
    }

    /**
     * Binds the views and installs their listeners and accessibility roles. It must run after
     * application is set, because whether pull-to-refresh is enabled depends on it.
     */
    private void getControls(View view){
        fragmentLayout = view.findViewById(R.id.browseFragmentLayout);
        browseSwipeRefreshLayout = view.findViewById(R.id.browseSwipeRefreshLayout);
        if(browseSwipeRefreshLayout != null){
            browseSwipeRefreshLayout.setColorSchemeResources(R.color.white);
            browseSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.black);
            // Disabled on TV and enabled when application is null. While it is disabled,
            // setHomepageRefreshing never shows the spinner.
            browseSwipeRefreshLayout.setEnabled(application == null || !application.checkIfTV());
            browseSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshCurrentHomepage();
                }
            });
        }
        // The back button reloads the default homepage. That success sets currentOttEndpoint to
        // the main endpoint, so updateOttBackButtonVisibility then hides the button.
        ottConfigBackButton = view.findViewById(R.id.ottConfigBackButton);
        if(ottConfigBackButton != null){
            ottConfigBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchOTTHomepage(null);
                }
            });

            // Make it behave like a button for accessibility without changing its visual style
            ViewCompat.setAccessibilityDelegate(ottConfigBackButton, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setRoleDescription(BrowseFragment.this.getString(R.string.button_hint));
                }
            });
        }
        dynamicSectionsContainer = view.findViewById(R.id.dynamic_sections_container);
        recentlyAddedLabel = view.findViewById(R.id.recentlyAddedLabel);
        featuredLabel = view.findViewById(R.id.featuredLabel);
        seeAllRecently = view.findViewById(R.id.seeAllRecently);
        seeAllFeatured = view.findViewById(R.id.seeAllFeatured);

        // Announce See All - featured as a button
        if (seeAllFeatured != null) {
            ViewCompat.setAccessibilityDelegate(seeAllFeatured, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setRoleDescription(BrowseFragment.this.getString(R.string.button_hint));
                }
            });
        }

        // Announce See All - recently as a button
        if (seeAllRecently != null) {
            ViewCompat.setAccessibilityDelegate(seeAllRecently, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setRoleDescription(BrowseFragment.this.getString(R.string.button_hint));
                }
            });
        }

        // The fixed section labels are marked as headings, matching the dynamic section titles.
        if (recentlyAddedLabel != null) {
            ViewCompat.setAccessibilityDelegate(recentlyAddedLabel, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        }

        if (featuredLabel != null) {
            ViewCompat.setAccessibilityDelegate(featuredLabel, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * When the page becomes visible, it locks portrait on devices that are not TVs. application
     * can still be null here if visibility is reported before onCreateView, so it is resolved from
     * the activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            Activity activity = getActivity();
            if(activity == null){
                return;
            }
            application = resolveApplication(application, activity);
            if(!application.checkIfTV()){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Keeps an existing application, otherwise casts the activity's Application. The cast throws
     * ClassCastException if that object is not an AMIApplication.
     */
    static AMIApplication resolveApplication(AMIApplication currentApplication, Activity activity){
        if(currentApplication != null){
            return currentApplication;
        }
        return (AMIApplication)activity.getApplication();
    }

    /**
     * Reloads every tracked shelf. No null check is needed because only non-null fragments are
     * appended.
     */
    public void refreshLists(){
        for(MediaListHorizontalFragment frag : dynamicFragments){
            frag.refreshFragmentContent();
        }
    }

    /**
     * Returns no view when there is no activity. The order matters: set application, bind controls
     * (which read it), purge restored shelf fragments, then start a default homepage fetch. Every
     * view creation triggers a fresh fetch and a version bump.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // capture context
        Activity activity = getActivity();
        if(activity == null){
            return null;
        }

        application = (AMIApplication)activity.getApplication();

        View view = inflater.inflate(R.layout.fragment_page_browse, container, false);

        getControls(view);

        fragmentLayout = view.findViewById(R.id.browseFragmentLayout);

        clearRestoredDynamicHomepageFragments();
        fetchOTTHomepage();

        return view;
    }

    /**
     * Adds a section shell with a heading title and a child fragment that gets queryUrl as an
     * argument and the given content section. Uses plain commit(), which throws
     * IllegalStateException once the host state is saved, unlike addHorizontalSectionWithItems.
     */
    public void addHorizontalSection(String title, String queryUrl, AMIApplication.ContentSections contentSection) {
        if (dynamicSectionsContainer == null) return;

        View sectionView = getLayoutInflater().inflate(R.layout.browse_section_container, dynamicSectionsContainer, false);
        TextView titleView = sectionView.findViewById(R.id.sectionTitle);
        titleView.setText(title);
        // Mark section titles as headings so screen readers can jump to them via headings navigation
        ViewCompat.setAccessibilityDelegate(titleView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        FrameLayout fragmentPlaceholder = sectionView.findViewById(R.id.sectionFragmentPlaceholder);
        // Each call gets a fresh generated id, so every shelf fragment lands in its own
        // placeholder. The view is attached before the asynchronous commit runs, so the manager
        // can find the id.
        int containerId = View.generateViewId();
        fragmentPlaceholder.setId(containerId);

        dynamicSectionsContainer.addView(sectionView);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MediaListHorizontalFragment newFrag = new MediaListHorizontalFragment();
        newFrag.setContentSection(contentSection);
        Bundle args = new Bundle();
        args.putString("queryUrl", queryUrl);
        newFrag.setArguments(args);

        ft.add(containerId, newFrag);
        ft.commit();

        dynamicFragments.add(newFrag);
    }

    /**
     * Has the side effect of switching the pager to the shows page before looking it up through
     * the parent manager by pager tag. It returns null when the page is not created.
     */
    private ShowListFragment getShowListFragment(){
        ShowListFragment showsFrag = null;
        int pageNumber = AMIApplication.pageNumbers.shows.index();
        application.setPagerItem(getActivity(), pageNumber);
        showsFrag = (ShowListFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pageNumber);
        return showsFrag;
    }

    /**
     * Only switches pages; it does not configure the page.
     */
    public void gotoEpisodeListVerticalFragment(){
        // switch views
        application.setPagerItem(getActivity(), episodeListVerticalFragmentPageNumber);
    }

    /**
     * Looks up the page without switching to it, and returns null when the page is not created.
     */
    private ShowDetailsFragment getEpisodeListVerticalFragment(){
        ShowDetailsFragment listFrag = null;
        listFrag = (ShowDetailsFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + episodeListVerticalFragmentPageNumber);
        return listFrag;
    }

    /**
     * Forwards only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void fetchOTTHomepage() {
        fetchOTTHomepage(null);
    }

    /**
     * A null or empty override means the application's default homepage endpoint. The version is
     * bumped before the request, so every callback from an earlier request becomes stale even if
     * it is still in flight.
     */
    public void fetchOTTHomepage(String endpointOverride) {
        String endpoint;
        if(endpointOverride != null && !endpointOverride.isEmpty()){
            endpoint = endpointOverride;
        }else{
            endpoint = application.getEndpointOTTHomepage();
        }

        final int requestVersion = ++ottHomepageRequestVersion;
        setHomepageRefreshing(true);
        Log.d("BrowseFragment", "Fetching OTT Homepage from: " + endpoint);

        // Captured so that a success records which endpoint produced the data it applies.
        final String capturedEndpoint = endpoint;

        application.queryEndpoint(capturedEndpoint, new AMIApplication.VolleyCallbackJsonObject() {

            @Override
            public void onSuccess(JSONObject result) {
                if(!isLatestOttHomepageRequest(requestVersion)){
                    Log.d("BrowseFragment", "Ignoring stale OTT homepage success for: " + capturedEndpoint);
                    return;
                }

                Log.d("BrowseFragment", "OTT Homepage success, received object");

                // Only logs the top-level keys and changes nothing.
                if(result != null){
                    Iterator<String> keys = result.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        Log.d("BrowseFragment", "OTT Object Key: " + key);
                    }
                }

                try {
                    // A detached fragment applies nothing; the finally block still stops the
                    // spinner.
                    if (getActivity() == null) {
                        Log.d("BrowseFragment", "Activity is null, returning");
                        return;
                    }

                    // Recorded before parsing, so even a response without content, or one that
                    // fails to parse, becomes the endpoint for refresh and for back button
                    // visibility.
                    currentOttEndpoint = capturedEndpoint;
                    updateOttBackButtonVisibility();

                    // Shelves are listed under the "content" key
                    JSONArray array = null;
                    if(result.has("content")){
                        array = result.getJSONArray("content");
                    }

                    // Only a found content array clears and rebuilds the sections. Without one,
                    // the previous sections stay on screen.
                    if (array != null) {
                        clearDynamicHomepageSections();
                        Log.d("BrowseFragment", "Found array in object, length: " + array.length());
                        
                        // Shelves are handled in array order. An exception in one shelf aborts the
                        // rest, and the sections already added stay.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String title = obj.optString("title");
                            String type = obj.optString("type");
                            
                            Log.d("BrowseFragment", "Processing shelf: " + title);

                            // optString returns "" for a missing type, so this comparison cannot
                            // hit null. Shelves that are neither banners nor customPlaylist
                            // holders are skipped with a log.
                            if (type.equals("hero_banner")) {
                                boolean enableText = obj.optBoolean("enableText", false);
                                String alt = obj.optString("alt");
                                
                                String imageUrl = obj.optString("imagePath");
                                String mobileImagePath = obj.optString("mobileImagePath");
                                String contentId = obj.optString("contentId");
                                String seriesName = obj.optString("seriesName");
                                String description = obj.optString("description");
                                String showImage = obj.optString("showImage");
                                String rokuUrl = obj.optString("roku_url");
                                String heroUrl = obj.optString("url");

                                // On phones, some banners include a separate mobile image.
                                // On TV, always use the desktop image.
                                if(application != null && !application.checkIfTV() && mobileImagePath != null && !mobileImagePath.isEmpty()){
                                    imageUrl = mobileImagePath;
                                }

                                String seriesId = getBannerSeriesId(obj, rokuUrl);

                                // Create a MediaItem for the banner
                                MediaItem item = new MediaItem();
                                item.setImageUrl(imageUrl);
                                String heroTitle = (alt != null && !alt.isEmpty()) ? alt : title;

                                item.setEpisodeTitle(heroTitle);
                                item.setSeriesName(seriesName);
                                item.setEpisodeDescription(description);
                                item.setShowImageUrl(showImage);
                                // Example: seriesId " 123 " yields id "123" and type "Series", and
                                // a tap opens the series page. Without a valid id, the item takes
                                // contentId ("" when missing) and type "Content".
                                if(hasValidSeriesId(seriesId)){
                                    item.setContentType("Series");
                                    item.setSeriesId(seriesId);
                                    // Key the banner by its seriesId so it is treated as a series.
                                    item.setId(seriesId);
                                }else{
                                    item.setContentType("Content");
                                    item.setId(contentId);
                                }
                                
                                // optString gives "" when url is missing, so such banners get no
                                // click url and always use default navigation.
                                if(heroUrl != null && !heroUrl.isEmpty()){
                                    addHeroBanner(item, alt, enableText, heroUrl);
                                }else{
                                    addHeroBanner(item, alt, enableText);
                                }
                            } else if (obj.has("customPlaylist")){
                                // optJSONObject returns null when customPlaylist is not a JSON
                                // object.
                                JSONObject customPlaylistObj = obj.optJSONObject("customPlaylist");
                                if (customPlaylistObj == null) {
                                    Log.d("BrowseFragment", "Shelf " + title + " customPlaylist is null");
                                } else if (customPlaylistObj.has("playlist")) {
                                    JSONArray playlist = customPlaylistObj.getJSONArray("playlist");
                                    Log.d("BrowseFragment", "Shelf " + title + " has playlist with " + playlist.length() + " items");
                                    
                                    // The parser reads the whole shelf object, with thumbnail
                                    // orientation taken from the application setting. An empty
                                    // result adds no section.
                                    ArrayList<MediaItem> items = new ArrayList<>(
                                            HomepageContentParser.parseCustomPlaylist(obj, application.usePortraitBrowseThumbnails()));

                                    if (!items.isEmpty()) {
                                        addHorizontalSectionWithItems(title, items);
                                    } else {
                                        Log.d("BrowseFragment", "Shelf " + title + " items list is empty");
                                    }
                                } else {
                                    Log.d("BrowseFragment", "Shelf " + title + " has customPlaylist but no playlist array");
                                }
                            } else {
                                Log.d("BrowseFragment", "Shelf " + title + " has no customPlaylist");
                            }
                        }
                    } else {
                        Log.w("BrowseFragment", "Could not find known array key in OTT response object.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("BrowseFragment", "Error parsing OTT homepage: " + e.toString());
                }finally{
                    // Runs on every exit, early returns included, but stops the spinner only if no
                    // newer request has started since; a newer in-flight request keeps it
                    // spinning.
                    if(isLatestOttHomepageRequest(requestVersion)){
                        setHomepageRefreshing(false);
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                // A stale failure is ignored. A current failure only stops the spinner and leaves
                // the existing sections in place.
                if(!isLatestOttHomepageRequest(requestVersion)){
                    Log.d("BrowseFragment", "Ignoring stale OTT homepage failure for: " + capturedEndpoint);
                    return;
                }

                Log.e("BrowseFragment", "OTT Homepage failed: " + e.toString());
                e.printStackTrace();
                setHomepageRefreshing(false);
            }
        });
    }

    /**
     * Shown only when the applied endpoint is non-empty and differs from the application's
     * homepage endpoint. Example: after a banner switches to a config endpoint the button appears;
     * after returning home the two are equal and it is hidden.
     */
    private void updateOttBackButtonVisibility(){
        if(ottConfigBackButton == null || application == null){
            return;
        }

        String homepageEndpoint = application.getEndpointOTTHomepage();
        boolean isSubsection = currentOttEndpoint != null && !currentOttEndpoint.isEmpty() && homepageEndpoint != null && !currentOttEndpoint.equals(homepageEndpoint);
        ottConfigBackButton.setVisibility(isSubsection ? View.VISIBLE : View.GONE);
    }

    /**
     * Same section shell as addHorizontalSection, but the fragment gets its items directly and the
     * shelf content section. It logs and returns when the container or the activity is missing.
     * items must be non-null, since its size is logged.
     */
    public void addHorizontalSectionWithItems(String title, ArrayList<MediaItem> items) {
        if (dynamicSectionsContainer == null) {
            Log.e("BrowseFragment", "dynamicSectionsContainer is null, cannot add section: " + title);
            return;
        }
        if (getActivity() == null) {
            Log.e("BrowseFragment", "Activity is null, cannot add section: " + title);
            return;
        }

        Log.d("BrowseFragment", "Adding horizontal section: " + title + " with " + items.size() + " items");

        View sectionView = getLayoutInflater().inflate(R.layout.browse_section_container, dynamicSectionsContainer, false);
        TextView titleView = sectionView.findViewById(R.id.sectionTitle);
        titleView.setText(title);
        // Mark section titles as headings so screen readers can jump to them via headings navigation
        ViewCompat.setAccessibilityDelegate(titleView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        FrameLayout fragmentPlaceholder = sectionView.findViewById(R.id.sectionFragmentPlaceholder);
        // A fresh id keeps each shelf's fragment in its own placeholder.
        int containerId = View.generateViewId();
        fragmentPlaceholder.setId(containerId);

        dynamicSectionsContainer.addView(sectionView);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MediaListHorizontalFragment newFrag = new MediaListHorizontalFragment();
        newFrag.setContentSection(AMIApplication.ContentSections.shelf);
        newFrag.setItems(items);

        ft.add(containerId, newFrag);
        // Allows state loss like clearDynamicHomepageSections, because this also runs from the
        // homepage response, which can arrive after the host state has been saved.
        ft.commitAllowingStateLoss();

        // Tracked so that the next rebuild, a network refresh and layout refresh all reach this
        // shelf.
        dynamicFragments.add(newFrag);
    }

}
