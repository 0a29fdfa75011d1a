/*
 * Runs the last onboarding step, which asks whether to turn notifications on. Either button stores
 * that choice and an onboarded flag as boolean preferences through the application object. It then
 * starts the tour options screen and finishes the earlier onboarding screens and itself. Those
 * earlier screens are reached through static getInstance accessors.
 */
package ca.fennolio.android.amiandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.R;

public class NotificationsActivity extends AppCompatActivity {

    /**
     * Set to the most recently created instance in onCreate and not cleared in this class, so
     * getInstance returns null before the first creation.
     */
    static NotificationsActivity notificationsActivity;

    private AMIApplication application;

    public static NotificationsActivity getInstance(){
        return notificationsActivity;
    }

    /**
     * Closes the accessibility and get-started screens when their static instances exist, then
     * closes this one, so onboarding screens are not left behind under the tour options.
     */
    private void finishOnboardingActivities(){
        AccessibilityActivity accessibilityActivity = AccessibilityActivity.getInstance();

        if(accessibilityActivity != null){
            accessibilityActivity.finish();
        }

        GetStartedActivity getStartedActivity = GetStartedActivity.getInstance();

        if(getStartedActivity != null){
            getStartedActivity.finish();
        }

        finish();
    }

    /**
     * Both buttons end up here. The preferences are written before TourOptionsActivity starts, so
     * the next screen can already read the user as onboarded.
     */
    private void completeOnboarding(boolean notificationsEnabled){

        //Save the notification choice and mark the user as onboarded
        application.saveBooleanPreference(getString(R.string.preferences_notifications_enabled), notificationsEnabled);
        application.saveBooleanPreference(getString(R.string.preferences_onboarded), true);

        //Continue to the tour options, then close all onboarding screens
        startActivity(new Intent(this, TourOptionsActivity.class));
        finishOnboardingActivities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationsActivity = this;
        // Kept for the preference writes in completeOnboarding.
        application = (AMIApplication)getApplication();
        setContentView(R.layout.activity_notifications);
        //Find Views
        Button notNowButton = findViewById(R.id.notNowLabel);
        Button turnNotificationsOnButton = findViewById(R.id.turnNotificationsOnButton);
        turnNotificationsOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeOnboarding(true);
            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeOnboarding(false);
            }
        });
    }







}
