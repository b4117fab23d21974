package de.cyvovel.downloadtoasd;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.OnPauseListener;
import com.google.appinventor.components.runtime.OnResumeListener;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.AsynchUtil;

import java.io.File;
import java.net.URLConnection;

/**
 * Non-visible component that enqueues one download at a time through the system DownloadManager
 * into the app-specific directory and reports progress and completion as App Inventor events.
 */
public class DownloadToASD extends AndroidNonvisibleComponent {

    private static final String TAG = "DownloadToASD";
    public Activity activity;
    private final int SDK_INT = Build.VERSION.SDK_INT;
    private boolean isRepl = false;  // Filepath stuff on AC2

    private final DownloadManager downloadManager;

    /**
     * Id of the most recent enqueue; null until DownloadFileToASD runs, so Status, Downloaded,
     * DownloadSize and DownloadPercent must not be called before a download starts.
     */
    private volatile Long enqueueId = null;

    /**
     * Fires for every finished system download, not only the one in enqueueId, because onReceive
     * does not check the id in the intent.
     */
    private final BroadcastReceiver eventCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadCompleted();
        }
    };

    private final File externalFilesDir;
    private Context context;

    /**
     * Creates a new DownloadToASD component.
     *
     * @param container the Form that this component will be placed in
     */
    public DownloadToASD(ComponentContainer container) {
        super(container.$form());

        if (form instanceof ReplForm) {
            isRepl = true;
        }

        // Resolved once here; CreateAppSpecificDirectory and AppSpecificDirectory both rely on
        // this same File.
        externalFilesDir = form.getExternalFilesDir(null);
        downloadManager = (DownloadManager) form.getSystemService(Context.DOWNLOAD_SERVICE);

        activity = container.$context();
        context = container.$context();

        // The filter is kept final so the resume listener re-registers with the same filter it was
        // first registered with.
        final IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        form.registerReceiver(eventCompletedReceiver, filter);

        // Unregister on pause and register again on resume so the receiver is held only while the
        // form is in the foreground; completions during a pause are not delivered.
        form.registerForOnPause(new OnPauseListener() {
            @Override
            public void onPause() {
                form.unregisterReceiver(eventCompletedReceiver);
            }
        });


        form.registerForOnResume(new OnResumeListener() {
            @Override
            public void onResume() {
                form.registerReceiver(eventCompletedReceiver, filter);
            }
        });

    }

    /**
     * Takes a (possibly relative) path and converts it to an absolute path.
     *
     * @param path the path to convert
     * @return an absolute path
     */
    public String getAbsoluteFilePath(String path) {
        // An empty path is returned unchanged.
        if (!path.isEmpty()) {
            String sdcardPath = getExternalStoragePath();

            if (path.startsWith("file:///")) {
                path = path.substring(7);
            } else if (path.startsWith("//")) { // relative path via repl
                String str = path.substring(2);
                // Outside the REPL a "//" path is returned with its leading slashes intact.
                if (isRepl) {
                    path = getReplFilePath() + str;
                }
            } else if (path.startsWith("/")) {
                // Absolute paths already under the storage root are left alone; others are placed
                // under it, so "/x.txt" becomes root + "/x.txt".
                if (!path.startsWith(sdcardPath)) {
                    path = sdcardPath + path;
                }
            } else {
                // Bare names resolve inside the app-specific directory.
                path = this.AppSpecificDirectory() + File.separator + path;
            }
        }
        return path;
    }

    @SimpleFunction(description = "Creates an AppSpecificDirectory - ASD")
    public void CreateAppSpecificDirectory() {
        if (!externalFilesDir.exists()) {
            boolean result = externalFilesDir.mkdirs();
            Log.d(TAG, "Create External Dir = " + result);
        }
    }

    @SimpleFunction(description = "Returns the path of ASD")
    public String AppSpecificDirectory() {
        return externalFilesDir.getAbsolutePath();
    }

    @SimpleFunction(description = "Creates download directory")
    public void CreateDownloadDirInASD() {
        // The empty child name makes this File the Downloads directory itself.
        File directory = new File(form.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "");
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    @SimpleFunction(description = "Create a subfolder in /Download dir of ASD")
    public void CreateSubfolder(String subfolder) {
        File directory = new File(form.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), subfolder);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Event raised when download progress is changed.
     */
    @SimpleEvent(description = "Event raised when download progress is changed.")
    public void DownloadProgress(final long downloadedFilePosition, final long downloadedFileSize, final int downloadedFilePercent) {
        // The progress loop runs on a background thread, so dispatch is posted to the UI thread.
        form.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.dispatchEvent(DownloadToASD.this, "DownloadProgress", downloadedFilePosition, downloadedFileSize, downloadedFilePercent);
            }
        });
    }

    /**
     * Event indicating that the download completed.
     */
    @SimpleEvent(description = "Event raised when the download is completed.")
    public void DownloadCompleted() {
        // invoke the application's "DownloadCompleted" event handler.
        EventDispatcher.dispatchEvent(this, "DownloadCompleted");
    }

    /**
     * The Downloaded file percent.
     */
    @SimpleProperty(description = "Download(ed) percent in integer.")
    public int DownloadPercent() {
        Pair<Long, Long> progress = getProgress();
        // Integer percent from bytes, e.g. 512 of 2048 gives 25. The total is -1 while the server
        // size is unknown; then, and for a zero total, the percent is 0.
        return progress.second > 0 ? (int) (progress.first * 100 / progress.second) : 0;
    }

    /**
     * The Downloaded file position.
     */
    @SimpleProperty(description = "Downloaded portion in bytes")
    public long Downloaded() {
        return getProgress().first;
    }

    /**
     * The Downloaded file total size.
     */
    @SimpleProperty(description = "Download total size in bytes")
    public long DownloadSize() {
        return getProgress().second;
    }

    /**
     * Returns true if downloading a file
     * 8 = SUCCESSFULLY COMPLETED, 2 = RUNNING, 1 = PENDING, 4 = PAUSED, 16 = FAILED, 0 = REMOVED
     *
     * @return download status
     */
    @SimpleFunction(description = "Returns true if downloading a file. 8 = SUCCESSFULLY COMPLETED, 2 = RUNNING, 1 = PENDING, 4 = PAUSED, 16 = FAILED, 0 = REMOVED")
    public int Status() {
        Cursor cursor = getCursor();
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        // Reads the row positioned by getCursor; a removed download has no row and gives 0.
        int status = cursor.getCount() > 0 ? cursor.getInt(columnIndex) : 0;
        cursor.close();
        return status;
    }

    private Pair<Long, Long> getProgress() {
        Cursor cursor = getCursor();
        int byteColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        // A removed download has no row: nothing downloaded, total unknown.
        Pair<Long, Long> progress = cursor.getCount() > 0
                ? new Pair<>(cursor.getLong(byteColumn), cursor.getLong(totalColumn)) : new Pair<>(0L, -1L);
        cursor.close();
        return progress;
    }

    private Cursor getCursor() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Unboxes enqueueId, so this throws if no download was enqueued yet.
        query.setFilterById(enqueueId);
        Cursor cursor = downloadManager.query(query);
        // The return value is ignored; if the id has no row, Status and getProgress see an empty
        // cursor.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Starts downloading a file from the specified URL.
     *
     * @param URL             the URL to download from
     * @param filename        the filename of the downloaded file
     */
    @SimpleFunction(description = "Downloads a file to AppSpecificDir (ASD): /storage/emulated/0/Android/data/<packageName>/files/. Note: No WRITE permission required.")
    public void DownloadFileToASD(String URL, String filename) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));

        // MIME type is guessed from the URL's file extension only; an unknown extension gives
        // null.
        request.setMimeType(URLConnection.getFileNameMap().getContentTypeFor(URL));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // From Android 10 the destination is the app's external files dir; earlier versions get a
        // public-dir path made by stripping the "/storage/emulated/0" prefix from the app-specific
        // directory, which assumes that prefix.
        if (SDK_INT > Build.VERSION_CODES.P) {
            request.setDestinationInExternalFilesDir(form, "", filename);
        } else {
            request.setDestinationInExternalPublicDir(this.AppSpecificDirectory().substring("/storage/emulated/0".length()), filename);
        }

        // Replaces the previous id, so status queries follow only the newest download.
        enqueueId = downloadManager.enqueue(request);

        Log.d(TAG, "Download Started Id " + enqueueId);

        // Starts one polling thread per call; an earlier thread stops once enqueueId changes.
        doBackgroundProgressWork();
    }

        /**
         * have a background task to check the status of the download and trigger the event appropriately
         *
         */
    private void doBackgroundProgressWork() {

        // One-element array so the anonymous Runnable can update the last reported position.
        final long[] lastDownloadCompleted = {0};
        final Long trackedId = enqueueId;
        AsynchUtil.runAsynchronously(new Runnable() {
            @Override
            public void run() {
                int status;
                // Polls without any sleep while pending or running; paused, failed, successful or
                // removed status ends the loop, and so does a newer download.
                while (trackedId.equals(enqueueId) && ((status = Status()) == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING)) {
                    //  8 = SUCCESSFULLY COMPLETED, 2 = RUNNING, 1 = PENDING, 4 = PAUSED, 16 = FAILED
                    Pair<Long, Long> progress = getProgress();
                    final int percent = DownloadPercent();
                    long downloadedFilePosition = progress.first;
                    final long downloadedFileSize = progress.second;
                    Log.d(TAG, "run: " + downloadedFilePosition);
                    // Skips events when no new bytes arrived, so the first event comes only after
                    // at least one byte.
                    if (downloadedFilePosition != lastDownloadCompleted[0]) { // only report when the position changed
                        lastDownloadCompleted[0] = downloadedFilePosition;
                        DownloadProgress(downloadedFilePosition, downloadedFileSize, percent);
                    }
                }
            }
        });
    }

    /**
     * Returns the base storage path: the app-specific directory on API 29+,
     * otherwise the external storage root.
     *
     * @return the base storage path
     */
    public String getExternalStoragePath() {
        // getExternalFilesDir may return null when external storage is unavailable, which would
        // throw here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?  context.getExternalFilesDir(null).getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * determine the root path of the repl
     *
     * @return the root path to the repl
     */
    private String getReplFilePath() {
        // Trailing slash is required because getAbsoluteFilePath appends the relative name
        // directly.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? getExternalStoragePath() + "/data/" : getExternalStoragePath() + "/AppInventor/data/";
    }


    @SimpleFunction(description = "Check if a file exists. Use a full path: file:///...")
    public boolean Exists(String path) {
        // Relative names resolve into the app-specific directory per getAbsoluteFilePath.
        File file = new File(getAbsoluteFilePath(path));
        return file.exists();
    }

    @SimpleFunction(description = "Deletes a file. Use a full path: file:///...")
    public void Delete(String path) {
        File file = new File(getAbsoluteFilePath(path));
        if (file.exists()) {
            // The delete result is ignored, so a failed delete is silent.
            file.delete();
        }
    }

}
