package app.flight.api

import app.core.FlightApp
import app.core.StringIds

/**
 * Where the airport's server lives. The base URL ends with "/" and comes from the string resource
 * apiBaseUrl, so a build can point the app at another server.
 */
class ApiConfig {
    companion object {
        /**
         * The getter reads the resource on every access, not once. Paths appended to it must not
         * start with "/".
         */
        val baseUrl: String
            get() = FlightApp.companion.instance.getString(StringIds.apiBaseUrl)
    }
}
