/*
 * Shows a fixed guided-tour episode card filled from string resources and a placeholder image. The
 * play button opens PlayerActivity on the onboarding video, and the browse button closes the
 * screen. The optional "sender" extra decides whether the browse button is shown.
 */
package ca.fennolio.android.amiandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.fennolio.android.amiandroid.R;

public class GuidedTourActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guided_tour);

        // Starts as "" for launches without extras. Bundle.getString may still return null, which
        // the equals check below tolerates.
        String sender = "";
        Bundle b = getIntent().getExtras();
        if (b != null)
            sender = b.getString("sender");

        TextView episodeDuration = findViewById(R.id.episodeDuration);
        // The duration is fixed text, not derived from the video.
        episodeDuration.setText("2 min");

        TextView episodeDescription = findViewById(R.id.episodeDescription);
        episodeDescription.setText(getString(R.string.ONBOARDING_GUIDED_TOUR_VC_VIDEO_DESCRIPTION_TEXT));

        TextView episodeTitle = findViewById(R.id.episodeTitle);
        episodeTitle.setText(getString(R.string.ONBOARDING_GUIDED_TOUR_VC_VIDEO_TITLE_TEXT));

        TextView transcriptText = findViewById(R.id.transcriptTextLabel);
        transcriptText.setText(getString(R.string.ONBOARDING_TRANSCRIPT_CELL_TRANSCRIPT_TEXT));

        Button gotoBrowse = findViewById(R.id.gotoBrowseButton);
        gotoBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever activity launched the tour.
                finish();
            }
        });
        // When opened from settings the button is hidden, leaving Back as the way out.
        if ("settings".equals(sender))
            gotoBrowse.setVisibility(View.GONE);
        else
            gotoBrowse.setVisibility(View.VISIBLE);

        ImageView episodeThumbnail = findViewById(R.id.episodeThumbnail);
        if (episodeThumbnail != null)
            episodeThumbnail.setImageResource(R.mipmap.tutorial_placeholder_english);

        TextView episodeSeasonAndNumber = findViewById(R.id.episodeSeasonAndNumber);
        // The tour video has no season, number or added date, so those rows are hidden rather than
        // left empty.
        episodeSeasonAndNumber.setVisibility(View.GONE);

        TextView episodeAdded = findViewById(R.id.episodeAdded);
        episodeAdded.setVisibility(View.GONE);

        Button playButton = findViewById(R.id.playButton);
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
                    // REORDER_TO_FRONT brings an existing PlayerActivity instance to the top
                    // instead of creating another. That instance then receives this intent through
                    // onNewIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Bundle b = new Bundle();
                    // The "publicURL" extra carries the localized video file name from resources,
                    // not a web address.
                    b.putString("publicURL", getString(R.string.ONBOARDING_VIDEO_FILE_NAME));
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
        }
    }
}
