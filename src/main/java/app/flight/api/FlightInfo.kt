package app.flight.api

import app.core.FlightApp
import app.ui.util.JsonValues
import com.solnenix.awfi.base.Classes.AppInfo
import com.solnenix.awfi.base.Classes.SettingsStore2
import org.json.JSONObject

/**
 * One flight row of the board, built from one object of data.arr or data.dep. Times are seconds
 * since the epoch, 0 when the server gave none. departureTimestamp is the scheduled time of the
 * row and arrivalTimestamp the time that goes with the status (expected, landed, departed).
 * The display fields are filled by computeDisplayFields.
 */
class FlightInfo(json: JSONObject?, isArrival: Boolean) {
    var id: String = ""

    var flightNumber: String = ""

    var city: String = ""

    var status: String = ""

    /**
     * The flight's day as the server names it, for example "2024-05-01".
     */
    var date: String = ""

    var arrivalTimestamp: Long = 0L

    var departureTimestamp: Long = 0L

    var updateTimestamp: Long = 0L

    var historyTimestamp: Long = 0L

    var arrivalTimeText: String = ""

    var departureTimeText: String = ""

    var displayDate: String = ""

    var summary: String = ""

    var isArrival: Boolean = isArrival

    var isFutureDate: Boolean = false

    /**
     * False for a flight the server no longer shows; such a flight cannot be tracked.
     */
    var isVisible: Boolean = true

    /**
     * A null json leaves the defaults: empty texts, times 0, visible true.
     */
    init {
        if (json != null) {
            id = JsonValues.INSTANCE.getString(json, "id", "")
            flightNumber = JsonValues.INSTANCE.getString(json, "flightNumber", "")
            city = JsonValues.INSTANCE.getString(json, "city", "")
            status = JsonValues.INSTANCE.getString(json, "status", "")
            date = JsonValues.INSTANCE.getString(json, "date", "")
            // The server's "scheduled" and "statusTime" keys feed these fields in both directions.
            // toJsonString writes them back under the same keys, so the two must change together.
            departureTimestamp = JsonValues.INSTANCE.getLong(json, "scheduled", 0L)
            arrivalTimestamp = JsonValues.INSTANCE.getLong(json, "statusTime", 0L)
            updateTimestamp = JsonValues.INSTANCE.getLong(json, "updated", 0L)
            historyTimestamp = JsonValues.INSTANCE.getLong(json, "historyUpdated", 0L)
            isVisible = JsonValues.INSTANCE.getBoolean(json, "visible", true)
        }
    }

    /**
     * Recomputes the texts from the times, the time-format setting and the current day, for
     * example "14:05" and "today". A time of 0 gives an empty text.
     */
    fun computeDisplayFields() {
        // The setting is read on each call. Texts stay in the old format until this method runs
        // again.
        val berlinTime = SettingsStore2.accessor.isGermanTime
        val helper = AppInfo.Companion
        // Seconds become milliseconds for formatting: 1714567500 becomes 1714567500000.
        departureTimeText = if (departureTimestamp != 0L) helper.formatClock(departureTimestamp * 1000L, berlinTime) else ""
        arrivalTimeText = if (arrivalTimestamp != 0L) helper.formatClock(arrivalTimestamp * 1000L, berlinTime) else ""
        displayDate = if (departureTimestamp != 0L) helper.formatRelativeDate(departureTimestamp * 1000L, berlinTime, true) else ""
        // With no scheduled time (0) this is always false.
        isFutureDate = departureTimestamp * 1000L > System.currentTimeMillis()
        // The summary uses the texts set just above, so it must be built after them.
        summary = helper.buildStatusMessage(
            FlightApp.companion.instance, isArrival, flightNumber, city,
            departureTimeText, arrivalTimeText, status
        )
    }

    /**
     * The flight in the board's JSON form plus its arrival flag, for the saved state.
     */
    fun toJsonString(): String {
        val json = JSONObject()
        json.put("id", id)
        json.put("flightNumber", flightNumber)
        json.put("city", city)
        json.put("status", status)
        json.put("date", date)
        json.put("scheduled", departureTimestamp)
        json.put("statusTime", arrivalTimestamp)
        json.put("updated", updateTimestamp)
        json.put("historyUpdated", historyTimestamp)
        json.put("visible", isVisible)
        // "arrival" is not part of the server's row. parse reads it back and treats a missing flag
        // as a departure.
        json.put("arrival", isArrival)
        return json.toString()
    }

    companion object factory {
        /**
         * Reads a flight written by toJsonString, with its display fields computed. Text that is
         * not such a flight gives null.
         */
        fun parse(json: String): FlightInfo? {
            try {
                val obj = JSONObject(json)
                val flightInfo = FlightInfo(obj, JsonValues.INSTANCE.getBoolean(obj, "arrival", false))
                // A flight without an id is never restored.
                if (flightInfo.id.isEmpty()) {
                    return null
                }
                flightInfo.computeDisplayFields()
                return flightInfo
            } catch (_: Exception) {
                return null
            }
        }
    }
}
