// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime.errors;

/** An error that a block reports to the user; the type names its kind. */
public class YailRuntimeError extends RuntimeException {
    public YailRuntimeError(String message, String errorType) {
        // The error type is dropped in this stub, unlike App Inventor, which keeps it.
        super(message);
    }
}
