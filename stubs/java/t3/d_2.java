// Stands in for Firebase's events Subscriber (not served here) under its shrunken name t3.d_2:
// a = subscribe(type, executor, handler).
package t3;

import java.util.concurrent.Executor;

public interface d_2 {
    <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);
}
