// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.annotations;

public @interface UsesPermissions {
    String permissionNames();
}
