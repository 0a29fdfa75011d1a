/*
 * Lists the episodes or media items of one show, a search, or a curated endpoint, and shows a
 * header with the show's title, description, image, favorite button and podcast platform links.
 * Each query method stores a retry Runnable, calls startedLoading, empties buffListItems and asks
 * AMIApplication to fill it. Results come back through addMediaItem or the podcast callback.
 * setupRecycler then copies buffListItems into listItems, sorted by history priority, and attaches
 * a new EpisodeListAdapter over that copy. The header flows through setShowInfo, which merges the
 * incoming ShowItem with the application's current show and stores the result back as the current
 * show. The favorite state is read from, and toggled through, the application's favorites and
 * authorization managers.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.Constants;
import ca.fennolio.android.amiandroid.InPlayerAuthorizationManager;
import ca.fennolio.android.amiandroid.MediaItem;
import ca.fennolio.android.amiandroid.PodcastPlatformLink;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.ShowItem;
import ca.fennolio.android.amiandroid.Utility;
import ca.fennolio.android.amiandroid.activities.MainActivity;
import ca.fennolio.android.amiandroid.activities.MainActivityTV;
import ca.fennolio.android.amiandroid.activities.MediaFilterActivity;
import ca.fennolio.android.amiandroid.activities.SearchActivity;
import ca.fennolio.android.amiandroid.utils.BreadCrumb;
import ca.fennolio.android.amiandroid.utils.PreCachingLayoutManager;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetailsFragment extends Fragment {

    /**
     * Read by getControls to hide the description block when the view is built;
     * hideShowDescription and showShowDescription keep it in step with the layout afterwards.
     */
    private boolean showShowDescription;
    private TextView showDescription;
    private ConstraintLayout showDescriptionLayout;
    private ImageView showImage;
    private Button filterButton;
    private View favoriteButton;
    private ImageView favoriteButtonIcon;
    private TextView favoriteButtonLabel;
    private String name = "No assigned";

    /**
     * -1 means all seasons and is saved under SEASON_FILTER. onBindViewHolder hides rows only when
     * the value is above 0, so 0 also shows every row.
     */
    private int seasonFilter = -1;
    private TextView showTitleView;
    public Fragment parentFragment;
    private TextView seasonsCountLabel;
    private LinearLayout podcastPlatformsSection;
    private TextView podcastPlatformsTitle;
    private LinearLayout podcastPlatformsButtons;

    private int landscapeLayoutId;
    private int portraitLayoutId;
    private int landscapeOrientation;
    /**
     * Holds the item layout that onCreateViewHolder last inflated; inSmallItemLayout compares
     * against it to decide whether titles are truncated.
     */
    private int layoutId;
    private View listLayout;
    private View loadingErrorLayout;
    private Button retryButton;
    private AMIApplication application;
    /**
     * Assigned only by setLandScapeGridView and setLandScapeListView. On a phone in landscape,
     * setupRecycler uses it as is, and while it is null the recycler's layout manager is left
     * unchanged.
     */
    private RecyclerView.LayoutManager landscapeLayoutManager;
    private RecyclerView episodesRecycler;
    private OnMediaItemAddListener onMediaItemAddListener;
    /**
     * Each query method stores a Runnable that re-issues the same query with the same arguments;
     * the retry button on the error layout runs it.
     */
    private Runnable retryAction;
    /**
     * Enables the per-row duration lookups made while binding. Together with
     * requestedDurationMediaIds it is reset by every query through configureDurationEnrichment.
     */
    private boolean shouldEnrichVisibleMediaDurations;
    /**
     * Ids whose duration was already requested. Set.add returning false stops a second request for
     * the same id until the next reset.
     */
    private final Set<String> requestedDurationMediaIds = new HashSet<>();

    private String viewUser;

    /**
     * buffListItems collects items as they arrive; listItems is the sorted copy that the current
     * adapter displays and that the season helpers read. The two differ until setupRecycler runs.
     */
    ArrayList<MediaItem> buffListItems = new ArrayList<>();
    ArrayList<MediaItem> listItems = new ArrayList<>();

    private ArrayList<Integer> seasons;
    /**
     * When set, finishedLoading casts it to SearchActivity, so only a SearchActivity may be
     * assigned here.
     */
    public Activity parentActivity;
    public  ProgressBar progressBar;
    /**
     * When true, onViewCreated hides a progress bar that is already assigned.
     */
    public boolean noProgressBar;
    public String usage = "";
    /**
     * On TV this selects the episodes-only page layout in onCreateView and forces the TV row item
     * layout, so it must be set before the view is created.
     */
    private boolean episodesOnlyMode = false;

    public void setEpisodesOnlyMode(boolean episodesOnlyMode) {
        this.episodesOnlyMode = episodesOnlyMode;
    }

    /**
     * Treats null, blank and the literal text "null" (any case, surrounding spaces ignored) as
     * missing. For example " NULL " gives false and " 3 " gives true.
     */
    private boolean hasReadableValue(String value) {
        return value != null && !value.trim().isEmpty() && !"null".equalsIgnoreCase(value.trim());
    }

    /**
     * Joins non-empty clauses with ", " after trimming. Appending "Pilot", then an empty label,
     * then "Season 1" yields "Pilot, Season 1".
     */
    private void appendAccessibilityClause(StringBuilder builder, String clause) {
        if (!hasReadableValue(clause)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(clause.trim());
    }

    /**
     * Podcast shows get only an episode-number label, and only when the number parses and is above
     * 0. Other shows need both season and episode readable, otherwise the label is empty and the
     * row hides its season text.
     */
    private String getSeasonEpisodeLabel(MediaItem item) {
        if (item == null) {
            return "";
        }

        if (isPodcastShow()) {
            Integer episodeNumber = application.tryParseInt(item.getEpisode());
            if (episodeNumber != null && episodeNumber > 0) {
                return getString(R.string.podcast_episode_number, episodeNumber);
            }
            return "";
        }

        String season = item.getSeason();
        String episode = item.getEpisode();
        if (!hasReadableValue(season) || !hasReadableValue(episode)) {
            return "";
        }

        return String.format(getString(R.string.season_x_episode_x), season.trim(), episode.trim());
    }

    /**
     * Trims the text and cuts it at maxLength, trims again and appends "...". A 100-character
     * description with a limit of 85 becomes at most 88 characters. A missing description or a
     * non-positive limit gives "".
     */
    private String getShortEpisodeDescription(MediaItem item, int maxLength) {
        if (item == null || maxLength <= 0) {
            return "";
        }
        String description = item.getEpisodeDescription();
        if (!hasReadableValue(description)) {
            return "";
        }
        String shortDescription = description.trim();
        if (shortDescription.length() > maxLength) {
            shortDescription = shortDescription.substring(0, Math.min(shortDescription.length(), maxLength)).trim() + "...";
        }
        return shortDescription;
    }

    /**
     * Builds the spoken row text in a fixed order: title, season and episode label, short
     * description, duration, badge text, the item type word, then the position. The zero-based
     * position is shifted by one and the total is floored at 1, so the third of five rows reads as
     * item 3 of 5.
     */
    private String buildEpisodeAccessibilityDescription(MediaItem item,
                                                        int position,
                                                        int totalCount,
                                                        String shortDescription,
                                                        String durationText,
                                                        String visibleMetadata) {
        StringBuilder description = new StringBuilder();
        if (item != null) {
            appendAccessibilityClause(description, item.getEpisodeTitle());
            appendAccessibilityClause(description, getSeasonEpisodeLabel(item));
        }
        appendAccessibilityClause(description, shortDescription);
        appendAccessibilityClause(description, durationText);
        appendAccessibilityClause(description, visibleMetadata);
        appendAccessibilityClause(description, getString(isPodcastShow() ? R.string.podcast_episode : R.string.video));
        appendAccessibilityClause(description, getString(
                R.string.accessibility_list_item_position,
                position + 1,
                Math.max(totalCount, 1)
        ));
        return description.toString();
    }

    /**
     * Decided by the application's current show, not by the items in the list, so every row
     * follows the show stored by setShowInfo.
     */
    private boolean isPodcastShow() {
        return application != null &&
                application.getCurrentShow() != null &&
                application.getCurrentShow().isPodcastShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshShowFavoriteStateIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshShowFavoriteStateIfVisible();
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            application = resolveApplication(application, activity);
            boolean isTV = application.checkIfTV();
            if (!isTV)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Keeps an existing application reference and falls back to the activity's application only
     * when none is held.
     */
    static AMIApplication resolveApplication(AMIApplication currentApplication, Activity activity) {
        return currentApplication != null ? currentApplication : (AMIApplication) activity.getApplication();
    }


    public void setName(String name) {
        this.name = name;
    }
    /**
     * Resets the filter and the button text but does not call setupRecycler, so rows that are
     * already bound keep their visibility until they are bound again.
     */
    public void setEpisodesFilterAllShows() {
        seasonFilter = -1;
        if (filterButton != null)
            filterButton.setText(getString(R.string.SEASON_LIST_NAVIGATION_BAR_TITLE));
    }

    /**
     * Any value above -1 labels the button with that season, including 0, which onBindViewHolder
     * still treats as showing every row. The recycler is rebuilt even when the button is missing,
     * and setupRecycler does nothing before the view exists.
     */
    public void setEpisodesFilter(int filter) {
        seasonFilter = filter;
        if (filterButton == null) {
            setupRecycler();
            return;
        }
        if (filter > -1)
            filterButton.setText(String.format(getString(R.string.season_x), filter));
        else
            filterButton.setText(getString(R.string.SEASON_LIST_NAVIGATION_BAR_TITLE));
        setupRecycler();
    }

    /**
     * Holds a single listener; a later registration replaces the earlier one.
     */
    public void registerOnMediaItemAdd(OnMediaItemAddListener eventListener) {
        onMediaItemAddListener = eventListener;
    }
    public static ShowDetailsFragment newInstance() {
        ShowDetailsFragment fragment = new ShowDetailsFragment();
        return fragment;
    }

    /**
     * Counts the displayed copy, which lags the buffer until setupRecycler runs.
     */
    public int getCount() {
        return listItems.size();
    }
    public ShowDetailsFragment() {

    }

    EpisodeListAdapter adapter;
    /**
     * Both item layouts default to the small vertical row. The arguments can replace the landscape
     * layout, orientation and ViewUser, and Bundle.getInt returns 0 for a missing key. A saved
     * season filter survives recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        landscapeLayoutId = R.layout.item_episode_for_vertical_list;
        portraitLayoutId = R.layout.item_episode_for_vertical_list;
        seasons = new ArrayList<>();
        if (getArguments() != null) {
            landscapeLayoutId = getArguments().getInt("landscapeLayoutId");
            landscapeOrientation = getArguments().getInt("landscapeOrientation");
            viewUser = getArguments().getString("ViewUser");
        }
        if (savedInstanceState != null) {
            seasonFilter = savedInstanceState.getInt("SEASON_FILTER", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEASON_FILTER", seasonFilter);
    }

    /**
     * Skips the item if a buffered item has the same non-null id, so items with a null id are
     * always appended. Each new item rebuilds the recycler through setupRecycler. The listener is
     * told about every call, duplicates included.
     */
    public void addMediaItem(MediaItem mi) {
        boolean exists = false;
        for(int i=0; i < buffListItems.size();i++) {
            MediaItem m = buffListItems.get(i);
            if(m.getId() != null && m.getId().equals(mi.getId())) {
                exists = true;
            }
        }
        if(!exists) {
            buffListItems.add(mi);
            setupRecycler();
        }
        if(onMediaItemAddListener != null)
            onMediaItemAddListener.onMediaItemAddEvent();
    }

    /**
     * Rebuilds the shared seasons list from listItems: -1 stands for all seasons, and values that
     * do not parse are skipped. Seasons "3", "1", "x", "1" produce [-1, 1, 3]. The field itself is
     * returned, so a later call changes a list the caller still holds.
     */
    public ArrayList<Integer> getSeasonsList() {
        seasons.clear();
        if(seasons.indexOf(-1) == -1) {
            seasons.add(-1);
        }
        for(int i=0; i < listItems.size();i++) {
            MediaItem m = listItems.get(i);
            String seasonValue = m.getSeason();
            Integer num = application.tryParseInt(seasonValue);
            if(num == null)
                continue;
            if(seasons.indexOf(num) == -1) {
                seasons.add(num);
            }
        }

        // Places nulls last, -1 first and the rest in ascending order. Subtraction is enough here
        // because season numbers are small.
        Collections.sort(seasons, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                }
                if (lhs == null) {
                    return 1;
                }
                if (rhs == null) {
                    return -1;
                }

                if (lhs == -1 && rhs == -1) {
                    return 0;
                }
                if (lhs == -1) {
                    return -1;
                }
                if (rhs == -1) {
                    return 1;
                }
                return lhs - rhs;
            }
        });
        return seasons;
    }

    /**
     * Returns the highest parsed season, not the number of distinct seasons: seasons 1, 2 and 5
     * give 5. An empty or unparsable list gives 0.
     */
    public int getSeasonsNumber() {
        int num = 0;
        for(int i=0; i < listItems.size();i++) {
            MediaItem m = listItems.get(i);
            String val =  m.getSeason();
            if(val != null && val != "null") {
                if(val.length() > 0) {
                    Integer valInt = application.tryParseInt(val);
                    if(valInt == null)
                        continue;
                     if(valInt > num)
                        num = valInt;
                }
            }
        }
        return num;
    }

    /**
     * downloadProgress drives the row badges: 0 shows none, 1 to 99 shows the green downloading
     * marker and progress bar, and 100 shows the downloaded label. The recycler is rebuilt once
     * for each matching item.
     */
    public void updateMediaItemDownloadProgressByID(final String id, int progress) {
        for(int i=0; i < buffListItems.size();i++) {
            MediaItem m =  buffListItems.get(i);
            if(m.getId() != null && m.getId().equals(id)) {
                m.downloadProgress = progress;
                setupRecycler();
            }
        }
    }

    /**
     * Returns the number of buffered items left, and rebuilds the recycler whether or not anything
     * matched.
     */
    public int removeMediaItemByID(final String id) {
        for(int i=0; i < buffListItems.size();i++) {
            MediaItem m =  buffListItems.get(i);
            if(m.getId() != null && m.getId().equals(id)) {
                buffListItems.remove(i);
            }
        }
        setupRecycler();
        return buffListItems.size();
    }

    /**
     * Empties both lists and refreshes the current adapter without calling setupRecycler, so
     * finishedLoading does not run and the loading views stay as they are.
     */
    public void clearMediaItems() {
        buffListItems.clear();
        listItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Only queryEndpointBySearchTerm turns enrichment on. Clearing the id set lets the next query
     * request durations again.
     */
    private void configureDurationEnrichment(boolean enabled) {
        shouldEnrichVisibleMediaDurations = enabled;
        requestedDurationMediaIds.clear();
    }

    /**
     * Searches listItems because that is the list the adapter was built on, so the index can be
     * passed straight to notifyItemChanged.
     */
    private int findMediaItemPosition(String mediaId) {
        if (!hasReadableValue(mediaId)) {
            return RecyclerView.NO_POSITION;
        }
        for (int i = 0; i < listItems.size(); i++) {
            MediaItem item = listItems.get(i);
            if (item != null && mediaId.equals(item.getId())) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Copies the fetched content object into every item with that id in either list. A result with
     * no content is ignored.
     */
    private void updateDurationDataForMediaItem(String mediaId, MediaItem sourceItem) {
        if (!hasReadableValue(mediaId) || sourceItem == null || sourceItem.getContent() == null) {
            return;
        }
        for (MediaItem item : buffListItems) {
            if (item != null && mediaId.equals(item.getId())) {
                item.setContent(sourceItem.getContent());
            }
        }
        for (MediaItem item : listItems) {
            if (item != null && mediaId.equals(item.getId())) {
                item.setContent(sourceItem.getContent());
            }
        }
    }

    /**
     * Requests extended data only while enrichment is on, for an item with a readable id and no
     * readable duration, and at most once per id. Only onSuccess is handled here: it stores the
     * content, then rebinds the row so it can show the duration. An id stays in the set after a
     * request, so it is not requested again until the next query.
     */
    private void requestDurationIfNeeded(MediaItem mediaItem) {
        if (!shouldEnrichVisibleMediaDurations || application == null || mediaItem == null) {
            return;
        }
        String mediaId = mediaItem.getId();
        if (!hasReadableValue(mediaId) || hasReadableValue(mediaItem.getDurationString())) {
            return;
        }
        if (!requestedDurationMediaIds.add(mediaId)) {
            return;
        }

        application.getExtendedMediaByID(mediaId, new AMIApplication.VolleyCallback() {
            @Override
            public void onSuccess(MediaItem item) {
                updateDurationDataForMediaItem(mediaId, item);
                int position = findMediaItemPosition(mediaId);
                if (adapter != null && position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Hides the error and the list, and shows the progress bar above the other views, marked for
     * accessibility.
     */
    public void startedLoading()
    {
        hideLoadingError();
        if(listLayout != null)
            listLayout.setVisibility(View.GONE);
        if(progressBar != null) {
            progressBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            progressBar.bringToFront();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ((!noProgressBar) && (progressBar != null))
            progressBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        if ((noProgressBar) && (progressBar != null))
            progressBar.setVisibility(View.GONE);
        getControls(view);
        if(progressBar != null)
            progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = (AMIApplication) getActivity().getApplication();
        int fragmentLayoutId;
        if (episodesOnlyMode && application.checkIfTV()) {
            fragmentLayoutId = R.layout.fragment_show_page_episodes_only;
        } else {
            fragmentLayoutId = application.checkIfTV() ? R.layout.fragment_show_page_tv : R.layout.fragment_show_page;
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(fragmentLayoutId, container, false);
        TextView showTitle = v.findViewById(R.id.showTitle);
        if (showTitle != null) {
            // Marks the show title as a heading for screen readers.
            ViewCompat.setAccessibilityDelegate(showTitle, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs at the start of every setupRecycler. It shows the list, hides the progress bar, reports
     * the buffered count to a SearchActivity parent, and moves accessibility focus to the visible
     * show title, or else to the app bar title.
     */
    public void finishedLoading()
    {
        hideLoadingError();
        application.focusAppBarTitle();
        if(listLayout != null)
            listLayout.setVisibility(View.VISIBLE);
        hideProgressBar();
        if(parentActivity != null)
            ((SearchActivity) parentActivity).finishedLoading(buffListItems.size());
        if (showTitleView != null && showTitleView.getVisibility() == View.VISIBLE) {
            showTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        } else {
            application.focusAppBarTitle();
        }

    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Used by the podcast query when loading or parsing fails. Focus moves to the retry button,
     * whose click runs retryAction.
     */
    public void showLoadingError() {
        hideProgressBar();
        if (listLayout != null)
            listLayout.setVisibility(View.GONE);
        if (loadingErrorLayout != null)
            loadingErrorLayout.setVisibility(View.VISIBLE);
        if (retryButton != null)
            retryButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void hideLoadingError() {
        if (loadingErrorLayout != null)
            loadingErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing until a query method has stored an action.
     */
    private void runRetryAction() {
        if (retryAction != null)
            retryAction.run();
    }

    public void addMediaItemByID(final String id) {
        // Adds the item without watch progress or a history label override.
        addMediaItemByID(id, null, null);
    }

    /**
     * application must already be set, because the date format is read before the activity check.
     * A watch percentage also sets history priority 1, which setupRecycler sorts ahead of
     * priority-0 items. On NoConnectionError the cached item is used, and that result may be null,
     * which adds nothing. Other errors and JSON failures add nothing.
     */
    public void addMediaItemByID(final String id,
                                  final Integer watchProgressPercent,
                                  final String historyLabelOverride) {
        String dateFormat = application.getDateFormat();
        Activity activity = getActivity();
        if (activity == null)
            return;
        application = (AMIApplication) activity.getApplication();
        // The same callback serves both the network response and the cache fallback, so items from
        // either path go through the same progress and label handling.
        AMIApplication.VolleyCallbackEpisode callback = new AMIApplication.VolleyCallbackEpisode() {
            @Override
            public void onSuccess(MediaItem mediaItem) {
                if (mediaItem != null) {
                    if (watchProgressPercent != null) {
                        mediaItem.setWatchProgressPercent(watchProgressPercent);
                        mediaItem.setHistoryPriority(1);
                    }
                    if (historyLabelOverride != null && historyLabelOverride.trim().length() > 0)
                        mediaItem.setHistoryLabelOverride(historyLabelOverride);
                    addMediaItem(mediaItem);
                }
            }
        };
        // The request goes out through buildAndExecuteQuery, and exactly one of the two handlers
        // below handles the outcome.
        String urlsrc = application.getEndpointMediaById(id);
        Response.ErrorListener errorHandler = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if(error instanceof NoConnectionError) {
                    MediaItem mediaItem = application.getMediaItemFromCacheByID(id);
                    callback.onSuccess(mediaItem);
                }
            }
        };

        Response.Listener<String> responseHandler = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A parsed item is written to the media cache before it is added, which is
                    // what lets the NoConnectionError path find it later.
                    JSONObject jsonObj = new JSONObject(response);
                    MediaItem mi = Utility.readEpisodeInfoExtended(jsonObj, dateFormat);
                    application.upsertRecordToMediaCache(mi);
                    callback.onSuccess(mi);
                } catch (JSONException e) {
                    Log.d(TAG, "json: exception " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }; // end responseHandler

        application.buildAndExecuteQuery(urlsrc, errorHandler, responseHandler);
    }

    private static final String TAG = "EpisodeInfoPage";

    /**
     * A null show is ignored. Otherwise the merged show becomes the application's current show and
     * fills the title, description, image and podcast section. It is also cached in the favorites
     * manager under its resolved series id, and the favorite button is refreshed to match.
     */
    public void setShowInfo (ShowItem showInfo)
    {
        if (showInfo == null)
            return;

        ShowItem mergedShowInfo = mergeWithCurrentShow(showInfo);

        if (application != null)
            application.setCurrentShow(mergedShowInfo);

        String showTitle = mergedShowInfo.getShowTitle();
        if (showTitleView != null)
            showTitleView.setText(showTitle);

        String showDescriptionStr = mergedShowInfo.getShowDescription();
        if (showDescription != null)
            showDescription.setText(showDescriptionStr);

        bindShowImage(mergedShowInfo);
        bindPodcastSection(mergedShowInfo);

        if (application != null) {
            String favoriteSeriesId = resolveFavoriteSeriesId(mergedShowInfo);
            if (hasReadableValue(favoriteSeriesId)) {
                application.getFavoritesManager().cacheShowItem(favoriteSeriesId, mergedShowInfo);
            }
        }

        refreshShowFavoriteState();
    }

    /**
     * Fills every blank field of the candidate from the application's current show and returns the
     * same object, changed in place. A non-podcast candidate replacing a podcast show inherits
     * that show's platform links, so the links survive a header update that lacks them.
     */
    private ShowItem mergeWithCurrentShow(ShowItem candidate) {
        if (application == null || application.getCurrentShow() == null) {
            return candidate;
        }

        ShowItem current = application.getCurrentShow();
        if (!candidate.isPodcastShow() && current.isPodcastShow()) {
            candidate.setPodcastPlatformLinks(current.getPodcastPlatformLinks());
        }

        if (!hasReadableValue(candidate.getCategoryType())) {
            candidate.setCategoryType(current.getCategoryType());
        }
        if (!hasReadableValue(candidate.getShowId())) {
            candidate.setShowId(current.getShowId());
        }
        if (!hasReadableValue(candidate.getSeriesId())) {
            candidate.setSeriesId(current.getSeriesId());
        }
        if (!hasReadableValue(candidate.getShowTitle())) {
            candidate.setShowTitle(current.getShowTitle());
        }
        if (!hasReadableValue(candidate.getShowDescription())) {
            candidate.setShowDescription(current.getShowDescription());
        }
        if (!hasReadableValue(candidate.getImageUrl())) {
            candidate.setImageUrl(current.getImageUrl());
        }
        return candidate;
    }

    /**
     * Looks up every view; the ones a layout lacks stay null and are null-checked later.
     * progressBar is used without a check, so every page layout must contain it. Nested scrolling
     * is enabled only on TV. The click handlers are wired here, and the stored current show, if
     * any, fills the header.
     */
    private void getControls(View view)
    {
        showTitleView = view.findViewById(R.id.showTitle);
        showDescription = view.findViewById(R.id.showDescription);
        showImage = view.findViewById(R.id.showImage);
        seasonsCountLabel=view.findViewById(R.id.seasonsCount);
        podcastPlatformsSection = view.findViewById(R.id.podcastPlatformsSection);
        podcastPlatformsTitle = view.findViewById(R.id.podcastPlatformsTitle);
        podcastPlatformsButtons = view.findViewById(R.id.podcastPlatformsButtons);
        filterButton = view.findViewById(R.id.filterButton);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        favoriteButtonIcon = view.findViewById(R.id.favoriteButtonIcon);
        favoriteButtonLabel = view.findViewById(R.id.favoriteButtonLabel);
        listLayout = view.findViewById(R.id.listLayout);
        loadingErrorLayout = view.findViewById(R.id.loadingErrorLayout);
        episodesRecycler = view.findViewById(R.id.episodesVerticalRecycler);
        showDescriptionLayout = view.findViewById(R.id.showDescriptionLayout);
        progressBar = view.findViewById(R.id.progressBar);
        retryButton = view.findViewById(R.id.retryButton);
        progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (episodesRecycler != null)
            episodesRecycler.setNestedScrollingEnabled(application.checkIfTV());
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runRetryAction();
                }
            });
        }
        // The checks run in order: a current show, a readable series id, then a valid session,
        // each with its own toast. The show is cached before toggling, and the button stays
        // disabled until the server answers.
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (application == null || application.getCurrentShow() == null) {
                        return;
                    }
                    String favoriteSeriesId = resolveFavoriteSeriesId(application.getCurrentShow());
                    if (!hasReadableValue(favoriteSeriesId)) {
                        Toast.makeText(getContext(), R.string.favorite_missing_series_id, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    InPlayerAuthorizationManager authorizationManager = application.getAuthorizationManager();
                    if (!authorizationManager.hasValidSession()) {
                        Toast.makeText(getContext(), R.string.favorite_sign_in_required, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    application.getFavoritesManager().cacheShowItem(favoriteSeriesId, application.getCurrentShow());
                    // The requested state is the opposite of what the favorites manager holds now:
                    // a series cached as favorite is sent as false.
                    boolean newFavoriteState =
                            !application.getFavoritesManager().isSeriesFavorite(favoriteSeriesId);
                    favoriteButton.setEnabled(false);
                    authorizationManager.updateSeriesFavorites(
                            favoriteSeriesId,
                            newFavoriteState,
                            new InPlayerAuthorizationManager.FavoritesCallback() {
                                @Override
                                public void onSuccess() {
                                    if (favoriteButton != null) {
                                        favoriteButton.setEnabled(true);
                                    }
                                    // The answer can arrive after the page has left its activity.
                                    if (getContext() != null) {
                                        refreshShowFavoriteState();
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
                                    refreshShowFavoriteState();
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                    );
                }
            });
        }
        // Pushes a blank breadcrumb, then opens the season picker with the current season list
        // under "arrayList". Request code 2 identifies its result.
        if(filterButton != null)
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.addBreadCrumb(new BreadCrumb(" ", " ", " ", -1));
                Intent intent = new Intent(getActivity(), MediaFilterActivity.class);
                Bundle b = new Bundle();
                b.putIntegerArrayList("arrayList", getSeasonsList());
                intent.putExtras(b);
                startActivityForResult(intent, 2);
            }
        });

        // The description block is hidden unless showShowDescription was called before the view
        // was built.
        if (!showShowDescription) {
            if (showDescriptionLayout != null)
                showDescriptionLayout.setVisibility(View.GONE);
        }
        if (application != null && application.getCurrentShow() != null)
            setShowInfo(application.getCurrentShow());
        refreshShowFavoriteState();
    }

    /**
     * An empty URL clears and hides the image. On TV the image is cropped to 44% of the screen
     * width at 16:9: a 1920-pixel-wide screen gives 845 by 475 pixels.
     */
    private void bindShowImage(ShowItem showInfo) {
        if (showImage == null) {
            return;
        }

        String imageUrl = showInfo.getImageUrl();
        if (imageUrl == null || imageUrl.length() == 0) {
            showImage.setImageDrawable(null);
            showImage.setVisibility(View.GONE);
            return;
        }

        showImage.setVisibility(View.VISIBLE);
        showImage.setContentDescription(showInfo.getShowTitle());
        if (application != null && application.checkIfTV()) {
            int targetWidth = Math.round(getResources().getDisplayMetrics().widthPixels * 0.44f);
            int targetHeight = Math.round(targetWidth * 9f / 16f);
            Picasso.get().load(imageUrl).resize(targetWidth, targetHeight).centerCrop().into(showImage);
        } else {
            Picasso.get().load(imageUrl).into(showImage);
        }
    }

    /**
     * Removes all old buttons before adding one per platform link, so repeated calls do not stack
     * duplicates. Each button gets a 12 dp bottom margin, which is 24 pixels at density 2.0.
     * Podcasts hide the season filter and season count from both view and accessibility.
     */
    private void bindPodcastSection(ShowItem showInfo) {
        boolean isPodcast = showInfo != null && showInfo.isPodcastShow();

        if (podcastPlatformsSection != null) {
            podcastPlatformsSection.setVisibility(isPodcast ? View.VISIBLE : View.GONE);
        }
        if (podcastPlatformsTitle != null) {
            podcastPlatformsTitle.setText(R.string.podcast_platforms_header);
        }
        if (podcastPlatformsButtons != null) {
            podcastPlatformsButtons.removeAllViews();
            if (isPodcast) {
                for (PodcastPlatformLink link : showInfo.getPodcastPlatformLinks()) {
                    Button button = new Button(getContext());
                    button.setAllCaps(false);
                    button.setText(link.getTitle());
                    button.setTextColor(getResources().getColor(R.color.white));
                    button.setBackgroundResource(R.drawable.play_button_shape);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPodcastPlatform(link);
                        }
                    });

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams.bottomMargin = Math.round(12 * getResources().getDisplayMetrics().density);
                    podcastPlatformsButtons.addView(button, layoutParams);
                }
            }
        }

        if (filterButton != null) {
            filterButton.setVisibility(isPodcast ? View.GONE : View.VISIBLE);
            filterButton.setImportantForAccessibility(isPodcast
                    ? View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        if (seasonsCountLabel != null) {
            seasonsCountLabel.setVisibility(isPodcast ? View.GONE : View.VISIBLE);
            seasonsCountLabel.setImportantForAccessibility(isPodcast
                    ? View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Checks that some installed activity can open the URL before starting it, and shows an error
     * dialog otherwise.
     */
    private void openPodcastPlatform(PodcastPlatformLink platformLink) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(platformLink.getUrl()));
        PackageManager packageManager = context.getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.GENERAL_ALERT_TITLE_ERROR)
                    .setMessage(R.string.podcast_platform_open_error)
                    .setPositiveButton(R.string.GENERAL_ALERT_ACTION_OK, null)
                    .show();
            return;
        }
        startActivity(intent);
    }

    /**
     * Renders the button from the favorites manager's local state only. The label text never
     * changes; the icon and the spoken description switch between add and remove. With no
     * application, the show counts as not favorite.
     */
    private void refreshShowFavoriteState() {
        if (favoriteButton == null) {
            return;
        }

        ShowItem currentShow = application != null ? application.getCurrentShow() : null;
        String favoriteSeriesId = resolveFavoriteSeriesId(currentShow);
        boolean isFavorite =
                application != null &&
                application.getFavoritesManager().isSeriesFavorite(favoriteSeriesId);
        if (favoriteButtonLabel != null) {
            favoriteButtonLabel.setText(R.string.favorite_save_show_label);
        }
        if (favoriteButtonIcon != null) {
            favoriteButtonIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                            favoriteButton.getContext(),
                            isFavorite
                                    ? R.drawable.ic_favorite_filled_24dp
                                    : R.drawable.ic_favorite_border_24dp
                    )
            );
        }
        favoriteButton.setContentDescription(
                getString(isFavorite ? R.string.favorite_remove_show : R.string.favorite_add_show)
        );
    }

    /**
     * Needs an application, the button, a readable series id and a valid session, and otherwise
     * does nothing. On refresh it re-renders from the favorites manager, not from the boolean it
     * receives, and only while the fragment is still added.
     */
    private void refreshShowFavoriteStateFromServer() {
        if (application == null || favoriteButton == null) {
            return;
        }
        ShowItem currentShow = application.getCurrentShow();
        String favoriteSeriesId = resolveFavoriteSeriesId(currentShow);
        if (!hasReadableValue(favoriteSeriesId)) {
            return;
        }

        InPlayerAuthorizationManager authorizationManager = application.getAuthorizationManager();
        if (authorizationManager == null || !authorizationManager.hasValidSession()) {
            return;
        }

        authorizationManager.refreshSeriesFavoriteStatus(
                favoriteSeriesId,
                new InPlayerAuthorizationManager.FavoriteStatusCallback() {
                    @Override
                    public void onRefreshed(boolean isFavorite) {
                        if (isAdded()) {
                            refreshShowFavoriteState();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Keep cached state when the server cannot be refreshed.
                    }
                }
        );
    }

    /**
     * Skips detached fragments and pages not marked visible, so only the page on screen contacts
     * the server.
     */
    private void refreshShowFavoriteStateIfVisible() {
        if (!isAdded()) {
            return;
        }
        if (getUserVisibleHint()) {
            refreshShowFavoriteStateFromServer();
        }
    }

    /**
     * Tries, in order, the show's own series id, then the first buffered item with a series id,
     * which is also written back into the show, then the show id. A show id equal to the excluded
     * literal also yields null.
     */
    private String resolveFavoriteSeriesId(ShowItem showItem) {
        if (showItem == null) {
            return null;
        }
        if (hasReadableValue(showItem.getSeriesId())) {
            return showItem.getSeriesId();
        }
        if (buffListItems != null) {
            for (MediaItem mediaItem : buffListItems) {
                if (mediaItem != null && hasReadableValue(mediaItem.getSeriesId())) {
                    showItem.setSeriesId(mediaItem.getSeriesId());
                    return mediaItem.getSeriesId();
                }
            }
        }
        String showId = showItem.getShowId();
        return hasReadableValue(showId) && !"00000000".equals(showId) ? showId : null;
    }

    /**
     * Podcast episodes do not open an episode page; tapping one shows this dialog instead.
     */
    private void showPodcastEpisodeInfoDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.podcast_episode_dialog_title)
                .setMessage(R.string.podcast_episode_dialog_message)
                .setPositiveButton(R.string.GENERAL_ALERT_ACTION_OK, null)
                .show();
    }

    /**
     * Set only when the attaching context implements the interface, and cleared on detach.
     */
    private OnFragmentInteractionListener mListener;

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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Takes effect for view holders created after the change, not for rows already inflated.
     */
    public void setPortraitBigThumbnailView()
    {
        portraitLayoutId = R.layout.item_episode_big_thumbnail;
    }
    public void setPortraitSmallThumbnailView()
    {
        portraitLayoutId = R.layout.item_episode_for_vertical_list;
    }

    /**
     * Four horizontal span rows of large thumbnails. The manager is kept until setupRecycler uses
     * it in landscape.
     */
    public void setLandScapeGridView() {
        landscapeLayoutId = R.layout.item_episode_big_thumbnail;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanCount(4);
        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        landscapeLayoutManager = gridLayoutManager;
    }
    public void setLandScapeListView() {
        landscapeLayoutId = R.layout.item_episode_for_vertical_list;
        PreCachingLayoutManager linearLayoutManager = new PreCachingLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        landscapeLayoutManager = linearLayoutManager;
    }

    /**
     * True only when the last inflated layout was the small row. The TV row layout therefore makes
     * it false, and titles are then not truncated.
     */
    public boolean inSmallItemLayout() {
        return layoutId == R.layout.item_episode_for_vertical_list;
    }

    public void hideShowDescription()
    {
        if(showDescriptionLayout != null)
            showDescriptionLayout.setVisibility(View.GONE);
        showShowDescription = false;


    }
    public void showShowDescription()
    {
        if (showDescriptionLayout != null)
            showDescriptionLayout.setVisibility(View.VISIBLE);
        showShowDescription = true;
    }
    /**
     * Does nothing until the fragment's view exists, so items buffered earlier are shown only at a
     * later call.
     */
    public void setupRecycler() {
        View v = getView();
        setupRecycler(v);
    }
    /**
     * Each call marks loading finished, empties and notifies the old list, then copies the buffer
     * and sorts it by descending history priority. The sort is stable: priorities [0, 1, 0] become
     * [1, 0, 0], with the two 0 items in arrival order. The season label uses the singular string
     * only for exactly 1, so 0 seasons reads as plural.
     */
    public void setupRecycler(View v) {
        if (v == null)
            return;
        finishedLoading();
        listItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        listItems = new ArrayList<>(buffListItems);
        Collections.sort(listItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return Integer.compare(o2.getHistoryPriority(), o1.getHistoryPriority());
            }
        });
        int seasonsNumber = getSeasonsNumber();
        if (seasonsCountLabel != null && !isPodcastShow()){
            if(seasonsNumber == 1) {
                String seasonStr = getString(R.string.x_season);
                seasonsCountLabel.setText(String.format(seasonStr, seasonsNumber));
            } else {
                String seasonStr = getString(R.string.x_seasons);
                seasonsCountLabel.setText(String.format(seasonStr, seasonsNumber));
            }
        }

        if (episodesRecycler != null)
            episodesRecycler.setHasFixedSize(false);

        // A new adapter is attached only when there are items. With an empty list the previous
        // adapter stays attached, with its list emptied above.
        boolean loaded = listItems.size() > 0 & episodesRecycler != null;
        if (loaded) {

            adapter = new EpisodeListAdapter(listItems, this);
            episodesRecycler.setAdapter(adapter);
        }
        // TV and portrait phones get a new vertical PreCachingLayoutManager on each call.
        // Landscape phones reuse landscapeLayoutManager, and while that is null the recycler keeps
        // its current manager.
        RecyclerView.LayoutManager layoutMgr=null;
        if (application != null && application.checkIfTV()) {
            PreCachingLayoutManager tvLayoutManager = new PreCachingLayoutManager(getActivity());
            layoutMgr = tvLayoutManager;
            tvLayoutManager.setOrientation(RecyclerView.VERTICAL);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutMgr = landscapeLayoutManager;
        else {
            PreCachingLayoutManager linearLayoutManager = new PreCachingLayoutManager(getActivity());
            layoutMgr = linearLayoutManager;
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        }
        if (episodesRecycler != null && layoutMgr != null)
            this.episodesRecycler.setLayoutManager(layoutMgr);
    }

    /**
     * A current show that is a podcast goes to the podcast query instead. Otherwise the buffer is
     * cleared and handed to the application with the page size, the show header is requested by
     * series id, and the description is shown. With no activity the method returns after
     * startedLoading, leaving the progress bar visible.
     */
    public void queryEndpointEpisodesByShowId (final String seriesId, final int visiblePageSize)
    {
        if (application != null &&
                application.getCurrentShow() != null &&
                application.getCurrentShow().isPodcastShow()) {
            queryPodcastEpisodesByShowId(seriesId);
            return;
        }

        configureDurationEnrichment(false);
        retryAction = new Runnable() {
            @Override
            public void run() {
                queryEndpointEpisodesByShowId(seriesId, visiblePageSize);
            }
        };
        startedLoading();
        Activity activity = getActivity();
        if (activity == null)
            return;
        buffListItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        application = (AMIApplication) activity.getApplication();
        String urlsrc = application.getEndpointShowEpisodesByID(seriesId);
        application.queryEndpoint(urlsrc, buffListItems, this, visiblePageSize);
        application.setShowInfoBySeriesId(seriesId, this);
        showShowDescription();
    }

    /**
     * Loads every episode, then orders them newest first by updated timestamp; equal timestamps
     * fall back to the higher episode number, and a missing number counts as 0. Only the first ten
     * are kept. Any exception while parsing, including JSON errors, shows the error layout with
     * retry.
     */
    public void queryPodcastEpisodesByShowId (final String seriesId)
    {
        configureDurationEnrichment(false);
        retryAction = new Runnable() {
            @Override
            public void run() {
                queryPodcastEpisodesByShowId(seriesId);
            }
        };
        startedLoading();
        Activity activity = getActivity();
        if (activity == null)
            return;
        buffListItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        application = (AMIApplication) activity.getApplication();
        application.setShowInfoBySeriesId(seriesId, this);
        showShowDescription();
        String urlsrc = application.getEndpointShowEpisodesByID(seriesId);
        application.queryEndpoint(urlsrc, new AMIApplication.VolleyCallbackJsonArray() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    ArrayList<MediaItem> podcastEpisodes = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        podcastEpisodes.add(
                                Utility.readEpisodeInfoExtended(
                                        response.getJSONObject(i),
                                        application.getDateFormat()
                                )
                        );
                    }
                    Collections.sort(podcastEpisodes, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem lhs, MediaItem rhs) {
                            long rhsUpdated = Utility.parseTimestampToEpochMillis(rhs.getUpdatedTimestamp());
                            long lhsUpdated = Utility.parseTimestampToEpochMillis(lhs.getUpdatedTimestamp());
                            if (rhsUpdated != lhsUpdated)
                                return Long.compare(rhsUpdated, lhsUpdated);

                            Integer rhsEpisode = application.tryParseInt(rhs.getEpisode());
                            Integer lhsEpisode = application.tryParseInt(lhs.getEpisode());
                            int rhsValue = rhsEpisode != null ? rhsEpisode : 0;
                            int lhsValue = lhsEpisode != null ? lhsEpisode : 0;
                            return rhsValue - lhsValue;
                        }
                    });

                    buffListItems.clear();
                    // Caps the list at ten: 25 parsed episodes leave the ten most recent, 4 leave
                    // all 4.
                    int limit = Math.min(10, podcastEpisodes.size());
                    for (int i = 0; i < limit; i++) {
                        buffListItems.add(podcastEpisodes.get(i));
                    }
                    setupRecycler();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse podcast episodes", e);
                    showLoadingError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, "Podcast query failed", error);
                showLoadingError();
            }
        });
    }

    /**
     * The only query that turns on per-row duration lookups. The buffer is cleared before the
     * activity check, so a detached fragment is left empty and loading.
     */
    public void queryEndpointBySearchTerm (final String searchTerm, final int maxResults)
    {
        configureDurationEnrichment(true);
        retryAction = new Runnable() {
            @Override
            public void run() {
                queryEndpointBySearchTerm(searchTerm, maxResults);
            }
        };
        startedLoading();
        buffListItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        Activity activity = getActivity();
        if (activity == null)
            return;
        application = (AMIApplication) activity.getApplication();
        String urlsrc = application.getEndpointMediaBySearchTerm(searchTerm);
        application.queryEndpoint(urlsrc, buffListItems, this, maxResults);
    }

    /**
     * Uses the application field without looking it up from the activity, so it must already be
     * set, for example by onCreateView.
     */
    public void queryRecentlyAddedEndpoint()
    {
        configureDurationEnrichment(false);
        retryAction = new Runnable() {
            @Override
            public void run() {
                queryRecentlyAddedEndpoint();
            }
        };
        startedLoading();
        buffListItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        application.queryEndpoint(application.getEndpointRecentlyAdded(), buffListItems, this);
    }

    public void queryShortsEndpoint()
    {
        configureDurationEnrichment(false);
        retryAction = new Runnable() {
            @Override
            public void run() {
                queryShortsEndpoint();
            }
        };
        startedLoading();
        buffListItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        application.queryEndpoint(application.getEndpointShorts(), buffListItems, this);
    }

    public void queryDocumentariesEndpoint()
    {
        configureDurationEnrichment(false);
        retryAction = new Runnable() {
            @Override
            public void run() {
                queryDocumentariesEndpoint();
            }
        };
        startedLoading();
        buffListItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        application.queryEndpoint(application.getEndpointDocumentaries(), buffListItems, this);
    }

    public void queryFeaturedEndpoint()
    {
        configureDurationEnrichment(false);
        retryAction = new Runnable() {
            @Override
            public void run() {
                queryFeaturedEndpoint();
            }
        };
        startedLoading();
        buffListItems.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        application.queryEndpoint(application.getEndpointFeaturedMedia(), buffListItems, this);
    }

    /**
     * Neither shows loading nor clears the buffer, so results add to whatever is already buffered.
     */
    public void queryEndpoint(final String urlsrc)
    {
        configureDurationEnrichment(false);
        retryAction = new Runnable() {
            @Override
            public void run() {
                queryEndpoint(urlsrc);
            }
        };
        application.queryEndpoint(urlsrc, buffListItems, this);
    }

    /**
     * Keeps the list reference it was given, which is the listItems of the setupRecycler call that
     * created it. The next setupRecycler clears that list before replacing the field.
     */
    public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListViewHolder> {
        private ArrayList<MediaItem> list;
        private ShowDetailsFragment episodeFr;
        public EpisodeListAdapter(ArrayList<MediaItem> data, ShowDetailsFragment sd) {
            list = data;
            episodeFr=sd;
        }
        @Override
        public EpisodeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int orientation = getResources().getConfiguration().orientation;

            layoutId = landscapeLayoutId;
            if(landscapeLayoutId != R.layout.item_episode_big_thumbnail) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    layoutId = landscapeLayoutId;
                else
                    layoutId = portraitLayoutId;
            }
            if (application.checkIfTV() && (episodesOnlyMode || layoutId == R.layout.item_episode_for_vertical_list))
                layoutId = R.layout.item_episode_tv_row;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            return new EpisodeListViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final EpisodeListViewHolder holder, final int position) {
            MediaItem mediaItem = list.get(position);
            String title = mediaItem.getEpisodeTitle();
            int progress = mediaItem.downloadProgress;
            int watchProgress = mediaItem.getWatchProgressPercent();
            String seasonEpisodeText = getSeasonEpisodeLabel(mediaItem);
            if (holder.seasonAndEpisodeTextView != null) {
                if (!seasonEpisodeText.isEmpty()) {
                    holder.seasonAndEpisodeTextView.setVisibility(View.VISIBLE);
                    holder.seasonAndEpisodeTextView.setText(seasonEpisodeText);
                } else {
                    holder.seasonAndEpisodeTextView.setText("");
                    holder.seasonAndEpisodeTextView.setVisibility(View.GONE);
                }
            }
            // In the small row, titles longer than 40 characters keep the first 40 and gain "...",
            // so a 50-character title becomes 43 characters.
            if (episodeFr.inSmallItemLayout())
                if (title.length() > 40) {
                    title = title.substring(0, Math.min(title.length(), 40));
                    title += "...";
                }
            String description = getShortEpisodeDescription(mediaItem, 85);
            String durationText = "";
            // With enrichment on, a known duration is shown as text; otherwise one lookup is
            // started, and its result rebinds this row.
            if (shouldEnrichVisibleMediaDurations) {
                String duration = mediaItem.getDurationString();
                if (hasReadableValue(duration)) {
                    durationText = getString(R.string.duration) + ": " + duration;
                } else {
                    requestDurationIfNeeded(mediaItem);
                }
            }
            // A history label override takes priority. Otherwise podcasts show the bare added
            // value and other shows format it through the added string.
            String badgeText = mediaItem.getHistoryLabelOverride();
            if (!hasReadableValue(badgeText)) {
                badgeText = isPodcastShow()
                        ? mediaItem.getAdded()
                        : String.format(getString(R.string.added), mediaItem.getAdded());
            }

            String seasonStr = mediaItem.getSeason();
            Integer seasonInt = application.tryParseInt(seasonStr);
            // With a positive season filter, rows from other seasons, or with an unparsable
            // season, are hidden and given zero size so they leave no gap. Matching rows and
            // unfiltered lists get full width and wrapped height back, since the holders are
            // reused.
            if(seasonFilter > 0) {
                if(seasonInt == null || seasonFilter != seasonInt) {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            // The bar shows the download percentage while one is running and the watch percentage
            // otherwise.
            if (holder.itemProgress != null)
                holder.itemProgress.setProgress(progress > 0 ? progress : watchProgress);
            if(progress == 0) {
                if (holder.itemDownloadingView != null)
                    holder.itemDownloadingView.setVisibility(View.GONE);
                if (holder.itemProgress != null) {
                    if (mediaItem.hasWatchProgress()) {
                        holder.itemProgress.setVisibility(View.VISIBLE);
                    } else {
                        holder.itemProgress.setVisibility(View.GONE);
                    }
                }
            }
            if(progress > 0 && progress < 100) {
                if (holder.itemDownloadingView != null) {
                    holder.itemDownloadingView.setVisibility(View.VISIBLE);
                    holder.itemDownloadingView.setBackground(getContext().getDrawable(R.drawable.elipsoid_green));
                }
                if (holder.itemProgress != null)
                    holder.itemProgress.setVisibility(View.VISIBLE);
            }
            if(progress == 100){

                holder.itemDownloadingView.setVisibility(View.VISIBLE);
                holder.itemDownloadingView.setBackground(getContext().getDrawable(R.drawable.elipsoid));
                holder.itemDownloadingView.setText(R.string.OFFLINE_CELL_DOWNLOADED_LABEL_TEXT);
                holder.itemProgress.setVisibility(View.GONE);

            }
            if (holder.titleTextView != null)
                holder.titleTextView.setText(title);
            if (holder.descriptionTextView != null) {
                if (hasReadableValue(description)) {
                    holder.descriptionTextView.setVisibility(View.VISIBLE);
                    holder.descriptionTextView.setText(description);
                } else {
                    holder.descriptionTextView.setText("");
                    holder.descriptionTextView.setVisibility(View.GONE);
                }
            }
            if (holder.durationTextView != null) {
                if (hasReadableValue(durationText)) {
                    holder.durationTextView.setVisibility(View.VISIBLE);
                    holder.durationTextView.setText(durationText);
                } else {
                    holder.durationTextView.setText("");
                    holder.durationTextView.setVisibility(View.GONE);
                }
            }
            if (holder.addedTextView != null) {
                if (hasReadableValue(badgeText)) {
                    holder.addedTextView.setVisibility(View.VISIBLE);
                    holder.addedTextView.setText(badgeText);
                } else {
                    holder.addedTextView.setText("");
                    holder.addedTextView.setVisibility(View.GONE);
                }
            }
            // The position comes from this bind, so the spoken index follows the order of the
            // sorted list, hidden rows included.
            String rowDescription = buildEpisodeAccessibilityDescription(
                    mediaItem,
                    position,
                    getItemCount(),
                    description,
                    durationText,
                    badgeText
            );
            if (holder.cardView != null) {
                holder.cardView.setContentDescription(rowDescription);
                ViewCompat.setImportantForAccessibility(holder.cardView, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                // Gives the card a button role description and reports its row index as collection
                // item info.
                ViewCompat.setAccessibilityDelegate(holder.cardView, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setRoleDescription(getString(R.string.button_hint));
                        info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(position, 1, 0, 1, false));
                    }
                });
            }
            // The card already speaks the full description, so the thumbnail is hidden from
            // accessibility to avoid reading it twice.
            if (holder.itemImage != null) {
                holder.itemImage.setContentDescription(null);
                ViewCompat.setImportantForAccessibility(holder.itemImage, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            // Inside MainActivity or MainActivityTV the episode page opens in place, with a back
            // breadcrumb titled by the current show or the current app bar title. Any other host
            // finishes itself and sends the page number and media id to the TV or phone main
            // activity, which is brought to the front if it already exists.
            if (holder.cardView != null)
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPodcastShow()) {
                            showPodcastEpisodeInfoDialog();
                            return;
                        }
                        Activity activity = getActivity();
                        Intent intent;
                        if(activity instanceof MainActivity || activity instanceof MainActivityTV) {
                            String backTitle = application.currentShow != null ? application.currentShow.getShowTitle() : application.getBreadCrumb().getAppBarTitle();
                            application.addBreadCrumb(new BreadCrumb(backTitle, getString(R.string.back_to) + " " + backTitle, " ", AMIApplication.pageNumbers.episode_info.index()));
                            application.gotoEpisodeInfoPage(getActivity(), mediaItem);
                            return;
                        } else {
                            if(application.checkIfTV()) {
                                intent = new Intent(getActivity(), MainActivityTV.class);
                            } else {
                                intent = new Intent(getActivity(), MainActivity.class);
                            }
                            activity.finish();
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("page", AMIApplication.pageNumbers.episode_info.index());
                        intent.putExtra("mediaId", mediaItem.getId());
                        startActivity(intent);
                    }
                });
            // A thumbnail saved in the private thumbs folder under the item's id is preferred over
            // the remote URL. An empty URL loads nothing.
            if (holder.cardView != null) {
                String urlImage = mediaItem.getImageUrl();
                File f = new File(getContext().getDir(Constants.THUMBS_FOLDER, Context.MODE_PRIVATE) + "/" + mediaItem.getId().toString());
                if (f.exists()) {
                    loadEpisodeRowThumbnail(holder.itemImage, f);
                } else {
                    if (urlImage.length() > 0) {
                        loadEpisodeRowThumbnail(holder.itemImage, urlImage);
                    }
                }
            }
        }

        /**
         * On TV the image is resized and center-cropped to the row thumbnail dimensions; elsewhere
         * it is loaded at its natural size.
         */
        private void loadEpisodeRowThumbnail(ImageView imageView, File imageFile) {
            if (imageView == null) {
                return;
            }
            if (application != null && application.checkIfTV()) {
                int width = getResources().getDimensionPixelSize(R.dimen.tv_episode_row_thumbnail_width);
                int height = getResources().getDimensionPixelSize(R.dimen.tv_episode_row_thumbnail_height);
                Picasso.get()
                        .load(imageFile)
                        .resize(width, height)
                        .centerCrop()
                        .into(imageView);
            } else {
                Picasso.get().load(imageFile).into(imageView);
            }
        }

        /**
         * Same sizing rule as the file overload, but for a remote URL.
         */
        private void loadEpisodeRowThumbnail(ImageView imageView, String imageUrl) {
            if (imageView == null) {
                return;
            }
            if (application != null && application.checkIfTV()) {
                int width = getResources().getDimensionPixelSize(R.dimen.tv_episode_row_thumbnail_width);
                int height = getResources().getDimensionPixelSize(R.dimen.tv_episode_row_thumbnail_height);
                Picasso.get()
                        .load(imageUrl)
                        .resize(width, height)
                        .centerCrop()
                        .into(imageView);
            } else {
                Picasso.get().load(imageUrl).into(imageView);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Most views are optional and null-checked when binding. itemImage is used directly, so every
     * item layout must contain it. It takes the application's thumbnail focus listener.
     */
    public class EpisodeListViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout rootLayout;
        private TextView titleTextView;
        private TextView seasonAndEpisodeTextView;
        private TextView descriptionTextView;
        private TextView durationTextView;
        private TextView addedTextView;
        private ProgressBar itemProgress;
        private TextView itemDownloadingView;
        private ImageView itemImage;
        private CardView cardView;
        public EpisodeListViewHolder (View v) {
            super(v);
            titleTextView = v.findViewById(R.id.itemTitle);
            seasonAndEpisodeTextView = v.findViewById(R.id.itemSeasonAndEpisode);
            descriptionTextView = v.findViewById(R.id.itemDescription);
            durationTextView = v.findViewById(R.id.itemDuration);
            addedTextView = v.findViewById(R.id.itemAdded);
            itemProgress = v.findViewById(R.id.itemProgress);
            if (itemProgress != null)
                itemProgress.getProgressDrawable().setColorFilter(
                        Color.parseColor("#647F34"), PorterDuff.Mode.SRC_IN);
            itemDownloadingView = v.findViewById(R.id.itemDownloadingView);
            itemImage = v.findViewById(R.id.itemImage);
            itemImage.setOnFocusChangeListener(application.thumbFocusChangeListener);
            cardView = v.findViewById(R.id.cardView);
            // Clears the background of a root layout when the item layout has one.
            LinearLayout rootLayout = v.findViewById(R.id.rootLayout);
            if (rootLayout != null)
                rootLayout.setBackground(null);
        }
    }

}
