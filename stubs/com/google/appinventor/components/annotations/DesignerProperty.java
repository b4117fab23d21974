// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DesignerProperty {
    String editorType();

    String defaultValue();
}
