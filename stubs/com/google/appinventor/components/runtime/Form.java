// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** A screen: the Activity its components are created in, and where their events arrive. */
public class Form extends Activity implements ComponentContainer {
    private final List<OnPauseListener> onPauseListeners = new ArrayList<>();
    private final List<OnResumeListener> onResumeListeners = new ArrayList<>();

    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    public void registerForOnPause(OnPauseListener listener) {
        onPauseListeners.add(listener);
    }

    public void registerForOnResume(OnResumeListener listener) {
        onResumeListeners.add(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (OnPauseListener listener : onPauseListeners) {
            listener.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (OnResumeListener listener : onResumeListeners) {
            listener.onResume();
        }
    }

    /**
     * Receives a component's event; a screen's event blocks override this. Returns whether a
     * block handled it: a Form without blocks handles none.
     */
    public boolean dispatchEvent(Component component, String eventName, Object[] args) {
        return false;
    }
}
