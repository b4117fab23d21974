// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime;

/** The screen of the companion app, which runs a project while it is being built. */
public class ReplForm extends Form {
}
