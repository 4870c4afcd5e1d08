/*
 * Holds four fixed drawable resource ids as compile-time integer constants for image lookups.
 */
package app.core;

public abstract class ImageIds {
    
    public static final int drawableOne = 2131165279;
    public static final int drawableTwo = 2131165281;
    public static final int drawableThree = 2131165306;
    public static final int drawableFour = 2131165307;

}
