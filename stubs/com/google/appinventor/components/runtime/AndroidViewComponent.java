// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime;

import android.view.View;

/** A component shown on the screen, such as an arrangement. */
public abstract class AndroidViewComponent implements Component {
    public abstract View getView();
}
