/*
 * Helpers shared by the Robolectric tests: they start a main activity with the first-start
 * preferences already set, run the main looper in short sleeps so replies from background threads
 * can land, walk the shown view tree to find and tap texts, and make plain HTTP calls to the
 * `_standin` paths of the test services. Everything works on the application Robolectric created
 * for the current test, so preferences saved by skipFirstStart hold only within that test.
 * startMain must call skipFirstStart before it builds the activity, or onboarding opens in its
 * place.
 */
package ca.fennolio.android.amiandroid;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.fennolio.android.amiandroid.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the app's tests: starting the main screen past the first-start prompts, letting
 * the main looper and the stand-in's answers settle, finding shown texts, and the stand-in's
 * test-only paths (the requests it saw, item grants).
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Robolectric builds the application named in the test manifest, which is TestAMIApplication
     * in these runs, a subclass of AMIApplication, so the cast holds.
     */
    public static AMIApplication application() {
        return (AMIApplication) RuntimeEnvironment.getApplication();
    }

    /** Marks onboarding and the analytics question as done, so no other screen or dialog opens. */
    public static void skipFirstStart() {
        application().saveBooleanPreference(application().getString(R.string.preferences_onboarded), true);
        application().saveBooleanPreference(application().getString(R.string.preferences_AnalyticsRequestedOnceKey), true);
    }

    public static <T extends MainActivity> T startMain(Class<T> activityClass) {
        skipFirstStart();
        // setup() runs create, start, postCreate, resume and visible, so the layout exists before
        // settle starts running the looper.
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while background work (network, database) delivers its results. */
    public static void settle() {
        // Thirty rounds, each with a 50 ms sleep, give background threads about 1.5 s in all; no
        // condition is checked, so a slower reply is simply not waited for.
        for (int i = 0; i < 30; i++) {
            idle();
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean settleUntil(BooleanSupplier condition) {
        // 200 rounds of 50 ms make the ten seconds; the condition is checked after each round, and
        // false is returned instead of failing, so callers wrap the call in assertTrue.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Idling both before and after the sleep runs what was already queued and also what a
        // background thread posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the runner can still see it; the second idle still
            // runs.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown TextView under root whose text contains the given text, or null. */
    public static TextView findShownText(View root, String text) {
        // isShown is false when the view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole without visiting its children.
        if (!root.isShown()) {
            return null;
        }
        // The match is a substring, so "Ice" would also find "Ice Road"; the walk is depth-first
        // in child order, so the first match in layout order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findShownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findShownText(Activity activity, String text) {
        return findShownText(activity.getWindow().getDecorView(), text);
    }

    /** The fragment of a page of the main screen's pager, or null while that page does not exist. */
    public static Fragment pageFragment(MainActivity activity, AMIApplication.pageNumbers page) {
        // Pager fragments are found by the tag FragmentPagerAdapter gives them,
        // "android:switcher:" + pager id + ":" + item id, with the page index used as the item id;
        // page index 2 gives "android:switcher:<pager id>:2".
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page.index());
    }

    /** The view of a page of the main screen's pager, or null while that page does not exist. */
    public static View page(MainActivity activity, AMIApplication.pageNumbers page) {
        Fragment fragment = pageFragment(activity, page);
        return fragment == null ? null : fragment.getView();
    }

    /** Taps the nearest view at or above the given one that takes clicks. */
    public static void tap(View view) {
        assertNotNull(view);
        // Climbs parents until one has a click listener; the view must sit under a clickable
        // ancestor, or the climb reaches the top and ends in an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the nearest clickable view holding the shown text under root. */
    public static void tap(View root, String text) {
        View view = findShownText(root, text);
        assertNotNull("no shown text " + text, view);
        tap(view);
    }

    /** The requests the content stand-in has seen, one "METHOD host path?query" a line. */
    public static String standinRequests() {
        // Tests look for a path with contains, so it does not matter where in the log a request
        // appears.
        return standin("GET", "https://content-service.example/_standin/requests");
    }

    /** Lets the purchase check of the sign-in stand-in answer paid for this item. */
    public static void grantItem(String itemId) {
        // The item id goes into the query as given.
        standin("POST", "https://services.inplayer.com/_standin/grant?item=" + itemId);
    }

    private static String standin(String method, String address) {
        try {
            // A plain HttpURLConnection from the test JVM, not the app's request queue, so these
            // calls never show up among the app's own requests.
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod(method);
            // An error status makes getInputStream throw, which lands in the catch below like an
            // unreachable host.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                // The whole body is returned, read as UTF-8.
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure becomes an AssertionError naming the address, so the calling test fails
            // at once.
            throw new AssertionError("stand-in not reachable: " + address, e);
        }
    }
}
