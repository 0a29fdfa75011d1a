/*
 * A pager page with no view logic of its own. onCreateView is not overridden, so the fragment
 * inflates nothing.
 */
package ca.fennolio.android.amiandroid.fragments;

import androidx.fragment.app.Fragment;

/**
 * The search page (pageNumbers.search) of the pager; searching itself is SearchActivity's.
 */
public class SearchFragment extends Fragment {

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }
}
