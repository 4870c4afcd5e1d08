/*
 * Declares the step that reduces a certificate chain for a host to a cleaned list. Its factory
 * gets the implementation from the current Platform for a given trust manager.
 */
package security.trust;

import platform.Platform;

import java.util.List;

import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class CertificateCleaner {
    public static final Factory Companion = new Factory(null);

    public abstract List clean(List chain, String host);

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final CertificateCleaner create(X509TrustManager trustManager) {
            Intrinsics.checkNotNullParameter(trustManager, "trustManager");
            // The concrete cleaner is whatever the current Platform builds for this trust manager.
            return Platform.Companion.get().buildCertificateChainCleaner(trustManager);
        }
    }
}
