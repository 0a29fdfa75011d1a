/*
 * Shows the list of shows from the app's shows endpoint and opens a show's episodes when its
 * thumbnail is clicked. queryEndpoint hands buffListItems and this fragment to the application.
 * setupRecycler later copies that buffer into the adapter's list and ends the loading state that
 * startedLoading began; showLoadingError ends it the other way, with a retry button that restarts
 * the query. Clicking a thumbnail records the current show and a breadcrumb, starts the episode
 * query on the show-episodes pager page, then switches the pager to that page.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.ShowItem;
import ca.fennolio.android.amiandroid.utils.BreadCrumb;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass listing the shows.
 */
public class ShowListFragment extends Fragment {

    /**
     * Longer titles are cut for display: a 60-character title becomes its first 50 characters plus
     * "...", 53 in all.
     */
    private static final int SHOW_TITLE_MAX_LENGTH = 50;
    /**
     * Builds tags in the form FragmentPagerAdapter gives its pages, so a pager page can be found
     * with findFragmentByTag by appending its index.
     */
    private static final String FRAGMENT_TAG_PREFIX = "android:switcher:" + R.id.pager + ":";

    private RecyclerView showsRecycler;
    /**
     * Backs the adapter currently shown; setupRecycler replaces it with a fresh copy of the buffer
     * instead of sharing the buffer.
     */
    ArrayList<ShowItem> listItems = new ArrayList<ShowItem>();
    /**
     * Filled through queryEndpoint and cleared before each query, so results from an earlier run
     * are not appended to.
     */
    ArrayList<ShowItem> buffListItems = new ArrayList<ShowItem>();

    private OnFragmentInteractionListener mListener;
    private AMIApplication application;

    private ProgressBar loadingProgressBar;
    private View loadingErrorLayout;
    private Button retryButton;

    /**
     * Used by the retry button to restart the same load that onResume starts.
     */
    private final Runnable retryAction = new Runnable() {
        @Override
        public void run() {
            startedLoading();
            queryEndpoint();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can show this page before onCreateView has set application, when it jumps
        // straight here (gotoAllShowsPage).
        if (isVisibleToUser && application != null) {
            application.focusAppBarTitle();
        }
    }

    public ShowListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ShowListFragment.
     */
    public static ShowListFragment newInstance() {
        ShowListFragment fragment = new ShowListFragment();
        return fragment;
    }

    /**
     * Requires onCreateView to have set application, which holds for both callers here, onResume
     * and the retry action.
     */
    public void queryEndpoint() {

        buffListItems.clear();
        application.queryEndpoint(application.getEndpointShows(), buffListItems, this);
    }

    /**
     * Puts the screen into its loading state: the error and the list are hidden, the spinner is
     * shown and gets accessibility focus so it is announced.
     */
    private void startedLoading() {
        hideLoadingError();
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingProgressBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        if (showsRecycler != null) {
            showsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the loading state with the list shown, then moves accessibility focus to the app bar
     * title; application must already be set.
     */
    private void finishedLoading() {
        hideLoadingError();
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
        if (showsRecycler != null) {
            showsRecycler.setVisibility(View.VISIBLE);
        }
        application.focusAppBarTitle();
    }

    /**
     * Public so the loading can be failed from outside; the list and spinner are hidden together
     * so only the error layout remains, and focus goes to the retry button.
     */
    public void showLoadingError() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
        if (showsRecycler != null) {
            showsRecycler.setVisibility(View.GONE);
        }
        if (loadingErrorLayout != null) {
            loadingErrorLayout.setVisibility(View.VISIBLE);
        }
        if (retryButton != null) {
            retryButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    private void hideLoadingError() {
        if (loadingErrorLayout != null) {
            loadingErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The cast works in both orientations because GridLayoutManager extends LinearLayoutManager;
     * focus goes to whichever item is first visible, not necessarily item 0.
     */
    public void accessibilitySetFocusOnFirst()
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager)showsRecycler.getLayoutManager();
        if (layoutManager != null) {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(firstVisiblePosition);
            if (view != null) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Inner class so the holder can reach the fragment's application, whose focus listener each
     * thumbnail gets.
     */
    public class ShowListViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public ImageView itemImage;

        public ShowListViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.itemText);
            itemImage = v.findViewById(R.id.itemImage);
            // application is set in onCreateView, and holders are only created once a view exists.
            itemImage.setOnFocusChangeListener(application.thumbFocusChangeListener);
        }
    }

    public class ShowListAdapter extends RecyclerView.Adapter<ShowListViewHolder> {

        private ArrayList<ShowItem> list;

        public ShowListAdapter(ArrayList<ShowItem> data) {
            list = data;
        }

        @Override
        public ShowListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_big,
                    parent, false);
            ShowListViewHolder holder = new ShowListViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ShowListViewHolder showHolder, final int position) {
            // - get element from data set at this position
            // - replace the contents of the view with that element

            String itemTitleString = list.get(position).getShowTitle();
            // Only titles over the limit are cut, and the cut text is also what the content
            // description and breadcrumb use.
            if (itemTitleString.length() > SHOW_TITLE_MAX_LENGTH) {
                itemTitleString =
                        itemTitleString.substring(0, Math.min(itemTitleString.length(),
                                SHOW_TITLE_MAX_LENGTH)) + "...";
            }
            showHolder.titleTextView.setText(itemTitleString);
            showHolder.itemImage.setContentDescription(
                    itemTitleString + ", " + getString(R.string.show));
            // Captured as final so the click listener below can use the displayed, possibly cut,
            // title.
            final String appTitle = itemTitleString; //The app title is used in the breadcrumb

            showHolder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener reads list.get(position) at click time, so it uses the position
                    // captured when this holder was bound.
                    FragmentManager fragManager = getFragmentManager();

                    final ShowItem showItem = list.get(position);
                    application.setCurrentShow(showItem);

                    //The default back page
                    String backTitle = " ";
                    String backDescription = "";

                    // The back label depends on the full show title length: 15 characters gives
                    // the collection title, 25 gives "back", 35 gives a blank. A length of exactly
                    // 20 matches none of the tests and stays blank, and French only affects titles
                    // under 21 characters, since the later length tests override it.
                    if (application.getCurrentShow() != null) {
                        int mediumLength = 20;
                        int largeLength = 30;
                        int showTitleLength =
                                application.getCurrentShow().getShowTitle().length();
                        if ( showTitleLength < mediumLength ) {
                            backTitle = getString(R.string.SHOW_COLLECTION_TITLE);
                        }
                        if ("fr".equals(application.getLanguage())) {
                            backTitle = getString(R.string.back);
                        }
                        backDescription =
                                getString(R.string.back_to) + " " +
                                        getString(R.string.SHOW_COLLECTION_TITLE);
                        if (showTitleLength > mediumLength ) {
                            backTitle = getString(R.string.back);
                        }
                        if (showTitleLength > largeLength ) {
                            backTitle = " ";
                        }
                    }

                    application.addBreadCrumb(new BreadCrumb(backTitle, backDescription, appTitle,
                            AMIApplication.pageNumbers.show_episodes.index()));

                    ShowDetailsFragment showDetailsFragment;

                    // The show-episodes page is found through the pager's tag for its index, so it
                    // must already have been created by the pager.
                    showDetailsFragment = (ShowDetailsFragment) fragManager.findFragmentByTag(
                            FRAGMENT_TAG_PREFIX + AMIApplication.pageNumbers.show_episodes.index()
                    );

                    // The episode query starts before the pager moves, so loading is under way
                    // when the page appears.
                    showDetailsFragment.startedLoading();
                    showDetailsFragment.queryEndpointEpisodesByShowId(showItem.getShowId(), 0);

                    //Show the full episodes list
                    showDetailsFragment.setEpisodesFilterAllShows();
                    showDetailsFragment.setLandScapeListView();
                    showDetailsFragment.showShowDescription();
                    application.setPagerItem(getActivity(), AMIApplication.pageNumbers.show_episodes.index());

                }
            });

            int width = 1280;
            int height = 720;
            String imageUrl = list.get(position).getImageUrl();
            // Holders are recycled, so any load still pending for a previous position is
            // cancelled; otherwise its image could land on this item.
            Picasso.get().cancelRequest(showHolder.itemImage);

            // An empty or null URL shows the app logo directly; for other URLs the logo is the
            // placeholder while loading and the fallback on error.
            if (TextUtils.isEmpty(imageUrl)) {
                showHolder.itemImage.setImageResource(R.mipmap.ic_logoamiiphone);
            } else {
                // Images are scaled to 1280x720 and centre-cropped to fill that frame.
                Picasso.get().load(imageUrl)
                        .placeholder(R.mipmap.ic_logoamiiphone)
                        .error(R.mipmap.ic_logoamiiphone)
                        .resize(width, height)
                        .centerCrop()
                        .into(showHolder.itemImage);
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

    }

    /**
     * Public so a finished query can display its results; returns without change if the view is
     * gone, for example after the fragment's view was destroyed.
     */
    public void setupRecycler() {
        View view = getView();

        if (view == null) return;

        listItems.clear();
        // The attached adapter shows the list just cleared, so it is told before the new one
        // replaces it.
        if (showsRecycler != null && showsRecycler.getAdapter() != null)
            showsRecycler.getAdapter().notifyDataSetChanged();
        // A copy is taken so that clearing the buffer for the next query does not change what the
        // adapter shows.
        listItems = new ArrayList<ShowItem>(buffListItems);

        RecyclerView.Adapter adapter = new ShowListAdapter(listItems);
        showsRecycler = view.findViewById(R.id.showsRecycler);
        showsRecycler.setHasFixedSize(true); // Improved performance
        // With no items the new adapter is not attached, and the old one stays with its list
        // emptied above.
        if ((listItems.size() > 0) & (showsRecycler != null)) {
            showsRecycler.setAdapter(adapter);
        }
        //Handle orientation changes
        int deviceOrientation = getResources().getConfiguration().orientation;
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager gridLayoutManager =
                    new GridLayoutManager(getActivity(), 4);
            //Add orientation
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            showsRecycler.setLayoutManager(gridLayoutManager);
        }
        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(getActivity());
            //Add orientation
            linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            showsRecycler.setLayoutManager(linearLayoutManager);
        }
        // Also runs when the result is empty, so the loading state always ends here.
        finishedLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any of these views may be absent from the layout; every use of them elsewhere is
     * null-checked except the recycler's.
     */
    private void getControls(View view) {
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        loadingErrorLayout = view.findViewById(R.id.loadingErrorLayout);
        retryButton = view.findViewById(R.id.retryButton);

        showsRecycler = view.findViewById(R.id.showsRecycler);

        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryAction.run();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.fragment_show_list_vertical, container, false);

        // Must run before any method that uses application, which includes the holders, the
        // loading methods and the query.
        application = (AMIApplication) getActivity().getApplication();

        getControls(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the page always refetches the shows.
        startedLoading();
        queryEndpoint();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; a context that doesn't implement the interface leaves it null
        // and onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Optional listener, picked up from the attaching context when it
     * implements this interface.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
