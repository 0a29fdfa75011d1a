/*
 * Shows one episode's details and actions on a pager page: title, description, date, season and
 * episode, thumbnail, show info, and a child list of other episodes from the same show. The
 * current MediaItem arrives through setEpisodeInfo, or is recovered by ID from the application
 * cache in onCreate or onCreateView, and displayEpisodeInfo writes it into the views that
 * getControls looks up. The page's buttons play the episode, save or remove it for offline use,
 * share its link and toggle it as a favorite. Playback may first go through a sign-in dialog and
 * an access check before the video player page takes over. On TV layouts the page also plays a
 * muted preview on a SurfaceView through a MediaPlayer built by PlayTask, and the fragment itself
 * acts as that player's MediaController control.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.Constants;
import ca.fennolio.android.amiandroid.AMIFetcher;
import ca.fennolio.android.amiandroid.InPlayerAuthorizationManager;
import ca.fennolio.android.amiandroid.MediaItem;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.utils.BreadCrumb;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EpisodeInfoPage#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EpisodeInfoPage extends Fragment
        implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, SurfaceHolder.Callback {
    private static final String TAG = "EpisodeInfoPage";
    /**
     * Tag under which the other-episodes child fragment is added, so onCreateView can find and
     * reuse it after the view is rebuilt instead of adding a second copy.
     */
    private static final String OTHER_EPISODES_FRAGMENT_TAG = "episode_info_other_episodes";
    ImageView episodeThumbnail;
    TextView episodeTitle;
    TextView episodeDescription;
    TextView episodeAdded;
    TextView episodeDurationTextView;
    TextView episodeSeasonAndNumber;
    TextView showDescriptionView;
    TextView showTitleView;
    TextView transcriptTextLabel;
    TextView transcriptLabel;
    TextView otherepisodesLabel;
    ImageView shareButton;
    /**
     * Child fragment manager that owns the other-episodes list; it is set in onCreateView.
     */
    private FragmentManager fragManager;
    private ImageView favoriteButton;
    private TextView favoriteLabel;
    ConstraintLayout transcriptLayout;
    ConstraintLayout showInfoLayout;
    private View showAboutLayout;
    View scrollView;
    Button playButton;
    private ImageView offlineSaveRemoveButton;
    private TextView saveForOfflineLabel;
    /**
     * Child list of episodes from the current show, queried by refreshOtherEpisodes once it has
     * been added to EPISODES_PLACEHOLDER.
     */
    private ShowDetailsFragment otherEpisodesFrag;
    /**
     * Container for the other-episodes list; onCreateView starts it as GONE, and it becomes
     * visible only while the application has a current show.
     */
    private FrameLayout episodesPlaceholder;
    private OnFragmentInteractionListener mListener;
    private AMIApplication application;
    private String showTitle;
    private String showDescription;
    private SurfaceView surfaceView;
    private VideoView videoView;
    /**
     * Set only by checkOfflineStatus and read by the save/remove button, which reruns that check
     * before using it.
     */
    private boolean offlineAvailable;
    /**
     * Preview source for the TV player: it starts as the public URL, is upgraded to https, is
     * replaced by a local file path when an offline copy exists, and is finally replaced by the
     * expanded URL inside PlayTask.
     */
    private String videoUrl;
    private String smilPublicUrl;
    /**
     * Zero means no session ID has been read from the player yet; getAudioSessionId fills it on
     * first use.
     */
    private int audioSession = 0;
    private Handler handler = new Handler();
    /**
     * Muted TV preview player; PlayTask creates it, and hiding the page or destroying the view
     * releases it and sets it back to null.
     */
    private MediaPlayer player;
    private MediaController mediaController;
    private MediaController mediaControls;
    /**
     * Episode shown on the page; every button handler checks it for null before acting.
     */
    MediaItem currentMediaItem = null;
    /**
     * Fetched from the application in onCreateView, and fetched again lazily by each method that
     * needs it in case that has not run yet.
     */
    private InPlayerAuthorizationManager inPlayerAuthorizationManager;

    public EpisodeInfoPage() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public void videoFinished() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favorite state is re-fetched from the server only when the page is added and currently
        // marked visible.
        refreshFavoriteStateIfVisible();
    }

    /**
     * Called as the pager shows or hides this page. Focusing the title announces the page to
     * accessibility services. When the page becomes visible, the favorite state is refreshed and
     * phones are locked to portrait. On TV, hiding the page tears down the preview player and
     * restores the thumbnail, so the next visit builds a fresh player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (episodeTitle != null) {
            episodeTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        if (isVisibleToUser) {
            refreshFavoriteStateIfVisible();
            Activity a = getActivity();
            if (a != null && !application.checkIfTV()) {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if (application != null && application.checkIfTV() && !isVisibleToUser) {
            try {
                if (player != null) {
                    // Seek, reset, stop and release run in that order; an exception from a player
                    // in an unsuitable state is printed and swallowed so the thumbnail still comes
                    // back.
                    player.seekTo(0);
                    player.reset();
                    player.stop();
                    player.release();
                    player = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switchVideobackgroundToThumbnail();
        }

    }


    /**
     * Null input is logged and ignored, which leaves the previous episode on screen.
     */
    public void setEpisodeInfo(MediaItem info) {
        if (info == null) {
            Log.w(TAG, "setEpisodeInfo: mediaItem is null");
            return;
        }
        this.currentMediaItem = info;
        // Stores the item with the application under its ID; onCreate and onCreateView later look
        // items up in the application's cache by ID.
        this.application.updateMediaItemByID(this.currentMediaItem.getId(), this.currentMediaItem);

        displayEpisodeInfo(this.currentMediaItem, true);

        // On TV the thumbnail is shown before the preview starts and stays until onPrepared hides
        // it.
        if (application.checkIfTV()) {
            switchVideobackgroundToThumbnail();
            startBackgroundVideo();
        }
    }

    /**
     * Offline here means the application's offline store holds a record for this ID, not that the
     * video file is on disk. The flag and the save button visuals are always updated together.
     */
    private void checkOfflineStatus() {
        if (this.currentMediaItem == null) {
            Log.w(TAG, "checkOfflineStatus: currentMediaItem is null");
            this.offlineAvailable = false;
            setVisualsOfflineNotDownloaded();
            return;
        }
        MediaItem offlineItem = this.application.getMediaItemFromOfflineByID(this.currentMediaItem.getId());

        if (offlineItem != null) {
            this.offlineAvailable = true;
        } else {
            this.offlineAvailable = false;
        }

        if (this.offlineAvailable) {
            setVisualsOfflineDownloaded();
        } else {
            setVisualsOfflineNotDownloaded();
        }
    }






    private void displayEpisodeInfo(MediaItem info) {
        displayEpisodeInfo(info, true);
    }

    /**
     * On TV the image is resized to 44% of the screen width at a 16:9 ratio and center-cropped; on
     * phones it is loaded at its own size.
     */
    private void loadEpisodeThumbnail(File thumbnailFile) {
        if (this.episodeThumbnail == null) {
            return;
        }

        if (this.application != null && this.application.checkIfTV()) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // For example, on a 1920 px wide screen 1920 * 0.44 = 844.8 rounds to 845, and 845 * 9
            // / 16 = 475.3 rounds to 475, so the image is cropped to 845 x 475.
            int imageWidth = Math.round(screenWidth * 0.44f);
            int imageHeight = Math.round(imageWidth * 9f / 16f);
            Picasso.get().load(thumbnailFile).resize(imageWidth, imageHeight).centerCrop().into(this.episodeThumbnail);
            return;
        }

        Picasso.get().load(thumbnailFile).into(this.episodeThumbnail);
    }

    /**
     * Same sizing as the File overload, for thumbnails not yet saved on the device.
     */
    private void loadEpisodeThumbnail(String thumbnailUrl) {
        if (this.episodeThumbnail == null) {
            return;
        }

        if (this.application != null && this.application.checkIfTV()) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int imageWidth = Math.round(screenWidth * 0.44f);
            int imageHeight = Math.round(imageWidth * 9f / 16f);
            Picasso.get().load(thumbnailUrl).resize(imageWidth, imageHeight).centerCrop().into(this.episodeThumbnail);
            return;
        }

        Picasso.get().load(thumbnailUrl).into(this.episodeThumbnail);
    }

    /**
     * Returns early while episodeTitle is null, that is, before onCreateView has looked up the
     * views. A call made before the view exists therefore only stores nothing new, and
     * onCreateView redraws currentMediaItem once the views are in place.
     */
    private void displayEpisodeInfo(MediaItem info, boolean scrollToTop) {
        if (this.episodeTitle == null) {
            return;
        }
        if (info == null) {
            Log.w(TAG, "displayEpisodeInfo: mediaItem is null");
            return;
        }

        this.episodeTitle.setText(info.getEpisodeTitle());
        if (this.episodeDescription != null) {
            this.episodeDescription.setText(info.getEpisodeDescription());
        }
        if (this.episodeAdded != null) {
            this.episodeAdded.setText(String.format(getString(R.string.added), info.getAdded()));
        }
        String duration = info.getDurationString();
        if (this.episodeDurationTextView != null) {
            this.episodeDurationTextView.setText(duration);
        }

        // hide section if no show data available
        if (this.application.getCurrentShow() == null) {
            if (this.showInfoLayout != null) this.showInfoLayout.setVisibility(View.GONE);
            if (this.showAboutLayout != null) this.showAboutLayout.setVisibility(View.GONE);
            if (this.episodesPlaceholder != null) {
                this.episodesPlaceholder.setVisibility(View.GONE);
            }
        } else {
            if (this.showInfoLayout != null) this.showInfoLayout.setVisibility(View.VISIBLE);
            if (this.showAboutLayout != null) this.showAboutLayout.setVisibility(View.VISIBLE);
            if (this.episodesPlaceholder != null) {
                this.episodesPlaceholder.setVisibility(View.VISIBLE);
            }
        }


        // Cleared first so the text of a previous show does not stay on screen when there is no
        // current show.
        if (this.showDescriptionView != null) {
            this.showDescriptionView.setText("");
        }

        // The show sections are hidden again and shown only when showTitleView exists and a
        // current show is set, so this block decides their final visibility over the branch above.
        if (this.showInfoLayout != null) this.showInfoLayout.setVisibility(View.GONE);
        if (this.showAboutLayout != null) this.showAboutLayout.setVisibility(View.GONE);
        if (this.showTitleView != null && this.application.getCurrentShow() != null) {
            if (this.showInfoLayout != null) this.showInfoLayout.setVisibility(View.VISIBLE);
            if (this.showAboutLayout != null) this.showAboutLayout.setVisibility(View.VISIBLE);
            this.showTitleView.setText(this.application.getCurrentShow().getShowTitle());
        }
        if (this.showDescriptionView != null && this.application.getCurrentShow() != null) {
            this.showDescriptionView.setText(this.application.getCurrentShow().getShowDescription());
        }
        // Runs on every redraw, so the child list is queried again for the current show each time
        // an episode is displayed.
        refreshOtherEpisodes();
// number of the episode, Season 2, episode 11, for example
        String episodeNumber = info.getEpisode();
        // Hidden by default and shown only when an episode value exists; the literal text "null"
        // is treated the same as a missing value.
        if (this.episodeSeasonAndNumber != null) {
            this.episodeSeasonAndNumber.setVisibility(View.GONE);
        }

        if (episodeNumber != null && ! episodeNumber.equals("null")) {
            this.episodeSeasonAndNumber.setText(String.format(getString(R.string.season_x_episode_x), info.getSeason(), info.getEpisode()));
            this.episodeSeasonAndNumber.setVisibility(View.VISIBLE);
        }


// thumbnail
        String thumbnailUrl = info.getImageUrl();
// first check if thumbnail is offline
        Context appContext = getContext();
        // The offline thumbnail lives in the private THUMBS_FOLDER directory, named by media ID,
        // which is the same name the save handler's thumbnail download uses. A zero-byte file
        // there shows nothing and does not fall back to the remote URL.
        String imageFilePath = appContext.getDir(Constants.THUMBS_FOLDER, Context.MODE_PRIVATE) + "/" + info.getId().toString();
        File file = new File(imageFilePath);
        if (file.exists()) {
            if (file.length() > 0) {
                loadEpisodeThumbnail(file);
            }
        } else {
            if (thumbnailUrl.length() > 0) {
// not offline, load from remote url
                loadEpisodeThumbnail(thumbnailUrl);
            }
        }
        // Offline and favorite button states are recomputed from local data on every redraw,
        // including the redraws triggered by the save and remove handlers.
        checkOfflineStatus();
        refreshFavoriteState();
        boolean hasTranscript = false;

        if (!hasTranscript) {
            transcriptLabel.setVisibility(View.GONE);
            transcriptTextLabel.setVisibility(View.GONE);
        }

        // The save and remove handlers pass false so the user's scroll position is kept; showing a
        // new episode passes true.
        if (scrollToTop && scrollView != null) {
            this.scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Returns without querying when the child list is not yet added, so that query is skipped
     * rather than deferred. onCreateView adds the child with commitNow before its first redraw so
     * that this check passes.
     */
    private void refreshOtherEpisodes() {
        if (this.application == null || this.episodesPlaceholder == null) {
            return;
        }
        if (this.application.getCurrentShow() == null) {
            this.episodesPlaceholder.setVisibility(View.GONE);
            if (this.otherepisodesLabel != null) {
                this.otherepisodesLabel.setVisibility(View.GONE);
            }
            return;
        }
        this.episodesPlaceholder.setVisibility(View.VISIBLE);
        if (this.otherepisodesLabel != null) {
            this.otherepisodesLabel.setVisibility(View.VISIBLE);
        }
        if (this.otherEpisodesFrag == null || ! this.otherEpisodesFrag.isAdded()) {
            return;
        }
        // Queries the child list by the current show's ID, then hides the show description inside
        // the child, which this page already shows in its own section.
        this.otherEpisodesFrag.queryEndpointEpisodesByShowId(this.application.getCurrentShow().getShowId(), 6);
        this.otherEpisodesFrag.hideShowDescription();
    }

    private void setupUIforOfflineAvailability() {
    }

    /**
     * These three visual methods use the save button and label without null checks, so any layout
     * that reaches checkOfflineStatus must contain both views.
     */
    private void setVisualsOfflineNotDownloaded() {
        this.offlineSaveRemoveButton.setImageResource(R.mipmap.save_offline);
        this.offlineSaveRemoveButton.setContentDescription(getString(R.string.VIDEO_OPTIONS_CELL_SAVE_BUTTON_DEFAULT_STATE_TEXT));
        this.saveForOfflineLabel.setText(getString(R.string.VIDEO_OPTIONS_CELL_SAVE_BUTTON_DEFAULT_STATE_TEXT));
    }

    /**
     * Downloading and downloaded share the same icon and differ only in the label and content
     * description.
     */
    private void setVisualsOfflineIsDownloading() {
        this.saveForOfflineLabel.setText(getString(R.string.OFFLINE_CELL_DOWNLOADING_LABEL_TEXT));
        this.offlineSaveRemoveButton.setContentDescription(getString(R.string.OFFLINE_CELL_DOWNLOADING_LABEL_TEXT));
        this.offlineSaveRemoveButton.setImageResource(R.mipmap.saved_offline);
    }

    private void setVisualsOfflineDownloaded() {
        this.saveForOfflineLabel.setText(getString(R.string.VIDEO_OPTIONS_CELL_SAVE_BUTTON_SELECTED_STATE_TEXT));
        this.offlineSaveRemoveButton.setContentDescription(getString(R.string.VIDEO_OPTIONS_CELL_SAVE_BUTTON_SELECTED_STATE_TEXT));
        this.offlineSaveRemoveButton.setImageResource(R.mipmap.saved_offline);
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment EpisodeInfoPage.
     */
    public static EpisodeInfoPage newInstance() {
        // No arguments are set; the episode is supplied later through setEpisodeInfo, or taken
        // from the application's current media ID.
        EpisodeInfoPage fragment = new EpisodeInfoPage();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later method uses the application reference, so it has to be set here, where the
        // fragment is already attached to its activity.
        this.application = (AMIApplication) getActivity().getApplication();
        getArguments();
        if (savedInstanceState != null) {
            // Only the ID is saved, under the same key that onSaveInstanceState writes. If the
            // cache no longer holds the item, currentMediaItem stays null and onCreateView falls
            // back to the application's currentMediaID.
            String restoredMediaId = savedInstanceState.getString("CURRENT_MEDIA_ID");
            if (restoredMediaId != null) {
                this.currentMediaItem = this.application.getMediaItemFromCacheByID(restoredMediaId);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.currentMediaItem != null) {
            outState.putString("CURRENT_MEDIA_ID", this.currentMediaItem.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_page_episodeinfo;
        // TV devices get their own layout, which holds the preview SurfaceView; phone layouts may
        // not contain every view, so later lookups are null-checked.
        if (this.application.checkIfTV()) {
            layoutId = R.layout.fragment_page_episodeinfo_tv;
        }
        View v = inflater.inflate(layoutId, container, false);
        getControls(v);

        if (this.application.checkIfTV()) {
            this.surfaceView = v.findViewById(R.id.surfaceView);
            if (this.surfaceView != null) {
                SurfaceHolder holder = this.surfaceView.getHolder();
                holder.addCallback(this);
                // The push-buffers type is deprecated and ignored on current platform versions,
                // which choose the surface type themselves.
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }







        this.fragManager = getChildFragmentManager();
        FragmentManager fm = this.fragManager;
        // Clears any entries left on the child back stack before the existing list fragment is
        // looked up.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Looks up the list first by tag and then by container ID, so a child restored by the
        // system after recreation is reused instead of a second one being added.
        Fragment existing = fm.findFragmentByTag(OTHER_EPISODES_FRAGMENT_TAG);
        if (!(existing instanceof ShowDetailsFragment)) {
            existing = fm.findFragmentById(R.id.EPISODES_PLACEHOLDER);
        }
        if (existing instanceof ShowDetailsFragment) {
            this.otherEpisodesFrag = (ShowDetailsFragment) existing;
        } else {
            this.otherEpisodesFrag = new ShowDetailsFragment();
            Bundle extras = new Bundle();
            // These arguments apply only to a newly created list; a reused fragment keeps the
            // arguments it already has.
            extras.putInt("landscapeLayoutId", R.layout.item_episode_for_vertical_list);
            extras.putInt("landscapeOrientation", RecyclerView.VERTICAL);
            extras.putString("ViewUser", "Viewed media");
            this.otherEpisodesFrag.setArguments(extras);
        }

        // TV uses episodes-only mode with a landscape list; phones use large portrait thumbnails
        // and a landscape grid.
        if (this.application.checkIfTV()) {
            this.otherEpisodesFrag.setEpisodesOnlyMode(true);
        }

        this.otherEpisodesFrag.registerOnMediaItemAdd(new OnMediaItemAddListener() {
            @Override
            public void onMediaItemAddEvent() {
            }
        });
        // The placeholder is looked up here rather than in getControls, and starts hidden until a
        // redraw finds a current show.
        this.episodesPlaceholder = v.findViewById(R.id.EPISODES_PLACEHOLDER);
        if (this.episodesPlaceholder != null) {
            this.episodesPlaceholder.setVisibility(View.GONE);
        }

        if (this.application.checkIfTV()) {
            this.otherEpisodesFrag.setLandScapeListView();
        } else {
            this.otherEpisodesFrag.setPortraitBigThumbnailView();
            this.otherEpisodesFrag.setLandScapeGridView();
        }
        // commitNow adds the child synchronously, so isAdded() is already true when
        // displayEpisodeInfo below calls refreshOtherEpisodes; an asynchronous commit would make
        // that first query be skipped.
        if (this.episodesPlaceholder != null && ! this.otherEpisodesFrag.isAdded()) {
            fm.beginTransaction()
                    .add(R.id.EPISODES_PLACEHOLDER, this.otherEpisodesFrag, OTHER_EPISODES_FRAGMENT_TAG)
                    .commitNow();
        }
        this.otherEpisodesFrag.hideShowDescription();

        // With no episode from setEpisodeInfo or the saved state, the application's current media
        // ID is tried; a cache miss is logged and leaves the page unfilled.
        if (this.currentMediaItem == null && this.application.currentMediaID != null) {
            this.currentMediaItem = this.application.getMediaItemFromCacheByID(this.application.currentMediaID);
            if (this.currentMediaItem == null) {
                Log.w(TAG, "onCreateView: mediaItem not found in cache for ID: " + this.application.currentMediaID);
            }
        }

        if (this.currentMediaItem != null) {
            displayEpisodeInfo(this.currentMediaItem, true);
        }

        this.inPlayerAuthorizationManager = this.application.getAuthorizationManager();

        if (this.playButton != null) {
            // Sets the screen-reader order to description, then play button, then duration, and
            // marks the title as a heading.
            ViewCompat.setAccessibilityDelegate(this.playButton, new androidx.core.view.AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(episodeDescription);
                }
            });
        }

        if (this.episodeDurationTextView != null) {
            ViewCompat.setAccessibilityDelegate(this.episodeDurationTextView, new androidx.core.view.AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(playButton);
                }
            });
        }

        if (this.episodeTitle != null) {
            ViewCompat.setAccessibilityDelegate(this.episodeTitle, new androidx.core.view.AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        }

        return v;
    }

    /**
     * Reads only the local favorites manager, with no network call; a null item or application
     * counts as not a favorite. The icon, black tint, content description and label switch
     * together between the saved and unsaved states.
     */
    private void refreshFavoriteState() {
        if (this.favoriteButton == null || this.favoriteLabel == null) {
            return;
        }
        boolean isFavorite = false;
        if (this.application != null && this.currentMediaItem != null) {
            isFavorite = this.application.getFavoritesManager().isMediaFavorite(this.currentMediaItem.getId());
        }
        this.favoriteButton.setImageResource(isFavorite ? R.drawable.ic_favorite_filled_24dp : R.drawable.ic_favorite_border_24dp);
        this.favoriteButton.setColorFilter(androidx.core.content.ContextCompat.getColor(this.favoriteButton.getContext(), android.R.color.black));
        this.favoriteButton.setContentDescription(getString(isFavorite ? R.string.favorite_remove_media : R.string.favorite_add_media));
        this.favoriteLabel.setText(isFavorite ? R.string.favorite_saved_label : R.string.favorite_save_label);
    }

    /**
     * Skips the request when there is no valid session or the media ID is blank. On success it
     * redraws from local state only if the page is still added; errors are ignored, which leaves
     * the last known local state showing.
     */
    private void refreshFavoriteStateFromServer() {
        if (this.application == null || this.currentMediaItem == null) {
            return;
        }
        if (this.inPlayerAuthorizationManager == null) {
            this.inPlayerAuthorizationManager = this.application.getAuthorizationManager();
        }
        if (this.inPlayerAuthorizationManager == null || !this.inPlayerAuthorizationManager.hasValidSession()) {
            return;
        }
        String mediaId = this.currentMediaItem.getId();
        if (mediaId == null || mediaId.trim().isEmpty()) {
            return;
        }
        this.inPlayerAuthorizationManager.refreshMediaFavoriteStatus(mediaId, new InPlayerAuthorizationManager.FavoriteStatusCallback() {
            @Override
            public void onRefreshed(boolean isFavorite) {
                if (!isAdded()) {
                    return;
                }
                refreshFavoriteState();
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Used by both onResume and setUserVisibleHint, so the server is asked only for the page the
     * user can see.
     */
    private void refreshFavoriteStateIfVisible() {
        if (!isAdded()) {
            return;
        }
        if (getUserVisibleHint()) {
            refreshFavoriteStateFromServer();
        }
    }

    /**
     * Any view may be missing from the phone or TV layout, so each click listener is attached only
     * when its view exists.
     */
    private void getControls(View v) {
        if (v == null) {
            return;
        }
        this.scrollView = v.findViewById(R.id.episodeInfoscrollView);
        this.showInfoLayout = v.findViewById(R.id.showInfoLayout);
        this.showAboutLayout = v.findViewById(R.id.showAboutLayout);
        this.episodeTitle = v.findViewById(R.id.episodeTitle);
        this.episodeDescription = v.findViewById(R.id.episodeDescription);
        this.episodeThumbnail = v.findViewById(R.id.episodeThumbnail);
        this.episodeAdded = v.findViewById(R.id.episodeAdded);

        this.episodeSeasonAndNumber = v.findViewById(R.id.episodeSeasonAndNumber);
        this.episodeDurationTextView = v.findViewById(R.id.episodeDuration);

        this.showTitleView = v.findViewById(R.id.showTitleView);
        this.showDescriptionView = v.findViewById(R.id.showDescriptionView);

        this.playButton = v.findViewById(R.id.playButton);
        this.offlineSaveRemoveButton = v.findViewById(R.id.saveForOfflineImage);
        this.saveForOfflineLabel = v.findViewById(R.id.saveForOfflineLabel);
        this.favoriteButton = v.findViewById(R.id.favoriteButton);
        this.favoriteLabel = v.findViewById(R.id.favoriteLabel);
        this.transcriptLabel = v.findViewById(R.id.transcriptLabel);
        this.transcriptTextLabel = v.findViewById(R.id.transcriptTextLabel);
        this.shareButton = v.findViewById(R.id.shareButton);
        this.otherepisodesLabel = v.findViewById(R.id.otherepisodesLabel);

        // Play goes through authorizeAndPlayCurrentMedia, which may show a sign-in dialog before
        // playback starts.
        if (this.playButton != null) {
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentMediaItem == null) {
                        Log.w(TAG, "Play button clicked but currentMediaItem is null");
                        Toast.makeText(getContext(), R.string.media_not_available, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    authorizeAndPlayCurrentMedia();
                }
            });
        }

        // Toggles the offline copy: one click saves the episode when it is not stored, or removes
        // it when it is.
        if (this.offlineSaveRemoveButton != null) {
            this.offlineSaveRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentMediaItem == null) {
                        Log.w(TAG, "Offline save/remove button clicked but currentMediaItem is null");
                        Toast.makeText(getContext(), R.string.media_not_available, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Rechecks the offline store first, so the click acts on the current state
                    // even if the download or the offline list changed it elsewhere.
                    checkOfflineStatus();
                    String videoStringUrl;

                    if (!offlineAvailable) {
                        String mediaID = currentMediaItem.getId();
//                    add the item to the offline list
                        OfflineFragment offlineFrag = application.getOfflineFragment(getActivity());
                        if (offlineFrag != null) {
                            offlineFrag.addMediaItem(currentMediaItem);
                        }
                        videoStringUrl = currentMediaItem.getRenditionVideoHighestResolutionDownloadUrl();

                        // An empty download URL only shows a toast; the offline list entry added
                        // just above stays in place. The URL must be non-null for this length
                        // check.
                        boolean urlExists = videoStringUrl.length() > 0;
                        if (urlExists) {
                            // The offline record is created before the video download starts.
                            // Subtitles and thumbnail are then fetched as separate background
                            // tasks, each saved under the media ID in its own folder; the
                            // thumbnail file is the one displayEpisodeInfo looks for.
                            application.upsertOfflineVideoRecordByID(mediaID);
                            setVisualsOfflineIsDownloading();
                            application.downloadMediaVideo(videoStringUrl, mediaID, mediaID, getActivity());
                            AMIFetcher.DownloadFileTask subtitles = new AMIFetcher.DownloadFileTask(currentMediaItem.getSubtitles(), Constants.SUBTITLES_FOLDER, mediaID.toString());
                            subtitles.execute();
                            AMIFetcher.DownloadFileTask thumbnail = new AMIFetcher.DownloadFileTask(currentMediaItem.getImageUrl(), Constants.THUMBS_FOLDER, mediaID.toString());
                            thumbnail.execute();
                            // The redraw keeps the scroll position, and the downloaded visuals are
                            // then set directly, so the button reads as saved while the video
                            // download may still be running.
                            displayEpisodeInfo(currentMediaItem, false);
                            setVisualsOfflineDownloaded();
                        } else {
                            String msg = "saveForOffline: no rendition video for media " + mediaID;
                            Log.d(TAG, msg);
                            Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    // This second test reads offlineAvailable again, and the redraw above may have
                    // updated it through checkOfflineStatus.
                    if (offlineAvailable) {
//                    check for file and remove it
                        String filePath = getContext().getDir(Constants.VIDEO_FOLDER, Context.MODE_PRIVATE) + "/" + currentMediaItem.getId().toString();
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                            Toast.makeText(getContext(), getString(R.string.removed_from_offline), Toast.LENGTH_LONG).show();
                        }
                        if (!file.exists()) {
                            application.deleteOfflineMediaByID(currentMediaItem.getId());
                            String subtitlesPath = getContext().getDir(Constants.SUBTITLES_FOLDER, Context.MODE_PRIVATE) + "/" + currentMediaItem.getId().toString();
                            File subtitlesFile = new File(subtitlesPath);
                            if (subtitlesFile.exists()) {
                                subtitlesFile.delete();
                            }
                        }

//                    remove from the offline list
                        OfflineFragment offlineFrag = application.getOfflineFragment(getActivity());
                        if (offlineFrag != null) {
                            offlineFrag.removeMediaItemByID(currentMediaItem.getId());
                        }
                        displayEpisodeInfo(currentMediaItem, false);
                        checkOfflineStatus();
                    }
                }
            });
        }
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentMediaItem == null) {
                        Log.w(TAG, "Share button clicked but currentMediaItem is null");
                        Toast.makeText(getContext(), R.string.media_not_available, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Shares the item's sharing URL as plain text through the system chooser; the
                    // subject text is fixed.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareBodyText = currentMediaItem.getSharingUrl();
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject/Title");
                    intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                    startActivity(Intent.createChooser(intent, "Choose sharing method"));
                }
            });
        }

        // Toggles the favorite on the server, choosing add or remove from the local favorites
        // state at the time of the click.
        if (this.favoriteButton != null) {
            this.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentMediaItem == null) {
                        Toast.makeText(getContext(), R.string.media_not_available, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (inPlayerAuthorizationManager == null) {
                        inPlayerAuthorizationManager = application.getAuthorizationManager();
                    }
                    // Without a valid session this only asks the user to sign in; the play flow's
                    // sign-in dialog is not offered here.
                    if (!inPlayerAuthorizationManager.hasValidSession()) {
                        Toast.makeText(getContext(), R.string.favorite_sign_in_required, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean isFavorite = application.getFavoritesManager().isMediaFavorite(currentMediaItem.getId());
                    // The button stays disabled while the request runs, and either callback
                    // enables it again, so a second tap cannot send an overlapping request.
                    favoriteButton.setEnabled(false);
                    InPlayerAuthorizationManager.FavoritesCallback callback = new InPlayerAuthorizationManager.FavoritesCallback() {
                        @Override
                        public void onSuccess() {
                            if (favoriteButton != null) {
                                favoriteButton.setEnabled(true);
                            }
                            // The answer can arrive after the page has left its activity.
                            if (getContext() != null) {
                                refreshFavoriteState();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (favoriteButton != null) {
                                favoriteButton.setEnabled(true);
                            }
                            if (getContext() == null) {
                                return;
                            }
                            refreshFavoriteState();
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    };
                    // The item is handed to the favorites manager before the request is sent,
                    // whichever way the toggle goes.
                    application.getFavoritesManager().cacheMediaItem(currentMediaItem);
                    if (isFavorite) {
                        inPlayerAuthorizationManager.removeMediaFavorite(currentMediaItem.getId(), callback);
                    } else {
                        inPlayerAuthorizationManager.addMediaFavorite(currentMediaItem.getId(), callback);
                    }
                }
            });
        }
    }

    /**
     * Decides how playback starts. If authorization is disabled, or the item has a null or blank
     * InPlayer item ID, playback starts at once. Otherwise, with no access token the sign-in
     * dialog is shown; with a token the access check runs and plays on success.
     */
    private void authorizeAndPlayCurrentMedia() {
        if (this.currentMediaItem == null) {
            return;
        }
        if (this.inPlayerAuthorizationManager == null) {
            this.inPlayerAuthorizationManager = this.application.getAuthorizationManager();
        }
        if (!this.inPlayerAuthorizationManager.isEnabled()) {
            startPlayback(this.currentMediaItem);
            return;
        }
        String itemId = this.currentMediaItem.getInPlayerItemId();
        if (itemId == null || itemId.trim().isEmpty()) {
            startPlayback(this.currentMediaItem);
            return;
        }
        if (!this.inPlayerAuthorizationManager.hasAccessToken()) {
            showInPlayerLoginDialog();
            return;
        }
        checkInPlayerAccessAndPlay();
    }

    private void showInPlayerLoginDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is 24 dp converted to pixels; for example, at density 2.0 that is 48 px on the
        // sides and 24 px at the top.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        final android.widget.EditText emailInput = new android.widget.EditText(context);
        emailInput.setHint(R.string.inplayer_email);
        emailInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailInput);
        final android.widget.EditText passwordInput = new android.widget.EditText(context);
        passwordInput.setHint(R.string.inplayer_password);
        passwordInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordInput);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.inplayer_sign_in_title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.inplayer_sign_in, null)
                .create();
        // The positive button's listener is replaced after the dialog is shown, because
        // AlertDialog's own button handling would dismiss the dialog on every click; the dialog
        // now closes only after a successful sign-in.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // The email is trimmed but the password is used exactly as typed; an empty value
                // in either field only shows a toast.
                if (email.length() == 0 || password.length() == 0) {
                    Toast.makeText(getContext(), R.string.inplayer_missing_credentials, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled while authentication runs and enabled again on error, so the same
                // credentials cannot be sent twice at once.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                inPlayerAuthorizationManager.authenticate(email, password, new InPlayerAuthorizationManager.AuthCallback() {
                    @Override
                    public void onAuthorized() {
                        dialog.dismiss();
                        checkInPlayerAccessAndPlay();
                    }

                    @Override
                    public void onError(String message) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            });
        });
        dialog.show();
    }

    /**
     * Requires currentMediaItem and the authorization manager to be set. Both denial and error
     * just show the message, and only granted access starts playback.
     */
    private void checkInPlayerAccessAndPlay() {
        String itemId = this.currentMediaItem.getInPlayerItemId();
        this.inPlayerAuthorizationManager.checkAccess(itemId, new InPlayerAuthorizationManager.AccessCallback() {
            @Override
            public void onAccessGranted() {
                startPlayback(currentMediaItem);
            }

            @Override
            public void onAccessDenied(String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startPlayback(MediaItem info) {
        // Pushes a back breadcrumb labelled with the episode title and tagged with the video
        // player page index before the pager switches to that page.
        this.application.addBreadCrumb(new BreadCrumb(getString(R.string.back), getString(R.string.back_to) + " " + this.episodeTitle.getText(), " ", AMIApplication.pageNumbers.video_player.index()));
        final String mediaId = info.getId();

        // The video URL and the download URL passed to the player both come from getPublicUrl.
        String highResolutionDownloadURL = info.getPublicUrl();

        final String videoURL = info.getPublicUrl();
        final String subtitleURL = info.getSubtitles();
        switchVideobackgroundToThumbnail();


        // The pager is moved to the video player page before the player fragment is told what to
        // play.
        this.application.setPagerItem(getActivity(), AMIApplication.pageNumbers.video_player.index());

        final Activity activity = getActivity();
        if (activity != null) {
            View pager = activity.findViewById(R.id.pager);
            if (pager != null) {
                // The posted runnable runs after this method returns, and only then looks up the
                // player fragment; if that fragment is not found, playback is silently skipped.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayVideoFragment pv = application.getPlayVideoFragment(activity);
                        if(pv != null) {
                            pv.startedLoading();
                            pv.playEpisodeVideo(mediaId, videoURL, subtitleURL, highResolutionDownloadURL);
                        }
                    }
                });
            }
        }
        // add to view history
        this.application.addViewHistoryByID(info.getId());
        // The application records the view history by ID whether or not the activity exists; the
        // viewed-media list is updated only when its fragment can be reached through the activity.
        if (activity != null) {
            ViewedMediaFragment viewedFrag = AMIApplication.getViewedMediaFragment(activity);
            if (viewedFrag != null) {
                viewedFrag.addMediaItem(info);
            }
        }
    }

    /**
     * Does nothing unless the hosting context implemented OnFragmentInteractionListener when the
     * fragment was attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The TV preview player draws on this view's surface, so it is released with it; the next
        // PlayTask builds a new one.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * http is upgraded to https; PlayTask then expands the URL off this thread. A null result
     * keeps the https URL.
     */
    private void processVideoUrl() {
        new WebView(getContext());
        if (this.videoUrl != null) {
            this.videoUrl = this.videoUrl.replace("http://", "https://");


        }


        // check if offline version available and use that instead if so
        String filePath = getActivity().getDir(Constants.VIDEO_FOLDER, Context.MODE_PRIVATE) + "/" + this.application.currentMediaID;
        // The offline file is looked up by the application's currentMediaID, not by
        // currentMediaItem's ID. When that file exists, its path replaces the URL, and PlayTask
        // then plays it without expansion because it does not start with https.
        File file = new File(filePath);
        if (file.exists()) {
            file.length();
            Log.d(TAG, "doInBackground: file exists");
            this.videoUrl = filePath;

        }
        // Playback starts only when a URL or a file path is set.
        if (this.videoUrl != null) {
            setupPlayerAndStartPlayback();
        } else {
            Log.d(TAG, "processVideoUrl: videoUrl is NULL");
        }
    }

    /**
     * Only the thumbnail's visibility changes here; the surface and the player are left as they
     * are.
     */
    private void switchThumbnailToVideoBackground() {
        if (this.episodeThumbnail != null) {
            this.episodeThumbnail.setVisibility(View.GONE);
        }
    }

    private void switchVideobackgroundToThumbnail() {
        if (this.episodeThumbnail != null) {
            this.episodeThumbnail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only from setEpisodeInfo on TV; it starts the preview from the item's public URL,
     * and a null URL leaves the thumbnail showing.
     */
    private void startBackgroundVideo() {
        Log.d(TAG, "run: runOnUiThread");
        if (this.currentMediaItem != null) {
            this.videoUrl = this.currentMediaItem.getPublicUrl();
            if (this.videoUrl != null) {
                processVideoUrl();
            }
        }
    }

    /**
     * Runs in two steps. onPreExecute, on the UI thread, builds the player once, muted and bound
     * to the surface; doInBackground sets the source and starts asynchronous preparation, after
     * which onPrepared starts playback.
     */
    class PlayTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            Uri.parse(videoUrl);
            if (player == null) {
                player = new MediaPlayer();
                mediaController = new MediaController(getContext());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Volume 0 on both channels keeps the preview silent.
                player.setVolume(0, 0);
                if (surfaceView != null) {
                    player.setDisplay(surfaceView.getHolder());
                    player.setOnPreparedListener(EpisodeInfoPage.this);
                    player.setScreenOnWhilePlaying(true);
                }
            }
            // Reset runs on every start so the player is back in its idle state, where
            // setDataSource is allowed again for the next URL.
            player.reset();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                try {
                    // The https URL is expanded here, off the UI thread. The offline file's path
                    // is played as it is.
                    String expanded = videoUrl.startsWith("https://") ? new expandUrlTask().doInBackground(videoUrl) : null;
                    // expandUrlTask.doInBackground is called as a plain method, so it runs
                    // synchronously on this worker thread; a null result from a failed expansion
                    // leaves videoUrl unchanged.
                    if (expanded != null)
                        videoUrl = expanded;
                    Uri myUri = Uri.parse(videoUrl);
                    player.setDataSource(getActivity(), myUri);
                    // prepareAsync returns at once; the player calls onPrepared when it is ready.
                    player.prepareAsync();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.w("PlayerActivity", e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.w(TAG, e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Used only as a helper whose doInBackground PlayTask calls directly; any exception during
     * expansion is logged and returns null.
     */
    class expandUrlTask extends AsyncTask<String, Integer, String> {
        String url;

        @Override
        protected String doInBackground(String... params) {
            String ret = null;
            try {
                String url = params[0];
                ret = AMIFetcher.expandUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "expandUrlTask: " + e.getMessage());
            }
            return ret;
        }

        protected void onPostExecute() {
        }
    }

    /**
     * A new PlayTask is created on each call, because one AsyncTask instance can be executed only
     * once.
     */
    public void setupPlayerAndStartPlayback() {
        PlayTask playTask = new PlayTask();
        playTask.execute((Void) null);
    }

    /**
     * Binds the controller to this fragment as its MediaPlayerControl and anchors it to the
     * surface, then starts playback and hides the thumbnail. mediaController is created together
     * with the player in PlayTask, so it is set by the time this runs.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        View v = getView();
        mediaController.setMediaPlayer(this);

        if (v != null) {
            mediaController.setAnchorView(v.findViewById(R.id.surfaceView));

        }
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        player.start();
        switchThumbnailToVideoBackground();
        mp.start();
    }

    /**
     * Zero marks the ID as not read yet; the first call reads it from the player and later calls
     * return the cached value.
     */
    @Override
    public int getAudioSessionId() {
        // set audio session id once
        if (audioSession == 0)
            audioSession = player.getAudioSessionId();
        return audioSession;
    }


    /**
     * seekTo, isPlaying, start and pause use the player without a null check, so they require the
     * preview player to exist; only getCurrentPosition and getDuration return 0 after it has been
     * released.
     */
    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Buffering progress is always reported as 0.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Pausing and seeking in both directions are always reported as allowed.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    @Override
    public int getCurrentPosition() {
        if(player != null){
            return player.getCurrentPosition();
        } else return 0;
    }

    @Override
    public int getDuration() {
        if(player != null){
            return player.getDuration();
        } else return 0;
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

}
