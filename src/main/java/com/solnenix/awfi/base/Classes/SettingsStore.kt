/*
 * Fetches the current flight board from FlightDataApi, parses the JSON into arrival and departure
 * lists plus meta names, and tells registered TaskCallback listeners about start, change, error
 * and finish, each callback on a new thread of its own. A load runs loadData, then notifyStarted
 * (which takes a partial wake lock), then the fetch, then parseResponse or onError, and ends in
 * shutdown (onFinish, cache restart, wake lock release). The loading flag turns away a second load
 * and refresh while one runs. reloadIfStale clears that flag after cancelling the running request.
 * The public lists are filled in place, so a held reference to arrivals or departures sees each
 * reload.
 */
package com.solnenix.awfi.base.Classes

import android.content.Context
import android.os.PowerManager
import app.core.AppComponents
import app.core.FlightApp
import app.core.StringIds
import app.facade.ErrorLoggerFacade
import app.flight.api.FlightDataApi
import app.flight.api.FlightInfo
import app.ui.util.JsonValues
import app.ui.util.TaskCallback
import com.solnenix.awfi.base.Activities.BoardActivity
import java.io.IOException
import java.util.Calendar
import org.json.JSONObject

/**
 * Loads the flight board data and notifies the registered listeners about
 * loading, changes and errors.
 */
internal class SettingsStore {
    /**
     * Date of the loaded board, in seconds since the epoch.
     */
    var lastDate: Long = 0L
        private set

    /**
     * Taken from the response's statusCode and reset to 0 by any error.
     */
    var statusCode: Int = 0
        private set

    /**
     * Set once a response parses and never cleared by a later error, so it can be true together
     * with failed.
     */
    var loaded: Boolean = false
        private set

    var failed: Boolean = false
        private set
    /**
     * The last load error.
     */
    private var loadError: Exception? = null

    /**
     * Handle of the last request; only reloadIfStale uses it, to cancel that request.
     */
    private var loadTask: HttpClient.HttpRequest? = null

    /**
     * Created on the first acquire and reused for every later load.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * True from just after notifyStarted until a fetch callback has run; guards loadData and
     * refresh.
     */
    var loading: Boolean = false
        private set

    val arrivals = ArrayList<FlightInfo>()
    
    val departures = ArrayList<FlightInfo>()

    private var source = ""

    /**
     * Meta field names of the last parsed response, queried by hasMeta and isEnabled.
     */
    private val meta = ArrayList<String>()

    var serviceMessage: String = ""
        private set

    /**
     * The listeners that are notified about data changes.
     */
    private val listeners = ArrayList<TaskCallback?>()

    private fun notifyError(exception: Exception) {
        // Iterating over a copy lets a listener be added or removed while callbacks are
        // dispatched. Each callback starts its own thread, so listener order is not kept and the
        // catch covers only thread start, not exceptions thrown inside onError.
        for (listener in ArrayList(listeners)) {
            try {
                if (listener != null) {
                    Thread { listener.onError(exception) }.start()
                }
            } catch (_: Exception) {

            }
        }
    }

    private fun notifyStarted() {
        // The wake lock is taken before listeners hear of the start, and shutdown releases it; the
        // 60-second timeout bounds it if shutdown is never reached.
        acquireWakeLock()
        for (listener in ArrayList(listeners)) {
            try {
                if (listener != null) {
                    Thread { listener.onStart() }.start()
                }
            } catch (_: Exception) {

            }
        }
    }

    private fun notifyChanged(includeAds: Boolean) {
        // includeAds is true after a load or an error and false for refresh, so only new or
        // emptied data forces the tracker to reload.
        if (includeAds) {
            AppComponents.companion.instance.tracker.forceReloadTracks()
        }

        for (listener in ArrayList(listeners)) {
            try {
                if (listener != null) {
                    Thread { listener.execute() }.start()
                }
            } catch (_: Exception) {

            }
        }
    }

    private fun onError(exception: Exception) {
        try {
            // IOExceptions are not logged; any other exception is, and a failure while logging is
            // swallowed.
            if (exception !is IOException) {
                ErrorLoggerFacade.INSTANCE.logException(exception)
            }
        } catch (_: Exception) {

        }
        // An error empties both lists and clears status and message, so listeners see an empty
        // board; the change is notified before the error.
        arrivals.clear()
        departures.clear()
        failed = true
        loadError = exception
        statusCode = 0
        serviceMessage = ""
        notifyChanged(true)
        notifyError(exception)
    }

    private fun parseResponse(response: String, type: String) {
        try {
            // Each interrupt check returns without notifying and leaves the previous board in
            // place; Thread.interrupted also clears the flag.
            if (Thread.interrupted()) {
                return
            }

            val root = JSONObject(response).optJSONObject("data")
            // A response with no "data" object is ignored: no state change and no notification,
            // while loadData still runs shutdown.
            if (root == null) {
                return
            }

            val dateInt: Long = JsonValues.INSTANCE.getLong(root,"date_int",0.toLong())
            if (Thread.interrupted()) {
                return
            }

            val jsonArr = root.optJSONArray("arr")
            val jsonDep = root.optJSONArray("dep")
            val source = JsonValues.INSTANCE.getString(root, "source", "")
            // serviceMessage is an object keyed by message type, and the type passed to loadData
            // picks the text: with type "x" and {"x":"Delayed"} the message is "Delayed", and a
            // missing key gives "".
            val message = if (root.optJSONObject("serviceMessage") != null) {
                root.optJSONObject("serviceMessage")?.optString(type) ?: ""
            } else {
                ""
            }

            val statusCode: Int = JsonValues.INSTANCE.getInt(root,"statusCode", 0)

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateInt * 1000
            calendar.set(12, 0)
            calendar.set(13, 0)
            calendar.set(14, 0)
            calendar.set(10, 0)

            if (Thread.interrupted()) {
                return
            }

            val newMeta = root.optJSONArray("meta")
            // Meta is replaced before the flight lists are parsed, so a later parse failure leaves
            // the new meta next to the lists that onError empties.
            meta.clear()
            if (newMeta != null) {
                for (i in 0 until newMeta.length()) {
                    meta.add(newMeta.getString(i))
                }
            }

            // lastDate and source change only when source is non-empty, so a response without one
            // keeps the previous date.
            if (source.length > 0) {
                lastDate = dateInt
                this.source = source
            }

            // Both lists are built in temporaries and swapped in only after all entries have
            // parsed, so a failure or interrupt part-way through never publishes a partial list.
            val arrList = ArrayList<FlightInfo>()
            val depList = ArrayList<FlightInfo>()

            if (jsonArr != null) {
                for (i in 0 until jsonArr.length()) {
                    val json = jsonArr.optJSONObject(i)
                    // The boolean marks the entry as an arrival (true) or a departure (false).
                    val flightInfo = FlightInfo(json, true)
                    flightInfo.computeDisplayFields()
                    arrList.add(flightInfo)
                }
            }

            if (Thread.interrupted()) {
                return
            }

            if (jsonDep != null) {
                for (i in 0 until jsonDep.length()) {
                    val json = jsonDep.optJSONObject(i)
                    val flightInfo = FlightInfo(json, false)
                    flightInfo.computeDisplayFields()
                    depList.add(flightInfo)
                }
            }

            arrivals.clear()
            arrivals.addAll(arrList)

            departures.clear()
            departures.addAll(depList)

            loaded = true
            failed = false
            loadError = null
            this.statusCode = statusCode
            serviceMessage = message

            notifyChanged(true)
        } catch (_: Exception) {
            // Every parsing failure, JSONException included, is reported as one generic exception
            // and the original cause is dropped.
            onError(Exception("Parsing Error"))
        }
    }

    @Synchronized
    private fun releaseWakeLock() {
        try {
            // Checking isHeld avoids calling release on a lock that its timeout has already freed.
            if (wakeLock != null && wakeLock!!.isHeld) {
                wakeLock!!.release()
            }
        } catch (_: Exception) {

        }
    }

    @Synchronized
    private fun acquireWakeLock() {
        try {
            if (wakeLock == null) {
                val powerManager = FlightApp.companion.instance.getSystemService(Context.POWER_SERVICE) as PowerManager
                // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "awfi:${"DataLoaderWakeLock"}")
            }

            if (!wakeLock!!.isHeld) {
                wakeLock!!.acquire(60000.toLong())
            }
        } catch (_: Exception) {

        }
    }

    @Synchronized
    private fun loadData(type: String) {
        // A call made while a load runs returns at once and is not queued.
        if (loading) {
            return
        }

        Logger.Companion.appendLog("DataLoader", "loadData(${type})")

        notifyStarted()

        loading = true

        // Both callbacks clear loading before shutdown, so the onFinish threads may already see
        // loading as false.
        loadTask = FlightDataApi.requests.fetchCurrentData(object : FlightDataApi.Requests.RawResultCallback {
            override fun onError(exception: Exception) {
                this@SettingsStore.onError(exception)
                loading = false
                shutdown()
            }

            override fun onResult(result: String) {
                parseResponse(result, type)
                loading = false
                shutdown()
            }
        })
    }

    /**
     * Ends every load, whether it succeeded or failed: listeners get onFinish, the cache restarts
     * and the wake lock is freed.
     */
    private fun shutdown() {
        for (listener in ArrayList(listeners)) {
            try {
                if (listener != null) {
                    Thread { listener.onFinish() }.start()
                }
            } catch (_: Exception) {

            }
        }

        AppComponents.companion.instance.cache.restart()
        releaseWakeLock()
    }

    /**
     * Refreshes the flight info's states.
     */
    @Synchronized
    fun refresh() {
        // Skipped during a load so recomputation does not run while parseResponse replaces the
        // lists.
        if (loading) {
            return
        }

        // Recomputes display fields in place on a worker thread without fetching;
        // notifyChanged(false) skips the tracker reload.
        Thread {
            try {
                for (flightInfo in arrivals) {
                    flightInfo.computeDisplayFields()
                }
                for (flightInfo in departures) {
                    flightInfo.computeDisplayFields()
                }
                notifyChanged(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Removes an listener.
     *
     * @param listener The listener to remove.
     */
    fun removeListener(listener: TaskCallback?) {
        // Null is also passed to remove, though addListener never stores null.
        if (listener == null || listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Adds an listener.
     *
     * @param listener The listener to add.
     */
    fun addListener(listener: TaskCallback?) {
        // Null and duplicates are ignored, so each listener is notified once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Finds a flight by ID.
     *
     * @param id The flight ID.
     * @return The flight info or null.
     */
    fun findById(id: String): FlightInfo? {
        // A disabled service or an empty id always yields null, even if the flight is loaded.
        if (!isEnabled() || id.length == 0) {
            return null
        }

        try {
            var flight: FlightInfo? = null

            // Arrivals are searched first, so an id present in both lists returns the arrival.
            for (f in arrivals) {
                if (f.id == id) {
                    flight = f
                    break
                }
            }

            if (flight == null) {
                for (f in departures) {
                    if (f.id == id) {
                        flight = f
                        break
                    }
                }
            }

            // Any exception during the scan leads to the null below.
            return flight
        } catch (_: Exception) {

        }

        return null
    }

    /**
     * Checks whether the board holds any flights.
     */
    fun hasFlights(): Boolean {
        return arrivals.isNotEmpty() || departures.isNotEmpty()
    }

    /**
     * Checks whether data contains a specific meta field.
     *
     * @param metaName The field to check for.
     * @return Returns true if the board has such a field, false otherwise.
     */
    fun hasMeta(metaName: String): Boolean {
        return meta.contains(metaName)
    }

    /**
     * Checks whether the service is enabled.
     *
     * @return Returns true, if the service is enabled, false otherwise.
     */
    fun isEnabled(): Boolean {
        // Both conditions must hold: the loaded meta lacks "IdDisabled" and the stored
        // notification token is non-empty. Before any load meta is empty, so only the token
        // counts.
        return !hasMeta("IdDisabled") && SettingsStore2.accessor.notificationToken.length > 0
    }

    /**
     * Loads the data with the service message key from the resources.
     */
    fun loadDefault() {
        // The message type comes from a string resource and selects which serviceMessage entry is
        // kept.
        val type = FlightApp.companion.instance.getString(StringIds.messageKey)
        loadData(type)
    }

    /**
     * Reloads the data while the board is shown, unless the last load is less
     * than ten seconds old; a running load is cancelled first.
     */
    fun reloadIfStale() {
        // Nothing happens unless the board activity is active.
        if (!BoardActivity.isActive) {
            return
        }

        Logger.Companion.appendLog("DataLoader", "loadDataByPush()")

        // Example: at 100 000 ms the threshold is 90 000, so a last refresh at 85 000 triggers a
        // reload and one at 95 000 does not.
        val dateBeforeTenSeconds = Calendar.getInstance().timeInMillis - 10 * 1000
        if (AppComponents.companion.instance.cache.lastRefreshTime < dateBeforeTenSeconds) {
            // Cancelling the request and clearing loading lets loadDefault pass loadData's guard,
            // which would otherwise drop the reload.
            loadTask?.let {
                it.cancel()
                loading = false
            }

            loadDefault()
        }
    }

    companion object {


    }
}
