package app.analytics.connector;

import android.os.Bundle;

/**
 * Provides interface to integrate analytics connector between firebase analytics SDK and other analytics packages.
 *
 */

public interface AnalyticsConnector {
    /**
     * Defines callback for listening to events which are logged in firebase analytics SDK
     */
    public interface Listener {

        /**
         * @param params bundle which contains the event params.
         */
        public void onEvent(int count, Bundle params);

    }
    /**
     * Returned by registerListener on success. It declares no members, so a registration cannot be
     * used to remove the listener afterwards.
     */
    public interface ListenerRegistration {}

    /**
     * Registers a listener for events with the given origin.
     *
     * @param origin Origin of the event.
     * @param listener A listener interface to be called when events occurs for events with given origin.
     * @return Returns {@link ListenerRegistration} object if the listener was successfully registered.
     *         returns null if the listener was not successfully registered.
     */
    public ListenerRegistration registerListener(String origin, Listener listener);

    /**
     * Sends the user property to firebase analytics with the given origin
     * @param originString origin of the user property
     * @param name Name of the user property
     * @param value Value of the user property
     */
    public void setUserProperty(String originString, String name, Object value);

    /**
     * Sends the event to corresponding analytics SDK
     *
     * @param origin name of the origin of the event.
     * @param name event name.
     * @param params parameters of the event.
     *
     */
    public void logEvent(String origin, String name, Bundle params);

}
