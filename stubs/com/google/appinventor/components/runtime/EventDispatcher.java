// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime;

/** Hands a component's event to the event blocks of the Form it belongs to. */
public final class EventDispatcher {
    public static boolean dispatchEvent(Component component, String eventName, Object... args) {
        // Only components extending AndroidNonvisibleComponent can raise events in this stub; App
        // Inventor lets view components raise them too.
        return ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
    }
}
