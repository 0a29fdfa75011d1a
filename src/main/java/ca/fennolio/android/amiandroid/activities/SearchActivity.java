/*
 * Hosts a single-line search field, a toolbar with close, profile and cancel buttons, and a
 * ShowDetailsFragment that lists results. onCreate wires the listeners, then reuses a results
 * fragment already held by the fragment manager or builds a new one, and attaches it
 * synchronously. Submitting from the keyboard calls performSearch, which trims the query and
 * passes it to the fragment, and swaps the empty-list text for the results container. The typed
 * query is saved with the instance state and replayed after re-creation, while the
 * fragment-manager entry is stripped from that state.
 */
package ca.fennolio.android.amiandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.fragments.ShowDetailsFragment;

/**
 * Activity hosting the search field and the search results fragment.
 *
 */
public class SearchActivity extends AppCompatActivity {

    private TextView emptyListText;
    private FrameLayout episodesPlaceholder;
    private EditText searchText;
    private ImageView closeSearchBtn;
    private Button searchCancelButton;
    private ImageView profileButton;
    /**
     * Results fragment, set in onCreate and used by performSearch; it is null only before onCreate
     * runs.
     */
    ShowDetailsFragment episodesVerticalFrag;
    private AMIApplication myApplication;
    private static final String STATE_SEARCH_QUERY = "state_search_query";
    private static final String SEARCH_RESULTS_FRAGMENT_TAG = "activity_search_results";
    /**
     * Key that onSaveInstanceState removes from the saved bundle so that the fragment state stored
     * under it is not carried over.
     */
    private static final String FRAGMENT_MANAGER_STATE_KEY = "android:support:fragments";

    /**
     * Called when the results have finished loading; shows a toast with the result count.
     * @param resultsCounts The number of items returned by request
     */
    public void finishedLoading (final int resultsCounts) {
        // For example, resultsCounts 3 gives "Search complete. 3 result(s).".
        final String message = "Search complete. "+resultsCounts+" result(s).";
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (AMIApplication) getApplication();

        setContentView(R.layout.activity_search);

        final Toolbar toolbar = findViewById(R.id.toolbarLayout);
        setSupportActionBar(toolbar);

        // Leaves fullscreen mode and shows the system bars on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        emptyListText = findViewById(R.id.emptyListText);
        episodesPlaceholder = findViewById(R.id.EPISODES_PLACEHOLDER);
        profileButton = findViewById(R.id.profileButton);

        searchText = findViewById(R.id.searchText);
        // Keeps input to one line of plain text and makes the keyboard show a search action key,
        // which isSearchSubmitAction accepts.
        searchText.setSingleLine();
        searchText.setMaxLines(1);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action; false lets the default editor handling run.
                if (isSearchSubmitAction(actionId, event)) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        closeSearchBtn = findViewById(R.id.searchCloseBtn);
        closeSearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                finish();
            }
        });

        // The profile and cancel buttons are null-checked, so a layout without them simply leaves
        // them unwired.
        if (profileButton != null) {
            profileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent startPage = new Intent(SearchActivity.this, MainActivity.class);
                    startPage.putExtra("page", AMIApplication.pageNumbers.profile.index());
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the
                    // activities above it, rather than stacking a new copy; finish() also closes
                    // this screen.
                    startPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(startPage);
                    finish();
                }
            });
        }

        searchCancelButton = findViewById(R.id.searchCancelButton);
        if (searchCancelButton != null) {
            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears only the text; results already shown stay visible.
                    searchText.setText("");
                }
            });
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Empties the whole back stack synchronously before looking for a fragment to reuse.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Looks up by tag first and then by container id, so a restored fragment is reused instead
        // of a second one being added on top.
        Fragment restoredResults = fragmentManager.findFragmentByTag(SEARCH_RESULTS_FRAGMENT_TAG);
        if (!(restoredResults instanceof ShowDetailsFragment)) {
            restoredResults = fragmentManager.findFragmentById(R.id.EPISODES_PLACEHOLDER);
        }
        if (restoredResults instanceof ShowDetailsFragment) {
            episodesVerticalFrag = (ShowDetailsFragment) restoredResults;
        } else {
            episodesVerticalFrag = new ShowDetailsFragment();

            final Bundle args = new Bundle();
            args.putInt("landscapeLayoutId", R.layout.item_episode_big_thumbnail);
            args.putInt("landscapeOrientation", RecyclerView.VERTICAL);
            args.putString("ViewUser","Search activity");

            episodesVerticalFrag.setArguments(args);
        }
        // Set on both restored and new fragments so it points at this activity instance.
        episodesVerticalFrag.parentActivity = this;

        episodesVerticalFrag.setPortraitBigThumbnailView();
        episodesVerticalFrag.setLandScapeGridView();

        // commitNow attaches the fragment before hideShowDescription and any posted search run; an
        // already-added fragment is not added twice.
        if (!episodesVerticalFrag.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.EPISODES_PLACEHOLDER, episodesVerticalFrag, SEARCH_RESULTS_FRAGMENT_TAG)
                    .commitNow();
        }

        episodesVerticalFrag.hideShowDescription();

        if (savedInstanceState != null) {
            final String restoredQuery = savedInstanceState.getString(STATE_SEARCH_QUERY, "");
            if (!restoredQuery.isEmpty()) {
                searchText.setText(restoredQuery);
                // Deferring through post runs the search after onCreate returns; for example,
                // re-creating the screen with "news" typed restores the text and searches again,
                // while an empty query is skipped.
                episodesPlaceholder.post(new Runnable() {
                    @Override
                    public void run() {
                        performSearch();
                    }
                });
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The query is added after super, and the key removed after it, since super writes that
        // fragment-state entry.
        super.onSaveInstanceState(outState);
        if (searchText != null) {
            outState.putString(STATE_SEARCH_QUERY, searchText.getText().toString());
        }
        outState.remove(FRAGMENT_MANAGER_STATE_KEY);
    }

    /**
     * True for the IME search, go or done actions, or for an Enter or numpad Enter key-down; event
     * is null for plain IME actions, so only actionId decides then, and a key-up never counts.
     */
    private boolean isSearchSubmitAction(int actionId, KeyEvent event) {
        boolean enterPressed = event != null
                                && event.getAction() == KeyEvent.ACTION_DOWN
                                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                    || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER);

        return actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE
                || enterPressed;
    }

    /**
     * Does nothing when the fragment or field is missing or the trimmed query is empty; "  cats "
     * is sent as "cats".
     */
    private void performSearch() {
        if (episodesVerticalFrag == null || searchText == null) {
            return;
        }
        final String query = searchText.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        Toast.makeText(getBaseContext(), getString(R.string.search_searching), Toast.LENGTH_SHORT).show();
        // Marks the fragment as loading before it starts the request.
        episodesVerticalFrag.startedLoading();
        // The second argument is passed as 0 on every search from this screen.
        episodesVerticalFrag.queryEndpointBySearchTerm(query, 0);
        emptyListText.setVisibility(View.GONE);
        episodesPlaceholder.setVisibility(View.VISIBLE);

        // Hides the soft keyboard through whichever view holds focus; with no focused view it
        // stays as it is.
        final View view = getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
