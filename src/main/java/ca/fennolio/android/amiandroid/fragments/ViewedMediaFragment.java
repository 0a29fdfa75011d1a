/*
 * Shows the viewing history by hosting a child ShowDetailsFragment and filling it with media
 * items. onCreateView reuses a restored child found by tag or container id, or creates one; it
 * removes any other ShowDetailsFragment children, adds the child and wires the empty-list labels.
 * refreshHistory clears the child and, when there is a valid session, first fetches the current
 * account. An AsyncTask then adds the account's continue-watching entry followed by the media IDs
 * in the local view-history table, skipping repeats. It finishes by setting up the child's list
 * and showing either the items or an "empty" message with a link to the browse page.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.InPlayerAuthorizationManager;
import ca.fennolio.android.amiandroid.JwpAccount;
import ca.fennolio.android.amiandroid.JwpContinueWatchingEntry;
import ca.fennolio.android.amiandroid.MediaItem;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.database.ViewHistoryDao;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass showing the viewing history.
 */
public class ViewedMediaFragment extends Fragment {
    /**
     * Child-fragment tag used to find the episodes fragment again after the view is recreated.
     */
    private static final String VIEWED_EPISODES_FRAGMENT_TAG = "viewed_episodes";

    private OnFragmentInteractionListener mListener;
    /**
     * Set by refreshHistory so onStart loads the history only the first time.
     */
    private Boolean started = false;
    private ShowDetailsFragment episodesFrag;
    private ProgressBar loadingProgressBar;
    private AMIApplication application;
    TextView browseContentLabel;
    TextView emptyListText;

    public ViewedMediaFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment with an empty arguments Bundle.
     *
     * @return A new instance of fragment ViewedMediaFragment.
     */
    public static ViewedMediaFragment newInstance() {
        ViewedMediaFragment fragment = new ViewedMediaFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewedMediaFragment.
     */
    public static ViewedMediaFragment newInstance(String param1, String param2) {
        ViewedMediaFragment fragment = new ViewedMediaFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void updateDisplay() {
    }


    /**
     * Runs the history lookup off the main thread; a null account means only local history is
     * listed.
     */
    private class ViewHistoryGetAll extends AsyncTask<Void, Void, Integer> {
        private final JwpAccount account;
        private WeakReference<Activity> weakActivity;

        public ViewHistoryGetAll(JwpAccount account) {
            this.account = account;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            final Activity activity = getActivity();

            // When the fragment is no longer attached, nothing is added and the count of 0 makes
            // onPostExecute show the empty labels.
            if (activity == null) return 0;

            final AMIApplication application = (AMIApplication) activity.getApplication();

            final ViewHistoryDao viewHistoryDao = application.appDatabase.viewHistoryDao();

            // IDs come from the app's Room-style DAO on the application's database; the
            // continue-watching entry is added first so it heads the list.
            final List<String> viewHistoryList = viewHistoryDao.getDistinctMediaIDs();

            final Set<String> insertedMediaIds = new HashSet<>();

            final JwpContinueWatchingEntry continueWatchingEntry;

            if (account != null) {
                continueWatchingEntry = account.getFirstContinueWatchingEntry();
            } else {
                continueWatchingEntry = null;
            }

            //Add most recents

            if (continueWatchingEntry != null) {
                final String continueWatchingMediaId = continueWatchingEntry.getMediaId();

                // Blank or whitespace-only IDs are skipped, so such an entry adds nothing and is
                // not counted.
                if (continueWatchingMediaId != null && continueWatchingMediaId.trim().length() > 0) {
                    episodesFrag.addMediaItemByID(
                            continueWatchingMediaId,
                            continueWatchingEntry.getProgressPercent(),
                            getString(R.string.history_continue_watching));

                    insertedMediaIds.add(continueWatchingMediaId);
                }
            }

            //Add older ones
            for (int i = 0; i < viewHistoryList.size(); i++) {
                final String mediaID = viewHistoryList.get(i);

                // The set removes repeats across both sources: with continue-watching "A" and
                // history [A, B, null, B], only B is added here and the count is 2.
                if (mediaID != null && !insertedMediaIds.contains(mediaID)) {
                    episodesFrag.addMediaItemByID(mediaID);
                    insertedMediaIds.add(mediaID);
                }
            }

            // The count is the number of distinct IDs handed to the episodes fragment, not the
            // number that later load successfully.
            return insertedMediaIds.size();
        }

        @Override
        protected void onPostExecute(Integer historyCount) {
            episodesFrag.setupRecycler();
            episodesFrag.finishedLoading();

            // A zero count rechecks the child's item count before showing the labels; otherwise
            // the labels are hidden.
            if (historyCount == 0) setupLabels(); else hideEmptyListLabel();
        }
    }

    /**
     * Does nothing before onCreateView has created the child or when detached; otherwise it clears
     * the child and shows its loading state before the lookup.
     */
    public void refreshHistory() {
        if (episodesFrag == null || getActivity() == null) return;

        hideEmptyListLabel();

        episodesFrag.startedLoading();
        episodesFrag.clearMediaItems();

        final InPlayerAuthorizationManager authorizationManager = application.getAuthorizationManager();

        if (authorizationManager != null && authorizationManager.hasValidSession()) {
            // The account fetch is asynchronous, so each callback checks isAdded before starting
            // the task; an error still lists local history without the account.
            authorizationManager.fetchCurrentAccount(new InPlayerAuthorizationManager.AuthCallback() {
                @Override
                public void onAuthorized() {
                    if (!isAdded()) {
                        return;
                    }

                    new ViewHistoryGetAll(application.getAuthorizationManager().getCurrentAccount()).execute();
                }

                @Override
                public void onError(final String message) {
                    if (!isAdded()) {
                        return;
                    }

                    new ViewHistoryGetAll(null).execute();
                }
            });
        } else {
            new ViewHistoryGetAll(null).execute();
        }

        // Set as soon as the load is started, before the callbacks or the task finish.
        started = true;
    }

    /**
     * Both labels are shown and hidden together, but only emptyListText is checked for null.
     */
    private void hideEmptyListLabel(){
        if(emptyListText != null ) {
            emptyListText.setVisibility(View.GONE);
            browseContentLabel.setVisibility(View.GONE);
        }
    }

    private void showEmptyListLabels() {
        if(browseContentLabel!= null) {
            // The underline makes the browse label look like a link; bringToFront keeps both
            // labels above the child list in the shared container.
            browseContentLabel.setPaintFlags(browseContentLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            browseContentLabel.bringToFront();
            browseContentLabel.setVisibility(View.VISIBLE);
        }

        if (emptyListText!=null) {
            emptyListText.bringToFront();
            emptyListText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adding any item means the list is no longer empty, so the labels and the spinner are hidden.
     */
    public void addMediaItem(MediaItem mediaItem) {
        if (episodesFrag == null) return;

        episodesFrag.addMediaItem(mediaItem);

        hideEmptyListLabel();

        //hide the loading spinner
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the empty labels only when the child exists and holds no items; a missing child hides
     * them.
     */
    public void setupLabels(){
        if (episodesFrag != null && episodesFrag.getCount() == 0) {
            showEmptyListLabels();
        } else {
            hideEmptyListLabel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.fragment_page_viewed, container, false);

        application = (AMIApplication) getActivity().getApplication();

        final FragmentManager fragManager = getChildFragmentManager();

        // A restored child may be found either by its tag or by the container it was added to, so
        // both lookups are tried before creating a new one.
        Fragment restoredEpisodes =
                fragManager.findFragmentByTag(VIEWED_EPISODES_FRAGMENT_TAG);

        if (!(restoredEpisodes instanceof ShowDetailsFragment)) {
            restoredEpisodes = fragManager.findFragmentById(R.id.EPISODES_PLACEHOLDER_VIEWED);
        }

        if (restoredEpisodes instanceof ShowDetailsFragment) {
            episodesFrag = (ShowDetailsFragment) restoredEpisodes;
        } else {
            //create a new fragment
            episodesFrag = new ShowDetailsFragment();
            Bundle args = new Bundle();
            // Arguments read by ShowDetailsFragment: the landscape item layout, the landscape list
            // direction and a label for this use.
            args.putInt("landscapeLayoutId", R.layout.item_episode_big_thumbnail);
            args.putInt("landscapeOrientation", RecyclerView.VERTICAL);
            args.putString("ViewUser", "Viewed media");
            episodesFrag.setArguments(args); //To pass variables
        }

        // Runs before the add, so only the kept fragment remains as a ShowDetailsFragment child.
        removeDuplicateEpisodesFragments(fragManager, episodesFrag);

        // Each added item re-evaluates the empty labels, so they disappear as soon as the first
        // item arrives.
        episodesFrag.registerOnMediaItemAdd(new OnMediaItemAddListener() {
            @Override
            public void onMediaItemAddEvent() {
                setupLabels();
            }
        });

        episodesFrag.setPortraitBigThumbnailView();
        episodesFrag.setLandScapeGridView();

        // A restored child is already added; adding it again would fail, so only a new one is
        // added.
        if (!episodesFrag.isAdded()) {
            // commitNow completes the add before returning, so the child is attached when the
            // following calls run.
            fragManager.beginTransaction()
                    .add(R.id.EPISODES_PLACEHOLDER_VIEWED, episodesFrag, VIEWED_EPISODES_FRAGMENT_TAG)
                    .commitNow();
        }

        episodesFrag.hideShowDescription();

        //get references to the controls
        browseContentLabel = view.findViewById(R.id.browseContentLabel);
        emptyListText = view.findViewById(R.id.emptyListText);

        // The browse label works as a link to the browse page when the history is empty.
        browseContentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                application.gotoBrowsePage(getActivity());
            }
        });

        return view;
    }

    private void removeDuplicateEpisodesFragments(
            FragmentManager fragmentManager,
            Fragment fragmentToKeep) {
        FragmentTransaction cleanupTransaction;
        boolean hasDuplicates = false;

        // The transaction is committed only if something was removed, so no empty commit is made.
        cleanupTransaction = fragmentManager.beginTransaction();

        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof ShowDetailsFragment && fragment != fragmentToKeep) {
                cleanupTransaction.remove(fragment);
                hasDuplicates = true;
            }
        }

        if (hasDuplicates) {
            cleanupTransaction.commitNow();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads once per fragment instance, and only when the page is visible at start.
        if (!started && getUserVisibleHint()) {
            refreshHistory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On devices that checkIfTV rejects, the activity is locked to portrait whenever this page
        // becomes visible.
        if (isVisibleToUser) {
            Activity activity = getActivity();

            if (activity != null && !application.checkIfTV()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Listener for interaction events of this fragment.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
