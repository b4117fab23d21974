/*
 * Forwards each broadcast it receives to DownloadCompleted on the InstallAPK given at
 * construction, without reading the intent or the context.
 */
package de.cyvovel.InstallAPK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class InstallApkReceiver extends BroadcastReceiver {

    private InstallAPK installApk;

    public InstallApkReceiver(InstallAPK installApk) {
        super();
        this.installApk = installApk;
    }

    @Override public final void onReceive(Context context, Intent intent) {
            installApk.DownloadCompleted();
    }
}
