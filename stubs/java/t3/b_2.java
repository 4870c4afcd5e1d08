// Stands in for Firebase's EventHandler (not served here) under a shrunken name, t3.b_2: it is
// handed the published event.
package t3;

public interface b_2<T> {
    void a(T event);
}
