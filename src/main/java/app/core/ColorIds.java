/*
 * Holds two fixed color resource ids as compile-time integer constants.
 */
package app.core;

public abstract class ColorIds {
    
    public static final int colorOne = 2131623936;
    public static final int colorTwo = 2131623937;

}
