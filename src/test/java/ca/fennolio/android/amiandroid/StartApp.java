/*
 * Launches whatever activity the package manager resolves for the launcher intent, as a device
 * launcher would, and reports what its window shows. With -Dtv=true it first switches the resource
 * qualifier and the UI mode to television and asks for the leanback launcher category instead, so
 * the TV entry activity and TV layouts are used. After a fixed five seconds of looper runs it
 * prints the non-empty shown texts, indented, and draws the decor view into a bitmap saved as a
 * PNG.
 */
package ca.fennolio.android.amiandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity (or, with
 * -Dtv=true, MainActivityTV with the television qualifier). It prints the texts the window shows
 * and writes a PNG of it to target/. Run it with the stand-ins up:
 * bash stubs/with-standin.sh mvn -B -q test -Dtest=StartApp [-Dtv=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property tv, so it is true only for -Dtv=true and
        // false when the property is unset.
        boolean tv = Boolean.getBoolean("tv");
        if (tv) {
            RuntimeEnvironment.setQualifiers("+television");
            // The qualifier selects resources, while the UiModeManager's current mode type is what
            // code asking that service reads, so both are set.
            shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(tv ? "android.intent.category.LEANBACK_LAUNCHER" : Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no activity in the package has that category, and the
        // next line then throws NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The launch intent is handed to the activity, so it sees ACTION_MAIN as on a real start.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Fifty rounds with 100 ms sleeps give background loads about five seconds; there is no
        // condition to stop earlier.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView().getRootView();
        StringBuilder texts = new StringBuilder();
        collectTexts(window, texts);
        System.out.println("Window of " + activityClass.getSimpleName() + ":\n" + texts);

        // The window must be laid out, since createBitmap throws IllegalArgumentException for a
        // zero width or height; NATIVE graphics mode makes draw paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must exist, as it does under a
        // Maven run.
        File png = new File("target", "app-start" + (tv ? "-tv" : "") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden views and zero-height ones, which take no room on screen, are skipped together
        // with all their children.
        if (!view.isShown() || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
