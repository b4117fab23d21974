package de.cyvovel.InstallAPK;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

import java.io.File;
import java.net.URLConnection;

/**
 * InstallAPK Extension
 *
 * <p>
 * App APK downloaded from a website is stored in app-specific storage.
 *
 * <p>
 * Starts the installation of an app APK from the app-specific storage of the
 * Android App Inventor app in which the extension is executed.
 */
public class InstallAPK extends AndroidNonvisibleComponent implements Component{

  /**
   * Holds version for all blocks of extension
   */
  public static final int VERSION = 5;
  public String UserAgent = "";
  /**
   * Holds android context within which the methods of this extension will be executed mainly for "Install(DownloadedAPK)"
   */
  private Context context;
  /**
   * Required for downloading an APK
   */
  public DownloadManager downloadManager;
  public BroadcastReceiver completed;

  /**
   * Create and register a BroadcastReceiver to be run when the download is completed.
   *
   * @param container the app in which extension is executed
   */
  public InstallAPK(ComponentContainer container) {
    super(container.$form());
    this.context = container.$context();
    completed = new InstallApkReceiver(this);
    downloadManager = (DownloadManager) container.$context().getSystemService(Context.DOWNLOAD_SERVICE);
    // Registered once per instance; the receiver stays registered for download-complete broadcasts
    // on this context.
    container.$context().registerReceiver
      (completed, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }

  /**
   * Returns the path to the App Inventor compatible app-specific storage directory of an Android
   * device in which its App Inventor app as an extension is.
   * E.g., /storage/emulated/0/Android/data/your_package_name/files
   *
   * @return the path to directory
   */
  public String AppSpecificDirectory() {
    // getExternalFilesDir returns null when shared storage is unavailable, which makes this call
    // throw.
    return context.getExternalFilesDir(null).getPath();
  }

  /**
   * Creates the app-specific directory to which app APK is downloaded from a website. Also creates
   * all the necessary parent directories.
   * If the external storage required for files is not available, Android app will crash.
   */
  public void CreateAppSpecificDirectory() {
    // The Android app requires external storage for downloading and storing files.
    if (!context.getExternalFilesDir(null).exists()) {
      context.getExternalFilesDir(null).mkdirs();
    }
  }

  /**
   * Same as CreateAppSpecificDirectory but instead the subdirectory below ## /Downloads ##
   * is created.
   */
  public void CreateDownloadDirInASD() {
    // A child of "" resolves to the parent path itself, so this creates the Downloads directory
    // under the app-specific directory.
    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "");
    // "" for subdirectory below ## /Downloads ##
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  /**
   * Creates a subdirectory below the app-specific Downloads directory in an Android system.
   *
   * @param name the name of the subdirectory
   */
  public void CreateSubfolder(String name) {
    // mkdirs creates any missing parents, so a name with slashes produces nested folders; an
    // existing folder is left as is.
    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  // File name of the most recently requested APK download
  public String MyAppName;

  /**
   * Instructs the downloadManager to download an App APK. Requires Internet permission.
   */
  public void DownloadApkToASD(String FileUrl, String NewApk) {
    // Prepares a DownloadManager
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(FileUrl));
    // It is important to set MimeType to properly recognize the type of file later on
    request.setMimeType(URLConnection.getFileNameMap().getContentTypeFor(FileUrl));
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

    // Above API level 28 the file goes to the app-specific external files directory,
    // otherwise the same directory is addressed as a public directory path.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
      // With dirType "" the file lands directly in the app files directory, e.g. NewApk "a.apk"
      // becomes .../Android/data/<package>/files/a.apk.
      request.setDestinationInExternalFilesDir(context, "", NewApk);
    } else {
      // Stripping the storage root turns /storage/emulated/0/Android/data/pkg/files into
      // /Android/data/pkg/files, a path relative to external storage; other roots pass through
      // unchanged.
      request.setDestinationInExternalPublicDir(
        context.getExternalFilesDir(null).toString().replace("/storage/emulated/0", ""), NewApk);
    }
    // Instructs the downloadManager to enqueue the download
    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    manager.enqueue(request);

    // Set only after enqueue returns and overwritten by each later request, so it names the latest
    // download only.
    MyAppName = NewApk;
  }

  /**
   * Raised when a download has completed.
   */
  public void DownloadCompleted() {
    // The event name must match this method's name for the blocks to receive it.
    EventDispatcher.dispatchEvent(this, "DownloadCompleted");
  }

  /**
   * Installs APK by calling the Android system to install and open a previously downloaded
   * APK file.
   *
   * @param filePath the path of the app APK file in the app-specific directory
   */
  public void Install(String filePath) {
    Intent intent = null;
    Uri myApkUri = null;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      final String myApkUrl = "file://" + filePath;
      intent = new Intent(Intent.ACTION_VIEW);
      // NEW_TASK is required because the context need not be an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(Uri.parse(myApkUrl),
                            "application/vnd.android.package-archive");
      context.startActivity(intent);
    } else {
      File file = new File(filePath);

      intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // From Android 7.0 on, the file is shared through the FileProvider
      myApkUri = FileProvider.getUriForFile(context,
        context.getApplicationContext().getPackageName()
          + ".provider", file);
      intent.setDataAndType(myApkUri, "application/vnd.android.package-archive");
      context.startActivity(intent);
    }
  }
}
