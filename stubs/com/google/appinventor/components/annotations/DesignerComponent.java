// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
    int version();

    ComponentCategory category();

    boolean nonVisible();

    String iconName();

    String description();
}
