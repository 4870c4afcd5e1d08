/*
 * Forwards push token reads and deletes to a PushTokenApi set by setImplementation. A missing
 * implementation or a null token reads as "".
 */
package app.facade;

import platform.PushTokenApi;

import kotlin.jvm.internal.Intrinsics;

public final class PushTokenFacade implements PushTokenApi {

    private static PushTokenApi implementation;

    public static final PushTokenFacade INSTANCE = new PushTokenFacade();

    private PushTokenFacade() {
    }

    @Override
    public String getToken() {
        PushTokenApi impl = implementation;
        String token = impl != null ? impl.getToken() : null;
        // An empty string means either that no implementation is set or that there is no token.
        return token != null ? token : "";
    }

    @Override
    public void deleteToken() {
        PushTokenApi impl = implementation;
        if (impl != null) {
            impl.deleteToken();
        }
    }

    public final void setImplementation(PushTokenApi implementation) {
        Intrinsics.checkNotNullParameter(implementation, "implementation");
        PushTokenFacade.implementation = implementation;
    }
}
