/*
 * Holds one fixed style resource id as a compile-time integer constant.
 */
package app.core;

public abstract class StyleIds {
    
    public static final int styleMain = 2131820546;

}
