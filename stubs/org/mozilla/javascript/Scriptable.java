/*
 * Stand-in for the changed Rhino that the client was built on (no registry serves it): only the
 * members that the client calls. The work is done by htmlunit-core-js through
 * com.welmerex.gaea.client.html.js.JScript.
 */
package org.mozilla.javascript;

/**
 * An object that page script can reach.
 */
public interface Scriptable {
}
