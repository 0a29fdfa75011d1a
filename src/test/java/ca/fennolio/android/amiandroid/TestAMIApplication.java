/*
 * Registers Picasso's content provider with Robolectric before the real application start, so
 * Picasso is initialised by the time AMIApplication.onCreate runs.
 */
package ca.fennolio.android.amiandroid;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The application of every Robolectric run (Robolectric picks a class named Test + the manifest's
 * application class up by that name). Android creates the manifest's content providers before
 * Application.onCreate; Robolectric does not, so this does it for Picasso's.
 */
public class TestAMIApplication extends AMIApplication {
    @Override
    public void onCreate() {
        // setupContentProvider creates the provider under this authority and runs its onCreate,
        // and it has to come before super.onCreate.
        Robolectric.setupContentProvider(PicassoProvider.class, "ca.fennolio.android.amiandroid.com.squareup.picasso");
        super.onCreate();
    }
}
