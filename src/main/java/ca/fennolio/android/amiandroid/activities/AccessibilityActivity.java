/*
 * Shows the accessibility onboarding screen and keeps a static reference to the latest instance
 * for getInstance. Its next-step button opens NotificationsActivity.
 */
package ca.fennolio.android.amiandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ca.fennolio.android.amiandroid.R;

public class AccessibilityActivity extends AppCompatActivity {
    static AccessibilityActivity accessibilityActivity;

    public static AccessibilityActivity getInstance(){
        return accessibilityActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance returns this activity from the start of
        // creation. Nothing in this class clears the reference.
        accessibilityActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility);

        Button nextStepButton = findViewById(R.id.nextStepButton);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), NotificationsActivity.class);
                startActivity(intent);
            }
        });

    }
}
