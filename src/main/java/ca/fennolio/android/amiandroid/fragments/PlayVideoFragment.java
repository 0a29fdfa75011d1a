/*
 * Plays one episode's video in a player bound to the page's PlayerView, preferring a downloaded
 * copy. playEpisodeVideo releases any current player, decides whether to add captions, then
 * resolves the source off the main thread in ResolveVideoTask. onPostExecute hands the result to
 * startPlayer, which builds the player, styles the subtitle view and starts playback. The loading
 * indicator is shown by startedLoading and hidden at the first playback state other than
 * buffering. The player is released on each new request and whenever the fragment stops, so at
 * most one player is held at a time.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.Constants;
import ca.fennolio.android.amiandroid.AMIFetcher;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.utils.CaptionSizePreferences;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.File;
import java.util.Collections;

/**
 * The video player page (pageNumbers.video_player). EpisodeInfoPage calls startedLoading and
 * playEpisodeVideo; MainActivity and AMIApplication call cleanUp when the page is left.
 */
public class PlayVideoFragment extends Fragment {
    private static final String TAG = "PlayVideoFragment";

    /**
     * Set in onCreateView; playEpisodeVideo and startPlayer use it, so they expect the view to
     * exist already.
     */
    private AMIApplication application;
    private PlayerView playerView;
    private ProgressBar loadingIndicator;
    /**
     * Null while nothing is playing; cleanUp always nulls it after releasing.
     */
    private SimpleExoPlayer player;

    public static PlayVideoFragment newInstance() {
        return new PlayVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play_video, container, false);
        application = (AMIApplication) requireActivity().getApplication();
        playerView = rootView.findViewById(R.id.videoPlayerView);
        loadingIndicator = rootView.findViewById(R.id.videoLoading);
        return rootView;
    }

    public void startedLoading() {
        // Null before onCreateView, in which case the call does nothing.
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays the offline copy in the videos folder when there is one, else the video URL made https
     * and expanded. The subtitles are added only while closed captioning is on.
     */
    public void playEpisodeVideo(String mediaId, String videoUrl, String subtitleUrl, String highResolutionDownloadUrl) {
        // A detached fragment has no context for the folder lookup, so the request is dropped.
        if (getContext() == null) {
            return;
        }
        // Releases the previous player first, so two videos never play at once.
        cleanUp();
        // Downloads are stored in the app's private videos folder under the mediaId as the file
        // name; whether this file exists is checked on the background thread.
        File offlineFile = new File(getContext().getDir(Constants.VIDEO_FOLDER, Context.MODE_PRIVATE), mediaId);
        // Captions count as on when the preference was never set. With captioning off or no
        // subtitle URL, the task gets null and no subtitle track is added.
        boolean captions = subtitleUrl != null
                && application.loadBooleanPreference(getString(R.string.preferences_closedCaptioning), true);
        new ResolveVideoTask(offlineFile, captions ? subtitleUrl : null).execute(videoUrl);
    }

    public void cleanUp() {
        if (player != null) {
            // Stops, releases, then nulls the player, so a second cleanUp call does nothing.
            player.stop();
            player.release();
            player = null;
        }
        if (playerView != null) {
            // Detaching the view drops its reference to the released player.
            playerView.setPlayer(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // There is no onStart counterpart, so after the fragment stops, playback only restarts
        // through another playEpisodeVideo call.
        cleanUp();
    }

    private void startPlayer(String videoUrl, String subtitleUrl) {
        // The fragment may have detached while the task ran, or there was no URL to play; either
        // way no player is built and the loading indicator stays as it was.
        if (getContext() == null || videoUrl == null) {
            Log.d(TAG, "startPlayer: nothing to play");
            return;
        }
        MediaItem.Builder item = new MediaItem.Builder().setUri(videoUrl);
        if (subtitleUrl != null) {
            // A WebVTT track in English, selected by default, so captions show without the user
            // picking a track.
            item.setSubtitles(Collections.singletonList(new MediaItem.Subtitle(
                    Uri.parse(subtitleUrl), MimeTypes.TEXT_VTT, "en", C.SELECTION_FLAG_DEFAULT)));
        }
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Any state except buffering hides the indicator, including idle after an error,
                // so it also goes away when playback fails.
                if (playbackState != Player.STATE_BUFFERING && loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
        });
        playerView.setPlayer(player);
        CaptionSizePreferences.applyToSubtitleView(playerView.getSubtitleView(), getContext(), application);
        // prepare, then play: setting the item alone loads nothing.
        player.setMediaItem(item.build());
        player.prepare();
        player.play();
    }

    private class ResolveVideoTask extends AsyncTask<String, Integer, String> {
        private final File offlineFile;
        private final String subtitleUrl;

        ResolveVideoTask(File offlineFile, String subtitleUrl) {
            this.offlineFile = offlineFile;
            this.subtitleUrl = subtitleUrl;
        }

        @Override
        protected String doInBackground(String... params) {
            // A downloaded copy wins even when a URL is given, and it plays from its local path
            // without any network request.
            if (offlineFile.exists()) {
                return offlineFile.getPath();
            }
            String url = params[0];
            if (url == null) {
                return null;
            }
            url = url.replace("http://", "https://");
            try {
                // expandUrl's result replaces the URL; when it returns null or throws, the https
                // URL is played as it is.
                String expanded = AMIFetcher.expandUrl(url);
                return expanded != null ? expanded : url;
            } catch (Exception e) {
                Log.d(TAG, "ResolveVideoTask: " + e.getMessage());
                return url;
            }
        }

        @Override
        protected void onPostExecute(String videoUrl) {
            // Runs on the main thread, so the player is created and bound there.
            startPlayer(videoUrl, subtitleUrl);
        }
    }
}
