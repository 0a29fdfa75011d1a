package ca.fennolio.android.amiandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.R;

/**
 * Activity asks the user if they want to take a guided tour of the app.
 *
 *     This class displays a UI to the user with two choices:
 * take the guided tour, or explore the content directly.
 *     Either choice marks the user as "onboarded".
 *
 */

public class TourOptionsActivity extends AppCompatActivity {
    AMIApplication application;

    /**
     * Finish this activity and any onboarding activities still open,
     * so the user does not return to them.
     */
    private void finishOnboardingActivities() {
        // The other onboarding screens are reached through their static getInstance, which may
        // return null when that screen is not open.
        this.finish();

        AccessibilityActivity openActivity = AccessibilityActivity.getInstance();
        if (openActivity != null) {
            openActivity.finish();
        }

        GetStartedActivity getStartedActivity = GetStartedActivity.getInstance();
        if (getStartedActivity != null) {
            getStartedActivity.finish();
        }

        NotificationsActivity notificationsActivity = NotificationsActivity.getInstance();
        if (notificationsActivity != null) {
            notificationsActivity.finish();
        }
    }

    /**
     * Set the user as "onboarded."
     *
     * This method is called when the user clicks either
     * the "Explore content" button, or
     * the "Take a guided tour" button.
     */
    private void setOnBoarded() {
        // The preference key comes from a string resource, so any code reading the flag must use
        // the same resource.
        application.saveBooleanPreference(getString(R.string.preferences_onboarded), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (AMIApplication) getApplication();

        setContentView(R.layout.activity_tour_options);

        Button exploreContentButton = findViewById(R.id.exploreContentButton);
        exploreContentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setOnBoarded();
                finishOnboardingActivities();
            }
        });

        Button takeAGuidedTour = findViewById(R.id.takeAGuidedTourButton);
        takeAGuidedTour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setOnBoarded();
                // The intent is built and started after finish(). Finishing does not destroy this
                // activity at once, so the launch still goes through. The onboarded flag is saved
                // first, so it holds even if the tour is later left.
                Intent intent = new Intent(getBaseContext(), GuidedTourActivity.class);
                finishOnboardingActivities();
                startActivity(intent);
            }
        });
    }
}
