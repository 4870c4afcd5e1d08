/*
 * Holds the ids of drawable icon resources from the generated R class as int constants. Each field
 * holds the id of one drawable, so code can name an icon here without importing R.
 */
package app.core;

import com.example.awfi.R;

/**
 * Drawable resource ids of icons.
 */
public abstract class IconRes {

    /**
     * The class is abstract, so it cannot be instantiated directly; its static fields are reached
     * through the class name.
     */
    public static final int app = R.drawable.app;
    /**
     * Field names are camel-case forms of the drawable file names, for example arrivalLargeIcon
     * for arrival_large_icon. The field app keeps the drawable's name unchanged.
     */
    public static final int arrivalLargeIcon = R.drawable.arrival_large_icon;
    public static final int arrivalSmallIcon = R.drawable.arrival_small_icon;
    public static final int arrowDown = R.drawable.arrow_down;
    public static final int arrowUp = R.drawable.arrow_up;
    public static final int cancelActionIcon = R.drawable.cancel_action_icon;
    public static final int cancelWearActionIcon = R.drawable.cancel_wear_action_icon;
    public static final int departureLargeIcon = R.drawable.departure_large_icon;
    public static final int departureSmallIcon = R.drawable.departure_small_icon;
    public static final int errorSmallIcon = R.drawable.error_small_icon;
    public static final int flightSearch = R.drawable.flight_search;
    public static final int iconAutoRead = R.drawable.icon_auto_read;
    public static final int iconAutoReload = R.drawable.icon_auto_reload;
    public static final int iconAutoSwitch = R.drawable.icon_auto_switch;
    public static final int information = R.drawable.information;
    public static final int link = R.drawable.link;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int retryActionIcon = R.drawable.retry_action_icon;
    public static final int toggleOff = R.drawable.toggle_off;
    public static final int toggleOn = R.drawable.toggle_on;
    public static final int trackActive = R.drawable.track_active;
    public static final int trackInactive = R.drawable.track_inactive;
    public static final int trackingManagement = R.drawable.tracking_management;
}
