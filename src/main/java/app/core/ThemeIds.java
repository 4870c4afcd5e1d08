/*
 * Holds one fixed theme resource id as a compile-time integer constant.
 */
package app.core;

public abstract class ThemeIds {
    
    public static final int themeMain = 2131951906;
}
