/*
 * Covers the Settings tab: switching the content source, toggles that write shared preferences,
 * and links that start the help page, the browser, mail and the guided tour. openSettings starts
 * MainActivity, selects tab 4 and waits for analyticsToggle so the page's views exist. Started
 * activities are read back from Robolectric's activity shadow rather than launched.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static ca.fennolio.android.amiandroid.AppTestSupport.standinRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.GuidedTourActivity;
import ca.fennolio.android.amiandroid.activities.MainActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * JUnit creates a new instance for each test method, so this field is looked up again for
     * every test.
     */
    private final AMIApplication application = AppTestSupport.application();

    private MainActivity openSettings() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        ((TabLayout) activity.findViewById(R.id.navigation)).getTabAt(4).select();
        assertTrue(settleUntil(() -> activity.findViewById(R.id.analyticsToggle) != null));
        return activity;
    }

    private static int teleRequests() {
        // Counts how often the tele path appears in the log. With limit -1, trailing empty parts
        // are kept, so a log ending in "/v1/ott/tele" splits into 2 parts and counts as 1; two
        // hits give 3 parts and a count of 2.
        return standinRequests().split("/v1/ott/tele", -1).length - 1;
    }

    private boolean preference(int keyId) {
        // The default is true, so assertFalse on this passes only when a false value has actually
        // been stored.
        return application.loadBooleanPreference(application.getString(keyId), true);
    }

    @Test
    public void teleSourceRefetchesBrowseAndDropsLiveTab() {
        MainActivity activity = openSettings();
        int before = teleRequests();

        activity.findViewById(R.id.amiTeleContentToggle).performClick();

        // A new tele request after the toggle shows Browse was fetched again from the other
        // source.
        assertTrue(settleUntil(() -> teleRequests() > before));
        TabLayout tabs = activity.findViewById(R.id.navigation);
        // The tab bar shrinks to five tabs with no Live tab, and the selection stays on Settings.
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertFalse("Live".contentEquals(tabs.getTabAt(i).getText()));
        }
        assertEquals("Settings", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void helpLinkOpensHelpPage() {
        MainActivity activity = openSettings();

        activity.findViewById(R.id.helpLink).performClick();

        assertTrue(settleUntil(() -> findShownText(activity, activity.getString(R.string.HELP_VC_TEXT)) != null));
        assertEquals(AMIApplication.pageNumbers.help.index(), activity.pager.getCurrentItem());
    }

    @Test
    public void togglesStoreTheirPreferences() {
        MainActivity activity = openSettings();
        // One click each flips every toggle away from its default, sets the large caption size and
        // resets onboarding.
        for (int id : new int[]{R.id.onlywifiToggle, R.id.ccToggle, R.id.analyticsToggle, R.id.tvPortraitThumbnailsToggle,
                R.id.captionSizeLarge, R.id.resetOnBoardingLabel}) {
            activity.findViewById(id).performClick();
        }

        assertFalse(preference(R.string.preferences_downloadOnWiFiOnly));
        assertFalse(preference(R.string.preferences_closedCaptioning));
        assertFalse(preference(R.string.preferences_googleAnalyticsKey));
        // This preference is read with a default of false, so the assert needs a stored true.
        assertTrue(application.loadBooleanPreference(application.getString(R.string.preferences_tvPortraitBrowseThumbnails), false));
        assertEquals("large", application.loadStringPreference(application.getString(R.string.preferences_closedCaptionSize), ""));
        assertFalse(preference(R.string.preferences_onboarded));
    }

    @Test
    public void linksOpenBrowserMailAndTutorial() {
        MainActivity activity = openSettings();
        int[][] links = {{R.id.aboutAmiLink, R.string.SETTINGS_VC_URL_ABOUT_AMI}, {R.id.termsAndCondLink, R.string.SETTINGS_VC_URL_TERMS_CONDITIONS}};
        for (int[] link : links) {
            activity.findViewById(link[0]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each loop pass reads
            // the intent started by its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(activity.getString(link[1])), intent.getData());
        }

        activity.findViewById(R.id.emailCare).performClick();
        assertEquals("mailto:care@broadcaster.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.tutLink).performClick();
        Intent tour = shadowOf(activity).getNextStartedActivity();
        // The tour is started through an explicit component, with a "sender" extra of "settings".
        assertEquals(GuidedTourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("settings", tour.getStringExtra("sender"));
    }
}
