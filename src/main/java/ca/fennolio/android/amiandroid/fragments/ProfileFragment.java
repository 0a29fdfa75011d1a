/*
 * Lets the user sign in, register or sign out through the application's
 * InPlayerAuthorizationManager. It shows either the signed-out form or the signed-in details.
 * onCreate takes the manager from the application, and onCreateView binds the views, each of which
 * is null-checked before use. renderProfileState chooses the visible layout from hasValidSession.
 * It runs on view creation, on every resume, after sign-out, and after a successful sign-in or
 * registration. While a request is pending, both signed-out buttons are disabled, and either
 * callback enables them again.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.InPlayerAuthorizationManager;
import ca.fennolio.android.amiandroid.R;

public class ProfileFragment extends Fragment {

    private AMIApplication application;
    private InPlayerAuthorizationManager authorizationManager;
    /**
     * Each view field stays null when the layout lacks that id, and every use checks for that
     * first.
     */
    private LinearLayout signedOutLayout;
    private LinearLayout signedInLayout;
    private EditText emailInput;
    private EditText passwordInput;
    private Button signInButton;
    private Button signUpButton;
    private Button signOutButton;
    private Button settingsButton;
    private TextView profileName;
    private TextView profileEmail;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        // The arguments bundle is empty; the fragment reads no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host application to be an AMIApplication; the manager fetched here
        // serves every sign-in, sign-up, sign-out and render.
        application = (AMIApplication) getActivity().getApplication();
        authorizationManager = application.getAuthorizationManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Portrait is forced only when the application does not report a TV.
        if (activity != null && !application.checkIfTV()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Rendering on resume picks up a session that changed while the page was away.
        renderProfileState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_profile, container, false);
        signedOutLayout = view.findViewById(R.id.profileSignedOutLayout);
        signedInLayout = view.findViewById(R.id.profileSignedInLayout);
        emailInput = view.findViewById(R.id.profileEmailInput);
        passwordInput = view.findViewById(R.id.profilePasswordInput);
        signInButton = view.findViewById(R.id.profileSignInButton);
        signUpButton = view.findViewById(R.id.profileSignUpButton);
        signOutButton = view.findViewById(R.id.profileSignOutButton);
        settingsButton = view.findViewById(R.id.profileSettingsButton);
        profileName = view.findViewById(R.id.profileName);
        profileEmail = view.findViewById(R.id.profileEmail);

        if (emailInput != null) {
            // The email variation asks for an email keyboard; the password variation masks what is
            // typed.
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (passwordInput != null) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (signInButton != null) {
            signInButton.setOnClickListener(v -> signIn());
        }
        if (signUpButton != null) {
            signUpButton.setOnClickListener(v -> signUp());
        }
        if (signOutButton != null) {
            signOutButton.setOnClickListener(v -> {
                // The session is cleared before rendering, so the render reads the new state.
                authorizationManager.clearSession();
                renderProfileState();
            });
        }
        if (settingsButton != null) {
            // Switches the host pager to the settings page by its enum index.
            settingsButton.setOnClickListener(v ->
                    application.setPagerItem(getActivity(), AMIApplication.pageNumbers.settings.index()));
        }

        renderProfileState();
        return view;
    }

    private void signIn() {
        Context context = getContext();
        // Returns early when the fragment is detached, since the toasts below need a context.
        if (context == null) return;

        String email = emailInput != null ? emailInput.getText().toString().trim() : "";
        String password = passwordInput != null ? passwordInput.getText().toString() : "";

        // Checked before the fields, so an unconfigured manager is reported even when both fields
        // are empty.
        if (!authorizationManager.isEnabled()) {
            Toast.makeText(context, R.string.PROFILE_AUTH_NOT_CONFIGURED, Toast.LENGTH_LONG).show();
            return;
        }

        // An email of only spaces trims to "" and is rejected here along with a blank password.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.inplayer_missing_credentials, Toast.LENGTH_SHORT).show();
            return;
        }

        // The buttons are disabled before the request so a second tap cannot start another one;
        // both callbacks enable them again.
        setSignedOutButtonsEnabled(false);
        authorizationManager.authenticate(email, password, new InPlayerAuthorizationManager.AuthCallback() {
            @Override
            public void onAuthorized() {
                setSignedOutButtonsEnabled(true);
                if (passwordInput != null) {
                    // The password is cleared only on success; on error it keeps the typed value
                    // so the user can retry.
                    passwordInput.setText("");
                }
                renderProfileState();
            }

            @Override
            public void onError(String message) {
                setSignedOutButtonsEnabled(true);
                // The manager's error message is shown as it is given.
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same checks in the same order as signIn, but calls register and shows an account-created
     * toast on success.
     */
    private void signUp() {
        Context context = getContext();
        if (context == null) return;

        String email = emailInput != null ? emailInput.getText().toString().trim() : "";
        String password = passwordInput != null ? passwordInput.getText().toString() : "";

        if (!authorizationManager.isEnabled()) {
            Toast.makeText(context, R.string.PROFILE_AUTH_NOT_CONFIGURED, Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.inplayer_missing_credentials, Toast.LENGTH_SHORT).show();
            return;
        }

        setSignedOutButtonsEnabled(false);
        authorizationManager.register(email, password, new InPlayerAuthorizationManager.AuthCallback() {
            @Override
            public void onAuthorized() {
                setSignedOutButtonsEnabled(true);
                if (passwordInput != null) {
                    passwordInput.setText("");
                }
                Toast.makeText(getContext(), R.string.inplayer_account_created, Toast.LENGTH_SHORT).show();
                renderProfileState();
            }

            @Override
            public void onError(String message) {
                setSignedOutButtonsEnabled(true);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void renderProfileState() {
        // Returns quietly before onCreate and onCreateView have set the manager and layouts, or
        // when either layout is missing from the view.
        if (authorizationManager == null || signedOutLayout == null || signedInLayout == null) {
            return;
        }
        boolean isSignedIn = authorizationManager.hasValidSession();
        // The two layouts always get opposite visibility, so exactly one of them shows.
        signedInLayout.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
        signedOutLayout.setVisibility(isSignedIn ? View.GONE : View.VISIBLE);
        if (isSignedIn) {
            // Name and email are refreshed only when signed in; when signed out, the old text
            // stays in the hidden layout.
            if (profileName != null) {
                profileName.setText(authorizationManager.getDisplayName());
            }
            if (profileEmail != null) {
                profileEmail.setText(authorizationManager.getEmail());
            }
        }
    }

    private void setSignedOutButtonsEnabled(boolean enabled) {
        // Only the signed-out buttons are toggled; the sign-out and settings buttons are left as
        // they are.
        if (signInButton != null) {
            signInButton.setEnabled(enabled);
        }
        if (signUpButton != null) {
            signUpButton.setEnabled(enabled);
        }
    }
}
