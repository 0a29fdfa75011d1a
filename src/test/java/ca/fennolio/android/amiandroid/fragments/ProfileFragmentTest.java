/*
 * Exercises the Profile tab's sign-in, wrong-password and sign-up paths through its form fields,
 * each test starting a fresh MainActivity via submit. Success is judged by whether the signed-in
 * layout is shown, and the InPlayer calls are confirmed through AppTestSupport.standinRequests().
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /** Opens the Profile tab, fills in the form and taps the given button. */
    private static MainActivity submit(String email, String password, int buttonId) {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        ((TabLayout) activity.findViewById(R.id.navigation)).getTabAt(5).select();
        // Tab index 5 opens the Profile page, whose views are built after selection, so the
        // sign-in button is waited for before the fields are filled.
        assertTrue(settleUntil(() -> activity.findViewById(R.id.profileSignInButton) != null));
        ((EditText) activity.findViewById(R.id.profileEmailInput)).setText(email);
        ((EditText) activity.findViewById(R.id.profilePasswordInput)).setText(password);
        activity.findViewById(buttonId).performClick();
        return activity;
    }

    private static boolean signedIn(MainActivity activity) {
        // isShown is true only if the layout and every ancestor are visible, so a hidden signed-in
        // layout inside a visible page counts as signed out.
        return activity.findViewById(R.id.profileSignedInLayout).isShown();
    }

    @Test
    public void signInWithPresetAccountThenSignOut() {
        MainActivity activity = submit("viewer@example.com", "standin-pass", R.id.profileSignInButton);

        assertTrue(settleUntil(() -> signedIn(activity)));
        assertEquals("Test Viewer", ((TextView) activity.findViewById(R.id.profileName)).getText().toString());
        assertEquals("viewer@example.com", ((TextView) activity.findViewById(R.id.profileEmail)).getText().toString());
        // The log entry confirms the sign-in was sent as a POST to the authenticate path.
        assertTrue(AppTestSupport.standinRequests().contains("POST services.inplayer.com /v2/accounts/authenticate"));

        activity.findViewById(R.id.profileSignOutButton).performClick();
        // These are asserted without settling, so sign-out updates the layout and the session
        // during the click.
        assertFalse(signedIn(activity));
        assertFalse(AppTestSupport.application().getAuthorizationManager().hasValidSession());
    }

    @Test
    public void wrongPasswordShowsError() {
        MainActivity activity = submit("viewer@example.com", "wrong-pass", R.id.profileSignInButton);

        assertTrue(settleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signedIn(activity));
        // After the error the sign-in button is enabled again, so the form can be submitted once
        // more.
        assertTrue(activity.findViewById(R.id.profileSignInButton).isEnabled());
    }

    @Test
    public void signUpCreatesAccountAndSignsIn() {
        // System.nanoTime makes the address differ on each run, so sign-up does not collide with
        // an account created earlier.
        String email = "new" + System.nanoTime() + "@example.com";
        MainActivity activity = submit(email, "new-password", R.id.profileSignUpButton);

        assertTrue(settleUntil(() -> signedIn(activity)));
        // The account-created toast together with the new address on the profile shows that
        // sign-up also signs the user in.
        assertEquals(activity.getString(R.string.inplayer_account_created), ShadowToast.getTextOfLatestToast());
        assertEquals(email, ((TextView) activity.findViewById(R.id.profileEmail)).getText().toString());
    }
}
