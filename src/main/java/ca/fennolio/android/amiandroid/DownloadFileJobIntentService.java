package ca.fennolio.android.amiandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import ca.fennolio.android.amiandroid.fragments.OfflineFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one file per enqueued intent into a private folder and posts progress to the offline
 * fragment.
 */
public class DownloadFileJobIntentService extends JobIntentService {
    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1000;
    /**
     * Bound to the thread that constructs the service, the main thread, so posted runnables may
     * touch the UI.
     */
    final Handler mHandler = new Handler();
    /**
     * Set when a download fails, so onDestroy does not report it saved.
     */
    private boolean failed;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    static void enqueueWork(Context context, Intent work) {
        // Every enqueue for this service class must use this same JOB_ID.
        enqueueWork(context, DownloadFileJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // We have received work to do.  The system or framework is already
        // holding a wake lock for us at this point, so we can just go.
        final AMIApplication application = AMIApplication.getInstance();
        // Fetched once per job; may be null, which only suppresses progress updates.
        final OfflineFragment offlineFragment = application.getOfflineFragment();
        Log.i("SimpleJobIntentService", "Executing work: " + intent);
        String sourcePath = intent.getStringExtra("sourcePath");
        String destFolder = intent.getStringExtra("destFolder");
        final String destFilename = intent.getStringExtra("destFilename");

        File file = null;
        FileOutputStream outStream = null;
        BufferedInputStream inStream = null;

        try {

            URL url = new URL(sourcePath);

            //open the connection and get inputstream from that
            URLConnection urlCon = url.openConnection();
            urlCon.setReadTimeout(5000);
            urlCon.setConnectTimeout(10000);
            InputStream is = urlCon.getInputStream();
            final int size = urlCon.getContentLength();

            inStream = new BufferedInputStream(is,1024*5);

            String savePath = getDir(destFolder, Context.MODE_PRIVATE) + "/" + destFilename;

            file = new File(savePath);

            // Rejects destFilename values that canonicalize outside the folder, closing the open
            // stream first.
            if (!isWithin(getDir(destFolder, Context.MODE_PRIVATE), file)) {
                inStream.close();
                return;
            }

            //if the file already exists, delete
            if (file.exists())
                file.delete();
            file.createNewFile();

            outStream = new FileOutputStream(file);

            byte[] buff = new byte[5 * 1024];

            //Read bytes (and store them) until there is nothing more to read(-1)
            int len;
            int calculated = 0;
            int lastProgress = 0;
            while ((len = inStream.read(buff)) != -1)
            {
                outStream.write(buff,0,len);
                calculated += len;
                // Example: 5120 of 102400 bytes gives 5.
                float division = (float)calculated/(float)size;
                int progress = Math.round(100*division);
                // Posts only on a change to a new multiple of 5, so at most about twenty updates
                // per file; destFilename serves as the item ID. With no known size (-1), none.
                if (size > 0 && progress != lastProgress &&  progress % 5 ==0){
                    lastProgress = progress;
                    // The Runnable needs an effectively final copy of progress.
                    final int currentProgress = progress;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (offlineFragment != null){
                                offlineFragment.updateMediaItemDownloadProgressByID(destFilename, currentProgress);
                            }
                        }
                    });
                }
            }

            //clean up
            outStream.flush();
            outStream.close();
            inStream.close();

        } catch (final Exception e) {
            e.printStackTrace();
            failed = true;
            // The streams are closed and the partial file removed, so nothing half-written stays.
            try {
                if (outStream != null) outStream.close();
                if (inStream != null) inStream.close();
            } catch (IOException ignored) {
            }
            if (outStream != null) file.delete();
        }
    }

    /**
     * Same containment rule as AMIFetcher.isWithin.
     */
    private static boolean isWithin(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shown on every destroy: saved, or the loading error when a download failed.
        Toast.makeText(getApplicationContext(), failed ? R.string.label_loading_error : R.string.saved_for_offline, Toast.LENGTH_LONG).show();
    }

    // Shows a short toast on the main thread
    void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override public void run() {
                Toast.makeText(DownloadFileJobIntentService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
