/*
 * A static page with no state or logic. newInstance gives an empty fragment, and onCreateView only
 * inflates the help layout without attaching it to the container, since the fragment manager adds
 * the view itself.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ca.fennolio.android.amiandroid.R;

/**
 * The help page (pageNumbers.help), opened from the help link in Settings.
 */
public class HelpFragment extends Fragment {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_help, container, false);
    }
}
