/*
 * Runs the app's main screen: a ViewPager of fourteen fragment pages, a bottom TabLayout for the
 * top-level pages, a custom toolbar with a back caption, a title and a logo, and an analytics
 * consent prompt. Tab taps turn a tab's tag into a page index through the application's
 * pageNumbers table. Page changes come back through PageChangeListener, which handles fullscreen
 * and breadcrumbs, sets the toolbar from the newest breadcrumb and re-highlights the matching tab.
 * Every back route ends in the application's onBackPressed. The page index and media id survive
 * recreation through the instance bundle, with intent extras used when none was saved.
 */
package ca.fennolio.android.amiandroid.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.BuildConfig;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.fragments.BrowseFragment;
import ca.fennolio.android.amiandroid.fragments.EpisodeInfoPage;
import ca.fennolio.android.amiandroid.fragments.HelpFragment;
import ca.fennolio.android.amiandroid.fragments.LiveAudioFragment;
import ca.fennolio.android.amiandroid.fragments.OfflineFragment;
import ca.fennolio.android.amiandroid.fragments.PlayVideoFragment;
import ca.fennolio.android.amiandroid.fragments.ProfileFragment;
import ca.fennolio.android.amiandroid.fragments.SearchFragment;
import ca.fennolio.android.amiandroid.fragments.SettingsFragment;
import ca.fennolio.android.amiandroid.fragments.ShowDetailsFragment;
import ca.fennolio.android.amiandroid.fragments.ShowListFragment;
import ca.fennolio.android.amiandroid.fragments.ViewedMediaFragment;
import ca.fennolio.android.amiandroid.utils.BreadCrumb;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import static ca.fennolio.android.amiandroid.AMIApplication.pageNumbers;

/**
 * In onStart the activity hands itself to AMIApplication, so the application's pager and fragment
 * helpers, which take this activity as an argument, act on the current instance.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private TextView mTextMessage;
    private TabLayout navigation;
    /**
     * Public, so code outside this class can read or move the current page. The tab listener, the
     * page listener and the back handler all drive this one pager.
     */
    public ViewPager pager;
    private TextView toolBarBack;
    private ImageView amiLogo;
    private TextView toolBarTitleTextView;
    private ImageView updateButton;
    private ImageView searchButton;
    private ImageView profileButton;
    /**
     * Not looked up by id. getControls takes it as the parent of the title view, so it stays null
     * when that view is absent, and hideAppBar and showAppBar check for that.
     */
    private ConstraintLayout toolbar;

    private AMIApplication application;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Must match the number of pages getItem knows. Its branches name fourteen pages: browse,
     * live, offline, viewed, settings, help, shows, show_episodes, episode_info, video_player, the
     * two spacers, search and profile.
     */
    static final int PAGE_COUNT = 14;
    /**
     * The pager keeps one page on each side of the current page attached. Pages farther away lose
     * their views.
     */
    static final int OFFSCREEN_PAGE_LIMIT = 1;
    /**
     * Bundle keys that onSaveInstanceState writes and restoreNavigationState reads back.
     */
    private static final String STATE_CURRENT_MEDIA_ID = "state_current_media_id";
    private static final String STATE_CURRENT_PAGE = "state_current_page";
    /**
     * The key the support fragment library saves its fragment state under. onSaveInstanceState
     * removes it, so a recreated activity gets new fragments from the adapter instead of restored
     * ones.
     */
    private static final String FRAGMENT_MANAGER_STATE_KEY = "android:support:fragments";

    /**
     * Non-null only while registered on API 33 and later. The register and unregister methods test
     * it, so the callback is never registered twice.
     */
    private OnBackInvokedCallback systemBackCallback;
    /**
     * Kept so that onDestroy can dismiss a dialog still on screen and requestAnalyticsConsent does
     * not stack a second one.
     */
    private AlertDialog consentDialog;


    private static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";

    PagerAdapter pagerAdapter;

    /**
     * Moves the pager when the user picks a tab. addNavigationTab stores the tab's R.id value as
     * its tag, and this listener turns it into a page index. animatedPagerScroll decides whether
     * the move scrolls smoothly or jumps.
     */
    private TabLayout.OnTabSelectedListener mOnNavigationItemSelectedListener
            = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Object tagObject = tab.getTag();
            // A tab without an Integer tag does nothing. Such a tab can only come from somewhere
            // other than addNavigationTab.
            if (!(tagObject instanceof Integer)) {
                return;
            }

            // Each of the six ids that configureNavigationTabs can add has a case here. Any other
            // id falls through without moving the pager.
            switch ((Integer) tagObject) {
                case R.id.navigation_browse:
                    pager.setCurrentItem(pageNumbers.browse.index(), application.animatedPagerScroll);
                    break;
                case R.id.navigation_live:
                    pager.setCurrentItem(pageNumbers.live.index(), application.animatedPagerScroll);
                    break;
                case R.id.navigation_offline:
                    pager.setCurrentItem(pageNumbers.offline.index(), application.animatedPagerScroll);
                    break;
                case R.id.navigation_viewed:
                    pager.setCurrentItem(pageNumbers.viewed.index(), application.animatedPagerScroll);
                    break;
                case R.id.navigation_settings:
                    pager.setCurrentItem(pageNumbers.settings.index(), application.animatedPagerScroll);
                    break;
                case R.id.navigation_profile:
                    pager.setCurrentItem(pageNumbers.profile.index(), application.animatedPagerScroll);
                    break;
            }
        }

        // Tab changes are fully handled in onTabSelected. Tapping the already selected tab does
        // not move the pager.
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Highlights the tab for the given R.id. When that tab is not already selected, the tab
     * listener fires and the pager moves to its page as well.
     */
    public void setNavigationActiveTab(int menuItem) {
        selectNavigationTab(menuItem);
    }

    /**
     * Rebuilds the tabs so that the live tab exists only while live audio is available. If the
     * pager sits on the live page when the tab disappears, the user is moved to browse. onStart
     * calls this, so availability is checked again each time the screen starts.
     */
    public void refreshLiveTabVisibility() {
        if (navigation == null || application == null) {
            return;
        }

        configureNavigationTabs();

        if (!application.isLiveAudioAvailable() && pager != null) {
            if (pager.getCurrentItem() == pageNumbers.live.index()) {
                selectNavigationTab(R.id.navigation_browse);
                pager.setCurrentItem(pageNumbers.browse.index(), application.animatedPagerScroll);
            }
        }
    }

    /**
     * Asks the application for the viewed-media fragment and reloads its history. Nothing happens
     * if the pager has not created that fragment yet.
     */
    private void refreshViewedTab() {
        ViewedMediaFragment viewedMediaFragment = AMIApplication.getViewedMediaFragment(this);
        if (viewedMediaFragment != null) {
            viewedMediaFragment.refreshHistory();
        }
    }


    /**
     * Hides the back caption completely, with GONE, so it takes no room in the toolbar.
     */
    public void hideBackButton() {
        this.toolBarBack.setVisibility(View.GONE);
    }

    /**
     * Applies a breadcrumb's caption and spoken description to the toolbar back text. A null view
     * or a null crumb leaves the button as it is.
     */
    public void setBackButton(BreadCrumb breadCrumb) {
        if (toolBarBack == null) return;
        if (breadCrumb == null) return;

        toolBarBack.setText(breadCrumb.getBackButtonCaption());
        this.toolBarBack.setVisibility(View.VISIBLE);
        toolBarBack.setContentDescription(breadCrumb.getBackButtonDescription());

        //Give a blank back button a fixed width so it can still be activated
        if (" ".equals(breadCrumb.getBackButtonCaption())) {
            // A single space has almost no width, so the view gets a fixed 100 pixels to keep a
            // target that can be tapped. Its content description still gives screen readers a
            // label.
            ViewGroup.LayoutParams params = toolBarBack.getLayoutParams();
            params.width = 100;
            if (toolBarBack != null) {
                toolBarBack.setLayoutParams(params);
            }
        } else {
            // Any other caption sizes the view to its text, undoing a fixed width left by an
            // earlier blank crumb.
            ViewGroup.LayoutParams params = toolBarBack.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            toolBarBack.setLayoutParams(params);
        }

        // Checked last, so it overrides the VISIBLE set above. An empty caption hides the button,
        // while a single space keeps a blank but tappable one.
        if ("".equals(breadCrumb.getBackButtonCaption())) {
            toolBarBack.setVisibility(View.GONE);
        }
    }

    /**
     * Only in debug builds, screen readers read the build version code along with the logo.
     */
    private void markBuildVersionIfDebug() {
        if (BuildConfig.DEBUG && amiLogo != null) {
            amiLogo.setContentDescription("AMI Logo, " + application.getBuildInfoVersionCode());
        }
    }


    /**
     * Reads a preference that defaults to false. Until other code saves it as true, every onCreate
     * opens GetStartedActivity on top of this screen.
     */
    private void runOnboardingIfNeeded() {
        boolean onBoardingDone = application.loadBooleanPreference(getString(R.string.preferences_onboarded), false);
        if (onBoardingDone == false) {
            Intent intent = new Intent(getBaseContext(), GetStartedActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Sends a focus event from the title view, so accessibility services move their focus and
     * announce the title.
     */
    public void focusAppBarTitle() {
        if (toolBarTitleTextView != null) {
            toolBarTitleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    public void hideAppBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showAppBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses between the logo and the title text. Text longer than one character shows the text
     * and hides the logo. Null, an empty string or a single character shows the logo instead. For
     * example, "Live" shows the text, and "" shows the logo.
     */
    public void setAppBarTitle(String title) {
        //If the App bar title is symbolic (i.e. null or a single character), show the AMI logo
        if ((title != null) && title.length() > 1) {
            if (amiLogo != null) {
                amiLogo.setVisibility(View.GONE);
            }
            if (toolBarTitleTextView != null) {
                toolBarTitleTextView.setVisibility(View.VISIBLE);
                toolBarTitleTextView.setText(title);
            }
        } else {
            if (amiLogo != null)
                amiLogo.setVisibility(View.VISIBLE);
            if (toolBarTitleTextView != null)
                toolBarTitleTextView.setVisibility(View.GONE);
        }

        //Special case - explicit space is interpreted as "hide the logo and hide the title"
        if (" ".equals(title)) {
            if (amiLogo != null)
                amiLogo.setVisibility(View.GONE);
            if (toolBarTitleTextView != null)
                toolBarTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves both hidden, like setAppBarTitle(" "), but keeps the current title text.
     */
    public void hideAppBarTitleLogo() {
        hideAmiLogo();
        hideToolbarTitle();
    }

    void hideAmiLogo() {
        if (amiLogo != null) {
            amiLogo.setVisibility(View.GONE);
        }
    }

    void hideToolbarTitle() {
        if (toolBarTitleTextView != null) {
            toolBarTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The legacy back path. On API 33 and later the dispatcher callback sends back presses to the
     * same handler.
     */
    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }


    /**
     * Every back route joins here: the legacy callback, the API 33 callback and the toolbar back
     * text. The default behaviour runs only when there is no pager. Otherwise the application
     * chooses the page to return to from the pager and this activity.
     */
    private void handleBackNavigation() {
        if (pager == null) {
            super.onBackPressed();
            return;
        }

        application.onBackPressed(pager, this);
    }

    /**
     * On API 33 and later this registers a default-priority callback, so system back gestures
     * reach handleBackNavigation. The null check keeps it from registering twice.
     */
    private void registerSystemBackCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || systemBackCallback != null) {
            return;
        }

        systemBackCallback = new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                handleBackNavigation();
            }
        };
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                systemBackCallback
        );
    }

    /**
     * Undoes registerSystemBackCallback and clears the field, so a later registration can happen
     * again.
     */
    private void unregisterSystemBackCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || systemBackCallback == null) {
            return;
        }

        getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(systemBackCallback);
        systemBackCallback = null;
    }


    //Handle Portrait/Landscape/Fullscreen Orientation
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Android calls this only for configuration changes the activity declares it handles.
        // Other changes recreate the activity and go through onCreate and restoreNavigationState.
        int orientation = newConfig.orientation;
        // The screen goes fullscreen only when it is in landscape and the pager is on the video
        // player. Then the tab bar and toolbar are hidden and the window gets FLAG_FULLSCREEN. Any
        // other case restores all three, using the same rule as onPageSelected.
        boolean isFullscreenVideo = (pager != null) && (pager.getCurrentItem() == pageNumbers.video_player.index());

        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && isFullscreenVideo) {
            navigation.setVisibility(View.GONE);
            hideAppBar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            navigation.setVisibility(View.VISIBLE);
            showAppBar();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    @Override
    protected void onStart() {
        // setMainActivity runs first, so later application calls in this start, and any made from
        // elsewhere, reach this instance.
        super.onStart();

        //Store the activity in the app
        application.setMainActivity(this);

        //Prevent the screen flipping
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Live audio availability may have changed while the screen was stopped, so the tabs are
        // rebuilt on each start.
        refreshLiveTabVisibility();

        //Ensure that we have the analytics consent
        requestAnalyticsConsent();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. application and the view fields must be set before setupPager,
        // because configureNavigationTabs reads both. The adapter must exist before
        // restoreNavigationState moves the pager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        application = (AMIApplication) getApplication();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Fills the view fields, which setupPager and the click listeners below use.
        getControls(); //Get the View Controls
        setupNavigationIcons();
        setupPager();
        // Registered once per activity instance, and removed in onDestroy.
        registerSystemBackCallback();

        // Starts with the title text hidden until a page sets a title.
        hideToolbarTitle();

        // Search opens as a separate activity rather than the search page of the pager. The
        // application also records search as the current section.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                startActivity(intent);
                application.setCurrentSection(AMIApplication.ContentSections.search);
            }
        });

        // Moves the pager directly. The page listener then highlights the profile tab through
        // selectNavigationTabForPage.
        if (profileButton != null) {
            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Jump to the Profile tab
                    pager.setCurrentItem(pageNumbers.profile.index(), application.animatedPagerScroll);
                }
            });
        }


        // A saved bundle wins over the intent. On first creation the intent's extras decide the
        // starting page.
        restoreNavigationState(savedInstanceState, getIntent());

        runOnboardingIfNeeded();

        if (searchButton != null) {
            // Asks accessibility services to focus the search button when the screen opens.
            searchButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }


        //Mark the browse tab so it's on the breadcrumb stack
        BreadCrumb breadCrumb = new BreadCrumb(getString(R.string.back), getString(R.string.back_to) + " " + getString(R.string.TAB_BAR_BROWSE_TAB_TITLE), "", pageNumbers.browse.index());
        // Pushed on every onCreate, including recreation. A browse crumb is always available to
        // return to.
        application.addBreadCrumb(breadCrumb);

        markBuildVersionIfDebug();

    }

    /**
     * Dismissing the dialog keeps it from staying attached to a window that is being destroyed.
     */
    @Override
    protected void onDestroy() {
        unregisterSystemBackCallback();
        if (consentDialog != null) {
            consentDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the page index and the media id are kept. Neither is written when it is absent, so
        // restore finds the default -1 or null.
        super.onSaveInstanceState(outState);

        if (pager != null) {
            outState.putInt(STATE_CURRENT_PAGE, pager.getCurrentItem());
        }

        if (application != null && application.currentMediaID != null) {
            outState.putString(STATE_CURRENT_MEDIA_ID, application.currentMediaID);
        }

        //Do not keep the saved fragment manager state
        outState.remove(FRAGMENT_MANAGER_STATE_KEY);
    }

    /**
     * The activity receives this intent while it already exists. setIntent makes later getIntent
     * calls return the new intent before it is acted on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNavigationIntent(intent);
    }

    /**
     * Reads the "mediaId" and "page" extras. The media id is stored even when there is no page. A
     * page of -1, the default when the extra is missing, means the pager is not moved.
     */
    private void handleNavigationIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        final String mediaId = extras.getString("mediaId");
        if (mediaId != null) {
            application.currentMediaID = mediaId;
        }

        int pagerPosition = extras.getInt("page", -1);
        if (pagerPosition == -1) {
            return;
        }

        // The application moves the pager. Only the episode-info page needs more work after that.
        application.setPagerItem(this, pagerPosition);

        if (pagerPosition != pageNumbers.episode_info.index()) {
            return;
        }

        // Example: page equal to the episode_info index with a mediaId. pager.post delays
        // setEpisodeInfoItem until the UI thread has handled the page change, so the episode page
        // is filled after the move. Without a mediaId the page opens but is not filled.
        if (mediaId != null && pager != null) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    application.setEpisodeInfoItem(MainActivity.this, mediaId);
                }
            });
        }
    }

    /**
     * Saved state wins. The intent is used when there is no bundle, or when the bundle has no page
     * index. In that case a saved media id is set first and may then be replaced by the intent's.
     */
    private void restoreNavigationState(Bundle savedInstanceState, Intent intent) {
        if (savedInstanceState == null) {
            handleNavigationIntent(intent);
            return;
        }

        final String mediaId = savedInstanceState.getString(STATE_CURRENT_MEDIA_ID);
        if (mediaId != null) {
            application.currentMediaID = mediaId;
        }

        int pagerPosition = savedInstanceState.getInt(STATE_CURRENT_PAGE, -1);
        if (pagerPosition == -1) {
            handleNavigationIntent(intent);
            return;
        }

        application.setPagerItem(this, pagerPosition);

        // Uses the same deferred fill of the episode page as handleNavigationIntent, but with the
        // saved media id.
        if (pagerPosition == pageNumbers.episode_info.index() && mediaId != null && pager != null) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    application.setEpisodeInfoItem(MainActivity.this, mediaId);
                }
            });
        }
    }

    /**
     * Rebuilds every tab, in the order browse, live, offline, viewed, settings, profile. The live
     * tab is added only when live audio is available, or when there is no application to ask.
     */
    private void configureNavigationTabs() {
        if (navigation == null) {
            return;
        }

        // Computed before removeAllTabs, which drops the current selection. A page without a tab
        // gives 0, and no tab is highlighted after the rebuild.
        int selectedItemId = getNavigationItemIdForPage(
                pager != null ? pager.getCurrentItem() : pageNumbers.browse.index()
        );

        navigation.removeAllTabs();
        addNavigationTab(R.id.navigation_browse, R.string.TAB_BAR_BROWSE_TAB_TITLE, R.mipmap.ic_browse_active);
        if (application == null || application.isLiveAudioAvailable()) {
            addNavigationTab(R.id.navigation_live, R.string.TAB_BAR_LIVE_TAB_TITLE, R.mipmap.ic_voice_over);
        }
        addNavigationTab(R.id.navigation_offline, R.string.TAB_BAR_OFFLINE_TAB_TITLE, R.mipmap.ic_offline);
        addNavigationTab(R.id.navigation_viewed, R.string.TAB_BAR_VIEWED_TAB_TITLE, R.mipmap.ic_recently_viewed);
        addNavigationTab(R.id.navigation_settings, R.string.TAB_BAR_SETTINGS_TAB_TITLE, R.drawable.ic_settings_black_24dp);
        addNavigationTab(R.id.navigation_profile, R.string.TAB_BAR_PROFILE_TAB_TITLE, R.drawable.ic_profile_black_24dp);

        // During setupPager this runs before the tab listener is attached, so the first highlight
        // does not move the pager. Later rebuilds do trigger the listener.
        selectNavigationTab(selectedItemId);
    }

    /**
     * The tag carries the R.id value that onTabSelected and selectNavigationTab read. Adding the
     * tab with selected set to false keeps the listener from firing for each new tab.
     */
    private void addNavigationTab(int itemId, int titleResId, int iconResId) {
        TabLayout.Tab tab = navigation.newTab()
                .setText(titleResId)
                .setIcon(iconResId)
                .setTag(itemId)
                .setContentDescription(getString(titleResId));
        navigation.addTab(tab, false);
    }

    /**
     * Pages with no tab, such as help or the video player, leave the current highlight unchanged.
     */
    private void selectNavigationTabForPage(int pagePosition) {
        int itemId = getNavigationItemIdForPage(pagePosition);
        if (itemId != 0) {
            selectNavigationTab(itemId);
        }
    }

    /**
     * Maps a page index to its tab's R.id. It returns 0 for pages without a tab, which cannot be
     * confused with a tab, since generated resource ids are never 0.
     */
    int getNavigationItemIdForPage(int pagePosition) {
        if (pagePosition == pageNumbers.browse.index()) {
            return R.id.navigation_browse;
        }
        if (pagePosition == pageNumbers.live.index()) {
            return R.id.navigation_live;
        }
        if (pagePosition == pageNumbers.offline.index()) {
            return R.id.navigation_offline;
        }
        if (pagePosition == pageNumbers.viewed.index()) {
            return R.id.navigation_viewed;
        }
        if (pagePosition == pageNumbers.settings.index()) {
            return R.id.navigation_settings;
        }
        if (pagePosition == pageNumbers.profile.index()) {
            return R.id.navigation_profile;
        }
        return 0;
    }

    /**
     * A linear scan over the tabs. An id with no tab, for example live while it is hidden, selects
     * nothing. An already selected tab is left alone, so the selection listener is not triggered
     * again.
     */
    private void selectNavigationTab(int itemId) {
        if (navigation == null) {
            return;
        }

        for (int index = 0; index < navigation.getTabCount(); index++) {
            TabLayout.Tab tab = navigation.getTabAt(index);
            if (tab == null || !(tab.getTag() instanceof Integer)) {
                continue;
            }

            if ((Integer) tab.getTag() == itemId) {
                if (!tab.isSelected()) {
                    tab.select();
                }
                return;
            }
        }
    }

    /**
     * Builds the tabs before attaching the listener, then sets the adapter and the page listener.
     * It needs navigation and pager, which come from getControls.
     */
    protected void setupPager() {
        configureNavigationTabs();
        navigation.addOnTabSelectedListener(mOnNavigationItemSelectedListener);

        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PageChangeListener(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 carries a "season" extra, read as 0 when missing, which filters the
        // episode list.
        if (resultCode == 2) {
            int seasonNumber = data.getIntExtra("season", 0);
            setEpisodesFilter(seasonNumber);
        }
    }

    /**
     * Once this flag is true, requestAnalyticsConsent stops showing the dialog.
     */
    void consentSetAsRequested() {
        application.saveBooleanPreference(getString(R.string.preferences_AnalyticsRequestedOnceKey), true);
    }

    /**
     * Accepting and declining write the same preference that getAnalyticsConsentAccepted reads.
     */
    void consentSetAccepted() {
        application.saveBooleanPreference(getString(R.string.preferences_googleAnalyticsKey), true);
    }

    void consentSetDeclined() {
        application.saveBooleanPreference(getString(R.string.preferences_googleAnalyticsKey), false);
    }

    /**
     * Both buttons mark the request as done. Closing the dialog without pressing a button marks
     * nothing, so it appears again on the next onStart.
     */
    AlertDialog analyticsConsentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //Set Title
        builder.setTitle(R.string.SETTINGS_VC_GOOGLE_ANALYTICS_CONSENT_TITLE);

        //Dialog Message
        builder.setMessage(R.string.SETTINGS_VC_GOOGLE_ANALYTICS_CONSENT_TEXT);

        // Add the buttons
        builder.setPositiveButton(R.string.GENERAL_YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                consentSetAsRequested();
                consentSetAccepted();
            }
        });
        builder.setNegativeButton(R.string.GENERAL_NO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                consentSetAsRequested();
                consentSetDeclined();
            }
        });

        return builder.create();
    }

    /**
     * Runs on every onStart. The dialog appears only while the requested flag is still false and
     * no consent dialog from this instance is on screen.
     */
    void requestAnalyticsConsent() {
        Boolean consentRequested = application.loadBooleanPreference(getString(R.string.preferences_AnalyticsRequestedOnceKey), false);
        // A dialog still showing from an earlier start is kept rather than stacked.
        if (consentRequested == false && (consentDialog == null || !consentDialog.isShowing())) {
            consentDialog = analyticsConsentDialog();
            consentDialog.show();
        }

    }

    /**
     * Defaults to false, so consent counts as refused until the user accepts.
     */
    boolean getAnalyticsConsentAccepted() {
        return application.loadBooleanPreference(getString(R.string.preferences_googleAnalyticsKey), false);
    }


    /**
     * Builds each page's fragment by comparing the position with the pageNumbers indices.
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for that position.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == pageNumbers.browse.index()) {
                return BrowseFragment.newInstance();
            } else if (position == pageNumbers.live.index()) {
                return LiveAudioFragment.newInstance();
            } else if (position == pageNumbers.offline.index()) {
                // The new offline fragment is passed through the application, and whatever
                // setOfflineFragment returns is what the pager shows.
                return application.setOfflineFragment(OfflineFragment.newInstance());
            } else if (position == pageNumbers.viewed.index()) {
                // Retained across recreation, with its labels set up before the pager adds it.
                ViewedMediaFragment viewFragment = ViewedMediaFragment.newInstance();
                viewFragment.setRetainInstance(true);
                viewFragment.setupLabels();
                return viewFragment;
            } else if (position == pageNumbers.settings.index()) {
                return SettingsFragment.newInstance();
            } else if (position == pageNumbers.help.index()) {
                return HelpFragment.newInstance();
            } else if (position == pageNumbers.shows.index()) {
                return ShowListFragment.newInstance();
            } else if (position == pageNumbers.show_episodes.index()) {
                return ShowDetailsFragment.newInstance();
            } else if (position == pageNumbers.episode_info.index()) {
                return EpisodeInfoPage.newInstance();
            } else if (position == pageNumbers.video_player.index()) {
                return PlayVideoFragment.newInstance();
            } else if (position == pageNumbers.video_player_spacer_before.index() || position == pageNumbers.video_player_spacer_after.index()) {
                //Empty spacer pages around the video player
                return new Fragment();
            } else if (position == pageNumbers.search.index()) {
                return SearchFragment.newInstance();
            } else if (position == pageNumbers.profile.index()) {
                return ProfileFragment.newInstance();
            }
            // Any position not matched above gets a browse page.
            return BrowseFragment.newInstance();
        }
    }

    /**
     * Keeps the screen in step with the visible page: the search button, fullscreen, breadcrumbs,
     * toolbar and tab highlight. It holds the activity it needs for the application's fragment
     * lookups.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        Activity thisActivity;

        PageChangeListener(Activity activity) {
            this.thisActivity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The search button shows only on the browse page.
            if (MainActivity.this.searchButton != null) {
                if (position == pageNumbers.browse.index()) {
                    MainActivity.this.searchButton.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.this.searchButton.setVisibility(View.GONE);
                }
            }

            // Selecting any page other than the video player calls cleanUp on the player fragment,
            // if one exists.
            if (position != pageNumbers.video_player.index()) {
                if ((application != null) && (thisActivity != null)) {
                    PlayVideoFragment playVideoFragment = application.getPlayVideoFragment(thisActivity);
                    if (playVideoFragment != null) {
                        playVideoFragment.cleanUp();
                    }
                }
            }

            // Uses the same fullscreen rule as onConfigurationChanged, reading the current
            // orientation from the resources.
            boolean isVideoFullscreen = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            if ((position == pageNumbers.video_player.index()) && isVideoFullscreen) {
                MainActivity.this.navigation.setVisibility(View.GONE);
                hideAppBar();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                MainActivity.this.navigation.setVisibility(View.VISIBLE);
                MainActivity.this.showAppBar();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            //Clear Breadcrumbs for Top-level tabs
            if ((position <= pageNumbers.settings.index())
                || (position == pageNumbers.profile.index())) {
                // Treats every index up to the settings index, plus profile, as a top-level tab.
                // Reaching one clears the current show and the breadcrumb trail before a new crumb
                // for the tab is pushed.
                application.setCurrentShow(null);
                application.cleanupBreadCrumbs();

                // Browse keeps an empty title, which setAppBarTitle shows as the logo.
                String appTitle = "";
                if (position == pageNumbers.browse.index()) {
                    appTitle = "";
                }
                if (position == pageNumbers.live.index()) {
                    appTitle = getString(R.string.TAB_BAR_LIVE_TAB_TITLE);
                }
                if (position == pageNumbers.offline.index()) {
                    appTitle = getString(R.string.TAB_BAR_OFFLINE_TAB_TITLE);
                }
                if (position == pageNumbers.viewed.index()) {
                    appTitle = getString(R.string.TAB_BAR_VIEWED_TAB_TITLE);
                }
                if (position == pageNumbers.settings.index()) {
                    appTitle = getString(R.string.TAB_BAR_SETTINGS_TAB_TITLE);
                }
                if (position == pageNumbers.profile.index()) {
                    appTitle = getString(R.string.TAB_BAR_PROFILE_TAB_TITLE);
                }

                //Mark the tab so it's on the breadcrumb stack
                BreadCrumb breadCrumb = new BreadCrumb("", " ", appTitle, position);
                // The single-space argument produces the blank back button that setBackButton
                // gives a fixed width.
                application.addBreadCrumb(breadCrumb);
            } else if (position == pageNumbers.help.index()) {
                // The crumb step below runs after this, so any crumb present replaces this title.
                setAppBarTitle(getString(R.string.HELP_VC_TITLE_TEXT));

            }

            //Get (and Set) the latest Navigation Controller Breadcrumb
            BreadCrumb breadCrumb = application.getBreadCrumb();
            // The newest crumb sets both the back caption and the title. For pages below the top
            // level, it is the crumb pushed by whatever navigated there.
            if (breadCrumb != null) {
                setBackButton(breadCrumb);
                setAppBarTitle(breadCrumb.getAppBarTitle());
            }

            // The viewed history is reloaded each time that page is shown.
            if (position == pageNumbers.viewed.index()) {
                refreshViewedTab();
            }

            // The tab highlight follows pager moves that did not come from a tab tap, such as the
            // back handler, intents or the profile button.
            selectNavigationTabForPage(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    public void setEpisodesFilter(Integer seasonNumber) {
        // The application looks up the episode list for this activity, and the season filter is
        // forwarded to it.
        application.getEpisodeListVertical(this).setEpisodesFilter(seasonNumber);
    }

    private void getControls() {
        mTextMessage = findViewById(R.id.message);
        navigation = findViewById(R.id.navigation);
        pager = findViewById(R.id.pager);
        toolBarTitleTextView = findViewById(R.id.toolBarTitle);
        toolBarBack = findViewById(R.id.toolBarBack);
        updateButton = findViewById(R.id.updateButton);
        searchButton = findViewById(R.id.searchButton);
        profileButton = findViewById(R.id.profileButton);
        amiLogo = findViewById(R.id.amiLogo);

        // Set here, before setupPager attaches the adapter.
        pager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);


        if (toolBarTitleTextView != null) {
            // The cast expects the title's parent to be a ConstraintLayout.
            this.toolbar = (ConstraintLayout) toolBarTitleTextView.getParent();
        }


        if (toolBarTitleTextView != null) {
            // Marks the title as a heading, so screen readers can jump to it with heading
            // navigation.
            ViewCompat.setAccessibilityDelegate(toolBarTitleTextView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        }


        if (toolBarBack != null) {
            // Tapping the toolbar back text follows the same route as a system back press.
            toolBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackNavigation();
                }
            });
        }

    }

    private void setupNavigationIcons() {
    }

}
