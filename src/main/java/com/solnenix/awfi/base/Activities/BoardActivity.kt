/*
 * Shows a flight board with arrival and departure lists, read from the shared flight store, beside
 * a navigation drawer of quick toggles and an optional menu banner. onCreate wires the views,
 * builds two list adapters and registers listeners on the flight and tracking stores. Those
 * listeners post to the UI thread to redraw rows, the last-update text, the loading overlay and
 * the tracking badge. onResume reapplies window and toggle state from SettingsStore2, registers
 * the minute-tick receiver that drives the clock, loads the banner and reloads data older than ten
 * minutes; onPause unregisters that receiver. Auto-switch alternates the visible list with a
 * one-shot Timer that re-arms itself, and it is turned off in portrait split-screen, where both
 * lists show at once.
 */
package com.solnenix.awfi.base.Activities

import app.facade.Analytics
import app.facade.ErrorLoggerFacade
import app.facade.Tracker
import android.app.Activity
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.flight.api.ApiConfig
import app.flight.api.FlightInfo
import com.bumptech.glide.Glide
import com.solnenix.awfi.base.Classes.AppInfo
import com.solnenix.awfi.base.Classes.SettingsStore
import com.solnenix.awfi.base.Classes.HelperStore
import com.solnenix.awfi.base.Classes.HttpClient
import com.solnenix.awfi.base.Classes.PushRegistrationHelper
import com.solnenix.awfi.base.Classes.SettingsStore2
import com.solnenix.awfi.base.Classes.Tracking.TrackingManager
import com.solnenix.awfi.base.Feedback.FeedbackActivity
import app.core.AppComponents
import core.DimenRes
import app.core.FlightApp
import app.core.IconRes
import app.core.IntegerRes
import app.core.LayoutRes
import app.core.StringIds
import app.core.ThemeIds
import app.core.ViewIds
import app.ui.util.TaskCallback
import app.ui.util.JsonValues
import org.json.JSONObject
import app.qualadex.FlightListener
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil

/**
 * Every lateinit view field is assigned in onCreate after setContentView, so any method that
 * touches them must not run before that point.
 */
class BoardActivity : Activity() {

    /**
     * Built by createDataListener before it is added to the flight store, and removed in onDestroy
     * using the same reference.
     */
    private lateinit var dataListener: TaskCallback
    /**
     * Built by createFlightListener and registered with the tracking store in onCreate; onDestroy
     * removes the same object.
     */
    private lateinit var flightListener: FlightListener

    private lateinit var drawerLayout: DrawerLayout
    /**
     * Both containers switch visibility and RelativeLayout rules between split-screen, where both
     * show, and single-list mode, where showArrivals picks one.
     */
    private lateinit var contentArrivals: LinearLayout
    private lateinit var contentDepartures: LinearLayout
    /**
     * Rows come from the store through BoardAdapter, so a click position indexes straight into the
     * store's arrivals or departures list.
     */
    private lateinit var arrivalRowsContainer: ListView
    private lateinit var departureRowsContainer: ListView
    private lateinit var reloadButton: AppCompatImageButton
    /**
     * Its visibility doubles as the "load in progress" flag checked by refreshIfStale, the
     * forced-refresh taps and applyWindowState.
     */
    private lateinit var loadingProgressBar: RelativeLayout
    private lateinit var navigationLayout: RelativeLayout

    /**
     * The last clock string posted to the views; updateClockText compares against it so an
     * unchanged minute posts nothing.
     */
    private var timeText: String = "00:00"
    /**
     * The thread that writes the last-update text; startCountdown interrupts any earlier one
     * before starting a new one.
     */
    private var refreshThread: Thread? = null
    /**
     * Set once the banner notice toast has been shown, so that later addBannerView calls do not
     * repeat it; fetchBanner resets it when no usable banner arrives.
     */
    private var bannerPending = false
    /**
     * One-shot timer for auto-switch, null whenever nothing is armed; cancelAutoRefresh cancels it
     * and clears the field.
     */
    private var refreshTimer: Timer? = null
    private lateinit var arrivalsAdapter: BoardAdapter
    private lateinit var departuresAdapter: BoardAdapter

    /**
     * These fields belong to the class, not an instance, so they are shared by every instance and
     * survive recreate() within the same process; the chosen list therefore persists across
     * recreation.
     */
    companion object {
        private var active = false
        private var showArrivals = true

        /**
         * Readable from other classes; onCreate sets it true and onDestroy sets it false.
         */
        val isActive: Boolean
            get() = active
    }

    // Updates the clock on every minute tick
    private val timeTickReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // While registered, between onResume and onPause, the system sends this action once a
        // minute; any other action is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_TIME_TICK == intent.action) {
                startClockUpdates()
            }
        }
    }

    // Refresh Callback
    private val refreshCallback: HelperStore.RefreshCallback =
        object : HelperStore.RefreshCallback {

            // When the helper runs this callback, it first stores auto-read as off and then
            // updates the views on the UI thread, because disableAutoRead touches views and also
            // unregisters this callback.
            override fun run() {
                SettingsStore2.accessor.setQuicksettingAutoRead(false)
                runOnUiThread { disableAutoRead() }
            }
        }

    /**
     * The loading guard stops repeated taps from starting a second load; the result reaches the
     * board through dataListener.
     */
    private fun fetchFlightData() {
        if (!getFlightStore().loading) {
            getFlightStore().loadDefault()
        }
    }

    /**
     * Shows the number of active tracks, for example "3" with three tracked flights, and hides the
     * badge entirely when there are none.
     */
    private fun updateTrackingBadge() {
        val trackingIcon: TextView = findViewById(ViewIds.trackingCount)
        if (getTrackingStore().hasActiveTracks()) {
            trackingIcon.text = getTrackingStore().getActiveTracks().size.toString()
            trackingIcon.visibility = View.VISIBLE
        } else {
            trackingIcon.visibility = View.GONE
        }
    }

    private fun onFlightSelected(flight: FlightInfo) {
        openFlightDetail(flight)
    }

    /**
     * Clears running fades first, so a switch animation cannot fight the visibility set here.
     * Portrait split-screen stacks departures above the divider and arrivals below it, stops
     * auto-switch and hides its toggle. Every other case removes those rules and shows only the
     * list that showArrivals selects.
     */
    private fun updateContentLayout(orientation: Int) {
        contentArrivals.clearAnimation()
        contentDepartures.clearAnimation()

        if (orientation == Configuration.ORIENTATION_PORTRAIT
            && SettingsStore2.accessor.isPortraitSplitscreen()
        ) {
            contentArrivals.visibility = View.VISIBLE
            contentDepartures.visibility = View.VISIBLE

            val lpDepartures = contentDepartures.layoutParams as RelativeLayout.LayoutParams
            lpDepartures.addRule(RelativeLayout.ABOVE, ViewIds.boardDivider)
            contentDepartures.layoutParams = lpDepartures

            val lpArrivals = contentArrivals.layoutParams as RelativeLayout.LayoutParams
            lpArrivals.addRule(RelativeLayout.BELOW, ViewIds.boardDivider)
            contentArrivals.layoutParams = lpArrivals

            if (SettingsStore2.accessor.isQuicksettingAutoSwitch()) {
                cancelAutoRefresh()
            }

            navigationLayout.findViewById<View>(ViewIds.navAutoSwitch).visibility = View.GONE
        } else {
            val lpDepartures = contentDepartures.layoutParams as RelativeLayout.LayoutParams
            // An anchor id of 0 drops the rule that split mode added, so both containers take the
            // same area and only visibility decides which one is seen.
            lpDepartures.addRule(RelativeLayout.ABOVE, 0)
            contentDepartures.layoutParams = lpDepartures

            val lpArrivals = contentArrivals.layoutParams as RelativeLayout.LayoutParams
            lpArrivals.addRule(RelativeLayout.BELOW, 0)
            contentArrivals.layoutParams = lpArrivals

            if (showArrivals) {
                contentDepartures.visibility = View.GONE
                contentArrivals.visibility = View.VISIBLE
            } else {
                contentArrivals.visibility = View.GONE
                contentDepartures.visibility = View.VISIBLE
            }

            // In landscape, auto-switch resumes only if the setting is still on.
            if (SettingsStore2.accessor.isQuicksettingAutoSwitch()) {
                startAutoRefresh()
            }

            navigationLayout.findViewById<View>(ViewIds.navAutoSwitch).visibility = View.VISIBLE
        }
    }

    /**
     * Uses the code from checkNotificationPermission: 1 toggles tracking, 2 reports that
     * notifications are off, and 3 reports that the permission prompt has just been requested. Any
     * other value does nothing.
     */
    private fun handleTrackingPress(flight: FlightInfo) {

        when (checkNotificationPermission()) {
            1 -> {
                toggleTracking(flight)
                return
            }
            2 -> {
                Toast.makeText(this, StringIds.notificationsDisabled, Toast.LENGTH_LONG).show()
                return
            }
            3 -> {
                Toast.makeText(this, StringIds.notificationPermissionRequested, Toast.LENGTH_LONG).show()
                return
            }
            else -> return
        }
    }

    /**
     * Formats on a fresh thread each time. It is called from onCreate, from onResume and on each
     * minute tick.
     */
    private fun startClockUpdates() {
        Thread { updateClockText(this) }.start()
    }

    /**
     * The time is formatted from the current millis with the 24-hour or German setting; an
     * identical string returns early, and only a changed string is stored and posted to the UI
     * thread.
     */
    private fun updateClockText(activity: BoardActivity) {
        val time = AppInfo.Companion.formatClock(System.currentTimeMillis(), SettingsStore2.accessor.isGermanTime())

        if (activity.timeText == time) {
            return
        }

        activity.timeText = time

        // Any exception while posting is swallowed, so the worker thread ends quietly.
        try {
            activity.runOnUiThread { activity.setClockText(time) }
        } catch (_: Exception) {
        }
    }

    /**
     * Both clock views receive the same text.
     */
    private fun setClockText(time: String) {
        findViewById<TextView>(ViewIds.clockText1).text = time
        findViewById<TextView>(ViewIds.clockText2).text = time
    }

    /**
     * Runs through the callback set on SettingsStore2 in onCreate; any exception from recreate is
     * ignored.
     */
    private fun recreateActivity() {
        try {
            recreate()
        } catch (_: Exception) {
        }
    }

    /**
     * Skips while the overlay is up or the store is loading. lastDate is in seconds, hence the
     * multiplication by 1000. For example, with the last update at 10:00:00, a check at 10:12
     * compares against 10:02 and reloads, while a check at 10:05 does not. A lastDate of 0 reads
     * as the epoch and always reloads.
     */
    private fun refreshIfStale() {
        if (loadingProgressBar.visibility == View.VISIBLE || getFlightStore().loading) {
            return
        }

        val expired = Calendar.getInstance()
        expired.add(Calendar.MINUTE, -10)

        val updated = Calendar.getInstance()
        updated.timeInMillis = getFlightStore().lastDate * 1000L

        if (updated.before(expired)) {
            fetchFlightData()
        }
    }

    /**
     * The store may call these from any thread, so each one posts to the UI thread: start shows
     * the overlay, execute redraws the board, finish hides the overlay and error shows a toast.
     */
    private fun createDataListener() {
        dataListener = object : TaskCallback() {

            override fun execute() {
                runOnUiThread { refreshBoard() }
            }

            override fun onFinish() {
                runOnUiThread { hideLoadingState() }
            }

            override fun onError(exception: Exception) {
                runOnUiThread { showDataError(exception) }
            }

            override fun onStart() {
                runOnUiThread { showLoading() }
            }
        }
    }

    /**
     * Both adapters receive empty lists, because getCount and getView read the store directly. The
     * click listeners index the same store lists with the clicked position.
     */
    private fun setupListAdapters() {
        val rowLayout = LayoutRes.boardRow

        arrivalsAdapter = BoardAdapter(
            this,
            rowLayout,
            ArrayList<FlightInfo>(),
            true
        )

        departuresAdapter = BoardAdapter(
            this,
            rowLayout,
            ArrayList<FlightInfo>(),
            false
        )

        this.arrivalRowsContainer.setOnItemClickListener { _, _, index, _ ->
            val flight = getFlightStore().arrivals.get(index)
            onFlightSelected(flight)
        }
        // Haptic feedback fires only when the store is enabled, but the tracking press is handled
        // either way.
        this.arrivalRowsContainer.setOnItemLongClickListener { _, view, index, _ ->
            if (getFlightStore().isEnabled()) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            }
            val flight = getFlightStore().arrivals.get(index)
            handleTrackingPress(flight)
            // Returning true consumes the long press, so the item click listener does not also
            // fire for it.
            true
        }

        this.departureRowsContainer.setOnItemClickListener { _, _, index, _ ->
            val flight = getFlightStore().departures.get(index)
            onFlightSelected(flight)
        }
        this.departureRowsContainer.setOnItemLongClickListener { _, view, index, _ ->
            if (getFlightStore().isEnabled()) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            }
            val flight = getFlightStore().departures.get(index)
            handleTrackingPress(flight)
            true
        }

        // Adapters are attached after the listeners, and an initial notify makes the lists query
        // the store's current sizes.
        this.arrivalRowsContainer.adapter = this.arrivalsAdapter
        this.departureRowsContainer.adapter = this.departuresAdapter

        this.arrivalsAdapter.notifyDataSetChanged()
        this.departuresAdapter.notifyDataSetChanged()
    }

    /**
     * Adding or removing a track redraws the rows, so the tracked icon updates; a bulk change
     * refreshes only the navigation icons and the badge.
     */
    private fun createFlightListener() {
        flightListener = object : FlightListener {

            override fun onTrackAdded(flightId: String) {
                runOnUiThread {
                    arrivalsAdapter.notifyDataSetChanged()
                    departuresAdapter.notifyDataSetChanged()
                    updateNavIcons()
                    updateTrackingBadge()
                }
            }

            override fun onTracksChanged(flightIds: ArrayList<String>) {
                runOnUiThread {
                    updateNavIcons()
                    updateTrackingBadge()
                }
            }

            override fun onTrackRemoved(flightId: String) {
                runOnUiThread {
                    arrivalsAdapter.notifyDataSetChanged()
                    departuresAdapter.notifyDataSetChanged()
                    updateNavIcons()
                    updateTrackingBadge()
                }
            }
        }
    }

    /**
     * A message of exactly "Parsing Error" shows the parsing toast, an IOException shows the
     * network toast, and anything else, null included, shows the unknown-error toast. Every case
     * is then logged with "NULL" standing for a missing exception, and a logging failure is
     * ignored.
     */
    private fun showDataError(e : Exception?) {
        if (e?.message != null && "Parsing Error" == e.message)
        {
            Toast.makeText(this, StringIds.errorParsing, Toast.LENGTH_LONG).show()
        }
        else if (e is IOException)
        {
            Toast.makeText(this, StringIds.errorNetwork, Toast.LENGTH_LONG).show()
        }
        else
        {
            Toast.makeText(this, StringIds.errorUnknown, Toast.LENGTH_LONG).show()
        }

        try {
            ErrorLoggerFacade.INSTANCE.logMessage("BoardActivity.showDataError with Exception: " + (if (e == null) "NULL" else e.message))
        }
        catch (_: Exception){}
    }

    /**
     * The first-start flag is stored before the snackbar appears, so it shows once even if never
     * dismissed; tapping the body opens the info screen, and the close button has no callback.
     */
    private fun showWelcomeSnackbar() {
        SettingsStore2.accessor.markFirstStarted()

        showSnackbar(
            HtmlCompat.fromHtml(getString(StringIds.welcomeMessage), 0).toString(),
            true,
            { openInfo(this) },
            null
        )
    }

    private fun openInfo(activity: BoardActivity) {

        val intent = Intent(activity, InfoActivity::class.java)
        intent.setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    /**
     * Passes the flight id and marks the board as the data source. The source row is found by the
     * flight's index in the store list. An index of -1, or no view returned for it, falls back to
     * a plain start without animation.
     */
    private fun openFlightDetail(flight: FlightInfo) {

        val intent = Intent(this, FlightActivity::class.java)
        intent.setPackage(packageName)
        intent.putExtra("flightId", flight.id)
        intent.putExtra("dataSourceBoard", true)

        var source: View? = null

        if (flight.isArrival) {
            val index = getFlightStore().arrivals.indexOf(flight)
            if (index >= 0) {
                source = AppInfo.Companion.getViewAtPosition(index, arrivalRowsContainer)
            }
        } else {
            val index = getFlightStore().departures.indexOf(flight)
            if (index >= 0) {
                source = AppInfo.Companion.getViewAtPosition(index, departureRowsContainer)
            }
        }

        if (source != null) {
            ActivityOptions.makeScaleUpAnimation(
                source, 0, 0, source.width, source.height
            )
            // The clip reveal grows from the whole row, starting at offset 0,0 with the row's own
            // width and height.
            val clipped = ActivityOptions.makeClipRevealAnimation(
                source, 0, 0, source.width, source.height
            )
            startActivity(intent, clipped.toBundle())
        } else {
            // Fallback without animation
            startActivity(intent)
        }
    }

    /**
     * Redraws both lists and restarts the last-update text. A non-empty service message is then
     * toasted, with a code appended only when it is non-zero, for example "Service down (Code:
     * 503)", or just "Service down" when the code is 0.
     */
    private fun refreshBoard() {

        arrivalsAdapter.notifyDataSetChanged()
        departuresAdapter.notifyDataSetChanged()

        startCountdown()

        val errorMessage = getFlightStore().serviceMessage
        if (errorMessage.isNotEmpty()) {
            val errorCode = getFlightStore().statusCode

            Toast.makeText(
                this,
                errorMessage + if (errorCode != 0) " (Code: $errorCode)" else "",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * bringToFront keeps the overlay above the lists, so its touch listener from onCreate absorbs
     * taps while loading.
     */
    private fun showLoading() {

        reloadButton.visibility = View.GONE
        loadingProgressBar.visibility = View.VISIBLE
        loadingProgressBar.bringToFront()
    }

    /**
     * Marks the notice as shown. When the drawer is closed, it restarts the menu hint and panel
     * fade, and it always shows the banner toast.
     */
    private fun showPendingBanner() {
        bannerPending = true

        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            fadeOutToasts()
        }

        Toast.makeText(this, StringIds.bannerNotice, Toast.LENGTH_LONG).show()
    }

    private fun setDrawerOpen(open: Boolean) {
        if (open) {
            drawerLayout.openDrawer(Gravity.LEFT)
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT)
        }
    }

    /**
     * Returns 1 when tracking may proceed, 2 when notifications are off, or 3 when the permission
     * has just been requested. Below API 24 it returns 1 without checking. From API 33 on,
     * notifications being disabled or the runtime permission being missing both lead to a request
     * and 3. Between these levels it returns 1 or 2 from the enabled state alone.
     */
    private fun checkNotificationPermission(): Int {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 1
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val enabled = NotificationManagerCompat
                .from(this)
                .areNotificationsEnabled()

            // A result other than 0, the value of PackageManager.PERMISSION_GRANTED, means the
            // permission has not been granted.
            if (!enabled
                || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0
            ) {
                requestPermissions(
                    arrayOf<String>("android.permission.POST_NOTIFICATIONS"),
                    59473
                )
                return 3
            }

            return 1
        }

        return if (NotificationManagerCompat.from(this).areNotificationsEnabled()) 1 else 2
    }

    /**
     * Stops both fades and restores full opacity, then centres the hint in the panel with integer
     * division; for example, a 300 px panel and a 40 px hint give x = 150 - 20 = 130.
     */
    private fun resetViewAnimations() {
        val menuHint: View = findViewById(ViewIds.menuHint)
        menuHint.clearAnimation()
        menuHint.animate().cancel()
        menuHint.alpha = 1.0f

        val menuPanel: View = findViewById(ViewIds.menuPanel)
        menuHint.x = (menuPanel.width / 2 - menuHint.width / 2).toFloat()
        menuPanel.clearAnimation()
        menuPanel.animate().cancel()
        menuPanel.alpha = 1.0f
    }

    /**
     * setCompoundDrawablesWithIntrinsicBounds places drawables on the absolute left and right, so
     * the pair is swapped for RTL to keep the toggle on the trailing side. Turning the icon off
     * also cancels the auto-switch timer.
     */
    private fun resetHeaderIcon() {
        val headerLeft: TextView = navigationLayout.findViewById(ViewIds.navAutoSwitch)

        if (navigationLayout.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            headerLeft.setCompoundDrawablesWithIntrinsicBounds(
                IconRes.toggleOff, 0, IconRes.iconAutoSwitch, 0
            )
        } else {
            headerLeft.setCompoundDrawablesWithIntrinsicBounds(
                IconRes.iconAutoSwitch, 0, IconRes.toggleOff, 0
            )
        }

        cancelAutoRefresh()
    }

    /**
     * Resets both views first, so the fade always starts from full opacity. The hint waits 1.5 s,
     * then fades and slides to -40 dp over 0.75 s and ends at 2.25 s. The panel starts at 2.75 s
     * and ends at 3.5 s.
     */
    private fun fadeOutToasts() {
        resetViewAnimations()

        val menuHint: View = findViewById(ViewIds.menuHint)
        menuHint.clearAnimation()
        menuHint.animate().cancel()
        menuHint.animate()
            .setStartDelay(1500L)
            .setDuration(750L)
            .alpha(0.0f)
            .x(AppInfo.Companion.dpToPixels(-40, this).toFloat())

        val menuPanel: View = findViewById(ViewIds.menuPanel)
        menuPanel.clearAnimation()
        menuPanel.animate().cancel()
        menuPanel.animate()
            .setStartDelay(2750L)
            .setDuration(750L)
            .alpha(0.0f)
    }

    /**
     * Unregisters refreshCallback from the helper, shows the off toggle in direction-aware order
     * and sets the helper's refresh flag to true.
     */
    private fun disableAutoRead() {
        val helper = AppComponents.companion.instance.helper
        helper.removeRefreshCallback(refreshCallback)

        val headerRight: TextView = navigationLayout.findViewById(ViewIds.navAutoRead)

        if (navigationLayout.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            headerRight.setCompoundDrawablesWithIntrinsicBounds(
                IconRes.toggleOff, 0, IconRes.iconAutoRead, 0
            )
        } else {
            headerRight.setCompoundDrawablesWithIntrinsicBounds(
                IconRes.iconAutoRead, 0, IconRes.toggleOff, 0
            )
        }

        helper.setRefreshActive(true)
    }

    /**
     * Tapping the body opens help. The close button stores the current help version, so onCreate
     * will not show this again until that version changes.
     */
    private fun showNewHelpSnackbar() {

        showSnackbar(
            HtmlCompat.fromHtml(getString(StringIds.newHelpMessage), 0).toString(),
            true,
            { openHelp(this) },
            { dismissNewHelpSnackbar(this) }
        )
    }

    /**
     * Replaces any earlier banner. The item is inflated against the container for its layout
     * params but not attached until addView. The image loads through Glide only when a URL is
     * given and is hidden otherwise, and the item is clickable only when a link is given. The
     * first banner also triggers the notice.
     */
    private fun addBannerView(title: String, text: String, img: String, url: String) {
        findViewById<RelativeLayout>(ViewIds.bannerContainer).removeAllViews()
        val item = layoutInflater.inflate(
            LayoutRes.menuBanner,
            findViewById<ViewGroup>(ViewIds.bannerContainer),
            false
        )
        (item.findViewById<TextView>(ViewIds.bannerTitle)).text = title
        (item.findViewById<TextView>(ViewIds.bannerText)).text = text

        if (img.isNotEmpty()) {
            Glide.with(this)
                .load(img)
                .into(item.findViewById<ImageView>(ViewIds.bannerImage))
        } else {
            item.findViewById<View>(ViewIds.bannerImage).visibility = View.GONE
        }

        if (url.isNotEmpty()) {
            item.setOnClickListener { openLink(url, this) }
        }

        findViewById<RelativeLayout>(ViewIds.bannerContainer).addView(item)
        findViewById<View>(ViewIds.bannerLayout).visibility = View.VISIBLE

        if (!bannerPending) {
            showPendingBanner()
        }
    }

    /**
     * Opens help without closing the drawer, unlike openHelpFromMenu.
     */
    private fun openHelp(activity: BoardActivity) {

        val intent = Intent(activity, HelpActivity::class.java)
        intent.setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    /**
     * Failures such as no app handling the VIEW intent, or a malformed link, are printed and
     * swallowed.
     */
    private fun openLink(link: String, activity: BoardActivity) {
        try {
            val browserIntent = Intent("android.intent.action.VIEW")
            browserIntent.data = Uri.parse(link)
            activity.startActivity(browserIntent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The stored value is compared in onCreate with the same integer resource to decide whether
     * the help snackbar shows.
     */
    private fun dismissNewHelpSnackbar(activity: BoardActivity) {
        SettingsStore2.accessor.setLastHelpVersion(
            activity.resources.getInteger(IntegerRes.helpVersion)
        )
    }

    /**
     * Shows the on toggle in direction-aware order and arms the auto-switch timer.
     */
    private fun showRefreshingIcon() {
        val headerLeft: TextView = navigationLayout.findViewById(ViewIds.navAutoSwitch)

        if (navigationLayout.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            headerLeft.setCompoundDrawablesWithIntrinsicBounds(IconRes.toggleOn, 0, IconRes.iconAutoSwitch, 0)
        } else {
            headerLeft.setCompoundDrawablesWithIntrinsicBounds(IconRes.iconAutoSwitch, 0, IconRes.toggleOn, 0)
        }

        startAutoRefresh()
    }

    /**
     * Only "arrivals" and "departures" act; any other string does nothing. The fade is built from
     * both containers and started on the one being shown, and showArrivals changes at once, not
     * when the animation ends.
     */
    private fun animateBoardSwitch(s: String) {

        if ("arrivals" == s) {
            contentDepartures.clearAnimation()
            contentArrivals.clearAnimation()

            val anim = AppInfo.Companion.createFadeAnimation(
                contentArrivals,
                contentDepartures
            )

            contentArrivals.startAnimation(anim)
            showArrivals = true
        } else if ("departures" == s) {
            contentArrivals.clearAnimation()
            contentDepartures.clearAnimation()

            val anim = AppInfo.Companion.createFadeAnimation(
                contentDepartures,
                contentArrivals
            )

            contentDepartures.startAnimation(anim)
            showArrivals = false
        }
    }

    /**
     * Does nothing, neither registering the callback nor changing the icon, unless the helper's
     * refresh flag is set. Registering refreshCallback lets the helper switch auto-read off later.
     */
    private fun enableAutoRead() {
        val helper = AppComponents.companion.instance.helper
        if (!helper.isRefreshActive()) {
            return
        }

        helper.addRefreshCallback(refreshCallback)

        val headerRight: TextView = navigationLayout.findViewById(ViewIds.navAutoRead)
        if (navigationLayout.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            headerRight.setCompoundDrawablesWithIntrinsicBounds(
                IconRes.toggleOn,
                0,
                IconRes.iconAutoRead,
                0
            )
        } else {
            headerRight.setCompoundDrawablesWithIntrinsicBounds(
                IconRes.iconAutoRead,
                0,
                IconRes.toggleOn,
                0
            )
        }
    }

    private fun openSearch() {

        val intent = Intent(this, SearchActivity::class.java)
        intent.setPackage(packageName)
        startActivity(intent)
    }

    /**
     * The shared SettingsStore holds the flight lists, the loading flag, lastDate and the service
     * status. Each call reads it from AppComponents rather than caching it.
     */
    private fun getFlightStore(): SettingsStore {
        return AppComponents.companion.instance.settings
    }

    private fun getTrackingStore(): TrackingManager {
        return AppComponents.companion.instance.tracker
    }

    /**
     * Snackbars stack in the container, for example the welcome and help messages together. A tag
     * of "" marks one as open. Tapping the body runs the action callback, and the close button,
     * visible only when showAction is true, runs the dismiss callback.
     */
    private fun showSnackbar(
        message: String,
        showAction: Boolean,
        actionCallback: (() -> Unit)?,
        dismissCallback: (() -> Unit)?
    ) {
        val container = findViewById<LinearLayout>(ViewIds.snackbarContainer)
        val inflater = layoutInflater
        val snackbar = inflater.inflate(LayoutRes.snackbar, container, false) ?: return
        snackbar.tag = ""

        (snackbar.findViewById<TextView>(ViewIds.snackbarText)).text = message
        snackbar.setOnClickListener { dismissSnackbar(snackbar, container, actionCallback) }

        (snackbar.findViewById<View>(ViewIds.snackbarClose)).visibility = if (!showAction) View.GONE else View.VISIBLE
        snackbar.findViewById<View>(ViewIds.snackbarClose).setOnClickListener { dismissSnackbarAction(snackbar, container, dismissCallback) }

        container.addView(snackbar)
    }

    /**
     * The tag is set to "closed" before removal, so a second tap on a snackbar already removed
     * does nothing and the callback runs at most once.
     */
    private fun dismissSnackbar(snackbar: View, container: LinearLayout, actionCallback: (() -> Unit)?) {
        val dismissed = (snackbar.tag as String) == "closed"
        if (dismissed) {
            return
        }

        snackbar.tag = "closed"
        container.removeView(snackbar)
        actionCallback?.invoke()
    }

    /**
     * The reload button comes back only when its setting is on; otherwise it stays hidden as
     * showLoading left it.
     */
    private fun hideLoadingState() {
        loadingProgressBar.visibility = View.GONE

        if (SettingsStore2.accessor.isShowReloadButton()) {
            reloadButton.visibility = View.VISIBLE
        }
    }

    /**
     * Same once-only guard as dismissSnackbar, but runs the close button's callback.
     */
    private fun dismissSnackbarAction(snackbar: View, container: LinearLayout, dismissCallback: (() -> Unit)?) {
        val dismissed = (snackbar.tag as String) == "closed"
        if (dismissed) {
            return
        }

        snackbar.tag = "closed"
        container.removeView(snackbar)
        dismissCallback?.invoke()
    }

    /**
     * Removes the banner item and hides its whole layout.
     */
    private fun clearBanner() {
        findViewById<RelativeLayout>(ViewIds.bannerContainer).removeAllViews()

        findViewById<View>(ViewIds.bannerLayout).visibility = View.GONE
    }

    /**
     * Always cancels first, so at most one timer is armed, and stays cancelled in portrait
     * split-screen. Timer.schedule takes milliseconds, so an interval of 15000 switches lists
     * after 15 s.
     */
    private fun startAutoRefresh() {
        cancelAutoRefresh()
        if (isPortraitMode()) {
            return
        }

        val cachedIntervalSettings = SettingsStore2.accessor

        if (cachedIntervalSettings.isQuicksettingAutoSwitch()) {
            refreshTimer = Timer()
            refreshTimer!!.schedule(object : TimerTask() {
                // TimerTask runs on the Timer's own thread, so the conditions are checked again
                // for changes during the wait, and the views are touched only through
                // runOnUiThread.
                override fun run() {
                    if (isPortraitMode() || !SettingsStore2.accessor.isQuicksettingAutoSwitch()
                    ) {
                        return
                    }

                    runOnUiThread {
                        // toggleBoardList re-arms the timer itself while auto-switch is on, and
                        // the following startAutoRefresh cancels that one and arms another,
                        // leaving a single timer.
                        toggleBoardList()
                        startAutoRefresh()
                    }
                }
            }, cachedIntervalSettings.getAutoSwitchInterval().toLong())
        }
    }

    /**
     * Lets content draw under the system bars and applies the decor visibility flags;
     * onWindowFocusChanged reapplies them.
     */
    private fun setFullscreenFlags() {
        findViewById<View>(ViewIds.boardRoot).setFitsSystemWindows(false)
        window.getDecorView().setSystemUiVisibility(5894)
    }

    /**
     * Timer.cancel drops the pending task, and clearing the field marks the timer as not armed.
     */
    private fun cancelAutoRefresh() {
        if (refreshTimer != null) {
            refreshTimer!!.cancel()
            refreshTimer = null
        }
    }

    /**
     * Binds every drawer item. Here any orientation other than landscape hides the auto-switch
     * toggle in split mode, whereas isPortraitMode requires portrait. The tracking badge is filled
     * at once.
     */
    private fun setupNavigation() {

        navigationLayout.findViewById<View>(ViewIds.navAutoReload).setOnClickListener { toggleNavMode() }
        navigationLayout.findViewById<View>(ViewIds.navAutoSwitch).setOnClickListener { toggleDisplayMode() }

        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
            && SettingsStore2.accessor.isPortraitSplitscreen()
        ) {
            navigationLayout.findViewById<View>(ViewIds.navAutoSwitch).visibility = View.GONE
        } else {
            navigationLayout.findViewById<View>(ViewIds.navAutoSwitch).visibility = View.VISIBLE
        }

        navigationLayout.findViewById<View>(ViewIds.navAutoRead).setOnClickListener { toggleStatusMode() }

        navigationLayout.findViewById<View>(ViewIds.navTracking).setOnClickListener { openTrackingManagement(this) }
        updateTrackingBadge()

        navigationLayout.findViewById<View>(ViewIds.navSearch).setOnClickListener { onSearchClick(this) }
        navigationLayout.findViewById<View>(ViewIds.navSettings).setOnClickListener { openSettings(this) }
        navigationLayout.findViewById<View>(ViewIds.navInfo).setOnClickListener { openInfoFromMenu(this)}
        navigationLayout.findViewById<View>(ViewIds.navHelp).setOnClickListener { openHelpFromMenu(this) }
        navigationLayout.findViewById<View>(ViewIds.navFeedback).setOnClickListener { openFeedback(this) }
    }

    /**
     * Each menu action closes the drawer before starting its screen, restricted to this package.
     */
    private fun openTrackingManagement(activity: BoardActivity) {
        activity.setDrawerOpen(false)
        val intent = Intent(activity, TrackingManagementActivity::class.java)
        intent.setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    /**
     * Closes the drawer, then opens search through openSearch.
     */
    private fun onSearchClick(activity: BoardActivity) {
        activity.setDrawerOpen(false)
        activity.openSearch()
    }

    private fun openSettings(activity: BoardActivity) {
        activity.setDrawerOpen(false)
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    private fun openInfoFromMenu(activity: BoardActivity) {
        activity.setDrawerOpen(false)
        val intent = Intent(activity, InfoActivity::class.java)
        intent.setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    private fun openHelpFromMenu(activity: BoardActivity) {
        activity.setDrawerOpen(false)
        val intent = Intent(activity, HelpActivity::class.java)
        intent.setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    private fun openFeedback(activity: BoardActivity) {
        activity.setDrawerOpen(false)
        val intent = Intent(activity, FeedbackActivity::class.java)
        intent.setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    /**
     * Flips auto-reload, lets the cache reschedule and redraws the icons. Auto-read is enabled
     * only when both settings are now on; for example, turning auto-reload off always disables
     * auto-read handling, even though the auto-read setting keeps its value.
     */
    private fun toggleNavMode() {
        val cachedIntervalSettings = SettingsStore2.accessor

        val autoReload = !cachedIntervalSettings.isQuicksettingAutoReload()
        cachedIntervalSettings.setQuicksettingAutoReload(autoReload)

        AppComponents.companion.instance.cache.updateSchedule()

        updateNavIcons()

        if (cachedIntervalSettings.isQuicksettingAutoReload()
            && cachedIntervalSettings.isQuicksettingAutoRead()
        ) {
            enableAutoRead()
        } else {
            disableAutoRead()
        }
    }

    private fun toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            setDrawerOpen(false)
        } else {
            setDrawerOpen(true)
        }
    }

    /**
     * Does nothing in portrait split-screen. Re-arming first means a manual switch restarts the
     * full interval before the next automatic one.
     */
    private fun toggleBoardList() {
        if (isPortraitMode()) return

        if (SettingsStore2.accessor.isQuicksettingAutoSwitch()) {
            startAutoRefresh()
        }

        if (showArrivals) {
            animateBoardSwitch("departures")
        } else {
            animateBoardSwitch("arrivals")
        }
    }

    /**
     * Flips auto-switch. Turning it on sets the icon, which already arms the timer, and the second
     * start replaces it; turning it off resets the icon and cancels the timer.
     */
    private fun toggleDisplayMode() {
        val cachedIntervalSettings = SettingsStore2.accessor

        cachedIntervalSettings.setQuicksettingAutoSwitch(!cachedIntervalSettings.isQuicksettingAutoSwitch())

        if (cachedIntervalSettings.isQuicksettingAutoSwitch()) {
            showRefreshingIcon()
            startAutoRefresh()
        } else {
            resetHeaderIcon()
            cancelAutoRefresh()
        }
    }

    /**
     * Ignored while auto-reload is off; updateNavIcons also dims that item and makes it
     * unclickable then.
     */
    private fun toggleStatusMode() {
        val cachedIntervalSettings = SettingsStore2.accessor

        if (!cachedIntervalSettings.isQuicksettingAutoReload()) return

        val autoRead = !cachedIntervalSettings.isQuicksettingAutoRead()
        cachedIntervalSettings.setQuicksettingAutoRead(autoRead)

        if (cachedIntervalSettings.isQuicksettingAutoRead()) {
            enableAutoRead()
        } else {
            disableAutoRead()
        }
    }

    /**
     * A tracked flight is untracked whatever the store state. Otherwise tracking starts only when
     * the store is enabled; if not, a missing notification token and any other cause get different
     * toasts. "_FLNO_" in the messages becomes the flight number, for example "LH123".
     */
    private fun toggleTracking(flight: FlightInfo) {

        if (getTrackingStore().isTracked(flight.id)) {

            getTrackingStore().untrackFlight(flight.id)

            Toast.makeText(
                this,
                getString(StringIds.trackingStopped).replace("_FLNO_", flight.flightNumber, false),
                Toast.LENGTH_SHORT
            ).show()

        } else if (getFlightStore().isEnabled()) {

            val cachedIntervalSettings = SettingsStore2.accessor

            // The first successful track also shows the tracking notice once, and the flag is
            // stored so that the notice is not repeated.
            if (!cachedIntervalSettings.isFirstTracked()) {
                AppInfo.Companion.showAlert(this)
                cachedIntervalSettings.markFirstTracked()
            }

            getTrackingStore().trackFlight(flight)

            Toast.makeText(
                this,
                getString(StringIds.trackingStarted).replace("_FLNO_", flight.flightNumber, false),
                Toast.LENGTH_SHORT
            ).show()

            return
        } else if (SettingsStore2.accessor.getNotificationToken().isEmpty()) {
            Toast.makeText(this, StringIds.trackingNoToken, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, StringIds.trackingUnavailable, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Auto-reload decides the toggle icon and whether the auto-read item is at full opacity and
     * clickable, or dimmed to 0.33 and inert. The pair is swapped for RTL so the toggle stays on
     * the trailing side.
     */
    private fun updateNavIcons() {
        val autoReload = SettingsStore2.accessor.isQuicksettingAutoReload()

        val refreshIcon: Int
        if (autoReload) {
            refreshIcon = IconRes.toggleOn
            val headerRight: View = navigationLayout.findViewById(ViewIds.navAutoRead)
            headerRight.alpha = 1.0f
            headerRight.isClickable = true
            headerRight.isFocusable = true
        } else {
            refreshIcon = IconRes.toggleOff
            val headerRight: View = navigationLayout.findViewById(ViewIds.navAutoRead)
            headerRight.alpha = 0.33f
            headerRight.isClickable = false
            headerRight.isFocusable = false
        }

        var arrowLeft = IconRes.iconAutoReload
        var arrowRight = refreshIcon

        if (navigationLayout.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            val tmp = arrowLeft
            arrowLeft = arrowRight
            arrowRight = tmp
        }

        val navToggle: TextView = navigationLayout.findViewById(ViewIds.navAutoReload)
        navToggle.setCompoundDrawablesWithIntrinsicBounds(arrowLeft, 0, arrowRight, 0)
    }

    /**
     * Interrupts and forgets any earlier countdown thread before starting one that writes the text
     * once.
     */
    private fun startCountdown() {
        if (refreshThread != null) {
            refreshThread!!.interrupt()
            refreshThread = null
        }

        refreshThread = Thread { runCountdown(this) }
        refreshThread!!.start()
    }

    /**
     * A lastDate of 0 means no data yet, so no text is written. Otherwise the seconds value is
     * formatted as HH:mm:ss and put in place of "_TIME_", for example "14:05:09", and the result
     * is posted to the UI thread.
     */
    private fun runCountdown(activity: BoardActivity) {
        if (activity.getFlightStore().lastDate == 0L) {
            return
        }

        var template = activity.resources.getString(StringIds.lastUpdate)

        val formattedTime = AppInfo.Companion.formatWithPattern(
            activity.getFlightStore().lastDate * 1000L,
            SettingsStore2.accessor.isGermanTime(),
            "HH:mm:ss"
        )
        template = template.replace("_TIME_", formattedTime, false)
        val finalTemplate = template

        activity.runOnUiThread { activity.setCountdownText(finalTemplate) }

        val thread = activity.refreshThread
        if (thread != null) {
            thread.interrupt()
            activity.refreshThread = null
        }
    }

    /**
     * Both last-update views receive the same text.
     */
    private fun setCountdownText(timeString: String) {
        findViewById<TextView>(ViewIds.lastUpdateText1).text = timeString
        findViewById<TextView>(ViewIds.lastUpdateText2).text = timeString
    }

    /**
     * Keeps the screen on only when both the fullscreen theme and keep-screen-on are set. The
     * reload button is left alone while the overlay shows, because showLoading hid it. The method
     * then reapplies layout, rows, icons, the auto-switch timer, the reload schedule with
     * auto-read, and pending push registration updates.
     */
    private fun applyWindowState() {
        val cachedIntervalSettings = SettingsStore2.accessor

        if (cachedIntervalSettings.isBoardThemeFullscreen() && cachedIntervalSettings.isBoardKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (loadingProgressBar.visibility != View.VISIBLE) {
            if (cachedIntervalSettings.isShowReloadButton()) {
                reloadButton.visibility = View.VISIBLE
            } else {
                reloadButton.visibility = View.GONE
            }
        }

        val orientation = resources.configuration.orientation
        updateContentLayout(orientation)

        arrivalsAdapter.notifyDataSetChanged()
        departuresAdapter.notifyDataSetChanged()

        updateNavIcons()

        // Runs after updateContentLayout, and startAutoRefresh cancels again in portrait
        // split-screen, so no timer survives there.
        if (cachedIntervalSettings.isQuicksettingAutoSwitch()) {
            showRefreshingIcon()
        }

        if (cachedIntervalSettings.isQuicksettingAutoReload()) {
            AppComponents.companion.instance.cache.updateSchedule()
            if (cachedIntervalSettings.isQuicksettingAutoRead()) {
                enableAutoRead()
            }
        }

        if (cachedIntervalSettings.isNeedsPushRegistrationUpdateMessages()) {
            PushRegistrationHelper.Companion.registerToken(null)
        }
        if (cachedIntervalSettings.isNeedsPushRegistrationUpdateFlights()) {
            PushRegistrationHelper.Companion.sendRecentNotifications(null)
        }
    }

    /**
     * Posts version, platform and language to the banner endpoint. A success clears the old banner
     * first; an empty body, invalid JSON, or a missing title or text leaves none and resets
     * bannerPending. An IOException keeps the current banner, while other errors clear it.
     */
    private fun fetchBanner() {
        val params = HashMap<String, String>()
        params["version"] = "" + Analytics.INSTANCE.getAppVersion()
        params["plattform"] = "android"
        params["lang"] = getString(StringIds.languageCode)

        val request = HttpClient.HttpRequest(
            ApiConfig.baseUrl + "staticMenuBanner.json.php",
            HttpClient.HttpMethod.POST,
            params
        )

        request.load(object : HttpClient.ResponseCallback() {

            override fun onSuccess(result: String) {
                try {
                    runOnUiThread { clearBanner() }

                    if (result.isEmpty()) {
                        bannerPending = false
                        return
                    }

                    val response = JSONObject(result)
                    val title = JsonValues.INSTANCE.getString(response, "title", "")
                    val text = JsonValues.INSTANCE.getString(response, "text", "")
                    val img = JsonValues.INSTANCE.getString(response, "img", "")
                    val url = JsonValues.INSTANCE.getString(response, "url", "")

                    if (title.isEmpty() || text.isEmpty()) {
                        bannerPending = false
                        return
                    }

                    runOnUiThread { addBannerView(title, text, img, url) }
                } catch (_: Exception) {
                    bannerPending = false
                }
            }

            override fun onError(exception: Exception) {
                try {
                    if (exception !is IOException) {
                        runOnUiThread { clearBanner() }
                    }
                } catch (_: Exception) {
                }
            }
        })
    }

    /**
     * True only for portrait with split-screen on, the one case where both lists show and
     * switching is disabled.
     */
    private fun isPortraitMode(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                && SettingsStore2.accessor.isPortraitSplitscreen()
    }

    /**
     * Panel and banner widths are the two drawer dimensions in pixels, rounded up, for example
     * 280.0 + 12.5 = 292.5 giving 293.
     */
    private fun adjustLayoutSizes() {
        val menuWidth = resources.getDimension(DimenRes.drawerWidth) + resources.getDimension(DimenRes.drawerExtraWidth)
        val menuPanel = findViewById<View>(ViewIds.menuPanel)
        val bannerLayout = findViewById<View>(ViewIds.bannerLayout)

        val panelParams = menuPanel.layoutParams as RelativeLayout.LayoutParams
        val bannerParams = bannerLayout.layoutParams as RelativeLayout.LayoutParams
        panelParams.width = ceil(menuWidth.toDouble()).toInt()
        bannerParams.width = ceil(menuWidth.toDouble()).toInt()
        menuPanel.layoutParams = panelParams
        bannerLayout.layoutParams = bannerParams
        menuPanel.invalidate()
        bannerLayout.invalidate()

        // Without the fullscreen theme the header sits below the status bar
        var statusBarHeight = 0
        if (!SettingsStore2.accessor.isBoardThemeFullscreen()) {
            // The system dimension is looked up by name, and an identifier of 0 means it was not
            // found, so the margin stays 0.
            val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (identifier > 0) {
                statusBarHeight = resources.getDimensionPixelSize(identifier)
            }
        }

        val headerParams = findViewById<ImageView>(ViewIds.headerImage).layoutParams as RelativeLayout.LayoutParams
        headerParams.topMargin = statusBarHeight
    }

    // Edge width follows the left gesture inset, kept between 16 and 20 dp, or 0 without insets
    private fun applySystemGestureInsets(leftEdge: View, rightEdge: View, view: View, windowInsets: WindowInsets): WindowInsets {
        // Edge width starts at 20 dp. A left gesture inset of up to 20 dp is used, raised to at
        // least 16 dp. A larger inset keeps 20 dp, and no inset gives 0. For example, at a density
        // of 2, an inset of 36 px stays 36, 50 px gives 40, and 10 px gives 32.
        val gestureInsets = windowInsets.systemGestureInsets
        var edgeWidth = AppInfo.Companion.dpToPixels(20, view.context)
        val minEdgeWidth = AppInfo.Companion.dpToPixels(16, view.context)

        if (gestureInsets.left > 0) {
            val left = gestureInsets.left
            if (left <= edgeWidth) {
                edgeWidth = if (left < minEdgeWidth) minEdgeWidth else left
            }
        } else {
            edgeWidth = 0
        }

        // Both edges get the same width, taken from the left inset only.
        val leftParams = leftEdge.layoutParams as RelativeLayout.LayoutParams
        leftParams.width = edgeWidth
        leftEdge.layoutParams = leftParams

        val rightParams = rightEdge.layoutParams as RelativeLayout.LayoutParams
        rightParams.width = edgeWidth
        rightEdge.layoutParams = rightParams

        return windowInsets
    }

    /**
     * Draws rows straight from the store's arrivals or departures list, chosen by isArrivals;
     * getCount is overridden so the ListView sees the store's size rather than the empty list
     * passed in.
     */
    private inner class BoardAdapter(
        sContext: Context,
        textViewResourceId: Int,
        objects: ArrayList<FlightInfo>,
        private val isArrivals: Boolean
    ) : ArrayAdapter<FlightInfo>(sContext, textViewResourceId, objects) {

        private var languageCode = ""

        init {
            languageCode = FlightApp.companion.getInstance().getString(StringIds.languageCode)
        }

        /**
         * Re-read from the store on every call, so each notify picks up the store's current list
         * sizes.
         */
        override fun getCount(): Int {
            return if (isArrivals) getFlightStore().arrivals.size else getFlightStore().departures.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused; a row is inflated only when none is passed in.
            val row = convertView ?: this@BoardActivity.layoutInflater
                .inflate(LayoutRes.boardRow, parent, false)

            val item: FlightInfo
            // A position past the end of the list, for example after the store changes between
            // getCount and getView, returns an empty row instead of throwing an exception, so it
            // can be reused for a later row.
            try {
                item = if (isArrivals) {
                    getFlightStore().arrivals[position]
                } else {
                    getFlightStore().departures[position]
                }
            } catch (_: Exception) {
                return this@BoardActivity.layoutInflater.inflate(LayoutRes.boardRow, parent, false)
            }

            // Case mapping uses a fixed locale, so device locales with special rules, such as
            // Turkish dotted i, do not change the result.
            var status = item.status.uppercase(Locale.GERMANY)

            // A non-zero arrival timestamp appends its text after a space: "landed" with "14:05"
            // becomes "LANDED 14:05". If the status was empty, the result is " 14:05", which is
            // not empty, so the upcoming label is skipped.
            if (item.arrivalTimestamp != 0L) {
                status = "$status ${item.arrivalTimeText}"
            }

            if (status.isEmpty() && item.isFutureDate) {
                status = getString(StringIds.statusUpcoming).uppercase(Locale.GERMANY)
            }

            row.findViewById<TextView>(ViewIds.rowFlightNumber).text = item.flightNumber
            row.findViewById<TextView>(ViewIds.rowCity).text = item.city
            row.findViewById<TextView>(ViewIds.rowTime).text = item.departureTimeText
            row.findViewById<TextView>(ViewIds.rowStatus).text = status

            row.contentDescription = item.summary

            // Only top and bottom padding change with the extended-rows setting; left and right
            // keep the layout values.
            val padding = if (SettingsStore2.accessor.isShowExtendedRows()) {
                resources.getDimensionPixelSize(DimenRes.rowPaddingExtended)
            } else {
                resources.getDimensionPixelSize(DimenRes.rowPadding)
            }

            row.setPadding(row.paddingLeft, padding, row.paddingRight, padding)

            // The icon is tinted with a colour filter when tracked; INVISIBLE rather than GONE
            // keeps its space in the row layout.
            if (getTrackingStore().isTracked(item.id)) {
                row.findViewById<ImageView>(ViewIds.rowTrackedIcon).setColorFilter(-1, PorterDuff.Mode.SRC_ATOP)
                row.findViewById<View>(ViewIds.rowTrackedIcon).visibility = View.VISIBLE
            } else {
                row.findViewById<View>(ViewIds.rowTrackedIcon).visibility = View.INVISIBLE
            }

            return row
        }

        /**
         * Reloads languageCode from application resources before each redraw.
         */
        override fun notifyDataSetChanged() {
            languageCode = FlightApp.companion.getInstance().getString(StringIds.languageCode)
            super.notifyDataSetChanged()
        }
    }

    /**
     * The theme is applied before super.onCreate and setContentView, where it can still take
     * effect. Adapters are created before the listeners, whose callbacks call notifyDataSetChanged
     * on them. Stored flights are shown at once, and a load starts only when the store is empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        if (SettingsStore2.accessor.isBoardThemeFullscreen()) {
            setTheme(ThemeIds.themeMain)
        }

        super.onCreate(savedInstanceState)
        active = true

        val activity = this
        val intervalSettings = SettingsStore2.accessor
        // SettingsStore2 keeps this callback until onDestroy clears it, and calling it recreates
        // this activity.
        intervalSettings.setCallback { activity.recreateActivity() }

        setTitle(StringIds.boardTitle)
        setContentView(LayoutRes.activityBoard)

        if (intervalSettings.isBoardThemeFullscreen()) {
            setFullscreenFlags()
        }

        this.drawerLayout = this.findViewById(ViewIds.drawerLayout)

        // The menu hint opens or closes the drawer.
        this.findViewById<View>(ViewIds.menuHint).setOnClickListener { toggleDrawer() }

        this.navigationLayout = this.findViewById(ViewIds.navigationLayout)

        this.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {

            override fun onDrawerStateChanged(state: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Opening the drawer shows the hint and panel fully, and closing it starts their fade
            // again.
            override fun onDrawerOpened(drawerView: View) {
                this@BoardActivity.resetViewAnimations()
            }

            override fun onDrawerClosed(drawerView: View) {
                this@BoardActivity.fadeOutToasts()
            }
        })

        // Handle gesture insets for API >= 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val leftEdge = this.findViewById<View>(ViewIds.gestureEdgeLeft)
            val rightEdge = this.findViewById<View>(ViewIds.gestureEdgeRight)

            // The edge views swallow clicks
            leftEdge.setOnClickListener { }
            rightEdge.setOnClickListener { }

            this.findViewById<View>(ViewIds.drawerLayout).setOnApplyWindowInsetsListener { v, insets ->
                applySystemGestureInsets(leftEdge, rightEdge, v, insets)
            }
        }

        this.contentArrivals = this.findViewById(ViewIds.contentArrivals)
        this.contentDepartures = this.findViewById(ViewIds.contentDepartures)

        this.arrivalRowsContainer = this.findViewById(ViewIds.arrivalRows)
        this.departureRowsContainer = this.findViewById(ViewIds.departureRows)

        this.reloadButton = this.findViewById(ViewIds.reloadButton)
        this.loadingProgressBar = this.findViewById(ViewIds.loadingProgress)
        // Blocks touches to the board while loading
        this.loadingProgressBar.setOnTouchListener { _, _ -> true }

        // Headers open the drawer in portrait split-screen, where switching lists has no effect,
        // and switch lists otherwise.
        val toggleBoard = View.OnClickListener {
            if (activity.isPortraitMode()) {
                activity.toggleDrawer()
            } else {
                activity.toggleBoardList()
            }
        }
        val toggleTab = View.OnClickListener { activity.toggleBoardList() }
        // Ignored while the overlay is visible; fetchFlightData adds the store's own loading
        // check.
        val forceRefresh = View.OnClickListener {
            if (activity.loadingProgressBar.visibility != View.VISIBLE) {
                activity.fetchFlightData()
            }
        }

        this.findViewById<View>(ViewIds.boardHeader1).setOnClickListener(toggleBoard)
        this.findViewById<View>(ViewIds.boardHeader2).setOnClickListener(toggleBoard)
        this.findViewById<View>(ViewIds.boardSwitch1).setOnClickListener(toggleTab)
        this.findViewById<View>(ViewIds.boardSwitch2).setOnClickListener(toggleTab)

        reloadButton.setOnClickListener(forceRefresh)
        this.findViewById<View>(ViewIds.lastUpdateText1).setOnClickListener(forceRefresh)
        this.findViewById<View>(ViewIds.lastUpdateText2).setOnClickListener(forceRefresh)
        this.findViewById<View>(ViewIds.clockText1).setOnClickListener(forceRefresh)
        this.findViewById<View>(ViewIds.clockText2).setOnClickListener(forceRefresh)

        // Must run before the listeners are registered, because their callbacks use the adapters
        // and a lateinit field read early would throw.
        this.setupListAdapters()

        this.createDataListener()
        this.createFlightListener()
        this.getFlightStore().addListener(this.dataListener)
        this.getTrackingStore().addListener(this.flightListener)

        this.setupNavigation()

        this.startClockUpdates()

        this.adjustLayoutSizes()

        // A store that already holds flights, for example after recreate(), is shown without a
        // network load.
        if (this.getFlightStore().hasFlights()) {
            this.refreshBoard()
        } else {
            this.fetchFlightData()
        }

        if (!intervalSettings.isFirstStarted()) {
            this.showWelcomeSnackbar()
        }

        // The help snackbar shows when the stored version differs from the resource and the
        // setting allows it; stored 3 against resource 4 shows it, and closing it stores 4.
        if (intervalSettings.getLastHelpVersion() != this.resources.getInteger(IntegerRes.helpVersion)) {
            if (intervalSettings.isShowNewHelp()) {
                this.showNewHelpSnackbar()
            }
        }
    }

    /**
     * Clears the settings callback so the store no longer recreates this instance, removes both
     * listeners by reference and cancels the auto-switch timer.
     */
    override fun onDestroy() {
        SettingsStore2.accessor.setCallback(null)
        active = false

        this.getFlightStore().removeListener(this.dataListener)
        this.getTrackingStore().removeListener(this.flightListener)
        this.cancelAutoRefresh()

        super.onDestroy()
    }

    /**
     * The menu key toggles the drawer and is consumed; every other key goes to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleDrawer()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Marks the cache inactive and reschedules it when auto-reload is on. unregisterReceiver
     * throws for a receiver that is not registered, so this must stay paired with the registration
     * in onResume.
     */
    override fun onPause() {
        val components = AppComponents.companion.instance
        components.cache.setActive(false)
        if (SettingsStore2.accessor.isQuicksettingAutoReload()) {
            components.cache.updateSchedule()
        }

        unregisterReceiver(this.timeTickReceiver)

        components.helper.setRefreshActive(true)
        super.onPause()
    }

    /**
     * The clock is updated at once because the next tick arrives only at the coming minute
     * boundary. The overlay is restored if a load is still running, and insets are requested again
     * so the gesture edges are resized. The staleness check runs last, after the overlay state it
     * reads has been set.
     */
    override fun onResume() {
        super.onResume()

        val components = AppComponents.companion.instance
        components.cache.setActive(true)

        this.applyWindowState()

        this.startClockUpdates()

        registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))

        this.adjustLayoutSizes()

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            this.resetViewAnimations()
        } else {
            this.fadeOutToasts()
        }

        if (this.getFlightStore().loading) {
            this.showLoading()
        }

        Tracker.INSTANCE.logEvent("board_resumed", null)
        this.findViewById<View>(ViewIds.drawerLayout).requestApplyInsets()

        this.fetchBanner()

        this.refreshIfStale()
    }

    /**
     * The decor flags are reapplied each time the window regains focus while the fullscreen theme
     * is on.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus && SettingsStore2.accessor.isBoardThemeFullscreen()) {
            setFullscreenFlags()
        }
    }
}
