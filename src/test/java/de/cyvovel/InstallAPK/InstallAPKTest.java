/*
 * Exercises InstallAPK on Robolectric: creating its app-specific folders, enqueueing an APK
 * download with the shadow DownloadManager, and raising DownloadCompleted on the completion
 * broadcast. It also checks that Install starts a view intent through a FileProvider content URI.
 * Events are read from the RecordingForm's list, and started activities from the form's shadow.
 */
package de.cyvovel.InstallAPK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import testing.RecordingForm;

@RunWith(RobolectricTestRunner.class)
public class InstallAPKTest {
    private final RecordingForm form = Robolectric.buildActivity(RecordingForm.class).setup().get();
    private final InstallAPK installApk = new InstallAPK(form);

    @Test
    public void createsTheAppSpecificFolders() {
        installApk.CreateAppSpecificDirectory();
        installApk.CreateDownloadDirInASD();
        installApk.CreateSubfolder("apks");

        // AppSpecificDirectory reports the path of getExternalFilesDir(null).
        assertEquals(form.getExternalFilesDir(null).getPath(), installApk.AppSpecificDirectory());
        // CreateSubfolder places the folder inside the app-specific Download folder, not directly
        // under the root.
        assertTrue(new File(form.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apks").isDirectory());
    }

    @Test
    public void downloadApkToASDRequestsTheUrlIntoTheAppSpecificFolder() {
        installApk.DownloadApkToASD("https://example.com/app.apk", "new.apk");

        DownloadManager downloadManager = form.getSystemService(DownloadManager.class);
        // A query without filters returns every download; only one was enqueued, so the first row
        // is this one.
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        // The inner shadowOf looks the request up by id, and the outer one exposes the URI and
        // destination it was built with.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager).getRequest(id));
        assertEquals(Uri.parse("https://example.com/app.apk"), request.getUri());
        assertEquals(Uri.fromFile(new File(installApk.AppSpecificDirectory(), "new.apk")), request.getDestination());
        // MyAppName keeps the file name given to the download.
        assertEquals("new.apk", installApk.MyAppName);
    }

    @Test
    public void downloadCompleteBroadcastRaisesDownloadCompleted() {
        // No block was called beforehand, so the receiver that raises DownloadCompleted is already
        // registered once InstallAPK is constructed.
        form.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("DownloadCompleted[]"), form.events);
    }

    @Test
    public void installViewsTheApkThroughTheFileProvider() {
        // The APK file need not exist, because only the intent that Install starts is checked.
        installApk.Install(new File(installApk.AppSpecificDirectory(), "new.apk").getPath());

        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content", started.getData().getScheme());
        // The content URI's authority is the app's package name followed by ".provider".
        assertEquals(form.getPackageName() + ".provider", started.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }
}
