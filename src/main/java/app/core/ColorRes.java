/*
 * Holds the ids of color resources from the generated R class as int constants, so other code can
 * refer to them by the names declared here.
 */
package app.core;

import com.example.awfi.R;

/**
 * Color resource ids.
 */
public abstract class ColorRes {

    public static final int actionBar = R.color.actionBar;
    public static final int action_bar_background = R.color.action_bar_background;
    public static final int arrivalAccent = R.color.arrivalAccent;
    public static final int departureAccent = R.color.departureAccent;
    public static final int iconTint = R.color.iconTint;
    public static final int linkIconTint = R.color.linkIconTint;
    public static final int notificationColor = R.color.notificationColor;
    public static final int notificationLight = R.color.notificationLight;
}
