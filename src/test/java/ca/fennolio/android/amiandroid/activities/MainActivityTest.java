/*
 * Checks the phone main screen at start: its six tabs and toolbar, the request that loads the
 * browse shelves, the database and the sign-in session kept across application starts, and the
 * one-time analytics consent question. The session test calls application.onCreate again on the
 * same application to act as the next start. It then swaps the private request queue by
 * reflection, so that the following start sees no network.
 */
package ca.fennolio.android.amiandroid.activities;

import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.InPlayerAuthorizationManager;
import ca.fennolio.android.amiandroid.R;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTabsAndBrowseShelves() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);

        TabLayout tabs = activity.findViewById(R.id.navigation);
        // Titles are compared in order, so a reordered tab fails even when the count still
        // matches.
        assertEquals(6, tabs.getTabCount());
        String[] titles = {"Browse", "Live", "Offline", "Viewed", "Settings", "Profile"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.toolBarTitle).getParent()).getVisibility());
        assertTrue(activity.findViewById(R.id.searchButton).isShown());
        // The first page has no breadcrumb to go back to.
        assertFalse(activity.findViewById(R.id.toolBarBack).isShown());
        // The request log shows that the browse content was asked for at start; contains finds the
        // path anywhere in the log.
        assertTrue(AppTestSupport.standinRequests().contains("/v1/ott/tv"));
    }

    @Test
    public void startOpensDatabaseAndRestoresSavedSignIn() throws Exception {
        AMIApplication application = AppTestSupport.application();
        // getWritableDatabase opens the database if it is not open yet, so this checks that the
        // database can be opened for writing.
        assertTrue(application.getDatabase().getOpenHelper().getWritableDatabase().isOpen());
        InPlayerAuthorizationManager auth = application.getAuthorizationManager();
        // onError throws so that a refused sign-in fails the test; success is waited for through
        // hasValidSession, not in the callback.
        auth.authenticate("viewer@example.com", "standin-pass", new InPlayerAuthorizationManager.AuthCallback() {
            @Override
            public void onAuthorized() {
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        assertTrue(settleUntil(auth::hasValidSession));
        // Kept to tell the refreshed token apart from the first one after the next start.
        String savedToken = auth.getAccessToken();

        // The next start of the application finds the saved session and refreshes its token.
        application.onCreate();

        // Passes only when the token changed and the session is still valid, so a start that
        // merely kept the old token fails.
        assertTrue(settleUntil(() -> !savedToken.equals(auth.getAccessToken()) && auth.hasValidSession()));
        assertEquals("viewer@example.com", auth.getEmail());

        // A start with no connection keeps the saved session (issue 18, find 2).
        RequestQueue offline = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        // start() launches the queue's dispatcher threads; without them requests would neither be
        // sent nor fail.
        offline.start();
        // requestQueue is private in AMIApplication, hence setAccessible; the swap lasts for the
        // rest of this test's application.
        Field queue = AMIApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(application, offline);
        application.onCreate();
        AppTestSupport.settle();
        // The token refresh fails for lack of a connection, and the saved session must still count
        // as valid.
        assertTrue(auth.hasValidSession());
    }

    @Test
    public void analyticsConsentAnswerShowsOnSettingsToggle() {
        AMIApplication application = AppTestSupport.application();
        // Only onboarding is marked done, so the analytics question is still waiting to be asked.
        application.saveBooleanPreference(application.getString(R.string.preferences_onboarded), true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Back from the background with the question unanswered: still one dialog (issue 18, find 3).
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button declines; the question then counts as asked, checked by waiting for
        // that flag to turn true.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(settleUntil(() -> application.loadBooleanPreference(application.getString(R.string.preferences_AnalyticsRequestedOnceKey), false)));

        ((TabLayout) activity.findViewById(R.id.navigation)).getTabAt(4).select();
        assertTrue(settleUntil(() -> activity.findViewById(R.id.analyticsToggle) != null));
        assertFalse(((ToggleButton) activity.findViewById(R.id.analyticsToggle)).isChecked());
    }
}
