// Stand-in for App Inventor's runtime, which loads the extensions: only what they use.
package com.google.appinventor.components.runtime;

/** A block-facing component; its events go through EventDispatcher. */
public interface Component {
}
