/*
 * Keeps the app's settings in one private SharedPreferences file and caches each value in a static
 * field, so repeated reads skip the preference lookup. Reads and writes go through the single
 * Accessor: each getter loads its key with a fixed default on first use, and each setter updates
 * the cache before queuing the write with apply. When a preference changes outside the setters,
 * onSettingChanged must be called with its key to clear, reload and propagate the value. The outer
 * static getters and setters touch only the cached fields and never the file, so they see null for
 * anything not yet loaded.
 */
package com.solnenix.awfi.base.Classes;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solnenix.awfi.base.Activities.BoardActivity;

import java.util.UUID;

import app.facade.Tracker;
import app.core.AppComponents;
import app.core.FlightApp;

/**
 * Settings backed by the "JW_AWFI" shared preferences. Each value is read once
 * and cached in a static field until it is reset by {@link Accessor#onSettingChanged(String)}.
 */
public abstract class SettingsStore2 {
    /**
     * Each boxed field caches one preference, with null meaning not loaded yet; the matching
     * Accessor getter then reads the file and stores the result, while any non-null value is
     * returned as is even if the file now holds something else.
     */
    private static Boolean needsPushRegistrationUpdateFlights;
    private static Boolean analyticsEnabled;
    private static Integer h2fUpgradePreparation;
    /**
     * Filled lazily by prefs(); once setPreferences replaces it, every later Accessor read and
     * write uses the replacement, but values already cached in the other fields are kept.
     */
    private static SharedPreferences preferences;
    /**
     * Not persisted, so it is gone when the process ends; both the Accessor and the outer
     * setCallback write this same field.
     */
    private static Runnable callback;
    /**
     * Loaded from the file with null as its default, so null after loading means no id was ever
     * saved, which getUniqId handles by generating one.
     */
    private static String uniqId;
    private static Boolean firstStarted;
    private static Boolean showReloadButton;
    private static Boolean showExtendedRows;
    private static Boolean portraitSplitscreen;
    private static Boolean listInvalidEntries;
    private static Boolean showNewHelp;
    private static Boolean germanTime;
    private static Boolean weatherCelsius;
    private static Boolean firstTracked;
    private static Boolean trackingNotifyOnError;
    private static Integer autoReloadInterval;
    private static Integer autoSwitchInterval;
    private static Boolean boardThemeFullscreen;
    private static Boolean boardKeepScreenOn;
    private static Integer lastHelpVersion;
    private static String registeredMessagingVersion;
    private static Boolean showMessagingNotifications;
    private static Boolean quicksettingAutoReload;
    private static Boolean quicksettingAutoSwitch;
    private static Boolean quicksettingAutoRead;
    private static String notificationToken;
    private static Integer lastNotificationErrorId;
    private static Integer lastNotificationChannelSetup;
    private static Boolean needsPushRegistrationUpdateMessages;
    /**
     * The only Accessor instance, since its constructor is private; it holds no state of its own
     * and works entirely on the outer class's static fields.
     */
    public static final Accessor accessor = new Accessor();

    /**
     * Groups the lazy getters, the persisting setters and the change handler; an instance cannot
     * be created from outside this file.
     */
    public static final class Accessor {
        private Accessor() {
        }

        /**
         * Missing key yields the empty default rather than null, so a caller never gets null from
         * this method; the cached value lasts until either setter replaces it.
         */
        public final String getNotificationToken() {
            if (SettingsStore2.notificationToken == null) {
                SettingsStore2.notificationToken = prefs().getString("notificationToken", "");
            }
            return SettingsStore2.notificationToken;
        }

        /**
         * The cache is set before the edit, so a read straight after this call returns the new
         * token even while apply writes to disk in the background; passing null also clears the
         * cache, which makes the next read load from the file again.
         */
        public final void setNotificationToken(String token) {
            SettingsStore2.notificationToken = token;
            Editor edit = prefs().edit();
            edit.putString("notificationToken", token);
            edit.apply();
        }

        /**
         * Reports false until markFirstStarted runs; nothing in the Accessor ever stores false
         * again, and the static setFirstStarted changes only the cache, not the file.
         */
        public final boolean isFirstStarted() {
            if (SettingsStore2.firstStarted == null) {
                SettingsStore2.firstStarted = Boolean.valueOf(prefs().getBoolean("firstStarted", false));
            }
            Boolean bool = SettingsStore2.firstStarted;
            return bool.booleanValue();
        }

        /**
         * Same one-way pattern as isFirstStarted, backed by its own key and ended by
         * markFirstTracked.
         */
        public final boolean isFirstTracked() {
            if (SettingsStore2.firstTracked == null) {
                SettingsStore2.firstTracked = Boolean.valueOf(prefs().getBoolean("firstTracked", false));
            }
            Boolean bool = SettingsStore2.firstTracked;
            return bool.booleanValue();
        }

        /**
         * Private, so the flag only leaves this class through applyAnalytics; a missing key counts
         * as enabled.
         */
        private final boolean isAnalyticsEnabled() {
            if (SettingsStore2.analyticsEnabled == null) {
                SettingsStore2.analyticsEnabled = Boolean.valueOf(prefs().getBoolean("analyticsEnabled", true));
            }
            Boolean bool = SettingsStore2.analyticsEnabled;
            return bool.booleanValue();
        }

        /**
         * Cache is set to true before the write is queued, so isFirstStarted returns true at once
         * regardless of when apply reaches disk.
         */
        public final void markFirstStarted() {
            SettingsStore2.firstStarted = Boolean.valueOf(true);
            Editor edit = prefs().edit();
            edit.putBoolean("firstStarted", true);
            edit.apply();
        }

        public final void markFirstTracked() {
            SettingsStore2.firstTracked = Boolean.valueOf(true);
            Editor edit = prefs().edit();
            edit.putBoolean("firstTracked", true);
            edit.apply();
        }

        /**
         * Uses the cached flag if present, loading it first otherwise; the analyticsEnabled case
         * of onSettingChanged reloads the flag before calling this, so Tracker receives the new
         * value.
         */
        public final void applyAnalytics() {
            Tracker.INSTANCE.setAnalyticsEnabled(isAnalyticsEnabled());
        }

        /** Drops the cached value of the changed key, reloads it and applies side effects. */
        public final void onSettingChanged(String key) {
            // Only keys listed here drop their cache; a change to any other key leaves the old
            // cached value in place until the process restarts or a static setter clears it. Each
            // case nulls the field first and then calls the getter, so the new value is read back
            // from preferences before any side effect runs and sees it.
            switch (key) {
                // Switching on a String throws NullPointerException for a null key before any case
                // runs, so callers must pass a non-null key.
                case "weatherCelsius":
                    SettingsStore2.weatherCelsius = null;
                    isWeatherCelsius();
                    return;
                case "showNewHelp":
                    SettingsStore2.showNewHelp = null;
                    isShowNewHelp();
                    return;
                // The flag is reloaded before runCallback, so a board callback that reads
                // isBoardThemeFullscreen sees the new value.
                case "boardThemeFullscreen":
                    SettingsStore2.boardThemeFullscreen = null;
                    isBoardThemeFullscreen();
                    runCallback();
                    return;
                case "autoSwitchInterval":
                    SettingsStore2.autoSwitchInterval = null;
                    getAutoSwitchInterval();
                    return;
                case "showReloadButton":
                    SettingsStore2.showReloadButton = null;
                    isShowReloadButton();
                    return;
                // After the new flag is cached, refreshAll has the settings component refresh and
                // the time ticker dispatch, in that order.
                case "germanTime":
                    SettingsStore2.germanTime = null;
                    isGermanTime();
                    refreshAll();
                    return;
                // Registration is started only after the notification flag has been reloaded, so
                // code it runs that reads isShowMessagingNotifications sees the updated value;
                // null is passed through unchanged.
                case "showMessagingNotifications":
                    SettingsStore2.showMessagingNotifications = null;
                    isShowMessagingNotifications();
                    PushRegistrationHelper.Companion.registerToken(null);
                    return;
                case "trackingNotifyOnError":
                    SettingsStore2.trackingNotifyOnError = null;
                    isTrackingNotifyOnError();
                    return;
                case "listInvalidEntries":
                    SettingsStore2.listInvalidEntries = null;
                    isListInvalidEntries();
                    return;
                case "portraitSplitscreen":
                    SettingsStore2.portraitSplitscreen = null;
                    isPortraitSplitscreen();
                    return;
                // Example: the stored value becomes 30000, the field is cleared,
                // getAutoReloadInterval reads and caches 30000, and only then is updateSchedule
                // called, so any read of the interval it makes returns 30000 rather than the old
                // cached value.
                case "autoReloadInterval":
                    SettingsStore2.autoReloadInterval = null;
                    getAutoReloadInterval();
                    AppComponents.companion.getInstance().getCache().updateSchedule();
                    return;
                case "showExtendedRows":
                    SettingsStore2.showExtendedRows = null;
                    isShowExtendedRows();
                    return;
                case "boardKeepScreenOn":
                    SettingsStore2.boardKeepScreenOn = null;
                    isBoardKeepScreenOn();
                    return;
                // Reload then apply, so Tracker is switched with the new value; without clearing
                // the field first, applyAnalytics would push the stale cached flag.
                case "analyticsEnabled":
                    SettingsStore2.analyticsEnabled = null;
                    isAnalyticsEnabled();
                    applyAnalytics();
                    return;
                // Keys such as the quicksetting ones, uniqId or notificationToken fall through
                // here; their Accessor setters already keep cache and file in step.
                default:
                    return;
            }
        }

        /**
         * Called only from the germanTime case, after the new value is cached.
         */
        private final void refreshAll() {
            AppComponents.Companion companion = AppComponents.companion;
            companion.getInstance().getSettings().refresh();
            companion.getInstance().getTimeTicker().dispatch();
        }

        /**
         * The callback is skipped unless BoardActivity reports active and a callback is set; any
         * exception from the check or the callback is swallowed, so onSettingChanged still returns
         * normally.
         */
        private final void runCallback() {
            try {
                if (BoardActivity.Companion.isActive()) {
                    Runnable callback = getCallback();
                    if (callback != null) {
                        callback.run();
                    }
                }
            } catch (Exception unused) {
            }
        }

        /**
         * Every Accessor read and write goes through here; mode 0 is Context.MODE_PRIVATE, and the
         * handle is fetched from the application instance only on the first call or after
         * setPreferences(null).
         */
        private final SharedPreferences prefs() {
            if (SettingsStore2.preferences == null) {
                SettingsStore2.preferences = FlightApp.companion.getInstance().getSharedPreferences("JW_AWFI", 0);
            }
            SharedPreferences sharedPreferences = SettingsStore2.preferences;
            return sharedPreferences;
        }

        /**
         * A missing key counts as true.
         */
        public final boolean isWeatherCelsius() {
            if (SettingsStore2.weatherCelsius == null) {
                SettingsStore2.weatherCelsius = Boolean.valueOf(prefs().getBoolean("weatherCelsius", true));
            }
            Boolean bool = SettingsStore2.weatherCelsius;
            return bool.booleanValue();
        }

        /**
         * Two steps: load from the file, and if nothing was stored, create a random UUID string
         * and save it, so later calls and later runs reuse the same id. Clearing the cache with
         * the static setUniqId(null) makes the next call reload the saved id, not create a new
         * one.
         */
        public final String getUniqId() {
            if (SettingsStore2.uniqId == null) {
                SettingsStore2.uniqId = prefs().getString("uniqId", null);
            }
            if (SettingsStore2.uniqId == null) {
                SettingsStore2.uniqId = UUID.randomUUID().toString();
                saveUniqId(SettingsStore2.uniqId);
            }
            return SettingsStore2.uniqId;
        }

        /**
         * Sets the cache as well as the file, so it also works when called with an id that did not
         * come from getUniqId.
         */
        private final void saveUniqId(String id) {
            Editor edit = prefs().edit();
            edit.putString("uniqId", id);
            edit.apply();
            SettingsStore2.uniqId = id;
        }

        /**
         * Default 60000 when unset; the stored int is returned without any range check, so zero or
         * negative values pass through unchanged.
         */
        public final int getAutoReloadInterval() {
            if (SettingsStore2.autoReloadInterval == null) {
                SettingsStore2.autoReloadInterval = Integer.valueOf(prefs().getInt("autoReloadInterval", 60000));
            }
            Integer num = SettingsStore2.autoReloadInterval;
            return num.intValue();
        }

        /**
         * Default 10000 when unset; like the reload interval, no bounds are applied.
         */
        public final int getAutoSwitchInterval() {
            if (SettingsStore2.autoSwitchInterval == null) {
                SettingsStore2.autoSwitchInterval = Integer.valueOf(prefs().getInt("autoSwitchInterval", 10000));
            }
            Integer num = SettingsStore2.autoSwitchInterval;
            return num.intValue();
        }

        /**
         * A missing key counts as false.
         */
        public final boolean isBoardKeepScreenOn() {
            if (SettingsStore2.boardKeepScreenOn == null) {
                SettingsStore2.boardKeepScreenOn = Boolean.valueOf(prefs().getBoolean("boardKeepScreenOn", false));
            }
            Boolean bool = SettingsStore2.boardKeepScreenOn;
            return bool.booleanValue();
        }

        /**
         * A missing key counts as false; onSettingChanged reloads it before running the board
         * callback.
         */
        public final boolean isBoardThemeFullscreen() {
            if (SettingsStore2.boardThemeFullscreen == null) {
                SettingsStore2.boardThemeFullscreen = Boolean.valueOf(prefs().getBoolean("boardThemeFullscreen", false));
            }
            Boolean bool = SettingsStore2.boardThemeFullscreen;
            return bool.booleanValue();
        }

        /**
         * A missing key counts as true.
         */
        public final boolean isGermanTime() {
            if (SettingsStore2.germanTime == null) {
                SettingsStore2.germanTime = Boolean.valueOf(prefs().getBoolean("germanTime", true));
            }
            Boolean bool = SettingsStore2.germanTime;
            return bool.booleanValue();
        }

        /**
         * Returns 0 when the key was never written.
         */
        public final int getH2fUpgradePreparation() {
            if (SettingsStore2.h2fUpgradePreparation == null) {
                SettingsStore2.h2fUpgradePreparation = Integer.valueOf(prefs().getInt("h2fUpgradePreparation", 0));
            }
            Integer num = SettingsStore2.h2fUpgradePreparation;
            return num.intValue();
        }

        /**
         * Cache first, then the queued write, matching the other persisting setters.
         */
        public final void setH2fUpgradePreparation(int i) {
            SettingsStore2.h2fUpgradePreparation = Integer.valueOf(i);
            Editor edit = prefs().edit();
            edit.putInt("h2fUpgradePreparation", i);
            edit.apply();
        }

        /**
         * Returns 0 until setLastHelpVersion stores a value.
         */
        public final int getLastHelpVersion() {
            if (SettingsStore2.lastHelpVersion == null) {
                SettingsStore2.lastHelpVersion = Integer.valueOf(prefs().getInt("lastHelpVersion", 0));
            }
            Integer num = SettingsStore2.lastHelpVersion;
            return num.intValue();
        }

        public final void setLastHelpVersion(int i) {
            SettingsStore2.lastHelpVersion = Integer.valueOf(i);
            Editor edit = prefs().edit();
            edit.putInt("lastHelpVersion", i);
            edit.apply();
        }

        /**
         * Returns 0 until setLastNotificationChannelSetup stores a value.
         */
        public final int getLastNotificationChannelSetup() {
            if (SettingsStore2.lastNotificationChannelSetup == null) {
                SettingsStore2.lastNotificationChannelSetup = Integer.valueOf(prefs().getInt("lastNotificationChannelSetup", 0));
            }
            Integer num = SettingsStore2.lastNotificationChannelSetup;
            return num.intValue();
        }

        public final void setLastNotificationChannelSetup(int i) {
            SettingsStore2.lastNotificationChannelSetup = Integer.valueOf(i);
            Editor edit = prefs().edit();
            edit.putInt("lastNotificationChannelSetup", i);
            edit.apply();
        }

        /**
         * Returns 0 until setLastNotificationErrorId stores a value.
         */
        public final int getLastNotificationErrorId() {
            if (SettingsStore2.lastNotificationErrorId == null) {
                SettingsStore2.lastNotificationErrorId = Integer.valueOf(prefs().getInt("lastNotificationErrorId", 0));
            }
            Integer num = SettingsStore2.lastNotificationErrorId;
            return num.intValue();
        }

        public final void setLastNotificationErrorId(int i) {
            SettingsStore2.lastNotificationErrorId = Integer.valueOf(i);
            Editor edit = prefs().edit();
            edit.putInt("lastNotificationErrorId", i);
            edit.apply();
        }

        /**
         * A missing key counts as false.
         */
        public final boolean isListInvalidEntries() {
            if (SettingsStore2.listInvalidEntries == null) {
                SettingsStore2.listInvalidEntries = Boolean.valueOf(prefs().getBoolean("listInvalidEntries", false));
            }
            Boolean bool = SettingsStore2.listInvalidEntries;
            return bool.booleanValue();
        }

        /**
         * Defaults to true, unlike the messages flag below, so on a fresh store this one reports
         * an update needed while the messages one does not.
         */
        public final boolean isNeedsPushRegistrationUpdateFlights() {
            if (SettingsStore2.needsPushRegistrationUpdateFlights == null) {
                SettingsStore2.needsPushRegistrationUpdateFlights = Boolean.valueOf(prefs().getBoolean("needsPushRegistrationUpdateFlights", true));
            }
            Boolean bool = SettingsStore2.needsPushRegistrationUpdateFlights;
            return bool.booleanValue();
        }

        /**
         * Cached before the write is queued, so isNeedsPushRegistrationUpdateFlights reflects the
         * change immediately.
         */
        public final void setNeedsPushRegistrationUpdateFlights(boolean needed) {
            SettingsStore2.needsPushRegistrationUpdateFlights = Boolean.valueOf(needed);
            Editor edit = prefs().edit();
            edit.putBoolean("needsPushRegistrationUpdateFlights", needed);
            edit.apply();
        }

        /**
         * Defaults to false when the key is absent.
         */
        public final boolean isNeedsPushRegistrationUpdateMessages() {
            if (SettingsStore2.needsPushRegistrationUpdateMessages == null) {
                SettingsStore2.needsPushRegistrationUpdateMessages = Boolean.valueOf(prefs().getBoolean("needsPushRegistrationUpdateMessages", false));
            }
            Boolean bool = SettingsStore2.needsPushRegistrationUpdateMessages;
            return bool.booleanValue();
        }

        public final void setNeedsPushRegistrationUpdateMessages(boolean needed) {
            SettingsStore2.needsPushRegistrationUpdateMessages = Boolean.valueOf(needed);
            Editor edit = prefs().edit();
            edit.putBoolean("needsPushRegistrationUpdateMessages", needed);
            edit.apply();
        }

        /**
         * A missing key counts as true.
         */
        public final boolean isTrackingNotifyOnError() {
            if (SettingsStore2.trackingNotifyOnError == null) {
                SettingsStore2.trackingNotifyOnError = Boolean.valueOf(prefs().getBoolean("trackingNotifyOnError", true));
            }
            Boolean bool = SettingsStore2.trackingNotifyOnError;
            return bool.booleanValue();
        }

        /**
         * Reads the same static field as the outer getCallback; runCallback uses this getter.
         */
        public final Runnable getCallback() {
            return SettingsStore2.callback;
        }

        /**
         * Replaces any earlier callback; passing null makes runCallback skip the call.
         */
        public final void setCallback(Runnable runnable) {
            SettingsStore2.callback = runnable;
        }

        /**
         * A missing key counts as true.
         */
        public final boolean isPortraitSplitscreen() {
            if (SettingsStore2.portraitSplitscreen == null) {
                SettingsStore2.portraitSplitscreen = Boolean.valueOf(prefs().getBoolean("portraitSplitscreen", true));
            }
            Boolean bool = SettingsStore2.portraitSplitscreen;
            return bool.booleanValue();
        }

        /**
         * The stored key is quicksetting_autoRead with an underscore, not the field name; the
         * three quicksetting getters and setters must use identical strings or reads will miss
         * writes.
         */
        public final boolean isQuicksettingAutoRead() {
            if (SettingsStore2.quicksettingAutoRead == null) {
                SettingsStore2.quicksettingAutoRead = Boolean.valueOf(prefs().getBoolean("quicksetting_autoRead", false));
            }
            Boolean bool = SettingsStore2.quicksettingAutoRead;
            return bool.booleanValue();
        }

        /**
         * onSettingChanged has no case for this key, so this setter is what keeps the cache
         * matching the file.
         */
        public final void setQuicksettingAutoRead(boolean enabled) {
            SettingsStore2.quicksettingAutoRead = Boolean.valueOf(enabled);
            Editor edit = prefs().edit();
            edit.putBoolean("quicksetting_autoRead", enabled);
            edit.apply();
        }

        public final boolean isQuicksettingAutoReload() {
            if (SettingsStore2.quicksettingAutoReload == null) {
                SettingsStore2.quicksettingAutoReload = Boolean.valueOf(prefs().getBoolean("quicksetting_autoReload", false));
            }
            Boolean bool = SettingsStore2.quicksettingAutoReload;
            return bool.booleanValue();
        }

        /**
         * Same cache-then-apply order as the other quicksetting setters.
         */
        public final void setQuicksettingAutoReload(boolean enabled) {
            SettingsStore2.quicksettingAutoReload = Boolean.valueOf(enabled);
            Editor edit = prefs().edit();
            edit.putBoolean("quicksetting_autoReload", enabled);
            edit.apply();
        }

        public final boolean isQuicksettingAutoSwitch() {
            if (SettingsStore2.quicksettingAutoSwitch == null) {
                SettingsStore2.quicksettingAutoSwitch = Boolean.valueOf(prefs().getBoolean("quicksetting_autoSwitch", false));
            }
            Boolean bool = SettingsStore2.quicksettingAutoSwitch;
            return bool.booleanValue();
        }

        /**
         * Same cache-then-apply order as the other quicksetting setters.
         */
        public final void setQuicksettingAutoSwitch(boolean enabled) {
            SettingsStore2.quicksettingAutoSwitch = Boolean.valueOf(enabled);
            Editor edit = prefs().edit();
            edit.putBoolean("quicksetting_autoSwitch", enabled);
            edit.apply();
        }

        /**
         * Missing key yields the empty default, so this never returns null.
         */
        public final String getRegisteredMessagingVersion() {
            if (SettingsStore2.registeredMessagingVersion == null) {
                SettingsStore2.registeredMessagingVersion = prefs().getString("registeredMessagingVersion", "");
            }
            return SettingsStore2.registeredMessagingVersion;
        }

        /**
         * Passing null clears the cache, so the next read loads from the file again.
         */
        public final void setRegisteredMessagingVersion(String version) {
            SettingsStore2.registeredMessagingVersion = version;
            Editor edit = prefs().edit();
            edit.putString("registeredMessagingVersion", version);
            edit.apply();
        }

        /**
         * A missing key counts as true.
         */
        public final boolean isShowExtendedRows() {
            if (SettingsStore2.showExtendedRows == null) {
                SettingsStore2.showExtendedRows = Boolean.valueOf(prefs().getBoolean("showExtendedRows", true));
            }
            Boolean bool = SettingsStore2.showExtendedRows;
            return bool.booleanValue();
        }

        /**
         * A missing key counts as true; a change reloads it and restarts token registration.
         */
        public final boolean isShowMessagingNotifications() {
            if (SettingsStore2.showMessagingNotifications == null) {
                SettingsStore2.showMessagingNotifications = Boolean.valueOf(prefs().getBoolean("showMessagingNotifications", true));
            }
            Boolean bool = SettingsStore2.showMessagingNotifications;
            return bool.booleanValue();
        }

        /**
         * A missing key counts as true.
         */
        public final boolean isShowNewHelp() {
            if (SettingsStore2.showNewHelp == null) {
                SettingsStore2.showNewHelp = Boolean.valueOf(prefs().getBoolean("showNewHelp", true));
            }
            Boolean bool = SettingsStore2.showNewHelp;
            return bool.booleanValue();
        }

        /**
         * A missing key counts as true.
         */
        public final boolean isShowReloadButton() {
            if (SettingsStore2.showReloadButton == null) {
                SettingsStore2.showReloadButton = Boolean.valueOf(prefs().getBoolean("showReloadButton", true));
            }
            Boolean bool = SettingsStore2.showReloadButton;
            return bool.booleanValue();
        }
    }

    /**
     * The outer static getters return the raw cache, which is null until the Accessor has loaded
     * the key or a static setter has filled it.
     */
    public static final Boolean getShowNewHelp() {
        return showNewHelp;
    }

    public static final Boolean getShowReloadButton() {
        return showReloadButton;
    }

    public static final String getUniqId() {
        return uniqId;
    }

    public static final Boolean getWeatherCelsius() {
        return weatherCelsius;
    }

    /**
     * The outer static setters change only the cache: a non-null value overrides the file for
     * Accessor reads until cleared, and null forces the next Accessor read to load from the file
     * again.
     */
    public static final void setAnalyticsEnabled(Boolean value) {
        analyticsEnabled = value;
    }

    public static final void setAutoReloadInterval(Integer value) {
        autoReloadInterval = value;
    }

    public static final void setAutoSwitchInterval(Integer value) {
        autoSwitchInterval = value;
    }

    public static final void setBoardKeepScreenOn(Boolean value) {
        boardKeepScreenOn = value;
    }

    public static final void setBoardThemeFullscreen(Boolean value) {
        boardThemeFullscreen = value;
    }

    public static final void setFirstTracked(Boolean value) {
        firstTracked = value;
    }

    public static final void setGermanTime(Boolean value) {
        germanTime = value;
    }

    public static final void setH2fUpgradePreparation(Integer value) {
        h2fUpgradePreparation = value;
    }

    public static final void setFirstStarted(Boolean value) {
        firstStarted = value;
    }

    public static final void setLastHelpVersion(Integer value) {
        lastHelpVersion = value;
    }

    public static final void setLastNotificationChannelSetup(Integer value) {
        lastNotificationChannelSetup = value;
    }

    public static final void setLastNotificationErrorId(Integer value) {
        lastNotificationErrorId = value;
    }

    public static final void setListInvalidEntries(Boolean value) {
        listInvalidEntries = value;
    }

    public static final void setNeedsPushRegistrationUpdateFlights(Boolean value) {
        needsPushRegistrationUpdateFlights = value;
    }

    public static final void setNeedsPushRegistrationUpdateMessages(Boolean value) {
        needsPushRegistrationUpdateMessages = value;
    }

    public static final void setTrackingNotifyOnError(Boolean value) {
        trackingNotifyOnError = value;
    }

    public static final void setNotificationToken(String value) {
        notificationToken = value;
    }

    public static final void setCallback(Runnable runnable) {
        callback = runnable;
    }

    public static final void setPortraitSplitscreen(Boolean value) {
        portraitSplitscreen = value;
    }

    public static final void setQuicksettingAutoRead(Boolean value) {
        quicksettingAutoRead = value;
    }

    public static final void setQuicksettingAutoReload(Boolean value) {
        quicksettingAutoReload = value;
    }

    public static final void setQuicksettingAutoSwitch(Boolean value) {
        quicksettingAutoSwitch = value;
    }

    /**
     * Can be null even though the Accessor treats a missing key as true, because this reads the
     * cache directly.
     */
    public static final Boolean getAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public static final void setRegisteredMessagingVersion(String value) {
        registeredMessagingVersion = value;
    }

    /**
     * Null until getAutoReloadInterval has run or the static setter has filled it.
     */
    public static final Integer getAutoReloadInterval() {
        return autoReloadInterval;
    }

    /**
     * Cached values in the other fields are not cleared, so they keep coming from the old source
     * until each is reset; null makes prefs() fetch the default file again.
     */
    public static final void setPreferences(SharedPreferences value) {
        preferences = value;
    }

    public static final Integer getAutoSwitchInterval() {
        return autoSwitchInterval;
    }

    public static final void setShowExtendedRows(Boolean value) {
        showExtendedRows = value;
    }

    public static final Boolean getBoardKeepScreenOn() {
        return boardKeepScreenOn;
    }

    public static final void setShowMessagingNotifications(Boolean value) {
        showMessagingNotifications = value;
    }

    public static final Boolean getBoardThemeFullscreen() {
        return boardThemeFullscreen;
    }

    public static final void setShowNewHelp(Boolean value) {
        showNewHelp = value;
    }

    public static final Boolean getFirstTracked() {
        return firstTracked;
    }

    public static final void setShowReloadButton(Boolean value) {
        showReloadButton = value;
    }

    public static final Boolean getGermanTime() {
        return germanTime;
    }

    /**
     * Setting null here makes getUniqId reload from the file; a non-null value is returned by
     * getUniqId without being saved.
     */
    public static final void setUniqId(String value) {
        uniqId = value;
    }

    public static final Integer getH2fUpgradePreparation() {
        return h2fUpgradePreparation;
    }

    public static final void setWeatherCelsius(Boolean value) {
        weatherCelsius = value;
    }

    /**
     * Reads the cache only, so null here does not mean the app never started.
     */
    public static final Boolean getFirstStarted() {
        return firstStarted;
    }

    public static final Integer getLastHelpVersion() {
        return lastHelpVersion;
    }

    public static final Integer getLastNotificationChannelSetup() {
        return lastNotificationChannelSetup;
    }

    public static final Integer getLastNotificationErrorId() {
        return lastNotificationErrorId;
    }

    public static final Boolean getListInvalidEntries() {
        return listInvalidEntries;
    }

    public static final Boolean getNeedsPushRegistrationUpdateFlights() {
        return needsPushRegistrationUpdateFlights;
    }

    public static final Boolean getNeedsPushRegistrationUpdateMessages() {
        return needsPushRegistrationUpdateMessages;
    }

    public static final Boolean getTrackingNotifyOnError() {
        return trackingNotifyOnError;
    }

    /**
     * Null until loaded or set, although the Accessor getter itself never returns null.
     */
    public static final String getNotificationToken() {
        return notificationToken;
    }

    /**
     * Same field the Accessor getCallback returns.
     */
    public static final Runnable getCallback() {
        return callback;
    }

    public static final Boolean getPortraitSplitscreen() {
        return portraitSplitscreen;
    }

    public static final Boolean getQuicksettingAutoRead() {
        return quicksettingAutoRead;
    }

    public static final Boolean getQuicksettingAutoReload() {
        return quicksettingAutoReload;
    }

    public static final Boolean getQuicksettingAutoSwitch() {
        return quicksettingAutoSwitch;
    }

    public static final String getRegisteredMessagingVersion() {
        return registeredMessagingVersion;
    }

    /**
     * Null until prefs() has run once or setPreferences has been called.
     */
    public static final SharedPreferences getPreferences() {
        return preferences;
    }

    public static final Boolean getShowExtendedRows() {
        return showExtendedRows;
    }

    /**
     * Reads the cache only; null means not loaded, not disabled.
     */
    public static final Boolean getShowMessagingNotifications() {
        return showMessagingNotifications;
    }
}
