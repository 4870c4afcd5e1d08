package platform

import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import security.trust.CaCertificateIndex
import security.trust.CertificateCleaner

/** The platform's TLS helpers: it builds the certificate chain cleaner for a trust manager. */
open class Platform {

    open fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateCleaner =
            ChainCleaner(trustManager.acceptedIssuers)

    /**
     * Orders a presented chain from the leaf through each issuer to a trusted certificate. An
     * issuer is taken from the trusted certificates, else from the presented chain; each chain
     * certificate is taken once, so the walk ends.
     */
    private class ChainCleaner(private val trusted: Array<X509Certificate>) : CertificateCleaner() {
        // Looks up an issuer among the trusted certificates.
        private val trustedIndex = CaCertificateIndex(*trusted)

        override fun clean(chain: List<*>, host: String): List<*> {
            val remaining = chain.map { it as X509Certificate }.toMutableList()
            val result = mutableListOf<X509Certificate>()
            // The chain starts at the leaf; an empty chain throws IndexOutOfBoundsException here.
            var cert = remaining.removeAt(0)
            while (true) {
                result.add(cert)
                // A trusted certificate ends the chain and is included in the result.
                if (cert in trusted) {
                    return result
                }
                // A trusted issuer is preferred over one from the presented chain.
                val issuer = trustedIndex.findIssuer(cert)
                        ?: CaCertificateIndex(*remaining.toTypedArray()).findIssuer(cert)
                                ?.also { remaining.remove(it) }
                if (issuer == null) {
                    throw SSLPeerUnverifiedException("Failed to find a trusted cert that signed $cert")
                }
                cert = issuer
            }
        }
    }

    companion object {
        /**
         * One shared instance for the whole process.
         */
        private val platform = Platform()

        fun get(): Platform = platform
    }
}
