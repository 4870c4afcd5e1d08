/*
 * Shows the detail screen for one flight. A VIEW deep link is forwarded to a new explicit
 * instance; otherwise the screen takes the flight id from its extras and gets the flight from
 * saved state, the board settings store, the shared static cache, or a network request, in that
 * order. bindFlightData fills the header and buttons and then calls loadDetails, which reuses the
 * stored details JSON or fetches it. showDetails builds the city and airline link lists, map,
 * fleet line, weather and header images from that JSON. Fields such as flight, details,
 * flightradarUrl, the two request handles and loading carry state between these steps. Listeners
 * registered with the tracker, settings and ticker in onCreate are removed again in onDestroy.
 */
package com.solnenix.awfi.base.Activities

import android.Manifest
import android.animation.LayoutTransition
import android.app.Activity
import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.solnenix.awfi.base.Classes.AppInfo
import com.solnenix.awfi.base.Classes.HttpClient
import com.solnenix.awfi.base.Classes.SettingsStore2
import app.core.AppComponents
import app.core.ColorRes
import app.core.IconRes
import app.core.IntegerRes
import app.core.LayoutRes
import app.core.StringIds
import app.core.ViewIds
import app.flight.api.DetailApi
import app.flight.api.FlightDataApi
import app.flight.api.FlightInfo
import app.flight.api.ImageList
import app.flight.api.WeatherData
import app.qualadex.FlightListener
import org.json.JSONObject
import app.ui.util.TooltipHelper
import app.ui.util.TaskCallback
import app.ui.util.JsonValues
import app.ui.util.TimeTicker
import app.facade.Tracker
import app.facade.MapFragmentFacade
import app.feature.PlatformInfo
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import app.facade.ErrorLoggerFacade
import app.flight.api.FlightDataApi.Requests.FlightMapCallback
import java.io.IOException

class FlightActivity : AppCompatActivity() {

    /**
     * Registered as a field initializer so registration happens while the activity is created,
     * which the Activity Result API requires. notificationPermissionState launches it. The result
     * goes to onPermissionResult, which does nothing, so the user has to tap the track button
     * again after granting.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> onPermissionResult(isGranted) }
    /**
     * Set once the flight came from the network or from the saved "reloadedFlightData" JSON. Only
     * then does onSaveInstanceState store the flight JSON, so a recreated screen can bind it again
     * without a new request.
     */
    private var reloaded: Boolean = false
    /**
     * Created lazily by showMapFragment and reused by later detail results, so the map fragment is
     * only built once per screen.
     */
    private var mapFragment: Fragment? = null
    /**
     * Empty until onCreate has read a non-empty "flightId" extra. retryFlightSearch does nothing
     * while it is empty.
     */
    private var flightId: String = ""
    /**
     * When true the flight is looked up in the settings store, and dataListener rebinds whenever
     * that store changes. Saved state overrides the intent flag.
     */
    private var fromBoard: Boolean = false
    /**
     * Kept in a field so onDestroy can unregister the same instance from the tracker.
     */
    private var trackingListener: FlightListener? = null
    private var dataListener: TaskCallback? = null
    /**
     * The flight currently bound. The ticker callback, tracking toggle and photo viewer all read
     * it.
     */
    private var flight: FlightInfo? = null
    /**
     * A null or empty value shows the disabled flightradar placeholder instead of the button.
     * showDetails fills it from "fleet.fr24url", and a refresh resets it to an empty string.
     */
    private var flightradarUrl: String? = ""
    /**
     * Non-null while a flight request is running. requestFlight refuses to start a second one,
     * FlightLoadCallback clears it on the UI thread, and onDestroy cancels it.
     */
    private var flightSearchTask: HttpClient.HttpRequest? = null
    /**
     * True while the history section is expanded. showLoading and hideLoading toggle it, and the
     * ticker rebuilds history rows only while it is true.
     */
    private var loading: Boolean = false
    /**
     * Handle of the running details request, cancelled before a new one starts and in onDestroy.
     */
    private var detailsTask: HttpClient.HttpRequest? = null
    /**
     * Last details JSON received. While it is non-null, loadDetails shows it again instead of
     * fetching. It survives recreation as a string in the saved state.
     */
    private var details: JSONObject? = null
    /**
     * Kept so onDestroy can remove the same callback from the shared ticker.
     */
    private var refreshListener: TimeTicker.CallbackListener? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var imageContainerView: LinearLayout
    private lateinit var cityImageSizeContainer: View
    private lateinit var statusBarBgView: View
    /**
     * Distance in pixels the header images move at full scroll. headerHeight computes it in
     * onCreate and recomputes it in onResume.
     */
    private var headerOffset: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For a VIEW intent with data, a new explicit instance is started with the extracted id
        // and this one finishes. When no id can be extracted, the screen simply closes without
        // showing anything.
        if (intent != null) {
            val action = intent.action
            if (Intent.ACTION_VIEW == action) {
                if (intent.data != null) {
                    val id = AppInfo.Companion.getFlightIdFromIntent(intent)
                    if (id.isNotEmpty()) {
                        val launchIntent = Intent(this, FlightActivity::class.java)
                        launchIntent.setPackage(packageName)
                        launchIntent.putExtra("flightId", id)
                        startActivity(launchIntent)
                    }
                    finish()
                    return
                }
            }
        }
        // Reached for normal launches only; the deep-link branch has already returned.
        setContentView(LayoutRes.activityFlight)

        title = ""
        // Enables the up arrow; onOptionsItemSelected maps it to finish. Elevation 0 lets
        // updateHeaderScroll fade the bar over the header images without a shadow.
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f
        // Messaging setup runs on a plain background thread, and initAnalytics swallows its
        // exceptions so it cannot break screen creation.
        Thread { initAnalytics() }.start()
        swipeRefreshLayout = findViewById(ViewIds.swipeRefresh)
        scrollView = findViewById(ViewIds.scrollView)
        imageContainerView = findViewById(ViewIds.imageContainer)
        headerOffset = headerHeight
        // Content is laid out under the status and navigation bars. The insets listener below and
        // the status bar spacer in updateHeaderScroll then make room for the bars by hand.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        val contentView = findViewById<LinearLayout>(ViewIds.contentLayout)
        // Side insets become the content's left and right padding while its own top padding is
        // kept. The bottom inset becomes scroll view padding so the last section clears the
        // navigation bar. The insets are returned unconsumed so other views still receive them.
        val insetsListener = View.OnApplyWindowInsetsListener { _, wi ->
            val insets = WindowInsetsCompat.toWindowInsetsCompat(wi)
                .getInsets(WindowInsetsCompat.Type.systemBars())
            contentView.setPadding(insets.left, contentView.paddingTop, insets.right, 0)
            scrollView.setPadding(0, 0, 0, insets.bottom)
            wi
        }
        contentView.setOnApplyWindowInsetsListener(insetsListener)
        // A swipe-to-refresh goes through retryFlightSearch, which marks the request as a refresh.
        swipeRefreshLayout.setOnRefreshListener { retryFlightSearch() }
        bindViews()
        // The scroll content stays hidden until the first successful bind; hideRefreshing makes it
        // visible.
        scrollView.visibility = View.INVISIBLE
        val fFid = intent.getStringExtra("flightId")
        // Without a flight id there is nothing to show, so the screen closes before any listener
        // is registered.
        if (fFid == null || fFid.isEmpty()) {
            finish()
            return
        }
        flightId = fFid
        fromBoard = intent.getBooleanExtra("dataSourceBoard", false)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("dataSourceBoard")) {
                fromBoard = savedInstanceState.getBoolean("dataSourceBoard", false)
            }
        }
        // Tracker events are filtered to this flight's id. The icon change is posted to the UI
        // thread, so the callback may arrive on any thread.
        trackingListener = object : FlightListener {
            override fun onTrackAdded(id: String) {
                if (id == flightId) runOnUiThread { showFavoriteActive() }
            }

            override fun onTrackRemoved(id: String) {
                if (id == flightId) runOnUiThread { setFavoriteInactive() }
            }
        }
        // Only acts for board-sourced flights. On a store change it rebinds from the store and
        // refreshes the track icon. If the store no longer holds the flight, it falls back to a
        // network request.
        dataListener = object : TaskCallback() {
            override fun execute() {
                if (!fromBoard) return
                val flightData = AppComponents.companion.instance.settings.findById(fFid)
                if (flightData != null) {
                    runOnUiThread {
                        bindFlightData(flightData)
                        if (AppComponents.companion.instance.tracker.isTracked(flightData.id)) showFavoriteActive()
                        else setFavoriteInactive()
                    }
                } else {
                    runOnUiThread { requestFlight(fFid) }
                }
            }
        }
        AppComponents.companion.instance.tracker.addListener(trackingListener)
        AppComponents.companion.instance.settings.addListener(dataListener)
        // The weather section starts hidden; showWeather reveals it only for a usable weather
        // object.
        findViewById<View>(ViewIds.weatherSection).visibility = View.GONE
        findViewById<View>(ViewIds.weatherSection).invalidate()
        findViewById<View>(ViewIds.historyToggle).setOnClickListener {
            val view = it
            onLoadingToggleClick(view)
        }
        findViewById<View>(ViewIds.historyContainer).visibility = View.GONE
        // Each of the three sections gets its own LayoutTransition with CHANGING enabled and 500
        // ms duration, so size changes from rebinding text and visibility are animated.
        val trFav = LayoutTransition()
        val trDest = LayoutTransition()
        val trPrice = LayoutTransition()
        trFav.setDuration(500)
        trDest.setDuration(500)
        trPrice.setDuration(500)
        trFav.enableTransitionType(LayoutTransition.CHANGING)
        trDest.enableTransitionType(LayoutTransition.CHANGING)
        trPrice.enableTransitionType(LayoutTransition.CHANGING)
        findViewById<LinearLayout>(ViewIds.headerSection).setLayoutTransition(trFav)
        findViewById<LinearLayout>(ViewIds.detailsSection).setLayoutTransition(trDest)
        findViewById<LinearLayout>(ViewIds.infoSection).setLayoutTransition(trPrice)
        // After recreation the saved bundle is used; on first launch the intent extras are.
        // restoreState either binds data at once or starts a request.
        if (savedInstanceState != null) restoreState(savedInstanceState)
        else {
            if (intent.extras == null) {
                finish()
                return
            } else restoreState(intent.extras!!)
        }
        // On every ticker event the display fields are recomputed and the flight is rebound on the
        // UI thread. History rows are rebuilt only when the section is expanded and details hold a
        // non-empty "history" array. Exceptions are swallowed so one failed tick does not end the
        // callbacks.
        refreshListener = object : TimeTicker.CallbackListener {
            override fun onEvent() {
                try {
                    if (flight != null) {
                        flight!!.computeDisplayFields()
                        runOnUiThread {
                            try {
                                bindFlightData(flight!!)
                                if (loading) {
                                    val historyLength = details?.optJSONArray("history")?.length() ?: 0
                                    if (historyLength > 0) loadHistory()
                                }
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        AppComponents.companion.instance.timeTicker.addCallback(refreshListener!!)
    }

    /**
     * Unregisters all three shared listeners and cancels both requests before super.onDestroy. The
     * request callbacks also check isFinishing, so late results are dropped.
     */
    override fun onDestroy() {
        val components = AppComponents.companion.instance
        components.tracker.removeListener(trackingListener)
        components.settings.removeListener(dataListener)
        if (flightSearchTask != null) {
            flightSearchTask!!.cancel()
            flightSearchTask = null
        }
        if (refreshListener != null) components.timeTicker.removeCallback(refreshListener!!)
        cancelDetailsTask()
        super.onDestroy()
    }

    /**
     * A new intent is not merged into this screen. The activity finishes, which drops this flight
     * from the cache, and starts the new intent so its state is built from fresh extras.
     */
    override fun onNewIntent(intent: Intent) {
        finish()
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Recomputes the parallax distance and reapplies the header fade for the current scroll
     * position before the screen resumes.
     */
    override fun onResume() {
        headerOffset = headerHeight
        updateHeaderScroll()
        super.onResume()
    }

    /**
     * Keys written here are the ones restoreState reads. The flight JSON is only saved when it
     * came from a reload, and the details JSON only when present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("flightId", intent.getStringExtra("flightId"))
        outState.putBoolean("dataSourceBoard", fromBoard)
        if (details != null) outState.putString("instancestateDetailsResult", details!!.toString())
        outState.putString("instancestateFlightradarUrl", flightradarUrl)
        if (reloaded) if (flight != null) outState.putString("reloadedFlightData", flight!!.toJsonString())
        super.onSaveInstanceState(outState)
    }

    /**
     * Failures are ignored because this runs on a background thread started in onCreate.
     */
    private fun initAnalytics() {
        try {
            PlatformInfo.instance.initializeMessaging()
        } catch (e: Exception) {
        }
    }

    private fun onLoadingToggleClick(view: View) {
        toggleHistory()
    }

    /**
     * Passing true as fromRefresh makes FlightLoadCallback clear details and flightradarUrl on
     * success, so the following bind fetches fresh details.
     */
    private fun retryFlightSearch() {
        if (flightId.isEmpty()) return
        requestFlight(flightId, true)
    }

    /**
     * Wires the header views and hooks updateHeaderScroll to every scroll change, then applies it
     * once for the starting position.
     */
    private fun bindViews() {
        cityImageSizeContainer = findViewById(ViewIds.cityImageSizeContainer)
        statusBarBgView = findViewById(ViewIds.statusBarBg)
        scrollView.getViewTreeObserver().addOnScrollChangedListener { updateHeaderScroll() }
        updateHeaderScroll()
    }

    /**
     * Computes pos = scrollY / (header container height − action bar height − status bar height),
     * clamped to at most 1. Example: container 600 px, action bar 168 px, status bar 72 px gives a
     * limit of 360; scrollY 180 gives pos 0.5. The action bar then gets alpha round(255 × 0.5) =
     * 128, the images move by 0.5 × headerOffset, and the status spacer is half opaque. A visible
     * error view forces pos to 0.99 and no translation, which keeps the bar nearly opaque over the
     * error. Any exception is swallowed.
     */
    private fun updateHeaderScroll() {
        try {
            val error = findViewById<View>(ViewIds.errorView).visibility == View.VISIBLE
            val ab = supportActionBar
            var scrollY = scrollView.scrollY.toFloat()
            val barHeight = statusBarHeight.toFloat()
            val tv = TypedValue()
            var actionBarHeight = 0f
            // The actionBarSize theme attribute is converted to pixels; if the theme does not
            // resolve it, 42 px is used instead.
            if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) actionBarHeight =
                TypedValue.complexToDimensionPixelSize(
                    tv.data,
                    resources.displayMetrics
                ).toFloat()
            else actionBarHeight = 42f
            if (scrollY < 0) scrollY = 0f
            val limit = cityImageSizeContainer.height.toFloat() - actionBarHeight - barHeight
            var pos = scrollY / limit
            if (pos > 1) pos = 1f
            if (error) pos = 0.99f
            val baseColor = resources.getColor(ColorRes.actionBar)
            val color = Color.argb((255 * pos).roundToInt(), Color.red(baseColor), Color.green(
                baseColor
            ), Color.blue(baseColor))
            val dr = ColorDrawable(color)
            ab?.setBackgroundDrawable(dr)
            imageContainerView.translationY = if (error) 0f else pos * headerOffset
            statusBarBgView.alpha = pos
            // The spacer height is reset to the status bar height on every call so it always
            // covers the bar area behind the transparent status bar.
            val params = statusBarBgView.layoutParams as RelativeLayout.LayoutParams
            params.height = barHeight.roundToInt()
            statusBarBgView.layoutParams = params
            // The pull-to-refresh spinner stops below the status bar plus twice the action bar
            // height, clear of the overlaid bar.
            swipeRefreshLayout.setProgressViewEndTarget(
                true,
                statusBarHeight + actionBarHeight.roundToInt() * 2
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * When a request is already running, only the spinner is shown. Swipe refresh, store changes
     * and error retries therefore collapse into one request.
     */
    private fun requestFlight(id: String, fromRefresh: Boolean = false) {
        if (flightSearchTask != null) {
            showRefreshing()
            return
        }
        showRefreshing()
        val filter = ArrayList<String>()
        filter.add(id)
        // The flight request is always started from the UI thread, whatever thread requestFlight
        // was called on.
        runOnUiThread { requestFlightSearch(this, filter, id, fromRefresh) }
    }

    /**
     * updateHeaderScroll is called again so the header fade matches the state after the spinner
     * change.
     */
    private fun showRefreshing() {
        swipeRefreshLayout.isRefreshing = true
        updateHeaderScroll()
    }

    /**
     * Besides stopping the spinner, this reveals the scroll content that onCreate hid.
     */
    private fun hideRefreshing() {
        swipeRefreshLayout.isRefreshing = false
        scrollView.visibility = View.VISIBLE
        updateHeaderScroll()
    }

    private fun showError(message: String, retry: Runnable?) {
        // Without a retry action the error is only shown as a toast and the screen closes
        if (retry == null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // With a retry action, the in-screen error view shows the message. Its retry button hides
        // the view again before running the action.
        findViewById<TextView>(ViewIds.errorMessage).text = message
        swipeRefreshLayout.isRefreshing = false
        findViewById<View>(ViewIds.errorRetry).setOnClickListener { onErrorRetryClick(this, retry) }
        findViewById<View>(ViewIds.errorView).visibility = View.VISIBLE
        // Called after the error view is visible so updateHeaderScroll takes the error path and
        // makes the bar nearly opaque.
        updateHeaderScroll()
    }

    /**
     * The error view is hidden and the header recomputed before the retry runs, so a quick failure
     * can show the error view again.
     */
    private fun onErrorRetryClick(activity: FlightActivity, retry: Runnable) {
        activity.findViewById<View>(ViewIds.errorView).visibility = View.GONE
        activity.updateHeaderScroll()
        retry.run()
    }

    /**
     * Picks the flight in this order: board store lookup when fromBoard, then the saved reload
     * JSON (which wins if it parses and sets reloaded), then the static cache, and otherwise a
     * network request. In the request case nothing is bound here; FlightLoadCallback binds the
     * result later.
     */
    private fun restoreState(bundle: Bundle) {
        val id = bundle.getString("flightId", "")
        flightradarUrl = bundle.getString("instancestateFlightradarUrl", "")
        fromBoard = bundle.getBoolean("dataSourceBoard", false)
        val reloadedData = bundle.getString("reloadedFlightData", "")
        // If the saved details JSON does not parse, details stays null and loadDetails fetches
        // them again.
        if (bundle.containsKey("instancestateDetailsResult")) {
            try {
                details = JSONObject(bundle.getString("instancestateDetailsResult", ""))
            } catch (ignored: Exception) {
            }
        }
        var data: FlightInfo? = null
        if (fromBoard) data = AppComponents.companion.instance.settings.findById(id)
        if (reloadedData.length > 0) {
            val parsed = FlightInfo.factory.parse(reloadedData)
            if (parsed != null) {
                data = parsed
                reloaded = true
            }
        }
        if (data == null) {
            if (flightCache.containsKey(id)) data = flightCache[id]
            if (data == null) {
                requestFlight(id)
                return
            }
        }
        bindFlightData(data)
    }

    /**
     * The returned request handle is stored so requestFlight can detect a running request and
     * onDestroy can cancel it.
     */
    private fun requestFlightSearch(
        activity: FlightActivity,
        filter: ArrayList<String>,
        flightId: String,
        fromRefresh: Boolean
    ) {
        try {
            // FlightLoadCallback caches and binds the result; any failure clears the task and shows
            // the error view with retry.
            activity.flightSearchTask =
                FlightDataApi.requests.fetchFlightsById(filter, FlightLoadCallback(activity, flightId, fromRefresh))
        } catch (e: Exception) {
            // Here only exceptions thrown while starting the request are reported. Errors from the
            // request itself arrive in FlightLoadCallback.
            ErrorLoggerFacade.INSTANCE.logException(e)
        }
    }

    /**
     * Stores the flight, fills the header, route, times, status and buttons, then loads details
     * and hides the spinner. The tracked state passed to the track button handler is taken from
     * data.isVisible at bind time; the button icon follows the tracker instead.
     */
    private fun bindFlightData(data: FlightInfo) {
        flight = data
        val isTracked = data.isVisible
        // Starts with the current details, which may be null and then add no images. showDetails
        // calls loadImages again once details are present.
        loadImages(details)
        var upperFlightNo = data.flightNumber
        // Only the window title uses the uppercased number; the flightNumber view shows it as
        // given.
        upperFlightNo = upperFlightNo.uppercase(Locale.GERMAN)
        title = "$upperFlightNo - ${data.city}"
        findViewById<TextView>(ViewIds.flightNumber).setText(data.flightNumber)
        val cityView = findViewById<TextView>(ViewIds.fromCity)
        val destView = findViewById<TextView>(ViewIds.toCity)
        // For arrivals the flight's city is the origin and the home airport string the
        // destination; for departures the two are swapped.
        if (data.isArrival) {
            cityView.setText(data.city)
            destView.setText(getString(StringIds.homeAirport))
        } else {
            cityView.setText(getString(StringIds.homeAirport))
            destView.setText(data.city)
        }
        findViewById<TextView>(ViewIds.scheduledTime).setText(data.departureTimeText)
        findViewById<TextView>(ViewIds.flightDate).setText(data.displayDate)
        val statusLower = data.status
        // The lowercased status is matched against three fixed lists of landed, departed and
        // diverted words. A match only matters when there is no arrival time text; then the update
        // time is shown in parentheses. For example, status "Departed" with an empty arrival time
        // shows "(" + the formatted update time + ")".
        val statuses = arrayOf("gelandet", "arrived", "geland")
        val depatures = arrayOf("gestartet", "departed", "vertrokken")
        var realTime = false
        if (statuses.contains(statusLower.lowercase(Locale.ROOT))) realTime = true
        else if (depatures.contains(statusLower.lowercase(Locale.ROOT))) realTime = true
        else if (arrayOf("umgeleitet", "diverted", "omgeleid").contains(
                statusLower.lowercase(
                    Locale.ROOT
                )
            )
        ) realTime = true
        var timeText: CharSequence = data.arrivalTimeText
        if (timeText.isEmpty() && realTime)
            // updateTimestamp is in seconds, so it is multiplied by 1000 to get the milliseconds
            // formatClock receives.
            timeText = "(" + AppInfo.Companion.formatClock(
                data.updateTimestamp * 1000L,
                SettingsStore2.accessor.isGermanTime
            ) + ")"
        // The whole status row is hidden only when both status and time text are empty. Otherwise
        // each label is shown or hidden on its own.
        if (statusLower.isNotEmpty() || timeText.isNotEmpty()) {
            if (timeText.isNotEmpty()) {
                val arrivalLabel = findViewById<TextView>(ViewIds.expectedTime)
                arrivalLabel.visibility = View.VISIBLE
                arrivalLabel.setText(timeText)
            } else findViewById<View>(ViewIds.expectedTime).visibility = View.GONE
            if (statusLower.isNotEmpty()) {
                val statusView = findViewById<TextView>(ViewIds.flightStatus)
                statusView.visibility = View.VISIBLE
                statusView.setText(statusLower.uppercase(Locale.getDefault()))
            } else findViewById<View>(ViewIds.flightStatus).visibility = View.GONE
        } else findViewById<View>(ViewIds.statusRow).visibility = View.GONE
        findViewById<TextView>(ViewIds.weatherTitle).setText(
            getString(StringIds.weatherTitle).replace(
                "_CITY_",
                data.city
            )
        )
        // Click handlers are set again on every bind so they capture the current data object.
        findViewById<View>(ViewIds.shareButton).setOnClickListener { _ ->
            shareFlight(this, data)
        }
        (TooltipHelper.Companion).setTooltip(
            findViewById(ViewIds.shareButton),
            getString(StringIds.share)
        )
        findViewById<View>(ViewIds.trackButton).setOnClickListener { _ ->
            onTrackingClick(isTracked, this, data)
        }
        (TooltipHelper.Companion).setTooltip(
            findViewById(ViewIds.trackButton),
            getString(StringIds.track)
        )
        // The visible track button and its disabled placeholder swap places according to
        // isVisible.
        if (isTracked) {
            findViewById<View>(ViewIds.trackButtonDisabled).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.trackButton).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.trackButton).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.trackButtonDisabled).visibility = View.VISIBLE
        }

        findViewById<View>(ViewIds.actionsButton).setOnClickListener { _ ->
            onFlightPickerClick(this, data)
        }
        (TooltipHelper.Companion).setTooltip(
            findViewById(ViewIds.actionsButton),
            getString(StringIds.moreActions)
        )
        findViewById<View>(ViewIds.flightradarButton).setOnClickListener { _ ->
            onFlightradarClick(this)
        }
        (TooltipHelper.Companion).setTooltip(
            findViewById(ViewIds.flightradarButton),
            getString(StringIds.flightradar)
        )
        // The icon comes from the tracker's live state, separate from which of the two buttons is
        // visible.
        if (AppComponents.companion.instance.tracker.isTracked(data.id)) showFavoriteActive()
        else setFavoriteInactive()
        if (flightradarUrl == null || flightradarUrl.isNullOrEmpty()) {
            findViewById<View>(ViewIds.flightradarButton).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.flightradarButtonDisabled).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.flightradarButtonDisabled).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.flightradarButton).visibility = View.VISIBLE
        }
        // flight was assigned at the start of this method, so the non-null assertion holds here.
        loadDetails(flight!!)
        hideRefreshing()
    }

    /**
     * Reuses stored details without a request. Only when none are stored does it fetch them.
     */
    private fun loadDetails(data: FlightInfo) {
        if (details != null) showDetails(details)
        else loadFlightDetails(data.id)
    }

    /**
     * Cancelling first ensures only the latest request can write details. Each callback clears the
     * task and drops the result if the screen is finishing. onError applies null, which hides the
     * detail sections. onException only clears details and leaves the current views as they are. A
     * success stores the JSON and applies it on the UI thread.
     */
    private fun loadFlightDetails(id: String) {
        cancelDetailsTask()
        val uniqId = SettingsStore2.accessor.uniqId
        detailsTask = DetailApi.fetch(
            uniqId,
            Tracker.INSTANCE.getSessionId(),
            id,
            object : DetailApi.Callback {
                override fun onError(statusCode: Int, message: String) {
                    try {
                        detailsTask = null
                        if (isFinishing) return
                        details = null
                        runOnUiThread { applyDetails(this@FlightActivity, null) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onException(exception: Exception) {
                    try {
                        detailsTask = null
                        if (isFinishing) return
                        details = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onSuccess(result: JSONObject) {
                    try {
                        detailsTask = null
                        if (isFinishing) return
                        details = result
                        runOnUiThread { applyDetails(this@FlightActivity, result) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun applyDetails(activity: FlightActivity, details: JSONObject?) {
        activity.showDetails(details)
    }

    /**
     * Builds every detail section from one JSON object: "airlineLogo", "city", "location",
     * "airline", "fleet", "weather" and, through loadImages, "images". A null object hides the
     * city, map, airline and fleet sections and the weather section.
     */
    private fun showDetails(details: JSONObject?) {
        val airlineLayout = findViewById<LinearLayout>(ViewIds.airlineContents)
        val cityLayout = findViewById<LinearLayout>(ViewIds.cityContents)
        val inflater = layoutInflater
        val logoView = findViewById<ImageView>(ViewIds.airlineLogo)
        var airlineLogoItem: ImageList? = null
        if (details != null) {
            val airlineLogos = details.optJSONArray("airlineLogo")
            if (airlineLogos != null) airlineLogoItem = (ImageList.Companion).parse(airlineLogos)
        }
        if (airlineLogoItem == null) {
            logoView.visibility = View.INVISIBLE
        } else {
            // The logo slot is 120 by 30 dp in pixels, and these sizes are passed to findImage to
            // pick the image source.
            val width = AppInfo.Companion.dpToPixels(120, this)
            val height = AppInfo.Companion.dpToPixels(30, this)
            if (!isFinishing) {
                val itemSize = airlineLogoItem.findImage(width, height)
                logoView.visibility = View.VISIBLE
                Glide.with(this).load(itemSize.src).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade()).into(logoView)
            }
        }
        if (details != null) {
            // City items are rebuilt from scratch. Entries that are not objects, or whose type is
            // not app, url or information, are skipped. The running offset keeps the inserted rows
            // in JSON order even when entries are skipped.
            val city = details.optJSONObject("city")
            if (city != null) {
                val name = JsonValues.INSTANCE.getString(city, "title", "")
                val title = findViewById<TextView>(ViewIds.cityTitle)
                title.setText(getString(StringIds.cityInfoTitle).replace("_NAME_", name))
                cityLayout.removeAllViews()
                try {
                    if (city.has("contents")) {
                        val contents = city.optJSONArray("contents")
                        if (contents != null) {
                            var offset = 0
                            for (i in 0 until contents.length()) {
                                val item = contents.optJSONObject(i) ?: continue
                                val title_ = JsonValues.INSTANCE.getString(item, "title", "")
                                val cType =
                                    JsonValues.INSTANCE.getString(item, "type", "") // app, url, information
                                val content = JsonValues.INSTANCE.getString(item, "content", "")
                                if (cType != "app" && cType != "url" && cType != "information") continue
                                if (cType == "app") {
                                    val required = JsonValues.INSTANCE.getBoolean(item, "required", true)
                                    try {
                                        // Optional apps are only listed when installed
                                        if (packageManager.getLaunchIntentForPackage(content) == null && !required) continue
                                    } catch (ignored: Exception) {
                                    }
                                }
                                // The row is inflated against airlineLayout for its layout params
                                // but not attached; it is added to cityLayout below.
                                val layout_ = inflater.inflate(
                                    LayoutRes.detailItem,
                                    airlineLayout,
                                    false
                                )
                                val detailsTitle = layout_.findViewById<TextView>(ViewIds.detailItemTitle)
                                detailsTitle.setText(title_)
                                val roundback = layout_.findViewById<ImageView>(ViewIds.detailItemIcon)
                                // Information rows open a dialog, url rows show the link and open
                                // it, and app rows launch the app or its store page. App rows swap
                                // the tinted generic icon for the installed app's icon and clear
                                // the tint. getApplicationIcon throws for a package that is not
                                // installed, which leaves the generic icon.
                                when (cType) {
                                    "information" -> {
                                        roundback.setImageResource(IconRes.information)
                                        roundback.setColorFilter(resources.getColor(ColorRes.iconTint))
                                        layout_.setOnClickListener { _ ->
                                            showInfoDialog(this@FlightActivity, title_, content)
                                        }
                                    }

                                    "url" -> {
                                        roundback.setImageResource(IconRes.link)
                                        roundback.setColorFilter(resources.getColor(ColorRes.iconTint))
                                        layout_.setOnClickListener { _ ->
                                            openBrowser(content, this@FlightActivity)
                                        }
                                        val detailsContent =
                                            layout_.findViewById<TextView>(ViewIds.detailItemContent)
                                        detailsContent.setText(content)
                                        detailsContent.visibility = View.VISIBLE
                                    }

                                    "app" -> {
                                        roundback.setImageResource(IconRes.app)
                                        roundback.setColorFilter(resources.getColor(ColorRes.iconTint))
                                        try {
                                            val appIcon =
                                                this@FlightActivity.packageManager.getApplicationIcon(
                                                    content
                                                )
                                            roundback.setImageDrawable(appIcon)
                                            roundback.setColorFilter(null)
                                        } catch (ignored: Exception) {
                                        }
                                        layout_.setOnClickListener { _ ->
                                            openAppOrStore(this@FlightActivity, content)
                                        }
                                    }
                                }
                                cityLayout.addView(layout_, offset)
                                offset++
                            }
                        }
                        // showCityLayout resets the list height to wrap_content so it grows to fit
                        // the new rows.
                        runOnUiThread { showCityLayout(cityLayout) }
                    }
                } catch (ignored: Exception) {
                }
                findViewById<View>(ViewIds.citySection).visibility = View.VISIBLE
            } else findViewById<View>(ViewIds.citySection).visibility = View.GONE
        } else findViewById<View>(ViewIds.citySection).visibility = View.GONE
        // Missing lat, lng or zoom keys default to 0. showMapIfValid treats any zero as no
        // location and hides the map, so a coordinate of exactly 0.0 also hides it.
        val loc = details?.optJSONObject("location")
        if (loc != null) {
            var lat = 0f
            var lng = 0f
            var zoom = 0f
            try {
                lat = JsonValues.INSTANCE.getDouble(loc, "lat", 0.0).toFloat()
                lng = JsonValues.INSTANCE.getDouble(loc, "lng", 0.0).toFloat()
                zoom = JsonValues.INSTANCE.getDouble(loc, "zoom", 0.0).toFloat()
            } catch (ignored: Exception) {
            }
            try {
                runOnUiThread { showMapIfValid(lat, lng, zoom, this) }
            } catch (ignored: Exception) {
                findViewById<View>(ViewIds.mapSection).visibility = View.GONE
            }
        } else findViewById<View>(ViewIds.mapSection).visibility = View.GONE
        // The airline section is built like the city section but uses the airline dialog, link and
        // app helpers.
        if (details != null) {
            val airline = details.optJSONObject("airline")
            var title: String
            if (airline != null) {
                title = ""
                try {
                    if (airline.has("title")) {
                        title = JsonValues.INSTANCE.getString(airline, "title", "")
                    }
                } catch (ignored: Exception) {
                    title = ""
                }
                val ttl_ = findViewById<TextView>(ViewIds.airlineTitle)
                ttl_.setText(getString(StringIds.airlineInfoTitle).replace("_NAME_", title))
                airlineLayout.removeAllViews()
                try {
                    if (airline.has("contents")) {
                        val contents = airline.optJSONArray("contents")
                        if (contents != null) {
                            var offset = 0
                            for (i in 0 until contents.length()) {
                                val item = contents.optJSONObject(i) ?: continue
                                val title_ = JsonValues.INSTANCE.getString(item, "title", "")
                                val cType = JsonValues.INSTANCE.getString(
                                    item,
                                    "type",
                                    ""
                                ) // app, url, information
                                val content = JsonValues.INSTANCE.getString(item, "content", "")
                                if (cType != "app" && cType != "url" && cType != "information") continue
                                if (cType == "app") {
                                    val required = JsonValues.INSTANCE.getBoolean(item, "required", true)
                                    try {
                                        // Optional apps are only listed when installed
                                        if (packageManager.getLaunchIntentForPackage(content) == null && !required) continue
                                    } catch (ignored: Exception) {
                                    }
                                }
                                val layout = inflater.inflate(
                                    LayoutRes.detailItem,
                                    airlineLayout,
                                    false
                                )
                                val title__ = layout.findViewById<TextView>(ViewIds.detailItemTitle)
                                title__.text = title_
                                val roundback =
                                    layout.findViewById<ImageView>(ViewIds.detailItemIcon)
                                when (cType) {
                                    "information" -> {
                                        roundback.setImageResource(IconRes.information)
                                        roundback.setColorFilter(resources.getColor(ColorRes.iconTint))
                                        layout.setOnClickListener { _ ->
                                            showAirlineInfoDialog(this@FlightActivity, title_, content)
                                        }
                                    }

                                    "url" -> {
                                        roundback.setImageResource(IconRes.link)
                                        roundback.setColorFilter(resources.getColor(ColorRes.iconTint))
                                        layout.setOnClickListener { _ ->
                                            openWebLink(content, this@FlightActivity)
                                        }
                                        val content_ =
                                            layout.findViewById<TextView>(ViewIds.detailItemContent)
                                        content_.text = content
                                        content_.visibility = View.VISIBLE
                                    }

                                    "app" -> {
                                        roundback.setImageResource(IconRes.app)
                                        roundback.setColorFilter(resources.getColor(ColorRes.iconTint))
                                        try {
                                            val appIcon =
                                                this@FlightActivity.packageManager.getApplicationIcon(
                                                    content
                                                )
                                            roundback.setImageDrawable(appIcon)
                                            roundback.setColorFilter(null)
                                        } catch (ignored: Exception) {
                                        }
                                        layout.setOnClickListener { _ ->
                                            openAirlineAppOrStore(this@FlightActivity, content)
                                        }
                                    }
                                }
                                airlineLayout.addView(layout, offset)
                                offset++
                            }
                        }
                        runOnUiThread { showAirlineLayout(airlineLayout) }
                    }
                } catch (ignored: Exception) {
                }
                findViewById<View>(ViewIds.airlineSection).visibility = View.VISIBLE
            } else {
                // Without an airline object the section is hidden and its title and rows are
                // cleared, so an earlier result leaves nothing behind.
                findViewById<View>(ViewIds.airlineSection).visibility = View.GONE
                findViewById<TextView>(ViewIds.airlineTitle).text = ""
                airlineLayout.removeAllViews()
            }
        } else {
            findViewById<View>(ViewIds.airlineSection).visibility = View.GONE
            findViewById<TextView>(ViewIds.airlineTitle).text = ""
            airlineLayout.removeAllViews()
        }
        // The fleet line is "type  (reg)" with two spaces and appears only when both are present.
        // For example, type "A320" and reg "ABC" give "A320  (ABC)". An empty or missing fr24url
        // sets flightradarUrl to null.
        val fleet: String
        if (details != null) {
            val fleet_ = details.optJSONObject("fleet")
            if (fleet_ != null) {
                val type = JsonValues.INSTANCE.getString(fleet_, "type", "")
                val reg = JsonValues.INSTANCE.getString(fleet_, "reg", "")
                val url = JsonValues.INSTANCE.getString(fleet_, "fr24url", "")
                var fleet_str = ""
                if (type.isNotEmpty() && reg.isNotEmpty()) fleet_str = "$type  ($reg)"
                flightradarUrl = if (url.isNotEmpty()) url else null
                fleet = fleet_str
            } else {
                flightradarUrl = null
                fleet = ""
            }
        } else {
            flightradarUrl = null
            fleet = ""
        }
        val fleetView = findViewById<TextView>(ViewIds.fleetText)
        fleetView.setText(fleet)
        fleetView.visibility = if (fleet.isEmpty()) View.GONE else View.VISIBLE
        // Button visibility is recomputed because this details result may have changed
        // flightradarUrl since bindFlightData ran.
        if (flightradarUrl == null || flightradarUrl!!.isEmpty()) {
            findViewById<View>(ViewIds.flightradarButton).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.flightradarButtonDisabled).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.flightradarButtonDisabled).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.flightradarButton).visibility = View.VISIBLE
        }
        // Weather and header images are refreshed last, from the same details object.
        showWeather(details)
        loadImages(details)
    }

    /**
     * Replaces all header images. Each view is bound to the current container width and height,
     * and a tap opens the photo viewer at that image's index.
     */
    private fun showImages(images: ArrayList<ImageList>) {
        if (isFinishing) return
        imageContainerView.removeAllViews()
        for (imgItm in images.withIndex()) {
            val image = imgItm.value
            val imageView = CityImageView(this)
            imageView.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            imageView.setOnClickListener {
                openPhotoViewer(images, imgItm.index)
            }
            imageContainerView.addView(imageView)
            imageContainerView.invalidate()
            imageView.bindImage(image, this, cityImageSizeContainer.width, cityImageSizeContainer.height)
            imageView.invalidate()
        }
    }

    /**
     * Asks for 1920×1280 sources on tablet or large layouts and 1280×900 otherwise. The viewer
     * opens with a scale-up animation from the tapped header image.
     */
    private fun openPhotoViewer(images: ArrayList<ImageList>, index: Int) {
        val intent = Intent(this, FlightPhotoActivity::class.java)
        intent.setPackage(this.packageName)
        intent.putExtra("city", flight!!.city)
        intent.putExtra("index", index)
        val list = java.util.ArrayList<String?>()
        for (image in images) {
            if (AppInfo.Companion.isTabletLayout(this) || AppInfo.Companion.isLargeLayout(this)) list.add(image.findImage(1920, 1280).src)
            else list.add(image.findImage(1280, 900).src)
        }
        // Without sources the viewer is not started. The next line would otherwise need a child at
        // index.
        if (list.isEmpty()) return
        intent.putExtra("images", list.toTypedArray<String?>())
        val targetView = imageContainerView.getChildAt(index)
        startActivity(intent, ActivityOptions.makeScaleUpAnimation(targetView, 0, 0, targetView.width, targetView.height).toBundle())
    }

    /**
     * Parses the "images" array on a background thread, skipping entries without an "image" array
     * or that do not parse. Results are posted to the UI only when non-empty, so an empty result
     * leaves the current images in place.
     */
    private fun loadImages(details: JSONObject?) {
        Thread(Runnable {
            try {
                val images = java.util.ArrayList<ImageList>()
                if (details != null) {
                    val cityImages = details.optJSONArray("images")
                    if (cityImages != null) {
                        for (i in 0..<cityImages.length()) {
                            val city = cityImages.optJSONObject(i) ?: continue
                            val image = city.optJSONArray("image")
                            if (image == null) continue
                            val item = (ImageList.Companion).parse(image)
                            if (item != null) images.add(item)
                        }
                    }
                }
                if (!images.isEmpty() && !isFinishing) runOnUiThread { showImages(images) }
            } catch (ignored: Exception) {
            }
        }).start()
    }

    /**
     * Dialog failures are swallowed, for example when the activity is already finishing.
     */
    private fun showInfoDialog(activity: FlightActivity, itemTitle: String, content: String) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(itemTitle).setMessage(content).setPositiveButton("OK", null).setCancelable(true).create().show()
        } catch (ignored: Exception) {
        }
    }

    private fun openAppOrStore(activity: FlightActivity, content: String) {
        try {
            val launchIntent = activity.packageManager.getLaunchIntentForPackage(content)
            if (launchIntent != null) {
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                activity.startActivity(launchIntent)
                return
            }
        } catch (ignored: Exception) {
        }
        var success: Boolean? = null
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${content}"))
            activity.startActivity(intent)
            success = true
        } catch (ignored: Exception) {
        }
        if (success != true) try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${content}"))
            activity.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Exceptions from parsing or starting the intent are swallowed, so a link with no handler does
     * nothing.
     */
    private fun openBrowser(content: String, activity: FlightActivity) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(content))
            activity.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The list height is set back to wrap_content and a new layout requested, so the list is
     * measured again for its new rows.
     */
    private fun showCityLayout(cityLayout: LinearLayout) {
        cityLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        cityLayout.requestLayout()
        cityLayout.invalidate()
    }

    /**
     * Any zero among lat, lng and zoom hides the map section; otherwise the map fragment is shown.
     */
    private fun showMapIfValid(lat: Float, lng: Float, zoom: Float, activity: FlightActivity) {
        if (lat == 0f || lng == 0f || zoom == 0f) {
            activity.findViewById<View>(ViewIds.mapSection).visibility = View.GONE
        } else {
            activity.showMapFragment(lat, lng, zoom)
        }
    }

    /**
     * Same dialog as showInfoDialog, used for airline information rows.
     */
    private fun showAirlineInfoDialog(activity: FlightActivity, itemTitle: String, content: String) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(itemTitle).setMessage(content).setPositiveButton("OK", null).setCancelable(true).create().show()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Same launch, market and web fallback chain as openAppOrStore, used for airline app rows.
     */
    private fun openAirlineAppOrStore(activity: FlightActivity, content: String) {
        try {
            val launchIntent = activity.packageManager.getLaunchIntentForPackage(content)
            if (launchIntent != null) {
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                activity.startActivity(launchIntent)
                return
            }
        } catch (ignored: Exception) {
        }
        var success: Boolean? = null
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${content}"))
            activity.startActivity(intent)
            success = true
        } catch (ignored: Exception) {
        }
        if (success != true) try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${content}"))
            activity.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Same as openBrowser, used for airline link rows; failures are swallowed.
     */
    private fun openWebLink(content: String, activity: FlightActivity) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(content))
            activity.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Resets the airline list to wrap_content height so it is measured again with the new rows.
     */
    private fun showAirlineLayout(airlineLayout: LinearLayout) {
        airlineLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        airlineLayout.requestLayout()
        airlineLayout.invalidate()
    }

    /**
     * Parses "weather" and writes temperature, description, source and forecast. The section
     * becomes visible only when the description is not "-" and the temperature is not "-°C" or
     * "-°F". If those checks fail, the section keeps its previous visibility.
     */
    private fun showWeather(details: JSONObject?) {
        if (details == null) {
            findViewById<View>(ViewIds.weatherSection).visibility = View.GONE
            return
        }
        try {
            if (!isFinishing) {
                val weather = (WeatherData.Companion).parse(details.optJSONObject("weather"))
                if (weather == null) {
                    findViewById<View>(ViewIds.weatherSection).visibility = View.GONE
                    return
                }
                val description = weather.text
                var temp = StringBuilder()
                // The unit follows the user setting: tempC with °C, or tempF with °F.
                if (SettingsStore2.accessor.isWeatherCelsius) temp.append(weather.tempC).append("°C")
                else temp.append(weather.tempF).append("°F")
                val tempStr = temp.toString()
                // Only a positive timestamp is formatted; otherwise an empty string replaces
                // _TIME_ in the updated line.
                val time = if (weather.timestamp > 0) AppInfo.Companion.formatHourMinute(weather.timestamp)
                else ""
                if (description != "-" && tempStr != "-°C" && tempStr != "-°F") {
                    // Icons are loaded only from http or https URLs. The custom target sets the
                    // drawable directly on the view.
                    if (weather.image.isNotEmpty() && weather.image.startsWith("http")) {
                        val image = findViewById<ImageView>(ViewIds.weatherIcon)
                        Glide.with(this).load(weather.image).transition(DrawableTransitionOptions.withCrossFade())
                            .into(object : ImageViewTarget<Drawable>(image) {
                                override fun setResource(resource: Drawable?) {
                                    image.setImageDrawable(resource)
                                }
                            })
                    }
                    findViewById<TextView>(ViewIds.weatherTemperature).text = tempStr
                    findViewById<TextView>(ViewIds.weatherDescription).text = description
                    val sourceText = findViewById<TextView>(ViewIds.weatherSource)
                    var text = getString(StringIds.weatherSource).replace(
                        "_SOURCE_",
                        weather.source
                    )
                    text = "$text\n${getString(StringIds.weatherUpdated).replace("_TIME_", time)}"
                    sourceText.text = text
                    val forecastLayout = findViewById<LinearLayout>(ViewIds.forecastList)
                    // Clears old forecast rows before rebuilding.
                    forecastLayout.removeAllViewsInLayout()
                    if (!weather.forecast.isEmpty()) {
                        forecastLayout.visibility = View.VISIBLE
                        val inflater = layoutInflater
                        // Forecast dates are parsed as yyyy-MM-dd in English and shown as the full
                        // weekday name in the device locale. If parsing fails, the raw date string
                        // is shown.
                        val oldSdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        val sdf = SimpleDateFormat("EEEE", Locale.getDefault())
                        for (item in weather.forecast as ArrayList<WeatherData.ForecastDay>) {
                            try {
                                val layout = inflater.inflate(
                                    LayoutRes.forecastItem,
                                    forecastLayout,
                                    false
                                ) as LinearLayout
                                val text_ = item.text
                                var dateStr = item.date
                                try {
                                    val targetDate = oldSdf.parse(item.date)
                                    if (targetDate != null) dateStr = sdf.format(targetDate)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                val dateView = layout.findViewById<TextView>(ViewIds.forecastDay)
                                dateView.text = dateStr
                                val maxTemp = layout.findViewById<TextView>(ViewIds.forecastMax)
                                maxTemp.text =
                                    (if (SettingsStore2.accessor.isWeatherCelsius) "${item.maxTempC}°C" else "${item.maxTempF}°F")
                                val minTemp = layout.findViewById<TextView>(ViewIds.forecastMin)
                                minTemp.text =
                                    (if (SettingsStore2.accessor.isWeatherCelsius) "${item.minTempC}°C" else "${item.minTempF}°F")
                                layout.findViewById<View>(ViewIds.forecastIcon)
                                    .setContentDescription(text_)
                                (TooltipHelper.Companion).setTooltip(
                                    layout.findViewById(ViewIds.forecastIcon),
                                    text_
                                )
                                if (item.image.isNotEmpty() && item.image.startsWith("http")) {
                                    val image = layout.findViewById<ImageView>(ViewIds.forecastIcon)
                                    Glide.with(this).load(item.image).transition(
                                        DrawableTransitionOptions.withCrossFade()
                                    ).into(object : ImageViewTarget<Drawable>(image) {
                                        override fun setResource(resource: Drawable?) {
                                            image.setImageDrawable(resource)
                                        }
                                    })
                                }
                                forecastLayout.addView(layout)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // At most seven forecast days are shown
                            if (forecastLayout.getChildCount() >= 7) break
                        }
                    } else forecastLayout.visibility = View.GONE
                    findViewById<View>(ViewIds.weatherSection).visibility = View.VISIBLE
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Clears the rows on the UI thread, then inflates new rows on a background thread;
     * buildHistoryRows posts each row back to the UI thread.
     */
    private fun loadHistory() {
        try {
            val layout = findViewById<LinearLayout>(ViewIds.historyList)
            layout.removeAllViews()
            val inflater = layoutInflater
            Thread { buildHistoryRows(this, inflater, layout) }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns "history" entries into FlightInfo objects, using the current flight's isArrival (false
     * if no flight). A first row with no arrival time and no status is shown as planned: its
     * departure time in place of arrival, and an upcoming label if the date is in the future.
     * Until some row has an arrival timestamp or status, a row without both shows departure time
     * and PLANNED, unless its departure equals the previous row's. Example: row 0 and row 1 share
     * a departure and have neither field. Row 0 shows the departure time; row 1 matches the
     * previous departure and so shows no time or status.
     */
    private fun buildHistoryRows(
        activity: FlightActivity, inflater: LayoutInflater, layout: LinearLayout
    ) {
        try {
            val items = ArrayList<FlightInfo>()
            val details = activity.details
            if (details != null) {
                val history = details.optJSONArray("history")
                if (history != null) {
                    for (i in 0..<history.length()) {
                        val item = history.optJSONObject(i) ?: continue
                        val data = FlightInfo(
                            item, if (activity.flight == null) false
                            else activity.flight!!.isArrival
                        )
                        items.add(data)
                    }
                }
            }
            var foundTransfer = false
            var prevDeparture: Long = 0
            for (d in items.withIndex()) {
                val no = d.index
                var data: FlightInfo = d.value
                data.computeDisplayFields()
                // Inflated off the UI thread against the list for layout params but not attached;
                // the row is added later on the UI thread.
                val historyEntry = inflater.inflate(LayoutRes.historyItem, layout, false)
                var timeText: CharSequence = AppInfo.Companion.formatWithPattern(
                    1000 * data.updateTimestamp,
                    SettingsStore2.accessor.isGermanTime,
                    "HH:mm"
                )
                var statusText: CharSequence = data.status.uppercase(Locale.getDefault())
                var arrivalText: CharSequence = data.arrivalTimeText
                var isTransferFlight = false
                if (no == 0 && data.arrivalTimeText.isEmpty() && statusText.isEmpty()) {
                    timeText = activity.getString(StringIds.planned)
                    arrivalText = data.departureTimeText
                    var schedText: CharSequence = ""
                    if (data.isFutureDate) schedText =
                        activity.getString(StringIds.upcoming).uppercase(Locale.getDefault())
                    isTransferFlight = true
                    statusText = schedText
                }
                val clockText = historyEntry.findViewById<TextView>(ViewIds.historyTime)
                clockText.setText(timeText)
                if (timeText.isEmpty()) clockText.setVisibility(View.GONE)
                if (isTransferFlight) historyEntry.findViewById<TextView>(ViewIds.historyLabel).setText("")
                val timeText_ = historyEntry.findViewById<TextView>(ViewIds.historyText)
                val statusView = historyEntry.findViewById<TextView>(ViewIds.historyStatus)
                if (arrivalText.isEmpty() && statusText.isEmpty() && !foundTransfer && prevDeparture != data.departureTimestamp) {
                    timeText_.setText(data.departureTimeText)
                    statusView.setText(activity.getString(StringIds.planned).uppercase(Locale.getDefault()))
                } else {
                    timeText_.setText(arrivalText)
                    if (arrivalText.isEmpty()) timeText_.setVisibility(View.GONE)
                    statusView.setText(statusText)
                    if (statusText.isEmpty()) statusView.setVisibility(View.GONE)
                }
                // Once any row has an arrival timestamp or a status, later empty rows no longer
                // get the PLANNED label.
                if (data.arrivalTimestamp != 0L || data.status.isNotEmpty()) foundTransfer = true
                val rowNo = no
                // Each row is inserted at its own index on the UI thread.
                activity.runOnUiThread { addHistoryRow(layout, historyEntry, rowNo) }
                prevDeparture = data.departureTimestamp
            }
            // Posted after all row posts from the same thread, so it runs after the rows have been
            // added.
            activity.runOnUiThread { finishHistoryLoad(activity, layout) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addHistoryRow(layout: LinearLayout, entry: View, rowNo: Int) {
        layout.addView(entry, rowNo)
    }

    /**
     * Hides the progress indicator, restores wrap_content height and hides the divider of the last
     * row only.
     */
    private fun finishHistoryLoad(activity: FlightActivity, layout: LinearLayout) {
        activity.findViewById<View>(ViewIds.historyProgress).visibility = View.GONE
        layout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layout.requestLayout()
        layout.invalidate()
        val childCount = layout.childCount
        for (i in 0..<childCount) {
            val childView = layout.getChildAt(i)
            if (i == childCount - 1) {
                childView.findViewById<View>(ViewIds.historyDivider).visibility = View.GONE
            }
            childView.requestLayout()
            childView.invalidate()
            layout.requestLayout()
            layout.invalidate()
        }
    }

    /**
     * Collapses the history, empties the rows and shows the down arrow. The arrow goes in the left
     * compound slot for RTL layouts and the right slot otherwise.
     */
    private fun hideLoading() {
        try {
            if (!loading) return
            loading = false
            findViewById<LinearLayout>(ViewIds.historyList).removeAllViews()
            findViewById<View>(ViewIds.historyContainer).visibility =
                View.GONE
            val arrowView = findViewById<TextView>(ViewIds.historyToggle)
            arrowView.setText(StringIds.showHistory)
            val drawable = IconRes.arrowDown
            val showArrowIsLeft = arrowView.layoutDirection == View.LAYOUT_DIRECTION_RTL
            arrowView.setCompoundDrawablesWithIntrinsicBounds(
                if (showArrowIsLeft) drawable else 0, 0, if (showArrowIsLeft) 0 else drawable, 0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Expands the section, shows the up arrow on the same side rule as hideLoading, and rebuilds
     * the rows.
     */
    private fun showLoading() {
        try {
            if (loading) return
            loading = true
            findViewById<View>(ViewIds.historyContainer)
                .visibility = View.VISIBLE
            val arrowView = findViewById<TextView>(ViewIds.historyToggle)
            arrowView.setText(StringIds.hideHistory)
            val drawable = IconRes.arrowUp
            val showArrowIsLeft =
                arrowView.layoutDirection == View.LAYOUT_DIRECTION_RTL
            arrowView.setCompoundDrawablesWithIntrinsicBounds(
                if (showArrowIsLeft) drawable
                else 0,
                0,
                if (showArrowIsLeft) 0
                else drawable,
                0
            )
            runOnUiThread { loadHistory() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Header image view whose width follows the image's aspect ratio at the measured height.
     * Example: an image of 1600×900 measured at 450 px high gets width floor(1600 / 900 × 450) =
     * 800. Setting layout params inside onMeasure requests another layout, so the measuring flag
     * blocks re-entry and lastMeasuredWidth skips updates that would not change the width.
     */
    private class CityImageView(context: Context) : AppCompatImageView(context) {
        private var measuring = false
        private var imageSize: ImageList.ImageItem? = null
        private var lastMeasuredWidth = 0

        fun bindImage(
            images: ImageList?, activity: Activity?, maxWidth: Int, maxHeight: Int
        ) {
            if (activity == null || activity.isFinishing) return
            if (images == null) return
            try {
                // Requests an image for the container height, passing 0 as the width. The chosen
                // size is kept for onMeasure's aspect-ratio calculation.
                imageSize = images.findImage(0, maxHeight)
                scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(activity).load(imageSize!!.src).transition(
                    DrawableTransitionOptions.withCrossFade()
                ).centerCrop().into(object : ImageViewTarget<Drawable>(this) {
                    // Applies the loaded drawable on the UI thread and resets the width to
                    // wrap_content before onMeasure sets the aspect-ratio width.
                    fun showDrawable(resource: Drawable?) {
                        activity.runOnUiThread {
                            this@CityImageView.setImageDrawable(resource)
                            val params = this@CityImageView.layoutParams as LinearLayout.LayoutParams
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            this@CityImageView.layoutParams = params
                            this@CityImageView.invalidate()
                        }
                    }

                    override fun setResource(resource: Drawable?) {
                        showDrawable(resource)
                    }
                })
            } catch (ignored: Exception) {
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            if (imageSize == null) return
            if (measuring) return
            measuring = true
            var measuredWidth = 0
            try {
                measuredWidth =
                    kotlin.math.floor((imageSize!!.width.toFloat() / imageSize!!.height * measuredHeight).toDouble())
                        .toInt()
            } catch (ignored: Exception) {
            }
            try {
                if (measuredWidth != lastMeasuredWidth) {
                    lastMeasuredWidth = measuredWidth
                    val params = layoutParams as LinearLayout.LayoutParams
                    params.width = measuredWidth
                    this@CityImageView.layoutParams = params
                    this@CityImageView.invalidate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                measuring = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the active track icon; called from binds and from tracker events for this flight.
     */
    private fun showFavoriteActive() {
        val favView = findViewById<ImageButton>(ViewIds.trackButton)
        favView.setImageResource(IconRes.trackActive)
    }

    private fun setFavoriteInactive() {
        val favView = findViewById<ImageButton>(ViewIds.trackButton)
        favView.setImageResource(IconRes.trackInactive)
    }

    private fun onFlightPickerClick(activity: FlightActivity, data: FlightInfo) {
        activity.showFlightActionDialog(data.flightNumber, data.city)
    }

    private fun onFlightradarClick(activity: FlightActivity) {
        activity.openFlightradar()
    }

    /**
     * Result of the notification permission request; the result is not used.
     */
    private fun onPermissionResult(@Suppress("unused") result: Boolean?) {}

    private fun cancelDetailsTask() {
        if (detailsTask != null) {
            detailsTask!!.cancel()
            detailsTask = null
        }
    }

    /**
     * Removes this flight from the shared cache only when the screen really finishes. A
     * configuration change does not call finish, so restoreState can still find the cached flight.
     */
    override fun finish() {
        val id = intent.getStringExtra("flightId")
        if (id != null) {
            if (flightCache.containsKey(id)) {
                flightCache.remove(id)
            }
        }
        super.finish()
    }

    /**
     * Reads the platform dimension resource "status_bar_height" and returns 0 when it does not
     * exist.
     */
    private val statusBarHeight: Int
        get() {
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) return resources.getDimensionPixelSize(
                resourceId
            )
            return 0
        }
    /**
     * Reads the parallax offset as an integer resource in dp and converts it to pixels.
     */
    private val headerHeight: Float
        get() {
            val actionBarSize =
                resources.getInteger(IntegerRes.imageParallaxOffset)
                    .toFloat()
            return AppInfo.Companion.dpToPixels(actionBarSize.toInt(), this).toFloat()
        }

    private fun toggleHistory() {
        if (loading) hideLoading()
        else showLoading()
    }

    /**
     * With an empty id or disabled settings, it shows a toast: unavailable when there is no
     * notification token, an error otherwise. The first time the user tracks a flight, a one-time
     * alert is shown and recorded. After that the tracker state decides between untracking and
     * tracking, with _FLNO_ in the toast replaced by the flight number.
     */
    private fun toggleTracking(id: String) {
        val settings = AppComponents.companion.instance.settings
        if (id.isEmpty() || !settings.isEnabled()) {
            if (SettingsStore2.accessor.notificationToken.isEmpty()) Toast.makeText(
                this, StringIds.trackingUnavailable, Toast.LENGTH_LONG
            ).show()
            else Toast.makeText(this, StringIds.trackingError, Toast.LENGTH_LONG).show()
            return
        }
        if (flight == null) {
            Toast.makeText(this, StringIds.trackingError, Toast.LENGTH_LONG).show()
            return
        }
        val settings2 = SettingsStore2.accessor
        if (!settings2.isFirstTracked) {
            AppInfo.Companion.showAlert(this)
            settings2.markFirstTracked()
        }
        val tracker = AppComponents.companion.instance.tracker
        if (tracker.isTracked(id)) {
            tracker.untrackFlight(flight!!.id)
            var message = getString(StringIds.trackingRemoved)
            message = message.replace("_FLNO_", flight!!.flightNumber)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        } else {
            tracker.trackFlight(flight!!)
            var message = getString(StringIds.trackingAdded)
            message = message.replace("_FLNO_", flight!!.flightNumber)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing when isTracked is false. Otherwise permission state 1 toggles tracking, and 2
     * and 3 only show a toast explaining why nothing happened.
     */
    private fun onTrackingClick(isTracked: Boolean, activity: FlightActivity, data: FlightInfo) {
        if (isTracked) {
            val permissionState = activity.notificationPermissionState()
            when (permissionState) {
                1 -> {
                    activity.toggleTracking(data.id)
                }
                2 -> {
                    Toast.makeText(activity, StringIds.notificationsDisabled, Toast.LENGTH_LONG).show()
                }
                3 -> {
                    Toast.makeText(activity, StringIds.notificationPermissionRequired, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Shares plain text: a subject with _FLNO_ replaced, and a body of the flight summary plus the
     * flight link, through the system chooser.
     */
    private fun shareFlight(activity: FlightActivity, data: FlightInfo) {
        val intent = Intent(Intent.ACTION_SEND)
        var text = activity.resources.getString(StringIds.shareSubject)
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            text.replace("_FLNO_", data.flightNumber)
        )
        text = data.summary + "\n" + AppInfo.Companion.buildFlightUrl(data.id)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.setType("text/plain")
        activity.startActivity(
            Intent.createChooser(
                intent,
                activity.resources.getString(StringIds.shareChooserTitle)
            )
        )
    }

    // 1: notifications allowed, 2: notifications switched off, 3: permission is being requested
    private fun notificationPermissionState(): Int {
        // Below API 24 this always returns 1. From API 33 on, notifications must be enabled and
        // POST_NOTIFICATIONS granted; otherwise the permission request is launched and 3 returned.
        // On API 24 to 32, disabled notifications return 2. Example: API 30 with notifications
        // switched off returns 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= 33) {
                val allow = NotificationManagerCompat.from(this).areNotificationsEnabled() && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
                if (!allow) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    return 3
                }
            } else {
                val allow = NotificationManagerCompat.from(this).areNotificationsEnabled()
                if (!allow) return 2
            }
        }
        return 1
    }

    /**
     * Does nothing without a URL. If opening the link throws, for example with no handler, the
     * exception message is shown as a toast.
     */
    private fun openFlightradar() {
        if (flightradarUrl == null || flightradarUrl!!.isEmpty()) return
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(flightradarUrl!!))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The fragment is created once. If the facade returns none, the map section is left unchanged.
     * The fragment is configured with the coordinates only after the replace transaction commits,
     * through runOnCommit.
     */
    private fun showMapFragment(lat: Float, lng: Float, zoom: Float) {
        if (mapFragment == null) mapFragment = MapFragmentFacade.INSTANCE.createMapFragment(this, lat, lng, zoom)
        if (mapFragment == null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(ViewIds.mapContainer, mapFragment!!)
        transaction.runOnCommit { updateMapFragment(this, lat, lng, zoom) }
        findViewById<View>(ViewIds.mapSection).visibility = View.VISIBLE
        transaction.commit()
    }

    private fun updateMapFragment(activity: FlightActivity, lat: Float, lng: Float, zoom: Float) {
        MapFragmentFacade.INSTANCE.configureMapFragment(activity.mapFragment!!, lat, lng, zoom)
    }

    /**
     * The dialog lists three actions, and onActionSelected receives their positions 0, 1 and 2 in
     * this order: web search, search by flight number, search by city.
     */
    private fun showFlightActionDialog(flightNo: String, city: String) {
        val items = ArrayList<CharSequence?>()
        items.add(getString(StringIds.actionSearchWeb))
        var title = getString(StringIds.actionSearchFlightNo)
        title = title.replace("_FLIGHTNO_", flightNo.uppercase(Locale.getDefault()))
        items.add(title)
        title = getString(StringIds.actionSearchCity)
        title = title.replace("_CITY_", city)
        items.add(title)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(StringIds.moreActions)
        builder.setItems(items.toTypedArray<CharSequence?>()) { d, index ->
            onActionSelected(
                this, flightNo, city, d, index
            )
        }
        builder.setCancelable(true)
        builder.show()
    }

    /**
     * Index 0 fills _FLIGHTNO_ in the search template, URL-encodes it (keeping the raw text if
     * encoding fails) and opens a Google search. Index 1 opens SearchActivity with the uppercased
     * flight number. Index 2 opens it with the city.
     */
    private fun onActionSelected(
        activity: FlightActivity, flightNo: String, city: String, d: DialogInterface, index: Int
    ) {
        var flightNumber = flightNo
        when (index) {
            0 -> {
                val string = activity.getString(StringIds.searchQuery)
                flightNumber = string.replace("_FLIGHTNO_", flightNumber)
                try {
                    flightNumber = URLEncoder.encode(flightNumber, "UTF-8")
                } catch (ignored: Exception) {
                }
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=${flightNumber}")
                    )
                    activity.startActivity(intent)
                } catch (ignored: Exception) {
                }
            }

            1 -> {
                val searchIntent = Intent(activity, SearchActivity::class.java)
                searchIntent.setPackage(activity.packageName)
                flightNumber = flightNumber.uppercase(Locale.getDefault())
                searchIntent.putExtra("searchFlightNo", flightNumber)
                activity.startActivity(searchIntent)
            }

            2 -> {
                val searchIntent = Intent(activity, SearchActivity::class.java)
                searchIntent.setPackage(activity.packageName)
                searchIntent.putExtra("searchCity", city)
                activity.startActivity(searchIntent)
            }
        }
    }

    companion object {
        /**
         * Shared by every instance in the process. FlightLoadCallback adds a flight on success,
         * restoreState reads it when recreating, and finish removes the entry.
         */
        private val flightCache: HashMap<String, FlightInfo?> = HashMap<String, FlightInfo?>()
    }

	/**
	 * Glide target that puts the loaded drawable on the activity's flightImage view, not
	 * necessarily the view it was built with; failures are swallowed.
	 */
	internal inner class FlightImageTarget(view: View?) : ImageViewTarget<Drawable>(view as ImageView)
	{
		public override fun setResource(drawable: Drawable?)
		{
			showDrawable(drawable)
		}

		protected fun showDrawable(drawable: Drawable?)
		{
			try
			{
				findViewById<ImageView>(ViewIds.flightImage).setImageDrawable(drawable)
			}
			catch (e: Exception)
			{
				// ignore
			}
		}
	}

	/**
	 * Glide target that puts the drawable on the itemImage view found inside the given layout;
	 * failures are swallowed.
	 */
	internal class LayoutImageTarget(linearLayout: LinearLayout, view: View?) : ImageViewTarget<Drawable>(view as ImageView)
	{
		private val layout = linearLayout
		public override fun setResource(drawable: Drawable?)
		{
			showDrawable(drawable)
		}

		protected fun showDrawable(drawable: Drawable?)
		{
			try
			{
				layout.findViewById<ImageView>(ViewIds.itemImage).setImageDrawable(drawable)
			}
			catch (e: Exception)
			{
				// ignore
			}
		}
	}

	/**
	 * Receives the flight request result for one id. Results are dropped once the activity is
	 * finishing. The request field is cleared on the UI thread for errors, failures and successful
	 * loads. When the flight is missing from the result, the screen shows a toast and closes
	 * through showError without a retry.
	 */
	internal class FlightLoadCallback(flightActivity: FlightActivity, flightId: String, retry: Boolean) :
		FlightMapCallback()
	{
		private val activity: FlightActivity = flightActivity
		private val flightId: String = flightId
		private val retry: Boolean = retry

		override fun onStatusError(status: Int, message: String)
		{
			if (activity.isFinishing)
			{
				return
			}
			try
			{
				activity.runOnUiThread {
					activity.flightSearchTask = null
					when
					{
						// Status codes above 1 show the generic status error. Otherwise a
						// non-empty server message is shown as is, and an empty one falls back to
						// the load error text. All three retries call requestFlight with the same
						// refresh flag.
						status > 1 ->
						{
							val s = activity.getString(StringIds.statusError)
							activity.showError(s) {
								retryLoad(activity, flightId, retry)
							}
						}
						message.isNotEmpty() ->
						{
							activity.showError(message) {
								retryLoadWithMessage(activity, flightId, retry)
							}
						}
						else ->
						{
							val s = activity.getString(StringIds.loadError)
							activity.showError(s) {
								retryLoadWithDefault(activity, flightId, retry)
							}
						}
					}
				}
			}
			catch (e: Exception)
			{
				ErrorLoggerFacade.INSTANCE.logException(e)
			}
		}

		override fun onFailure(ex: Exception?)
		{
			if (activity.isFinishing)
			{
				return
			}
			try
			{
				// Cleared on the UI thread, where the task is stored, so a fast failure can't come first.
				activity.runOnUiThread {
					activity.flightSearchTask = null
					showLoadError(ex, activity, flightId, retry)
				}
			}
			catch (e: Exception)
			{
				ErrorLoggerFacade.INSTANCE.logException(e)
			}
		}

		override fun onSuccess(dataItems: Map<String, FlightInfo>)
		{
			if (activity.isFinishing)
			{
				return
			}

			// The result map is keyed by flight id; only this screen's id is used.
			val flightInfo: FlightInfo? = dataItems[flightId] as FlightInfo?
			if (flightInfo == null)
			{
				activity.runOnUiThread {
					showNoDataMessage(activity)
				}
				return
			}
			// Cached before binding so a recreated screen can restore the flight without another
			// request.
			flightCache.put(flightId, flightInfo)
			try
			{
				// For refreshes, stored details and the flightradar URL are cleared, so the bind
				// below makes loadDetails fetch fresh details.
				if (retry)
				{
					activity.details = null
					activity.flightradarUrl = ""
				}
				// Marks the data as reloaded so onSaveInstanceState stores this flight's JSON.
				activity.reloaded = true
				activity.runOnUiThread {
					activity.flightSearchTask = null
					showFlightData(activity, flightInfo)
				}
			}
			catch (e: Exception)
			{
				ErrorLoggerFacade.INSTANCE.logException(e)
			}
		}

		private fun showLoadError(ex: Exception?, activity: FlightActivity, flightId: String, retry: Boolean)
		{
			// IOExceptions get the network error text; any other failure, including null, gets the
			// generic load error.
			if (ex is IOException)
			{
				val s = activity.getString(StringIds.networkError)
				activity.showError(s) {
					retryLoad(activity, flightId, retry)
				}
			}
			else
			{
				val s = activity.getString(StringIds.loadError)
				activity.showError(s) {
					retryLoadFallback(activity, flightId, retry)
				}
			}
		}

		/**
		 * Retry actions call requestFlight with the same id and refresh flag as the failed
		 * request.
		 */
		private fun retryLoad(activity: FlightActivity, flightId: String, retry: Boolean)
		{
			activity.requestFlight(flightId, retry)
		}

		private fun retryLoadFallback(activity: FlightActivity, flightId: String, retry: Boolean)
		{
			activity.requestFlight(flightId, retry)
		}

		private fun retryLoadWithMessage(activity: FlightActivity, flightId: String, retry: Boolean)
		{
			activity.requestFlight(flightId, retry)
		}

		private fun retryLoadWithDefault(activity: FlightActivity, flightId: String, retry: Boolean)
		{
			activity.requestFlight(flightId, retry)
		}

		/**
		 * Passing no retry makes showError show a toast and close the screen.
		 */
		private fun showNoDataMessage(activity: FlightActivity)
		{
			val s = activity.getString(StringIds.loadError)
			activity.showError(s, null)
		}

		private fun showFlightData(activity: FlightActivity, flightInfo: FlightInfo)
		{
			activity.bindFlightData(flightInfo)
		}
	}
}
