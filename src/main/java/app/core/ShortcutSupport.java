/*
 * Holds the static init hook that FlightApp calls before building each shortcut.
 */
package app.core;

public abstract class ShortcutSupport {

    public static void init() {

    }
    
}
