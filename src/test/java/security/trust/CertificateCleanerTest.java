/*
 * Builds a small certificate hierarchy with okhttp's HeldCertificate and checks two things:
 * CaCertificateIndex picks an issuer by its signature, not only by its name, and
 * CertificateCleaner turns a served chain into leaf, intermediate and root order ending at the
 * trust manager's root. The certificates are instance fields, so each test gets freshly generated
 * keys.
 */
package security.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;

public class CertificateCleanerTest {
    private final HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(1).commonName("root").build();
    /**
     * Same common name as root but with its own key pair, so it matches root by name only.
     */
    private final HeldCertificate impostor = new HeldCertificate.Builder().certificateAuthority(1).commonName("root").build();
    private final HeldCertificate intermediate = new HeldCertificate.Builder().certificateAuthority(0).commonName("intermediate").signedBy(root).build();
    /**
     * A separate CA whose only use is to cross-sign root's key below; certificateAuthority(n) sets
     * how many CAs may sit below it in a path.
     */
    private final HeldCertificate older = new HeldCertificate.Builder().certificateAuthority(2).commonName("older").build();
    /**
     * Reuses root's key pair and name but is signed by older, making it a different certificate
     * for the same key.
     */
    private final HeldCertificate crossSignedRoot = new HeldCertificate.Builder().keyPair(root.keyPair()).certificateAuthority(1).commonName("root").signedBy(older).build();
    private final HeldCertificate leaf = new HeldCertificate.Builder().commonName("flights").signedBy(intermediate).build();

    /**
     * Builds a trust manager whose only trusted certificate is the given CA.
     */
    private static X509TrustManager trusting(HeldCertificate ca) {
        return new HandshakeCertificates.Builder().addTrustedCertificate(ca.certificate()).build().trustManager();
    }

    @Test
    public void findIssuerTakesTheSigningCaNotASameNamedImpostor() {
        assertSame(root.certificate(), new CaCertificateIndex(impostor.certificate(), root.certificate()).findIssuer(intermediate.certificate()));
        // With only the impostor indexed, no issuer is found, because the impostor's key did not
        // sign the intermediate.
        assertNull(new CaCertificateIndex(impostor.certificate()).findIssuer(intermediate.certificate()));
    }

    @Test
    public void cleanerOrdersAShuffledOrCrossSignedChainToItsTrustedRootAndRejectsAnUntrustedOne() throws Exception {
        List<X509Certificate> shuffled = Arrays.asList(leaf.certificate(), root.certificate(), intermediate.certificate());
        List<X509Certificate> expected = Arrays.asList(leaf.certificate(), intermediate.certificate(), root.certificate());

        assertEquals(expected, CertificateCleaner.Companion.create(trusting(root)).clean(shuffled, "flights"));
        // A chain sent without its root is completed with the root from the trust store.
        assertEquals(expected, CertificateCleaner.Companion.create(trusting(root)).clean(Arrays.asList(leaf.certificate(), intermediate.certificate()), "flights"));
        // The cross-signed root at the end of the chain is replaced by the trusted self-signed
        // root that has the same key.
        assertEquals(expected, CertificateCleaner.Companion.create(trusting(root)).clean(Arrays.asList(leaf.certificate(), intermediate.certificate(), crossSignedRoot.certificate()), "flights"));
        // When only the impostor is trusted, no path verifies and clean throws.
        assertThrows(SSLPeerUnverifiedException.class, () -> CertificateCleaner.Companion.create(trusting(impostor)).clean(shuffled, "flights"));
    }
}
