/*
 * Shows the episodes stored on the device in a list hosted by a child ShowDetailsFragment. When
 * nothing is stored, it shows an empty-list message and a link to browsing instead. onCreateView
 * finds or creates the child, removes any other ShowDetailsFragment in the child manager, and adds
 * the child synchronously so later calls can use it at once. The first onStart fills the list by
 * walking the private video folder through the application, and later starts rebuild the recycler
 * from the items the child already holds. Add, remove and progress calls are forwarded to the
 * child, and the empty-list labels are kept in step with its count.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.Constants;
import ca.fennolio.android.amiandroid.MediaItem;
import ca.fennolio.android.amiandroid.R;

import java.io.File;

/**
 * A simple {@link Fragment} subclass that lists the episodes available offline.
 * Use the {@link OfflineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OfflineFragment extends Fragment {

    /**
     * Cleared in onDetach; onButtonPressed forwards to it only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Child list fragment, assigned in onCreateView, so addMediaItem, removeMediaItemByID and the
     * progress update need the view to have been created first.
     */
    private ShowDetailsFragment episodesVerticalFrag;

    /**
     * Taken from the host activity in onCreate, or in setUserVisibleHint if that hint arrives
     * before onCreate.
     */
    private AMIApplication application;
    /**
     * Tag for the child fragment, used to find it again when the view is rebuilt or state is
     * restored.
     */
    private static final String OFFLINE_EPISODES_FRAGMENT_TAG = "offline_episodes";

    private final static String TAG = "OfflineFragment";
    private RecyclerView episodesRecycler;
    /**
     * Set after the first onStart so the folder scan runs once per fragment instance; later starts
     * only rebind the recycler.
     */
    private boolean started = false;
    TextView browseContentLabel;
    TextView emptyListText;

    public OfflineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OfflineFragment.
     */
    public static OfflineFragment newInstance() {
        OfflineFragment fragment = new OfflineFragment();
        Bundle args = new Bundle();
        // The arguments bundle is empty; the fragment reads no arguments.
        fragment.setArguments(args);
        return fragment;
    }
    public static OfflineFragment newInstance(String param1, String param2) {
        OfflineFragment fragment = new OfflineFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host's Application to be an AMIApplication, and getActivity must
        // be non-null at this point.
        application = (AMIApplication)getActivity().getApplication();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    public void addMediaItem(MediaItem mediaItem) {
        // Any added item makes the list non-empty, so the labels are hidden without checking the
        // count.
        episodesVerticalFrag.addMediaItem(mediaItem);
        hideEmptyListLabel();
    }
    public void removeMediaItemByID(String mediaId) {
        // The child returns how many items remain; when that reaches zero, the empty-list labels
        // come back.
        int leftItems = episodesVerticalFrag.removeMediaItemByID(mediaId);
        if(leftItems==0) showEmptyListLabels();
    }


    public void accessibilitySetFocusOnFirst() {
        // The list is in the child fragment's view, which getControls runs too early to find.
        episodesRecycler = getView().findViewById(R.id.episodesVerticalRecycler);
        LinearLayoutManager layoutManager = (LinearLayoutManager) episodesRecycler.getLayoutManager();
        if (layoutManager != null) {
            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION when nothing is laid
            // out; findViewByPosition then gives null and no event is sent.
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

            View view = layoutManager.findViewByPosition(firstVisiblePosition);
            if (view != null) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();

        if(!started) {
            // getDir creates the folder in app-private storage if it is absent; the traversal
            // fills the child from it and returns how many it added, e.g. 3 hides the labels and 0
            // shows them.
            File videoDir = getContext().getDir(Constants.VIDEO_FOLDER, Context.MODE_PRIVATE);
            int count = application.traverseVideoDir(videoDir, episodesVerticalFrag);
            if(count>0) {
                hideEmptyListLabel();
            }
            else {
                showEmptyListLabels();
            }

            // Marks the child as done loading in both outcomes, including when the folder held
            // nothing.
            episodesVerticalFrag.finishedLoading();
        } else {
            // The pager drops this page's view when another page is far from it; the new view is
            // filled again from the list the child fragment kept.
            episodesVerticalFrag.setupRecycler();
            // The count comes from the child's kept list, so the labels match the restored items
            // without rescanning the folder.
            if (episodesVerticalFrag.getCount() > 0) hideEmptyListLabel(); else showEmptyListLabels();
        }
        started = true;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreate, so the application is fetched here when still null,
        // and everything is skipped while it cannot be obtained.
        if(isVisibleToUser) {
            final Activity activity = getActivity();
            if(application==null && activity!=null) {
                application = (AMIApplication) activity.getApplication();
            }
            if(application==null) return;
            // Logs a screen view under TAG each time the page becomes visible.
            application.firebaseScreenView(TAG);
            if(activity != null) {
                // Portrait is forced only when the application does not report a TV; otherwise the
                // orientation is left as it is.
                if(!application.checkIfTV()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }


        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_page_offline, container, false);
        getControls(view);
        FragmentManager episodesVertical = getChildFragmentManager();

        // Looks for a child kept across a rebuild, first by tag and then by container id, so an
        // existing list is reused rather than doubled.
        Fragment restoredEpisodes = episodesVertical.findFragmentByTag(OFFLINE_EPISODES_FRAGMENT_TAG);
        if (!(restoredEpisodes instanceof ShowDetailsFragment)) {
            restoredEpisodes = episodesVertical.findFragmentById(R.id.OFFLINE_EPISODES_PLACEHOLDER_VIEWED);
        }

        if (restoredEpisodes instanceof ShowDetailsFragment) {
            episodesVerticalFrag = (ShowDetailsFragment)restoredEpisodes;
        } else {
            episodesVerticalFrag = new ShowDetailsFragment();
        }

        // Any other ShowDetailsFragment in the child manager is removed, so only the chosen one
        // remains in the container.
        removeDuplicateEpisodesFragments(episodesVertical, episodesVerticalFrag);
        episodesVerticalFrag.setPortraitBigThumbnailView();
        browseContentLabel = view.findViewById(R.id.browseContentLabel);

        browseContentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the browse page from the host activity when the empty-list link is tapped.
                application.gotoBrowsePage(getActivity());
            }
        });
        emptyListText = view.findViewById(R.id.emptyListText);

        // commitNow adds the child synchronously, so it is attached before onStart calls into it;
        // a reused child that is already added is not added twice.
        if (!episodesVerticalFrag.isAdded()) {
            episodesVertical.beginTransaction()
                    .add(R.id.OFFLINE_EPISODES_PLACEHOLDER_VIEWED, episodesVerticalFrag, OFFLINE_EPISODES_FRAGMENT_TAG)
                    .commitNow();
        }
        return view;
    }

    private void removeDuplicateEpisodesFragments(FragmentManager fragmentManager, Fragment fragmentToKeep) {
        // All removals share one transaction, which is committed only when at least one fragment
        // was queued.
        FragmentTransaction cleanupTransaction = fragmentManager.beginTransaction();
        boolean hasDuplicates = false;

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

    public void updateMediaItemDownloadProgressByID(final String mediaId, int progress) {
        // Forwarded unchanged to the child list, so it also needs onCreateView to have run.
        episodesVerticalFrag.updateMediaItemDownloadProgressByID(mediaId, progress);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed does nothing because the listener is null.
        mListener = null;
    }
    public void  getControls(View view) {

        RecyclerView episodesList;
        episodesList = view.findViewById(R.id.episodesVerticalRecycler);


    }

    private void hideEmptyListLabel() {
        // Hiding the labels also tells the child that loading is finished, so every path that
        // finds a non-empty list ends the loading state.
        emptyListText.setVisibility(View.GONE);
        browseContentLabel.setVisibility(View.GONE);
        episodesVerticalFrag.finishedLoading();
    }

    private void showEmptyListLabels() {
        // The underline flag is OR-ed into the existing flags so other paint settings stay, and
        // repeating it changes nothing.
        browseContentLabel.setPaintFlags(browseContentLabel.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        // Both labels are raised above their siblings so the list is not drawn over them.
        browseContentLabel.bringToFront();
        emptyListText.bringToFront();
        emptyListText.setVisibility(View.VISIBLE);
        browseContentLabel.setVisibility(View.VISIBLE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

}
