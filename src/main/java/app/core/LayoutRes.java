/*
 * Holds the ids of layout resources from the generated R class as int constants. Activity screens,
 * list rows and smaller pieces such as the snackbar all use them.
 */
package app.core;

import com.example.awfi.R;

/**
 * Layout resource ids.
 */
public abstract class LayoutRes {

    public static final int activityBoard = R.layout.activity_board;
    public static final int activityFeedback = R.layout.activity_feedback;
    public static final int activityFlight = R.layout.activity_flight;
    public static final int activityFlightPhoto = R.layout.activity_flight_photo;
    public static final int activityHelp = R.layout.activity_help;
    public static final int activityNotification = R.layout.activity_notification;
    public static final int activitySettings = R.layout.activity_settings;
    /**
     * This field keeps the underscore name activity_info, while the other activity layouts use
     * camel case, so callers must write it exactly as declared.
     */
    public static final int activity_info = R.layout.activity_info;
    public static final int boardRow = R.layout.board_row;
    public static final int detailItem = R.layout.detail_item;
    public static final int forecastItem = R.layout.forecast_item;
    public static final int historyItem = R.layout.history_item;
    public static final int linkItem = R.layout.link_item;
    public static final int menuBanner = R.layout.menu_banner;
    public static final int snackbar = R.layout.snackbar;
    public static final int activitySearch = R.layout.activity_search;
    /**
     * This one statement declares two constants, and both are public static final ints like the
     * rest.
     */
    public static final int activityTrackingManagement = R.layout.activity_tracking_management, trackingItem = R.layout.tracking_item;
}
