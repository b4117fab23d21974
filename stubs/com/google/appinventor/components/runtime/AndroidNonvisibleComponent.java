// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime;

/** Base of the components that have no view of their own; keeps the Form they belong to. */
public abstract class AndroidNonvisibleComponent implements Component {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }
}
