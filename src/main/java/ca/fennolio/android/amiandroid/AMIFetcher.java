/*
 * Downloads remote files into app-private directories and pulls a video URL out of a downloaded
 * SMIL file; it can also resolve a short URL by reading its redirect target. DownloadFile is the
 * blocking download that DownloadSmilFileTask runs off the main thread before parsing the result.
 * DownloadFileTask runs its own variant, DownloadFileEx, in the background and then hands the
 * requested filename to an optional callback on the main thread. Both download paths confine the
 * target to its folder with isWithin, and both return the saved path on success or an empty string
 * on any failure.
 */
package ca.fennolio.android.amiandroid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.android.mms.dom.smil.SmilRegionMediaElementImpl;
import com.android.mms.dom.smil.parser.SmilXmlParser;
import com.google.android.mms.MmsException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.w3c.dom.Node;
import org.w3c.dom.smil.SMILDocument;
import org.w3c.dom.smil.SMILElement;
import org.xml.sax.SAXException;

public class AMIFetcher {
    private static final String TAG = "AMIFetcher";

    public static final AMIFetcher INSTANCE = new AMIFetcher();

    /**
     * Redirects are turned off, so reading the header sends the request and returns the server's
     * own Location value instead of the final page; a response with no Location header gives null.
     * Proxy.NO_PROXY makes the request go direct even if a system proxy is configured.
     */
    public static String expandUrl(String shortenedUrl) throws IOException {
        URL url = new URL(shortenedUrl);// open connection
        HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
        httpURLConnection.setInstanceFollowRedirects(false);// stop following browser redirect
        String expandedURL = httpURLConnection.getHeaderField("Location");// extracts location header field
        httpURLConnection.disconnect();//Disconnecting the url connection
        return expandedURL;

    }
    /**
     * Blocking, so it must not run on the main thread; the thread check below only logs. getDir
     * returns the named private directory and creates it if needed. The task argument is only
     * tested for null in the progress step.
     */
    public static String DownloadFile(final String sourcePath, final String destFolder, final String destFilename, DownloadFileTask task)
    {
        File dir = AMIApplication.getContext().getDir(destFolder, Context.MODE_PRIVATE);
        File file = new File(dir, destFilename);
        // Checked before any network work, so a name that resolves outside the folder costs no
        // request and creates no file.
        if (!isWithin(dir, file)) {
            return "";
        }
        try {

            URL url = new URL(sourcePath);

            HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
            urlCon.setReadTimeout(5000);
            urlCon.setConnectTimeout(10000);
            int size = urlCon.getContentLength();

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Log.d(TAG, "DownloadFile: ON MAIN THREAD");
            }

            Log.d(TAG, "DownloadFile: Thread id" + Thread.currentThread().getId());

            try (
                    InputStream is = urlCon.getInputStream();
                    BufferedInputStream inStream = new BufferedInputStream(is,1024*5);
                    FileOutputStream outStream = new FileOutputStream(file))

            {
                byte[] buff = new byte[5 * 1024];

                //Read bytes (and store them) until there is nothing more to read(-1)
                int len;
                int calculated = 0;
                while ((len = inStream.read(buff)) != -1)
                {
                    outStream.write(buff,0,len);
                    calculated += len;
                    // Example: 10240 bytes read of a 51200-byte body gives 0.2, so progress is 20,
                    // a multiple of 5.
                    float division = (float)calculated/(float)size;
                    int progress = Math.round(100*division);
                    if (task != null && progress % 5 ==0){
                    }
                }

                //clean up
                outStream.flush();
                outStream.close();
                inStream.close();

                return file.getAbsolutePath();

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial file so a later caller never finds half a download under the
            // expected name.
            if (file.exists()) file.delete();
            return "";
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Example: "../x" under folder "smil"
     * resolves beside the folder, so the prefix test fails. The added separator stops a sibling
     * such as "smil2" from matching "smil". An IOException counts as outside.
     */
    private static boolean isWithin(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Saves the SMIL file to the "smil" folder under the given filename, then returns the src of
     * its first media element, or an empty string.
     */
    public static class DownloadSmilFileTask extends AsyncTask<String, Void, String>{
        String url;
        String filename;

        public DownloadSmilFileTask(String url, String filename) {
            super();
            this.url = url;
            this.filename = filename;
        }

        @Override
        protected String doInBackground(String... strings) {

            // On a failed download this path is "", so opening it throws FileNotFoundException,
            // which is caught below and leaves videoUrl empty.
            String smilFilePath = AMIFetcher.DownloadFile(url, "smil", filename, null);
            String videoUrl = "";

            try {

                File initialFile = new File(smilFilePath);
                SMILDocument document;
                try (InputStream targetStream = new FileInputStream(initialFile)) {
                    SmilXmlParser parser = new SmilXmlParser();
                    document = parser.parse(targetStream);
                }

                // Takes the first child of the body, then that node's first child, then the first
                // child of that, and casts it to a region media element to read its src; any other
                // document layout breaks this walk.
                SMILElement body = document.getBody();
                Node firstChild = body.getChildNodes().item(0);
                Node par = firstChild.getFirstChild();
                SmilRegionMediaElementImpl mediaElement =  (SmilRegionMediaElementImpl)par.getFirstChild();
                videoUrl = mediaElement.getAttribute("src");


            } catch ( MmsException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }

            return videoUrl;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }
    /**
     * finishCallback and updateCallback stay null unless passed to the longer constructors. url,
     * destFolder and filename are fixed at construction and read in doInBackground.
     */
    public static class DownloadFileTask extends AsyncTask<String, Integer, String> {


        public DownloadFileTask(String url, String destFolder, String filename) {
            super();
            this.url = url;
            this.filename = filename;
            this.destFolder = destFolder;
        }

        public DownloadFileTask(String url, String destFolder, String filename, FileTaskDownloadCallBack downloadCallback) {
            super();
            this.url = url;
            this.filename = filename;
            this.destFolder = destFolder;
            this.finishCallback = downloadCallback;
        }
        public DownloadFileTask(String url, String destFolder, String filename, FileTaskDownloadCallBack downloadCallback, FileTaskDownloadProgressUpdate updateCallback) {
            super();
            this.url = url;
            this.filename = filename;
            this.destFolder = destFolder;
            this.finishCallback = downloadCallback;
            this.updateCallback = updateCallback;
        }
        FileTaskDownloadCallBack finishCallback;
        FileTaskDownloadProgressUpdate updateCallback;
        String url;
        String filename;
        String destFolder;

        /**
         * Unlike DownloadFile, it opens the connection and gets the input stream before the folder
         * check, and it deletes any existing file and creates a fresh one before writing.
         */
        public String DownloadFileEx(final String sourcePath, final String destFolder, final String destFilename, DownloadFileTask task)
        {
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
                int size = urlCon.getContentLength();

                inStream = new BufferedInputStream(is,1024*5);

                String savePath = AMIApplication.getContext().getDir(destFolder, Context.MODE_PRIVATE) + "/" + destFilename;

                file = new File(savePath);

                // The input stream is closed by hand here, since nothing else closes it on this
                // early return.
                if (!isWithin(AMIApplication.getContext().getDir(destFolder, Context.MODE_PRIVATE), file)) {
                    inStream.close();
                    return "";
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
                while ((len = inStream.read(buff)) != -1)
                {
                    outStream.write(buff,0,len);
                    calculated += len;
                    float division = (float)calculated/(float)size;
                    int progress = Math.round(100*division);
                    if (task != null && progress % 5 ==0){
                    }
                }

                //clean up
                outStream.flush();
                outStream.close();
                inStream.close();

                // The returned path is the string built above, not the canonical path.
                return savePath;

            } catch (Exception e) {
                e.printStackTrace();
                // Closes the streams and drops the partial file, as DownloadFile does.
                try {
                    if (outStream != null) outStream.close();
                    if (inStream != null) inStream.close();
                } catch (IOException ignored) {
                }
                // outStream is only non-null after the file was created and opened, so this
                // removes only a file this call began writing.
                if (outStream != null) file.delete();
                return "";
            }
        }


        @Override
        protected String doInBackground(String... strings) {
            return DownloadFileEx(url, destFolder, filename, this);
        }

        /**
         * Runs on the main thread after the background work. It passes the requested filename
         * rather than the result s, and it runs whether the download returned a path or an empty
         * string.
         */
        @Override
        protected void onPostExecute(String s) {
            if (finishCallback != null) {
                finishCallback.OnVideoDownload(filename);
            }
        }
    }

    /**
     * Implemented by callers of DownloadFileTask. Only OnVideoDownload is called in this file.
     */
    public interface FileTaskDownloadCallBack {
        void  OnVideoDownload(String videoFilename);
    }
    public interface  FileTaskDownloadProgressUpdate{
        void OnProgressUpdate(int progress);
    }
}
