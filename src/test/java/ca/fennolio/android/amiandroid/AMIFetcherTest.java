/*
 * Robolectric tests for AMIFetcher and the download service: SMIL resolution, a failed download,
 * and saving an episode for offline use from Browse right after start. The RunEnqueuedWork shadow
 * replaces the scheduler's enqueue, so queued downloads actually run inside the test. It posts one
 * main-looper task per job, each with its own service instance created and destroyed around the
 * work. The tests then poll with settleUntil for files or views instead of sleeping.
 */
package ca.fennolio.android.amiandroid;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static ca.fennolio.android.amiandroid.fragments.EpisodeInfoPageTest.selectTab;
import static ca.fennolio.android.amiandroid.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ca.fennolio.android.amiandroid.activities.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMIFetcherTest.RunEnqueuedWork.class)
public class AMIFetcherTest {

    /** Runs each enqueued job's work in DownloadFileJobIntentService once the main looper is next free, as the system's job runner would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RunEnqueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Posting instead of running inline lets enqueue return to its caller first; the work
            // runs the next time the main looper is idled.
            new Handler(Looper.getMainLooper()).post(() -> {
                ServiceController<DownloadFileJobIntentService> service =
                        Robolectric.buildService(DownloadFileJobIntentService.class).create();
                // Calls onHandleWork directly with the job's intent; destroying the service
                // afterwards ends it as a finished job would.
                service.get().onHandleWork(work.getIntent());
                service.destroy();
            });
            // Every job is reported as accepted.
            return JobScheduler.RESULT_SUCCESS;
        }
    }

    @Test
    public void smilWalkGivesTheVideoUrl() throws Exception {
        assertEquals("https://content-service.example/v1/files/sample.mp4",
                new AMIFetcher.DownloadSmilFileTask("https://content-service.example/v1/files/sample-720.smil", "100001").execute().get());
    }

    /** Issue 18, find 23: a download that fails is not reported as saved and leaves no file. */
    @Test
    public void failedDownloadIsNotReportedSaved() {
        ServiceController<DownloadFileJobIntentService> service = Robolectric.buildService(DownloadFileJobIntentService.class).create();
        // The extras give the source URL, the private folder and the file name the service writes;
        // this source cannot be fetched.
        service.get().onHandleWork(new Intent().putExtra("sourcePath", "https://content-service.example/v1/files/missing.mp4")
                .putExtra("destFolder", "videos").putExtra("destFilename", "100009"));
        service.destroy();
        // The failure shows the generic load error toast, and no partial file is left under the
        // requested name.
        assertEquals("Content could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppTestSupport.application().getDir("videos", Context.MODE_PRIVATE), "100009").exists());
    }

    /** Issue 8: saving from Browse before the Offline page exists downloads and lists the episode. */
    @Test
    public void savedForOfflineFromFreshStartShowsOnOfflineTab() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        assertTrue(settleUntil(() -> findShownText(page(activity, AMIApplication.pageNumbers.browse), "Spring Thaw") != null));
        tap(page(activity, AMIApplication.pageNumbers.browse), "Spring Thaw");
        // Waits until the episode's details request has gone out, which shows the info page is
        // loading that episode.
        assertTrue(settleUntil(() -> AppTestSupport.standinRequests().contains("/v1/media/100003")));
        AppTestSupport.settle();
        // The Offline page fragment has not been created yet, the case this test is about.
        assertNull(AMIApplication.getOfflineFragment(activity));

        // Tapping save must start the downloads even though no Offline fragment exists yet to
        // receive them.
        page(activity, AMIApplication.pageNumbers.episode_info).findViewById(R.id.saveForOfflineImage).performClick();
        Context app = AppTestSupport.application();
        // The subtitles and thumbnail are saved under the media id, each in its own private
        // folder.
        assertTrue(settleUntil(() -> new File(app.getDir("subtitles", Context.MODE_PRIVATE), "100003").length() > 0
                && new File(app.getDir("thumbnails", Context.MODE_PRIVATE), "100003").length() > 0));
        // Checked without waiting, once the other two files exist; an exact length rather than a
        // nonzero one, so a partial write fails.
        assertEquals(20879, new File(app.getDir("videos", Context.MODE_PRIVATE), "100003").length());

        selectTab(activity, "Offline");
        // The saved episode must appear on the Offline page once selecting the tab creates it.
        assertTrue(settleUntil(() -> findShownText(page(activity, AMIApplication.pageNumbers.offline), "Spring Thaw") != null));
    }
}
