// Stands in for Firebase's EventHandler (not served here): it is handed the published event.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
