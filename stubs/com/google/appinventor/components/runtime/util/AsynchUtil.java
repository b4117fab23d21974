// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime.util;

public final class AsynchUtil {
    /** Runs the work on a new thread. */
    public static void runAsynchronously(Runnable work) {
        new Thread(work).start();
    }
}
