package app.flight.api

import app.core.FlightApp
import app.core.StringIds
import app.ui.util.JsonValues
import com.solnenix.awfi.base.Classes.HttpClient
import org.json.JSONObject

/**
 * Loads a flight's details from the airport's server: airlineLogo, city, airline, location,
 * fleet, weather, images and history. The request starts at once and can be cancelled.
 */
object DetailApi {
    interface Callback {
        fun onError(statusCode: Int, message: String)

        fun onException(exception: Exception)

        fun onSuccess(json: JSONObject)
    }

    /**
     * The reply is {"status": 1, "data": {...details}}, or {"status": n, "msg": text} when the
     * server has no details. A reply that can't be read reaches onException as "Parsing Error".
     */
    fun fetch(uniqId: String, sessionId: String, flightId: String, callback: Callback): HttpClient.HttpRequest {
        val params = HashMap<String, String>()
        // This request sends a single "fid". FlightDataApi sends a JSON array under "fids".
        params["fid"] = flightId
        params["deviceUUID"] = uniqId
        params["sessionId"] = sessionId
        // The language comes from the current resources, so the server's texts follow the app's
        // language.
        params["lang"] = FlightApp.companion.instance.getString(StringIds.languageCode)
        return HttpClient.HttpRequest(ApiConfig.baseUrl + "details.json.php", HttpClient.HttpMethod.GET, params)
            .load(object : HttpClient.ResponseCallback() {
                override fun onError(exception: Exception) {
                    // Transport failures pass through unchanged, so they are told apart from
                    // "Parsing Error" only by the exception itself.
                    callback.onException(exception)
                }

                override fun onSuccess(response: String) {
                    val status: Int
                    val message: String
                    var details: JSONObject? = null
                    try {
                        val json = JSONObject(response)
                        // A missing status reads as 0, which goes to onError and never to
                        // onSuccess.
                        status = JsonValues.INSTANCE.getInt(json, "status", 0)
                        message = JsonValues.INSTANCE.getString(json, "msg", "")
                        if (status == 1) {
                            // A status of 1 without a "data" object throws here, and the caller
                            // sees "Parsing Error".
                            details = json.getJSONObject("data")
                        }
                    } catch (_: Exception) {
                        callback.onException(Exception("Parsing Error"))
                        return
                    }
                    // The callbacks run outside the try, so an exception thrown by the caller's
                    // code is not reported as a parsing error.
                    if (details != null) {
                        callback.onSuccess(details)
                    } else {
                        callback.onError(status, message)
                    }
                }
            })
    }
}
