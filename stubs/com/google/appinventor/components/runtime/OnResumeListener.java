// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime;

public interface OnResumeListener {
    void onResume();
}
