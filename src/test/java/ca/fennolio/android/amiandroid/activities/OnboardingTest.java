/*
 * Follows a first start with no preferences set: the main activity hands off to
 * GetStartedActivity, then to the accessibility and notifications steps, then to the tour choice
 * and the guided tour. Robolectric records the activities an activity starts but does not start
 * them, so next reads each recorded intent and builds the wanted activity from it with setup().
 * The onboarded flag must stay false through the steps and turn true only at the notifications
 * choice, which also finishes the earlier onboarding activities.
 */
package ca.fennolio.android.amiandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** Checks that the activity started from the given one is of the wanted class, and starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> wanted) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // with none recorded it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(wanted.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(wanted, intent).setup().get();
    }

    /**
     * Clicks a link and expects an ACTION_VIEW intent whose data is the URL from the given string
     * resource.
     */
    private static void assertOpensBrowser(Activity activity, int linkId, int urlId) {
        activity.findViewById(linkId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(urlId)), intent.getData());
    }

    @Test
    public void firstStartWalksOnboardingToGuidedTour() {
        AMIApplication application = AppTestSupport.application();
        String onboarded = application.getString(R.string.preferences_onboarded);
        // Nothing was saved beforehand, so the main activity sends the user to onboarding instead
        // of showing its pages.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        GetStartedActivity getStarted = next(main, GetStartedActivity.class);
        assertOpensBrowser(getStarted, R.id.privacyPolicyLabel, R.string.SETTINGS_VC_URL_PRIVACY);
        assertOpensBrowser(getStarted, R.id.termsOfUseLabel, R.string.SETTINGS_VC_URL_TERMS_CONDITIONS);
        getStarted.findViewById(R.id.getStartedButton).performClick();
        AccessibilityActivity accessibility = next(getStarted, AccessibilityActivity.class);
        accessibility.findViewById(R.id.nextStepButton).performClick();
        NotificationsActivity notifications = next(accessibility, NotificationsActivity.class);
        // Still false after two steps, because being onboarded is saved only at the last choice.
        assertFalse(application.loadBooleanPreference(onboarded, false));

        notifications.findViewById(R.id.notNowLabel).performClick();
        assertTrue(application.loadBooleanPreference(onboarded, false));
        // Declining notifications finishes all three onboarding activities, so going back does not
        // return into them.
        assertTrue(notifications.isFinishing() && getStarted.isFinishing() && accessibility.isFinishing());
        TourOptionsActivity tourOptions = next(notifications, TourOptionsActivity.class);
        tourOptions.findViewById(R.id.takeAGuidedTourButton).performClick();
        assertTrue(tourOptions.isFinishing());
        GuidedTourActivity tour = next(tourOptions, GuidedTourActivity.class);
        assertTrue(tour.findViewById(R.id.gotoBrowseButton).isShown());
    }
}
