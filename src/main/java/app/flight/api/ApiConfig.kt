package app.flight.api

import app.core.FlightApp
import app.core.StringIds

/**
 * Where the airport's server lives. The base URL ends with "/" and comes from the string resource
 * apiBaseUrl, so a build can point the app at another server; a test may set it at run time.
 */
class ApiConfig {
    companion object {
        private var configuredBaseUrl: String? = null

        var baseUrl: String
            get() = configuredBaseUrl ?: FlightApp.companion.instance.getString(StringIds.apiBaseUrl)
            set(value) {
                configuredBaseUrl = value
            }
    }
}
