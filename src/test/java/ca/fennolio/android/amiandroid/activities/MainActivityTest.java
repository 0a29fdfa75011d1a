package ca.fennolio.android.amiandroid.activities;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTabsAndBrowseShelves() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);

        TabLayout tabs = activity.findViewById(R.id.navigation);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Browse", tabs.getTabAt(0).getText().toString());
        assertEquals("Profile", tabs.getTabAt(5).getText().toString());
        assertTrue(AppTestSupport.standinRequests().contains("/v1/ott/tv"));
        System.out.println(AppTestSupport.standinRequests());
    }
}
