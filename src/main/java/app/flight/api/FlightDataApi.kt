package app.flight.api

import app.ui.util.JsonValues
import com.solnenix.awfi.base.Classes.HttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Requests to the airport's server for flight data: the whole board, and single flights by id.
 * Every request starts at once; the returned request lets the caller cancel it.
 */
class FlightDataApi {
    /**
     * Requests holds no state. The companion's requests field is the shared instance.
     */
    class Requests {
        interface RawResultCallback {
            fun onError(exception: Exception)

            fun onResult(result: String)
        }

        /**
         * onStatusError gets the server's status (anything but 1) and message; onFailure gets a
         * network error, a non-2xx reply or, for a reply that can't be read, "Parsing Error".
         */
        abstract class FlightMapCallback {
            abstract fun onSuccess(result: Map<String, FlightInfo>)

            abstract fun onStatusError(statusCode: Int, message: String)

            abstract fun onFailure(e: Exception?)
        }

        /**
         * Loads the board: {"data": {date_int, arr, dep, source, serviceMessage, statusCode, meta}}.
         * The body is handed over unparsed.
         */
        fun fetchCurrentData(callback: RawResultCallback): HttpClient.HttpRequest {
            // This request sends no parameters. The body reaches onResult even if it isn't JSON,
            // so parsing and its errors belong to the caller.
            return HttpClient.HttpRequest(ApiConfig.baseUrl + "board.json.php", HttpClient.HttpMethod.GET, null)
                .load(object : HttpClient.ResponseCallback() {
                    override fun onError(exception: Exception) {
                        callback.onError(exception)
                    }

                    override fun onSuccess(response: String) {
                        callback.onResult(response)
                    }
                })
        }

        /**
         * Loads the flights with the given ids: {"status": 1, "data": {"arr": [...], "dep": [...]}}.
         * The result maps each id the server knows to its flight, display fields computed; an id
         * the server doesn't know is left out.
         */
        fun fetchFlightsById(ids: ArrayList<String>, callback: FlightMapCallback): HttpClient.HttpRequest {
            val params = HashMap<String, String>()
            // The ids travel as one JSON array string, for example ["a1","b2"]. An empty list
            // sends [].
            params["fids"] = JSONArray(ids).toString()
            return HttpClient.HttpRequest(ApiConfig.baseUrl + "flights.json.php", HttpClient.HttpMethod.GET, params)
                .load(object : HttpClient.ResponseCallback() {
                    override fun onError(exception: Exception) {
                        callback.onFailure(exception)
                    }

                    override fun onSuccess(response: String) {
                        val result = HashMap<String, FlightInfo>()
                        val status: Int
                        val message: String
                        try {
                            val json = JSONObject(response)
                            status = JsonValues.INSTANCE.getInt(json, "status", 0)
                            message = JsonValues.INSTANCE.getString(json, "msg", "")
                            if (status == 1) {
                                val data = json.getJSONObject("data")
                                // Entries under "arr" become arrivals and entries under "dep"
                                // become departures. A missing array is skipped, not treated as an
                                // error.
                                addFlights(data.optJSONArray("arr"), true, result)
                                addFlights(data.optJSONArray("dep"), false, result)
                            }
                        } catch (_: Exception) {
                            // A single malformed element fails the whole reply, not just that
                            // flight.
                            callback.onFailure(Exception("Parsing Error"))
                            return
                        }
                        // Status 1 always reaches onSuccess, even with an empty map when none of
                        // the ids is known.
                        if (status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onStatusError(status, message)
                        }
                    }
                })
        }

        /**
         * This fills result in place, so the caller's map collects both directions.
         */
        private fun addFlights(flights: JSONArray?, isArrival: Boolean, result: HashMap<String, FlightInfo>) {
            if (flights == null) {
                return
            }
            for (i in 0 until flights.length()) {
                val flightInfo = FlightInfo(flights.getJSONObject(i), isArrival)
                flightInfo.computeDisplayFields()
                // The same id appearing twice keeps the later entry. Since "dep" is read second, a
                // departure replaces an arrival with that id.
                result[flightInfo.id] = flightInfo
            }
        }
    }

    companion object {
        @JvmField
        val requests = Requests()
    }
}
