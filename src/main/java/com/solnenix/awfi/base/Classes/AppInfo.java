/*
 * Collects helpers on one shared companion instance. They build flight share links with a short
 * MD5 check code and parse those links back from incoming intents. They also fill status message
 * templates from string resources, label dates as today, yesterday or tomorrow (optionally in the
 * Europe/Berlin zone), check layout size, toggle the keyboard, and create fades and dialogs. The
 * helpers keep no state between calls, and most formatting helpers swallow exceptions and return
 * an empty or partial result. Building and parsing a link both use the same hash routine, so a
 * link is accepted only when its check code matches its flight id.
 */
package com.solnenix.awfi.base.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import app.core.FlightApp;
import app.core.IntegerRes;
import app.core.StringIds;
import app.facade.Analytics;
import kotlin.math.MathKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Only holds the Companion; it declares no instance members of its own.
 */
public abstract class AppInfo {

    public static final AppInfoHelper Companion = new AppInfoHelper();

    public static final class AppInfoHelper {
        private AppInfoHelper() {
        }

        // The first five hex digits of the salted MD5 serve as check code in shared flight links
        private final String getShortFlightHash(String flightId) {
            // The id is hashed between a fixed prefix and suffix; changing either string
            // invalidates every link already shared.
            String hash = md5Hex("awfi" + flightId + "fid");
            // md5Hex always returns 32 characters, so taking the first five can't go out of range.
            String shortHash = hash.substring(0, 5);
            return shortHash;
        }

        private final String md5Hex(String input) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                Charset charset = Charsets.UTF_8;
                byte[] bytes = input.getBytes(charset);
                byte[] digest = messageDigest.digest(bytes);
                // Signum 1 reads the digest as unsigned; toString(16) drops leading zeros, which
                // padStart restores so a digest whose first byte is below 0x10 still gives 32
                // digits.
                String string = new BigInteger(1, digest).toString(16);
                return StringsKt.padStart(string, 32, '0');
            } catch (Throwable th) {
                // A failed MD5 lookup raises a checked exception; it is rethrown unchanged without
                // being declared.
                throw sneakyThrow(th);
            }
        }

        private static final void cancelDialog(DialogInterface dialog, int id) {
            dialog.cancel();
        }

        private static final void showKeyboard(InputMethodManager inputMethodManager, View view) {
            inputMethodManager.showSoftInput(view, 0);
        }

        public final int dpToPixels(int dp, Context context) {
            // The dp value is scaled by screen density and rounded to the nearest pixel, for
            // example 10 dp at density 2.625 gives 26.25, rounded to 26.
            return MathKt.roundToInt(context.getResources().getDisplayMetrics().density * dp);
        }

        public final String buildFlightUrl(String flightId) {
            // Upper-casing doesn't break parsing, because getFlightIdFromIntent compares the check
            // code ignoring case.
            String upperCaseHash = getShortFlightHash(flightId).toUpperCase(Locale.ROOT);
            return "https://flights.example/f/" + flightId + "/" + upperCaseHash;
        }

        public final String buildStatusMessage(Context context, boolean isArrival, String flightNumber, String city, String displayableDefaultTime, String displayableStatusTime, String status) {
            Resources resources = context.getResources();
            // An arrival always uses an arrival template, and a non-empty status time selects the
            // WithTime variant in both cases.
            String string = resources.getString(StringIds.statusMessage);
            if (displayableStatusTime.length() > 0) {
                string = context.getResources().getString(StringIds.statusMessageWithTime);
            }
            if (isArrival) {
                string = context.getResources().getString(StringIds.arrivalStatusMessage);
                if (displayableStatusTime.length() > 0) {
                    string = context.getResources().getString(StringIds.arrivalStatusMessageWithTime);
                }
            }
            // Each replace leaves the text unchanged when its placeholder is absent from the
            // chosen template.
            String withFlightNumber = StringsKt.replace(string, "_FLNO_", flightNumber, false);
            String withCity = StringsKt.replace(withFlightNumber, "_CITY_", city, false);
            String withDefaultTime = StringsKt.replace(withCity, "_NTIME_", displayableDefaultTime, false);
            String withStatusTime = StringsKt.replace(withDefaultTime, "_ETIME_", displayableStatusTime, false);
            // The last replace turns every remaining ". !" into a single "."; it runs after all
            // substitutions so it sees the final text.
            return StringsKt.replace(StringsKt.replace(withStatusTime, "_COMMENT_", status, false), ". !", ".", false);
        }

        // Accepts links of the form /f/<flightId>/<check code>
        public final String getFlightIdFromIntent(Intent intent) {
            if (intent == null) {
                return "";
            }
            Uri data = intent.getData();
            if (data == null) {
                return "";
            }
            List<String> pathSegments = data.getPathSegments();
            // The path must have exactly three segments with "f" first; any other shape returns
            // the empty string, as a null intent or missing data does.
            if (pathSegments.size() == 3 && Objects.equals(pathSegments.get(0), "f")) {
                if (pathSegments.get(1).length() > 0) {
                    String str = pathSegments.get(1);
                    Objects.requireNonNull(str);
                    // The check code is recomputed from the id and compared ignoring case, so the
                    // upper-case codes from buildFlightUrl match.
                    if (StringsKt.equals(getShortFlightHash(str), pathSegments.get(2), true)) {
                        return str;
                    }
                }
            }
            return "";
        }

        public final String getShareText(Context context) {
            return context.getString(StringIds.shareTextStart) + "\n\n" + context.getString(StringIds.shareTextMiddle) + "\n\n" + context.getString(StringIds.shareTextEnd);
        }

        public final View getViewAtPosition(int pos, ListView listView) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // Despite its name, this holds the last visible adapter position, for example first
            // visible 10 with 5 children gives 14.
            int childCount = (listView.getChildCount() + firstVisiblePosition) - 1;
            if (pos < firstVisiblePosition || pos > childCount) {
                // Outside the visible range the adapter builds a fresh view that is not attached
                // to the list.
                View view = listView.getAdapter().getView(pos, null, listView);
                return view;
            }
            // Inside the range the child index is the position minus the first visible one, for
            // example position 12 with first visible 10 is child 2.
            View childAt = listView.getChildAt(pos - firstVisiblePosition);
            return childAt;
        }

        public final Animation createFadeAnimation(ViewGroup view, ViewGroup viewToDisable) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            // The listener shows view when the 200 ms fade starts and sets viewToDisable to GONE
            // when it ends.
            alphaAnimation.setDuration(200L);
            alphaAnimation.setAnimationListener(new FadeAnimationListener(view, viewToDisable));
            return alphaAnimation;
        }

        public final String formatHourMinute(long unixtime) {
            String str = "";
            try {
                // The input is in seconds and is scaled to milliseconds; the default zone and
                // locale apply.
                String formatted = new SimpleDateFormat("HH:mm").format(new Date(unixtime * 1000));
                return formatted;
            } catch (Exception e) {
                return str;
            }
        }

        public final String getAppVersionLabel(Context context) {
            String appVersion = "";
            int buildNumber = 0;
            // If the version lookup fails, the label is still built with an empty version and
            // build 0.
            try {
                Analytics analytics = Analytics.INSTANCE;
                appVersion = analytics.getAppVersion();
                buildNumber = analytics.getBuildNumber();
            } catch (Exception e) {
            }
            return context.getString(StringIds.versionLabel) + " " + appVersion + " (Build " + buildNumber + ")";
        }

        public final boolean isTabletLayout(Context context) {
            // The flag comes from an integer resource, so it can differ by resource qualifier;
            // only the value 1 counts as set.
            return context.getResources().getInteger(IntegerRes.tabletLayout) == 1;
        }

        public final boolean isLargeLayout(Context context) {
            return context.getResources().getInteger(IntegerRes.largeLayout) == 1;
        }

        // The fullscreen board settings apply only to tablet and large layouts
        public final boolean shouldHideFullscreen(Context context) {
            return !isTabletLayout(context) && !isLargeLayout(context);
        }

        public final void showAlert(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(StringIds.alertMessage);
            // Because the dialog can't be cancelled, it closes only through the positive button.
            builder.setCancelable(false);
            builder.setTitle(StringIds.alertTitle);
            builder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    AppInfo.AppInfoHelper.cancelDialog(dialogInterface, which);
                }
            });
            builder.create().show();
        }

        public final String formatRelativeDate(long unixtime, boolean useBerlinTime, boolean mayRelate) {
            String label = "";
            try {
                Calendar calendar = Calendar.getInstance();
                // Unlike formatHourMinute, the date helpers below take milliseconds.
                calendar.setTimeInMillis(unixtime);
                if (useBerlinTime) {
                    // Changing the zone after setting the instant keeps the moment but changes the
                    // calendar fields compared below.
                    calendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                }
                if (mayRelate) {
                    if (DateUtils.isToday(unixtime)) {
                        label = FlightApp.companion.getInstance().getString(StringIds.today);
                    } else {
                        Calendar calendar2 = Calendar.getInstance();
                        if (useBerlinTime) {
                            calendar2.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                        }
                        // calendar2 starts at the current time. Stepping back one day tests for
                        // yesterday, and stepping forward two tests for tomorrow, comparing year,
                        // month and day each time.
                        calendar2.add(Calendar.DAY_OF_MONTH, -1);
                        if (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar2.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && calendar2.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                            label = FlightApp.companion.getInstance().getString(StringIds.yesterday);
                        } else {
                            calendar2.add(Calendar.DAY_OF_MONTH, 2);
                            if (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar2.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && calendar2.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                                String string = FlightApp.companion.getInstance().getString(StringIds.tomorrow);
                                // Only the first letter is upper-cased, using the root locale.
                                String firstLetter = string.substring(0, 1);
                                String upperFirstLetter = firstLetter.toUpperCase(Locale.ROOT);
                                String rest = string.substring(1);
                                label = upperFirstLetter + rest;
                            }
                        }
                    }
                    // When no relative label matched, the locale's default date format is used
                    // instead.
                    if (label.length() > 0) {
                        return label;
                    }
                }
                label = DateFormat.getDateInstance().format(calendar.getTime());
            } catch (Exception e) {
            }
            return label;
        }

        /**
         * Applies the same today, yesterday and tomorrow checks as formatRelativeDate, but always.
         * For any other day the mask's _DAY_ and _DATE_ placeholders receive the weekday name and
         * the default-format date.
         */
        public final String formatDayDate(long unixtime, boolean useBerlinTime, String mask) {
            String label = "";
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(unixtime);
                if (useBerlinTime) {
                    calendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                }
                if (DateUtils.isToday(unixtime)) {
                    label = FlightApp.companion.getInstance().getString(StringIds.today);
                } else {
                    Calendar calendar2 = Calendar.getInstance();
                    if (useBerlinTime) {
                        calendar2.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                    }
                    calendar2.add(Calendar.DAY_OF_MONTH, -1);
                    if (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar2.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && calendar2.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                        label = FlightApp.companion.getInstance().getString(StringIds.yesterday);
                    } else {
                        calendar2.add(Calendar.DAY_OF_MONTH, 2);
                        if (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar2.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && calendar2.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                            String string = FlightApp.companion.getInstance().getString(StringIds.tomorrow);
                            String firstLetter = string.substring(0, 1);
                            String upperFirstLetter = firstLetter.toUpperCase(Locale.ROOT);
                            String rest = string.substring(1);
                            label = upperFirstLetter + rest;
                        }
                    }
                }
                if (label.length() > 0) {
                    return label;
                }
                // The pattern EEEE gives the full weekday name in the device locale.
                String dayName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
                String date = DateFormat.getDateInstance().format(calendar.getTime());
                String withDay = StringsKt.replace(mask, "_DAY_", dayName, false);
                Objects.requireNonNull(date);
                return StringsKt.replace(withDay, "_DATE_", date, false);
            } catch (Exception e) {
                // No relative label has been set when this is reached, so failures yield the empty
                // string.
                return label;
            }
        }

        public final String formatWithPattern(long unixtime, boolean useBerlinTime, String pattern) {
            String str = "";
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(unixtime);
                // The German locale fixes month and weekday names regardless of the device
                // setting; without useBerlinTime the default zone applies.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.GERMAN);
                if (useBerlinTime) {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                }
                String formatted = simpleDateFormat.format(calendar.getTime());
                return formatted;
            } catch (Exception e) {
                return str;
            }
        }

        public final String formatClock(long unixtime, boolean useBerlinTime) {
            // Takes milliseconds, whereas formatHourMinute takes seconds.
            return formatWithPattern(unixtime, useBerlinTime, "HH:mm");
        }

        public final void toggleKeyboard(boolean show, final View view, Activity context) {
            try {
                // If the service is missing or of another type, the call ends without doing
                // anything.
                Object systemService = context.getSystemService("input_method");
                final InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                if (inputMethodManager == null) {
                    return;
                }
                // A show request with a null view falls through to the hide path below.
                if (show && view != null) {
                    view.requestFocus();
                    // The keyboard request is posted 100 ms after focus is requested, rather than
                    // made at once.
                    view.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            AppInfo.AppInfoHelper.showKeyboard(inputMethodManager, view);
                        }
                    }, 100L);
                    return;
                }
                // Hiding uses the activity's current focus; when nothing has focus, requireNonNull
                // throws, the catch swallows it and nothing happens.
                View currentFocus = context.getCurrentFocus();
                Objects.requireNonNull(currentFocus);
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }

        // Rethrows the given throwable unchanged, also when it is a checked exception
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked and erased, so the original throwable propagates; the
            // RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    }
}
