/*
 * Shows the app's info screen: the app name, an HTML description with tappable links, a version
 * label, buttons that open web pages, the store or a share chooser, and two diagnostic dialogs.
 * onCreate binds texts and click listeners first, then sets up a scroll listener. Its handler
 * turns the scroll offset into a collapse fraction between 0 and 1. That fraction fades in the
 * action bar and status-bar backdrop and slides the header content. The scroll view and header
 * travel must be set before the header views are bound, because binding runs the first header
 * update at once.
 */
package com.solnenix.awfi.base.Activities

import androidx.core.text.HtmlCompat

import app.core.ColorRes
import app.core.IntegerRes
import app.core.LayoutRes
import app.core.StringIds
import app.core.ViewIds

import app.facade.Analytics

import com.solnenix.awfi.base.Classes.AppInfo
import com.solnenix.awfi.base.Classes.Logger
import com.solnenix.awfi.base.Classes.SettingsStore2

import android.app.AlertDialog
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import kotlin.math.roundToInt

class InfoActivity : AppCompatActivity() {
    /**
     * These views are looked up in bindHeaderViews, and updateHeaderScroll reads them, so the
     * header update cannot succeed before that binding.
     */
    private lateinit var headerContainer: View
    private lateinit var headerContentContainer: View
    private lateinit var headerContent: View
    private lateinit var statusBarBgView: View
    private lateinit var scrollView: ScrollView
    /**
     * Pixel distance the header content slides down when fully collapsed. updateHeaderScroll
     * applies headerTravel * t, so with 200 px travel and t = 0.25 the content sits 50 px lower.
     * It is refreshed in onCreate and onResume from the header_travel resource.
     */
    private var headerTravel: Float = 0f

    override fun finish() {
        // Runs on every finish path, whether from the close button, the home button or a dialog,
        // before the activity is torn down: the welcome info has been seen.
        SettingsStore2.accessor.markFirstStarted()

        super.finish()
    }

    /** Called when the activity is first created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_info)
        // The title starts empty; updateHeaderScroll sets the real title only when the header is
        // fully collapsed.
        title = ""

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Zero elevation removes the action bar's shadow, so nothing is drawn under it while its
        // background is still faded out.
        supportActionBar!!.setElevation(0f)

        findViewById<View>(ViewIds.close_button).setOnClickListener { view: View? -> this.closeScreen(view) }

        this.bindViewsAndListeners()

        // The scroll view and travel must be ready here: bindHeaderViews registers its listener on
        // scrollView and runs the first header update, which reads both.
        scrollView = findViewById<View>(ViewIds.scroll_view) as ScrollView
        headerTravel = computeHeaderHeight()
        bindHeaderViews()

        initPlatformServices()
    }


    override fun onResume() {
        // Recomputes the travel and reapplies the header state, so the header matches the current
        // scroll offset whenever the screen comes back.
        headerTravel = computeHeaderHeight()
        updateHeaderScroll()
        super.onResume()
    }

    /**
     * The up arrow (android.R.id.home) closes this screen through finish instead of navigating to
     * a parent; other items get the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showStatus(view: View?) {
        showStatusDialog()
    }

    private fun showLogger(view: View?) {
        showLogDialog()
    }

    /**
     * Each of the four link buttons opens a fixed URL from string resources in whatever app
     * handles ACTION_VIEW for it.
     */
    private fun openFirstLink(view: View?) {
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(this.getString(StringIds.first_link_url)))
        startActivity(i)
    }

    private fun openSecondLink(view: View?) {
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(this.getString(StringIds.second_link_url)))
        startActivity(i)
    }

    private fun openThirdLink(view: View?) {
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(this.getString(StringIds.third_link_url)))
        startActivity(i)
    }

    private fun openFourthLink(view: View?) {
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(this.getString(StringIds.fourth_link_url)))
        startActivity(i)
    }

    private fun openDeviceSupport(view: View?) {
        val i = Intent(Intent.ACTION_VIEW)
        // The opened address is the base support URL followed by '+' and Build.MANUFACTURER, the
        // device maker string.
        i.setData(Uri.parse(this.getString(StringIds.device_support_url) + "+" + Build.MANUFACTURER))
        startActivity(i)
    }

    /**
     * Tries the store app URL first. If no activity can handle it, startActivity throws
     * ActivityNotFoundException and the store web URL is opened instead. A failure of that second
     * attempt is only printed as a stack trace, so the tap then shows nothing.
     */
    private fun openStoreOrFallback(view: View?) {
        try {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(StringIds.store_app_url)))
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            try {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(StringIds.store_web_url)))
                startActivity(i)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

    private fun closeScreen(view: View?) {
        this.finish()
    }

    private fun shareApp(view: View?) {
        val url = this.getString(StringIds.store_web_url)
        var shareBody = this.getString(StringIds.share_text_template)
        // The template marks the link position with the literal _LINK_, and every occurrence is
        // replaced by the store web URL.
        shareBody = shareBody.replace("_LINK_", url)

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.setType("text/plain")
        sharingIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            this.getString(StringIds.app_name) + " - Android App"
        )
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        // Wrapping the intent in a chooser shows the list of target apps on every share.
        startActivity(
            Intent.createChooser(
                sharingIntent,
                this.getResources().getString(StringIds.share_chooser_title)
            )
        )
    }

    /**
     * Shows the whole Logger text in a scrollable, small-print dialog with clear, close and send
     * buttons.
     */
    private fun showLogDialog() {
        val log = Logger.Companion.log
        // The same text is also written to logcat at verbose level under the LOGGER tag.
        Log.v("LOGGER", "Log contents: \n" + log)

        val cb = AlertDialog.Builder(this)
        // Not cancelable: tapping outside or pressing back does not close it, so one of the three
        // buttons must be used.
        cb.setCancelable(false)
        cb.setTitle("Logger")
        cb.setPositiveButton(
            "clear"
        ) { dialog, which ->
            this@InfoActivity.clearLogAndClose(
                dialog,
                which
            )
        }
        cb.setNegativeButton(
            "close"
        ) { dialog, which ->
            this@InfoActivity.dismissLogDialog(
                dialog,
                which
            )
        }
        cb.setNeutralButton(
            "send"
        ) { dialog, which ->
            this@InfoActivity.sendLogByEmail(
                dialog,
                which
            )
        }

        val panel = cb.create()
        val content: View

        // The text sits inside a ScrollView, so a log taller than the dialog can be scrolled.
        val ret = ScrollView(this)
        val contentTextView = TextView(this)
        contentTextView.setText(Logger.Companion.log)
        contentTextView.setTextSize(11f)

        ret.addView(contentTextView)
        content = ret

        panel.setView(content)
        panel.show()
    }

    /**
     * Clears the stored log, then closes the dialog, so the next opening starts from an empty log.
     */
    private fun clearLogAndClose(dialog: DialogInterface, which: Int) {
        Logger.Companion.clearLog()
        dialog.cancel()
    }

    private fun dismissLogDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    /**
     * Sends the log as plain text through a chooser, with the app version label in the subject and
     * a fixed recipient. The log dialog is closed right after the chooser starts.
     */
    private fun sendLogByEmail(dialog: DialogInterface, which: Int) {
        val i = Intent()
        i.setAction(Intent.ACTION_SEND)
        i.putExtra(Intent.EXTRA_SUBJECT, "AWFI Logger " + AppInfo.Companion.getAppVersionLabel(this))
        i.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        i.putExtra(Intent.EXTRA_TEXT, Logger.Companion.log)
        i.setType("text/plain")
        startActivity(Intent.createChooser(i, "send to"))
        dialog.cancel()
    }

    /**
     * Builds a newline-separated report of push registration, standby bucket, battery-optimization
     * and idle state and platform-services availability, and shows it in a cancelable dialog.
     */
    private fun showStatusDialog() {
        var status = "environment: " + this.getString(StringIds.environment)

        // A stored notification error id (non-zero) is shown as push not registered.
        if (SettingsStore2.accessor.lastNotificationErrorId != 0) {
            status += "\nflightinfo_push_registered: no"
        } else {
            status += "\nflightinfo_push_registered: yes"
        }

        // Standby buckets exist only from API 28, so on older devices the power_bucket line is
        // left out.
        if (Build.VERSION.SDK_INT >= 28) { // Build.VERSION_CODES.P
            val usm = getSystemService(USAGE_STATS_SERVICE) as UsageStatsManager
            val bucket = usm.getAppStandbyBucket()

            // Known buckets are shown by their constant names; any other value is shown as its raw
            // integer.
            val bucketStateStr: String = when (bucket) {
                UsageStatsManager.STANDBY_BUCKET_ACTIVE -> "STANDBY_BUCKET_ACTIVE"
                UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "STANDBY_BUCKET_WORKING_SET"
                UsageStatsManager.STANDBY_BUCKET_FREQUENT -> "STANDBY_BUCKET_FREQUENT"
                UsageStatsManager.STANDBY_BUCKET_RARE -> "STANDBY_BUCKET_RARE"
                else -> "" + bucket
            }

            status += "\npower_bucket: " + bucketStateStr
        }

        val pm = getSystemService(POWER_SERVICE) as PowerManager

        // Both values are queried live from PowerManager each time the dialog opens.
        val ignoreBatteryOptimizations = pm.isIgnoringBatteryOptimizations(getPackageName())
        val isDeviceIdleMode = pm.isDeviceIdleMode()

        status += "\nPower_ignoringOptimization: " + (if (ignoreBatteryOptimizations) "yes" else "no")
        status += "\nPower_isIdle: " + (if (isDeviceIdleMode) "yes" else "no")

        // If the platform-services lookup throws, that line is left out and the rest of the report
        // is still shown.
        try {
            status += "\nPlatform Services available: " + app.feature.AppInfo.instance.getPlayServicesStatus()
        } catch (e: Exception) {
        }

        val cb = AlertDialog.Builder(this)
        cb.setCancelable(true)
        cb.setTitle("Status")
        // Trims characters whose code is at most a space from both ends of the report.
        cb.setMessage(status.trim { it <= ' ' })
        cb.setPositiveButton(
            "close"
        ) { dialog, which ->
            this@InfoActivity.dismissStatusDialog(
                dialog,
                which
            )
        }

        val panel = cb.create()
        panel.show()
    }

    private fun dismissStatusDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    /**
     * Maps the scroll offset to a collapse fraction t in the range 0 to 1 and applies it to the
     * action bar, header content and status-bar backdrop. Any exception, for example from an
     * unbound lateinit view, skips the remaining steps without a report.
     */
    private fun updateHeaderScroll() {
        try {
            val actionBar: ActionBar? = supportActionBar

            var scrollY = scrollView.getScrollY().toFloat()
            val statusBarH = getStatusBarHeight().toFloat()

            val typedValue = TypedValue()
            // Uses the theme's actionBarSize converted to pixels; if the theme does not resolve
            // it, 42 is used as the pixel height instead.
            val actionBarHeight = if (getTheme().resolveAttribute(
                    android.R.attr.actionBarSize,
                    typedValue,
                    true
                )
            ) TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                getResources().getDisplayMetrics()
            )
                .toFloat() else 42.toFloat()

            // Negative offsets count as no scroll, so t never goes below 0.
            if (scrollY < 0f) scrollY = 0f

            // The "collapse distance" for the header content is the container height minus (actionBar + statusBar)
            val collapse = headerContainer.getHeight() - actionBarHeight - statusBarH
            // Example: a 600 px header container with a 168 px action bar and a 72 px status bar
            // gives collapse = 360. At scrollY 180, t = 0.5, and from scrollY 360 on t is capped
            // at 1.
            var t = scrollY / collapse
            if (t > 1f) t = 1f

            // --- ActionBar background alpha ---
            val base = getResources().getColor(ColorRes.action_bar_background)
            // At t = 0.5 alpha is 255 * 0.5 = 127.5, rounded to 128. The base color's own alpha is
            // replaced and its RGB is kept.
            val alpha = (255 * t).roundToInt()
            val color = Color.argb(
                alpha,
                Color.red(base),
                Color.green(base),
                Color.blue(base)
            )

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(ColorDrawable(color))
                // The title appears only at exactly full collapse; any partial scroll shows an
                // empty title.
                if (t == 1f) {
                    actionBar.setTitle(StringIds.info_title)
                } else {
                    actionBar.setTitle("")
                }
            }
            headerContentContainer.setTranslationY(headerTravel * t)

            // The backdrop behind the status bar fades in with the same fraction as the action
            // bar.
            statusBarBgView.setAlpha(t)

            // On every call the backdrop is sized to the status-bar height and the header content
            // is padded by it, so the content starts below the status bar. The params cast
            // requires a RelativeLayout parent.
            val statusBarParams = statusBarBgView.getLayoutParams() as RelativeLayout.LayoutParams
            statusBarParams.height = statusBarH.roundToInt()
            statusBarBgView.setLayoutParams(statusBarParams)
            headerContent.setPadding(0, statusBarH.roundToInt(), 0, 0)
        } catch (e: Exception) {
        }
    }

    /**
     * Reads header_travel as a dp count and converts it to pixels with AppInfo.dpToPixels.
     */
    private fun computeHeaderHeight(): Float {
        val integer = getResources().getInteger(IntegerRes.header_travel)
        return AppInfo.Companion.dpToPixels(integer, this).toFloat()
    }

    private fun initPlatformServices() {
        Analytics.INSTANCE.attachActivity(this)
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. An id of 0 means none was
     * found; the height is then 0, which gives no top padding and a zero-height backdrop.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) getResources().getDimensionPixelSize(resourceId) else 0
    }

    private fun bindHeaderViews() {
        headerContainer = findViewById<View>(ViewIds.header_container)
        headerContentContainer = findViewById<View>(ViewIds.header_content_container)
        headerContent = findViewById<View>(ViewIds.header_content)
        statusBarBgView = findViewById<View>(ViewIds.status_bar_bg)

        // react to scrolling
        scrollView.getViewTreeObserver().addOnScrollChangedListener { this.onScrollChanged() }

        // initialize once
        updateHeaderScroll()
    }

    private fun onScrollChanged() {
        updateHeaderScroll()
    }

    private fun bindViewsAndListeners() {
        // App Info
        val titleView = findViewById<TextView>(ViewIds.info_title_text)
        titleView.setText(getString(StringIds.app_name))

        val descView = findViewById<TextView>(ViewIds.info_description_text)

        // The description is HTML from string resources; LinkMovementMethod makes its links
        // respond to taps.
        val html = HtmlCompat.fromHtml(getString(StringIds.info_description_html), 63)
        descView.setText(html)
        descView.setMovementMethod(LinkMovementMethod.getInstance())

        val versionLabel = findViewById<TextView>(ViewIds.info_version_text)
        // Shows the app version label, then " - ", then the environment name.
        versionLabel.setText(AppInfo.Companion.getAppVersionLabel(this) + " - " + this.getString(StringIds.environment))
        // The label opens the log dialog only when logging is enabled; otherwise no listener is
        // attached to it.
        if (Logger.Companion.isEnabled) {
            versionLabel.setClickable(true)
            versionLabel.setOnClickListener { view -> this.showLogger(view) }
        }

        // Links
        findViewById<View>(ViewIds.first_link_button).setOnClickListener { view: View? -> this.openFirstLink(view) }
        findViewById<View>(ViewIds.second_link_button).setOnClickListener { view: View? -> this.openSecondLink(view) }
        findViewById<View>(ViewIds.third_link_button).setOnClickListener { view: View? -> this.openThirdLink(view) }
        findViewById<View>(ViewIds.fourth_link_button).setOnClickListener { view: View? -> this.openFourthLink(view) }
        findViewById<View>(ViewIds.device_support_button).setOnClickListener { view: View? -> this.openDeviceSupport(view) }
        findViewById<View>(ViewIds.store_button).setOnClickListener { view: View? -> this.openStoreOrFallback(view) }
        findViewById<View>(ViewIds.share_button).setOnClickListener { view: View? -> this.shareApp(view) }

        // The status dialog is wired in every case, unlike the log dialog, which depends on
        // Logger.isEnabled.
        findViewById<View>(ViewIds.status_button).setOnClickListener { view: View? -> this.showStatus(view) }
    }
}
