/*
 * Reuses all of MainActivity's setup but swaps in the TV layout, and links a bottom navigation bar
 * to the shared pager in both directions. Picking a menu item scrolls the pager to the page whose
 * item id matches. A page change checks the matching item, so the two stay in step whichever one
 * moves first. The live item's visibility follows the application's live audio availability each
 * time refreshLiveTabVisibility runs.
 */
package ca.fennolio.android.amiandroid.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The TV home: MainActivity's pages, toolbar and back handling in the TV layout, where a
 * BottomNavigationView moves the pager as the phone's tabs do.
 */
public class MainActivityTV extends MainActivity {
    public BottomNavigationView navigation;

    @Override
    public void setContentView(int layoutResID) {
        // Only the main layout id is replaced and any other id passes through unchanged, so
        // MainActivity inflating activity_main gets the TV layout instead.
        super.setContentView(layoutResID == R.layout.activity_main ? R.layout.activity_main_tv : layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigation = findViewById(R.id.tvNavigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Scans every page instead of mapping back from the id. An item that matches no
                // page leaves the pager where it is, but still returns true, so the bar shows it
                // as selected.
                for (int page = 0; page < PAGE_COUNT; page++) {
                    if (getNavigationItemIdForPage(page) == item.getItemId()) {
                        pager.setCurrentItem(page, ((AMIApplication) getApplication()).animatedPagerScroll);
                    }
                }
                return true;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MenuItem item = navigation.getMenu().findItem(getNavigationItemIdForPage(position));
                if (item != null) {
                    item.setChecked(true);
                }
            }
        });
        // navigation is only assigned after super.onCreate returns, so any earlier call skipped
        // the menu through the null check; this call applies the live item's visibility.
        refreshLiveTabVisibility();
    }

    @Override
    public void refreshLiveTabVisibility() {
        super.refreshLiveTabVisibility();
        // Null until onCreate has found the view.
        if (navigation != null) {
            navigation.getMenu().findItem(R.id.navigation_live)
                    .setVisible(((AMIApplication) getApplication()).isLiveAudioAvailable());
        }
    }
}
