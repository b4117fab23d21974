/*
 * Tests DownloadToASD: folder creation, progress events from its background polling thread,
 * DownloadCompleted while the form is paused and resumed, status properties of the newest
 * download, cursor closing, and path resolution with Exists and Delete. The test and the polling
 * thread share the shadow DownloadManager's requests. Each change a test makes is therefore done
 * inside a synchronized block on ShadowDownloadManager.class, so the thread only sees complete
 * states. The ActivityController is kept so the form can be paused and resumed.
 */
package de.cyvovel.downloadtoasd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.google.appinventor.components.runtime.ReplForm;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

import testing.RecordingForm;

@RunWith(RobolectricTestRunner.class)
public class DownloadToASDTest {
    /**
     * The shadow DownloadManager only records requests, so this URL is never fetched.
     */
    private static final String URL = "https://example.com/data.zip";

    private final ActivityController<RecordingForm> controller = Robolectric.buildActivity(RecordingForm.class).setup();
    private final RecordingForm form = controller.get();
    private final DownloadToASD download = new DownloadToASD(form);
    private final DownloadManager downloadManager = form.getSystemService(DownloadManager.class);

    /** Robolectric's DownloadManager, keeping each cursor that its queries hand out. */
    @Implements(DownloadManager.class)
    public static class CursorKeepingDownloadManager extends ShadowDownloadManager {
        /**
         * Static because Robolectric creates the shadow instances itself. CopyOnWriteArrayList
         * lets the polling thread add cursors while the test iterates over them.
         */
        static final List<Cursor> cursors = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor cursor = super.query(query);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Scans every row and keeps the largest id, which these tests treat as the newest download;
     * the result is -1 when there are none.
     */
    private long newestId() {
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        long id = -1;
        while (cursor.moveToNext()) {
            id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        // Closing this cursor matters: under CursorKeepingDownloadManager it is collected too, and
        // an open one would make the all-closed check fail.
        cursor.close();
        return id;
    }

    /** The shadow of the newest request; call it holding the ShadowDownloadManager lock. */
    private ShadowRequest newestRequest() {
        return shadowOf(shadowOf(downloadManager).getRequest(newestId()));
    }

    /** Sets what the system would, under the lock that the polling thread's queries take. */
    private static void update(ShadowRequest request, int status, long bytesSoFar) {
        // Status and byte count change together, so the polling thread never sees the new status
        // paired with the old count.
        synchronized (ShadowDownloadManager.class) {
            request.setStatus(status);
            request.setBytesSoFar(bytesSoFar);
        }
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Retries up to 500 times at 10 ms, about 5 seconds, stopping once count events have
        // arrived. Each round idles the main looper so that events posted from the polling thread
        // are delivered.
        for (int tries = 0; tries < 500 && form.events.size() < count; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void createsTheAppSpecificFolders() {
        download.CreateAppSpecificDirectory();
        download.CreateDownloadDirInASD();
        download.CreateSubfolder("maps");

        assertEquals(form.getExternalFilesDir(null).getAbsolutePath(), download.AppSpecificDirectory());
        assertTrue(new File(form.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "maps").isDirectory());
    }

    @Test
    public void downloadProgressReachesTheFormEachTimeThePositionChanges() throws InterruptedException {
        ShadowRequest request;
        // Holding the lock, the polling thread first sees the download running.
        synchronized (ShadowDownloadManager.class) {
            // Enqueueing under the lock means the polling thread cannot query before the status
            // and total size below are set.
            download.DownloadFileToASD(URL, "data.zip");
            request = newestRequest();
            request.setStatus(DownloadManager.STATUS_RUNNING);
            request.setTotalSize(2048);
        }
        assertEquals(Uri.fromFile(new File(download.AppSpecificDirectory(), "data.zip")), request.getDestination());

        // 512 of 2048 bytes gives 512 * 100 / 2048 = 25 percent.
        update(request, DownloadManager.STATUS_RUNNING, 512);
        awaitEvents(1);
        Thread.sleep(100); // the position stays: no event however often the thread polls
        shadowOf(Looper.getMainLooper()).idle();
        // 1024 of 2048 bytes gives 50 percent.
        update(request, DownloadManager.STATUS_RUNNING, 1024);
        awaitEvents(2);
        // The download is marked finished after the second event, so the assertion expects only
        // the two running positions.
        update(request, DownloadManager.STATUS_SUCCESSFUL, 2048);

        assertEquals(List.of("DownloadProgress[512, 2048, 25]", "DownloadProgress[1024, 2048, 50]"), form.events);
    }

    @Test
    public void downloadCompletedIsHeldBackWhileTheFormIsPaused() {
        // Once paused, the broadcast below records no event.
        controller.pause();
        form.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), form.events);

        // After resume and a second broadcast, exactly one DownloadCompleted is recorded.
        controller.resume();
        form.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("DownloadCompleted[]"), form.events);
    }

    @Test
    public void statusPropertiesFollowTheNewestDownload() {
        synchronized (ShadowDownloadManager.class) {
            // Two downloads are enqueued so the properties must pick data.zip, the newer one,
            // whose values are set below.
            download.DownloadFileToASD(URL, "old.zip");
            download.DownloadFileToASD(URL, "data.zip");
            ShadowRequest request = newestRequest();
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            request.setBytesSoFar(512);
            request.setTotalSize(2048);
        }

        assertEquals(DownloadManager.STATUS_SUCCESSFUL, download.Status());
        assertEquals(512, download.Downloaded());
        assertEquals(2048, download.DownloadSize());
        // 512 of 2048 bytes reads as 25 percent.
        assertEquals(25, download.DownloadPercent());
    }

    /**
     * Installs the cursor-keeping shadow for this test only.
     */
    @Test
    @Config(shadows = CursorKeepingDownloadManager.class)
    public void statusReadsCloseTheirCursorsAndARemovedDownloadReadsAsZero() throws InterruptedException {
        synchronized (ShadowDownloadManager.class) {
            download.DownloadFileToASD(URL, "data.zip");
            newestRequest().setStatus(DownloadManager.STATUS_RUNNING);
        }
        // Once removed, queries find no row for the download, so each property reads 0.
        downloadManager.remove(newestId()); // the user cancels the running download

        assertEquals(0, download.Status());
        assertEquals(0, download.Downloaded());
        assertEquals(0, download.DownloadPercent());
        // The polling thread ends too, its cursors closed as well.
        for (int tries = 0; tries < 100 && !CursorKeepingDownloadManager.cursors.stream().allMatch(Cursor::isClosed); tries++) {
            Thread.sleep(10);
        }
        assertTrue(CursorKeepingDownloadManager.cursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void getAbsoluteFilePathResolvesEachForm() {
        String root = download.AppSpecificDirectory(); // the storage root from Android 10 on
        assertEquals("/sdcard/x.txt", download.getAbsoluteFilePath("file:///sdcard/x.txt"));
        // A single leading slash is resolved against the storage root.
        assertEquals(root + "/x.txt", download.getAbsoluteFilePath("/x.txt"));
        // A path already under the root is returned unchanged.
        assertEquals(root + "/x.txt", download.getAbsoluteFilePath(root + "/x.txt"));
        // A bare name is joined to the root.
        assertEquals(root + "/x.txt", download.getAbsoluteFilePath("x.txt"));
        // On an ordinary Form, a path starting with two slashes is returned as it is.
        assertEquals("//x.txt", download.getAbsoluteFilePath("//x.txt"));

        ReplForm companion = Robolectric.buildActivity(ReplForm.class).setup().get();
        // On the companion's ReplForm, the same "//x.txt" resolves under root/data instead.
        assertEquals(root + "/data/x.txt", new DownloadToASD(companion).getAbsoluteFilePath("//x.txt"));
    }

    @Test
    public void existsAndDeleteResolveTheirPath() throws Exception {
        File file = new File(download.AppSpecificDirectory(), "notes.txt");
        assertTrue(file.createNewFile());
        // Exists resolves a bare name against AppSpecificDirectory, the folder the file was
        // created in.
        assertTrue(download.Exists("notes.txt"));

        download.Delete("file://" + file.getPath());
        assertFalse(file.exists());
        assertFalse(download.Exists("notes.txt"));
    }
}
