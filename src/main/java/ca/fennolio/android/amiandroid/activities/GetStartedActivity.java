/*
 * Shows the get-started screen. Underlined privacy-policy and terms-of-use labels open their
 * localized URLs in an external viewer, and a button advances to AccessibilityActivity. onCreate
 * must inflate the layout before getControls looks up the views, and it widens the two labels when
 * the application language is French. A static reference to the latest instance is exposed through
 * getInstance.
 */
package ca.fennolio.android.amiandroid.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.R;

public class GetStartedActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and never cleared here, so it can still point at a finished activity.
     */
    static GetStartedActivity getStartedActivity;

    public static GetStartedActivity getInstance(){
        return getStartedActivity;
    }

    TextView privacyPolicyLabel;
    TextView termsOfUseLabel;
    TextView bySelectingLabel;
    TextView ampersantTextView;
    ImageView amiLogoImage;
    Button getStartedButton;

    AMIApplication application;

    /**
     * Must run after setContentView. findViewById returns null for any id missing from the
     * inflated layout, which is why the setup below checks for null.
     */
    void getControls(){
        privacyPolicyLabel = findViewById(R.id.privacyPolicyLabel);
        termsOfUseLabel = findViewById(R.id.termsOfUseLabel);
        bySelectingLabel = findViewById(R.id.bySelectingLabel);
        ampersantTextView = findViewById(R.id.ampersantTextView);
        amiLogoImage = findViewById(R.id.amiLogoImage);
        getStartedButton = findViewById(R.id.getStartedButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the language check below, which calls into this instance.
        application = AMIApplication.getInstance();

        getStartedActivity = this;

        setContentView(R.layout.activity_getstarted);

        getControls();

        // init controls
        if (privacyPolicyLabel != null) {
            // ORing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds only the
            // underline, so the label looks like a link.
            privacyPolicyLabel.setPaintFlags(privacyPolicyLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyPolicyLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getString(R.string.SETTINGS_VC_URL_PRIVACY);
                    // ACTION_VIEW with a web URL is handled by whatever app the system picks. If
                    // no app can handle it, startActivity throws ActivityNotFoundException.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }
        if (termsOfUseLabel != null) {
            termsOfUseLabel.setPaintFlags(termsOfUseLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            termsOfUseLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getString(R.string.SETTINGS_VC_URL_TERMS_CONDITIONS);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }

        // Only the exact code "fr" matches. TextView.setWidth takes pixels, so 450 is not scaled
        // for screen density.
        if("fr".equals(application.getLanguage()))
        {
            termsOfUseLabel.setWidth(450);
            privacyPolicyLabel.setWidth(450);
        }

        if (getStartedButton != null) {
            getStartedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Advances the onboarding flow without finishing this screen, so Back returns
                    // here.
                    Intent intent = new Intent(getBaseContext(), AccessibilityActivity.class);
                    startActivity(intent);
                }
            });
        }

    }
}
