/*
 * Shows a horizontally scrolling carousel of media tiles, loaded either from a query URL through
 * the application object or from items passed to setItems. Either path fills buffListItems;
 * setupRecycler then copies that buffer into listItems, builds a fresh adapter and layout manager,
 * and switches the screen from spinner to list. startedLoading, finishedLoading and
 * showLoadingError move between the spinner, the list and the error panel, and retryAction lets
 * the retry button repeat the last load. A pulsing right-arrow button appears while the list can
 * still scroll right, and tapping it pages the list by one visible width. Tapping a tile opens
 * either the show's episode page or the single episode page, and each route adds a breadcrumb
 * first.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.MediaItem;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.ShowItem;
import ca.fennolio.android.amiandroid.utils.BreadCrumb;
import ca.fennolio.android.amiandroid.utils.PreCachingLayoutManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MediaListHorizontalFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the query URL and onCreate reads it back.
     */
    private static final String QUERY_URL_PARAM = "queryUrl";



    private String queryUrl;



    private OnFragmentInteractionListener mListener;
    /**
     * listItems is what the adapter shows. buffListItems is filled by the application's query,
     * which receives it by reference, or by setItems. Its contents reach the screen only when
     * setupRecycler copies them over.
     */
    ArrayList<MediaItem> listItems = new ArrayList<>();
    ArrayList<MediaItem> buffListItems = new ArrayList<>();

    private RecyclerView recyclerView;
    private MediaListHorizontalFragment.MyAdapter adapter;
    private ProgressBar horizontalEpisodesListProgress;
    private View loadingErrorLayout;
    private Button rightScrollHint;
    private ObjectAnimator rightScrollHintAnimator;
    /**
     * queryEndpoint replaces this on every call. The retry button runs it to show the spinner
     * again and repeat the same query.
     */
    private Runnable retryAction;
    private Button retryButton;
    private AMIApplication application;
    /**
     * Set through setContentSection and handed to the application when a non-show tile is opened.
     */
    private AMIApplication.ContentSections section;

    /**
     * Every check runs on the trimmed id. It must be non-null, non-blank, not the word "null" in
     * any case, and not the literal "00000000". So " null " is rejected and " 123 " is accepted.
     */
    private boolean hasValidSeriesId(String seriesId) {
        return seriesId != null &&
                !seriesId.trim().isEmpty() &&
                !"null".equalsIgnoreCase(seriesId.trim()) &&
                !"00000000".equals(seriesId.trim());
    }

    /**
     * A null item, or an item that is not a show, is labelled as a video. An item counts as a show
     * when its content type is "Series" (any case) or it has a valid series id, which is the same
     * rule the click handler uses to choose the show page.
     */
    private String getAccessibilityTypeLabel(MediaItem mediaItem) {
        if (mediaItem == null) {
            return getString(R.string.video);
        }
        if ("Series".equalsIgnoreCase(mediaItem.getContentType()) ||
                hasValidSeriesId(mediaItem.getSeriesId())) {
            return getString(R.string.show);
        }
        return getString(R.string.video);
    }

    /**
     * Builds the spoken text as "title, type, position". The position is one-based and the total
     * is clamped to at least 1, so position 0 of 5 is read as 1 of 5. A null item or null title
     * leaves the leading part empty.
     */
    private String buildItemAccessibilityDescription(MediaItem mediaItem, int position, int totalCount) {
        String title = mediaItem != null && mediaItem.getEpisodeTitle() != null ? mediaItem.getEpisodeTitle() : "";
        return title + ", " +
                getAccessibilityTypeLabel(mediaItem) + ", " +
                getString(R.string.accessibility_list_item_position, position + 1, Math.max(totalCount, 1));
    }

    public MediaListHorizontalFragment() {
        // Required empty public constructor
    }

    /**
     * Only the query URL goes into the argument bundle, and onCreate reads it back from there.
     */
    public static MediaListHorizontalFragment newInstance(String queryUrl, String param2) {
        MediaListHorizontalFragment fragment = new MediaListHorizontalFragment();
        Bundle args = new Bundle();
        args.putString(QUERY_URL_PARAM, queryUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            queryUrl = getArguments().getString(QUERY_URL_PARAM);

        }
    }

    /**
     * Shows the spinner and reloads. Without a query URL, queryEndpoint rebuilds from the current
     * buffer and this method then rebuilds once more.
     */
    public void refreshFragmentContent() {
        startedLoading();
        queryEndpoint();
        // With a query url the buffer was just cleared, and the list is set up when the results
        // arrive.
        if(queryUrl == null || queryUrl.isEmpty()){
            setupRecycler();
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list don't reach the buffer, then
     * rebuilds the carousel at once. items must not be null, or the copy throws.
     */
    public void setItems(ArrayList<MediaItem> items) {
        buffListItems = new ArrayList<>(items);
        setupRecycler();
    }
    /**
     * retryAction is replaced first, so a retry repeats this exact load. With a URL, the buffer
     * and this fragment are passed to the application and nothing is rebuilt here. The 3 is passed
     * through unchanged.
     */
    public void queryEndpoint() {
        retryAction = new Runnable() {
            @Override
            public void run() {
                startedLoading();
                queryEndpoint();
            }
        };

        if(queryUrl != null && !queryUrl.isEmpty()) {

                    // Emptying the shared buffer first keeps earlier results from mixing with the
                    // new ones.
                    buffListItems.clear();

                    application.queryEndpoint(queryUrl, buffListItems, MediaListHorizontalFragment.this, 3);


        }
        else {
            setupRecycler();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // application is assigned here, before any load starts. queryEndpoint, the view holders
        // and thumbnail loading dereference it, so no load may run before onCreateView.
        application = (AMIApplication)getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_media_list_horizontal, container, false);

        getControls(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every new view starts a fresh load, so a recreated view queries again instead of reusing
        // the old list.
        startedLoading();
        queryEndpoint();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animator targets this view's hint button; a new view builds its own.
        stopRightScrollHintAnimation();
        rightScrollHintAnimator = null;
    }

    /**
     * Each view reference is null-checked, so this is harmless before getControls has run. The
     * arrow hint is stopped as well as hidden.
     */
    private void startedLoading(){
        hideLoadingError();
        if(recyclerView!=null){
            recyclerView.setVisibility(View.GONE);
        }
        if(horizontalEpisodesListProgress!=null){
            horizontalEpisodesListProgress.setVisibility(View.VISIBLE);
        }
        hideRightScrollHint();

    }
    /**
     * The list must be made visible before updateRightScrollHint runs, because the hint only
     * appears when the list is visible.
     */
    private void finishedLoading(){
        hideLoadingError();
        if(recyclerView!=null){
            recyclerView.setVisibility(View.VISIBLE);
        }
        if(horizontalEpisodesListProgress!=null){
            horizontalEpisodesListProgress.setVisibility(View.GONE);
        }
        updateRightScrollHint();

    }

    /**
     * Error state: the list, spinner and hint are hidden and the error panel is shown. A focus
     * accessibility event is sent from the retry button so a screen reader moves to it.
     */
    public void showLoadingError(){
        if(recyclerView!=null){
            recyclerView.setVisibility(View.GONE);
        }
        if(horizontalEpisodesListProgress!=null){
            horizontalEpisodesListProgress.setVisibility(View.GONE);
        }
        hideRightScrollHint();
        if(loadingErrorLayout!=null){
            loadingErrorLayout.setVisibility(View.VISIBLE);
        }
        if(retryButton!=null){
            retryButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    private void hideLoadingError(){
        if(loadingErrorLayout!=null){
            loadingErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after loading and on every scroll and layout change. The hint stays up only while the
     * list is visible, has items, and canScrollHorizontally(1) reports content to the right, so
     * reaching the end hides it.
     */
    private void updateRightScrollHint(){
        if(recyclerView == null || rightScrollHint == null) return;

        boolean hasMoreItemsToTheRight = recyclerView.getVisibility() == View.VISIBLE
                && adapter != null
                && adapter.getItemCount() > 0
                && recyclerView.canScrollHorizontally(1);
        if(hasMoreItemsToTheRight){
            showRightScrollHint();
        }else{
            hideRightScrollHint();
        }
    }

    /**
     * Safe to call on every scroll event, because visibility changes only when needed and the
     * shared animator starts only if it isn't already running.
     */
    private void showRightScrollHint(){
        if(rightScrollHint == null) return;
        if(rightScrollHint.getVisibility() != View.VISIBLE){
            rightScrollHint.setVisibility(View.VISIBLE);
        }
        startRightScrollHintAnimation();
    }

    private void hideRightScrollHint(){
        if(rightScrollHint == null) return;
        stopRightScrollHintAnimation();
        rightScrollHint.setVisibility(View.GONE);
    }

    /**
     * The animator is built once per view. 6dp is converted to pixels, so a density of 2.0 gives
     * 12px. The button moves across that distance in 700 ms and reverses, repeating forever.
     */
    private void startRightScrollHintAnimation(){
        if(rightScrollHint == null) return;
        if(rightScrollHintAnimator == null){
            float distance = 6f * getResources().getDisplayMetrics().density;
            rightScrollHintAnimator = ObjectAnimator.ofFloat(rightScrollHint, View.TRANSLATION_X, 0f, distance);
            rightScrollHintAnimator.setDuration(700L);
            rightScrollHintAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rightScrollHintAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        }
        if(!rightScrollHintAnimator.isStarted()){
            rightScrollHintAnimator.start();
        }
    }

    /**
     * cancel leaves the button wherever it stopped mid-swing, so translation is reset to put it
     * back at rest.
     */
    private void stopRightScrollHintAnimation(){
        if(rightScrollHint == null) return;
        if(rightScrollHintAnimator != null){
            rightScrollHintAnimator.cancel();
        }
        rightScrollHint.setTranslationX(0f);
    }

    /**
     * Scrolls by the inner width, which is the view width minus left and right padding. For
     * example, 1080 - 16 - 16 gives 1048 px.
     */
    private void scrollCarouselRight(){
        if(recyclerView == null || adapter == null || adapter.getItemCount() == 0) return;

        // ───────── Determine scroll distance ───────────
        int scrollDistance = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();

        // fallback if width is 0 on first call
        if (scrollDistance <= 0) {
            // If the first child also has no width, scrollDistance stays at zero or below and no
            // scroll happens.
            View firstChild = recyclerView.getChildAt(0);
            if (firstChild != null) scrollDistance = firstChild.getWidth();
        }

        if (scrollDistance > 0)
            recyclerView.smoothScrollBy(scrollDistance, 0);
    }

    /**
     * Runs on every rebuild and installs a new standard RecyclerView accessibility delegate on the
     * list.
     */
    private void setupRecyclerAccessibility(){
        if(recyclerView == null) return;
        ViewCompat.setAccessibilityDelegate(recyclerView, new RecyclerViewAccessibilityDelegate(recyclerView));
    }


    /**
     * Returns at once when there is no view, leaving the loading state unchanged. Otherwise it
     * builds a new layout manager and adapter on each call, so it also applies thumbnail layout
     * changes.
     */
    public void setupRecycler() {
        View view = getView();

        if(view==null){
            return;
        }

        listItems.clear();
        // listItems becomes its own copy, so clearing the buffer for the next query doesn't empty
        // the list on screen.
        listItems = new ArrayList<MediaItem>(buffListItems);
        if(recyclerView!=null){
            recyclerView.setHasFixedSize(true);

            PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // An empty buffer leaves adapter null. The hint check and scrollCarouselRight both
            // treat that as nothing to show.
            if(listItems.size()>0 & recyclerView!=null){
                adapter = new MyAdapter(listItems);
                recyclerView.setAdapter(adapter);
            }
            else{
                adapter = null;
                recyclerView.setAdapter(null);
            }
            recyclerView.setLayoutManager(layoutManager);
            // Posted so the hint is judged after the new adapter has been laid out, not against
            // the previous content.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    updateRightScrollHint();
                }
            });

        }
        else{
            Log.d("null", "setupRecycler: RecentlyRecycler is null");
        }

        setupRecyclerAccessibility();
        // Runs even when the list is empty, so an empty result shows an empty list rather than the
        // error panel.
        finishedLoading();
    }
    /**
     * A rebuild creates new view holders, and each one inflates whatever layout
     * getBrowseThumbnailLayoutId returns now. This is how a portrait/landscape setting change
     * takes effect.
     */
    public void refreshThumbnailLayout() {
        setupRecycler();
    }
    private int getBrowseThumbnailLayoutId() {
        // Landscape is the default when application is not set yet.
        return application != null && application.usePortraitBrowseThumbnails()
                ? R.layout.item_episode_small_browse
                : R.layout.item_episode_small_browse_landscape;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only if the host implements the interface. Otherwise
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void getControls(View view){
        recyclerView = view.findViewById(R.id.horizontal_recycler);
        horizontalEpisodesListProgress = view.findViewById(R.id.horizontalEpisodesListProgress);
        loadingErrorLayout = view.findViewById(R.id.loadingErrorLayout);
        rightScrollHint = view.findViewById(R.id.right_scroll_hint);
        retryButton = view.findViewById(R.id.retryButton);
        if(rightScrollHint != null){
            // Keeps the arrow drawn above the list it overlaps.
            rightScrollHint.bringToFront();
            rightScrollHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollCarouselRight();
                }
            });
        }
        if(retryButton != null){
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // retryAction is null until queryEndpoint first runs, so taps before that do
                    // nothing.
                    if(retryAction != null){
                        retryAction.run();
                    }
                }
            });
        }
        if(recyclerView != null){
            // The scroll and layout listeners keep the arrow in step with the scroll position and
            // with size changes.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    updateRightScrollHint();
                }
            });
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateRightScrollHint();
                }
            });
        }

    }

    public void setContentSection(AMIApplication.ContentSections thisSection) {
        this.section = thisSection;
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



    /**
     * An inner class so it can reach application. Every thumbnail gets the application's shared
     * focus-change listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public ImageView itemImage;
        public CardView cardView;

        public MyViewHolder(View v)  {
            super(v);
            titleTextView = v.findViewById(R.id.itemText);
            itemImage = v.findViewById(R.id.itemImage);
            itemImage.setOnFocusChangeListener(application.thumbFocusChangeListener);
            cardView = v.findViewById(R.id.cardView);

        }
    }



    /**
     * Holds the list reference it was given and never changes it. Rebuilds replace the whole
     * adapter instead.
     */
    public class MyAdapter extends RecyclerView.Adapter<MediaListHorizontalFragment.MyViewHolder> {
        private ArrayList<MediaItem> list;

        public MyAdapter(ArrayList<MediaItem> data) {
            list = data;

        }
        @Override
        public MediaListHorizontalFragment.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(getBrowseThumbnailLayoutId(), parent, false);

            MediaListHorizontalFragment.MyViewHolder holder = new MediaListHorizontalFragment.MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MediaListHorizontalFragment.MyViewHolder holder, final int position) {
            final MediaItem mediaItem= list.get(position);


            String fullTitle = mediaItem.getEpisodeTitle();
            String shortTitle = fullTitle;
            // long titles are cut and end with an ellipsis to fit on the tile
            int titleLength=26;
            // A 30-character title becomes its first 26 characters plus "...", 29 characters in
            // all. Titles of 26 characters or fewer are shown whole.
            if(shortTitle != null && shortTitle.length()>titleLength){
                shortTitle = shortTitle.substring(0,Math.min(shortTitle.length(), titleLength) )+"...";
            }
            holder.titleTextView.setText(shortTitle);
            String cardDescription = buildItemAccessibilityDescription(mediaItem, position, getItemCount());
            holder.cardView.setContentDescription(cardDescription);
            // Only the card is exposed to accessibility. The image is hidden and its description
            // cleared, so the card's description is announced once.
            holder.itemImage.setContentDescription(null);
            ViewCompat.setImportantForAccessibility(holder.itemImage, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ViewCompat.setImportantForAccessibility(holder.cardView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            ViewCompat.setAccessibilityDelegate(holder.cardView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setRoleDescription(getString(R.string.button_hint));
                    // The delegate outlives this bind, so it prefers the holder's current position
                    // and falls back to the bound position when the holder has none. The item info
                    // reports row 0, column equal to the position, each spanning 1, and not a
                    // heading.
                    int accessibilityPosition = holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION
                            ? holder.getBindingAdapterPosition()
                            : position;
                    info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                            0, 1, accessibilityPosition, 1, false));
                }
            });
            View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same show-or-video rule as getAccessibilityTypeLabel.
                    boolean isShowItem = "Series".equalsIgnoreCase(mediaItem.getContentType());
                    String seriesId = mediaItem.getSeriesId();
                    if(hasValidSeriesId(seriesId)){
                        isShowItem = true;
                    }
                    if(isShowItem){

                        //set current show id
                        ShowItem currentShowItem = new ShowItem();
                        // A valid series id fills both the series id and the show id. Otherwise
                        // the item's own id is used as the show id.
                        if(hasValidSeriesId(seriesId)){
                            currentShowItem.setSeriesId(seriesId);
                            currentShowItem.setShowId(seriesId);
                        }
                        else{
                            currentShowItem.setShowId(mediaItem.getId());
                        }
                        String selectedShowTitle = mediaItem.getPreferredShowTitle();
                        String selectedShowDescription = mediaItem.getEpisodeDescription();
                        currentShowItem.setShowTitle(selectedShowTitle);
                        currentShowItem.setImageUrl(mediaItem.getPreferredShowImageUrl());

                        currentShowItem.setShowDescription(selectedShowDescription);
                        currentShowItem.setCategoryType(mediaItem.getCategoryType());
                        currentShowItem.setPodcastPlatformLinks(mediaItem.getPodcastPlatformLinks());
                        application.setCurrentShow(currentShowItem);


                        String textBackTo = getString(R.string.back);
                        String textBackTo_A11y = getString(R.string.back_to)+" "+getString(R.string.TAB_BAR_BROWSE_TAB_TITLE);
                        // The breadcrumb holds the visible back text, its spoken form ("back to"
                        // plus the browse tab title), the show title, and the index of the page it
                        // belongs to.
                        application.addBreadCrumb(new BreadCrumb(textBackTo,textBackTo_A11y,currentShowItem.getShowTitle(), AMIApplication.pageNumbers.show_episodes.index()) );

                        // The pager switches first, then the show page is primed in this order:
                        // spinner, episode query by show id, filter, show info, description,
                        // layout. If getEpisodeListVertical returns null, the page changes without
                        // loading.
                        application.setPagerItem(getActivity(), AMIApplication.pageNumbers.show_episodes.index());
                        ShowDetailsFragment showDetails = application.getEpisodeListVertical(getActivity());
                        if(showDetails!=null){
                            showDetails.startedLoading();
                            showDetails.queryEndpointEpisodesByShowId(currentShowItem.getShowId(),0);
                            showDetails.setEpisodesFilterAllShows();
                            showDetails.setShowInfo(currentShowItem);
                            showDetails.showShowDescription();
                            showDetails.setLandScapeListView();
                        }


                    }
                    else{
                        // The current show is cleared so the episode page has none, and this
                        // carousel's section is passed on.
                        application.setCurrentShow(null);
                        application.setCurrentSection(section);
                        String textBackTo = getString(R.string.back);
                        String textBackTo_A11y = getString(R.string.back_to)+" "+getString(R.string.TAB_BAR_BROWSE_TAB_TITLE);
                        application.addBreadCrumb(new BreadCrumb(textBackTo,textBackTo_A11y," ", AMIApplication.pageNumbers.episode_info.index()) );
                        application.setPagerItem(getActivity(), AMIApplication.pageNumbers.episode_info.index());

                        // Finds the episode page by a tag built from the pager id and page index.
                        // If no EpisodeInfoPage has that tag, the pager switches without receiving
                        // the item.
                        Fragment fr= getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager+":"+ AMIApplication.pageNumbers.episode_info.index());
                        if(fr instanceof  EpisodeInfoPage){
                            EpisodeInfoPage infoPage = (EpisodeInfoPage)fr;
                            infoPage.setEpisodeInfo(mediaItem);

                        }
                    }



                }

            };
            // Image and card share one listener, so clicking either opens the item.
            holder.itemImage.setOnClickListener(itemClickListener);
            holder.cardView.setOnClickListener(itemClickListener);



            String imageUrl = mediaItem.getImageUrl();
            loadBrowseThumbnail(holder.itemImage, imageUrl);

        }
        private void loadBrowseThumbnail(ImageView imageView, String imageUrl) {
            // Items without an image url skip loading. A recycled tile drops its previous image and
            // any load still pending for it.
            if(imageUrl == null || imageUrl.isEmpty()){
                Picasso.get().cancelRequest(imageView);
                imageView.setImageDrawable(null);
                return;
            }
            // Picasso resizes and center-crops to the portrait or landscape tile size from
            // dimension resources, so the thumbnail is scaled to exactly that size.
            boolean usePortraitBrowseThumbnail = application.usePortraitBrowseThumbnails();
            int width = getResources().getDimensionPixelSize(usePortraitBrowseThumbnail
                    ? R.dimen.browse_thumbnail_portrait_width
                    : R.dimen.browse_thumbnail_landscape_width);
            int height = getResources().getDimensionPixelSize(usePortraitBrowseThumbnail
                    ? R.dimen.browse_thumbnail_portrait_height
                    : R.dimen.browse_thumbnail_landscape_height);
            Picasso.get()
                    .load(imageUrl)
                    .resize(width, height)
                    .centerCrop()
                    .into(imageView);
        }
        @Override
        public int getItemCount() {
            // Counts the list given at construction, which is the listItems copy made in
            // setupRecycler.
            return list.size();
        }
    }




}
