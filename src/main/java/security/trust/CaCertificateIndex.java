/*
 * Indexes a fixed set of CA certificates by subject name, so a certificate's issuer can be found
 * from its issuer name. Several CAs may share one subject, so each name maps to an ordered set.
 * findIssuer tries each candidate's public key against the certificate's signature and returns the
 * first that verifies, or null. Equality and hash code follow the index contents.
 */
package security.trust;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

public final class CaCertificateIndex implements IssuerFinder {
    private final Map issuersByPrincipal;

    public CaCertificateIndex(X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        Map linkedHashMap = new LinkedHashMap();
        for (X509Certificate x509Certificate : caCerts) {
            X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectX500Principal, "caCert.subjectX500Principal");
            // LinkedHashMap and LinkedHashSet keep argument order, which sets the order in which
            // findIssuer tries candidates; a certificate passed twice is stored once.
            Object obj = linkedHashMap.get(subjectX500Principal);
            if (obj == null) {
                obj = new LinkedHashSet();
                linkedHashMap.put(subjectX500Principal, obj);
            }
            ((Set) obj).add(x509Certificate);
        }
        this.issuersByPrincipal = linkedHashMap;
    }

    @Override // security.trust.IssuerFinder
    public X509Certificate findIssuer(X509Certificate cert) {
        Object obj;
        Intrinsics.checkNotNullParameter(cert, "cert");
        // A name with no indexed CA returns null without checking any signature.
        Set set = (Set) this.issuersByPrincipal.get(cert.getIssuerX500Principal());
        if (set == null) {
            return null;
        }
        Iterator it = set.iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                try {
                    // verify throws when the signature does not match this key or the check fails.
                    // The exception is caught and the next candidate is tried, so only a key that
                    // verifies is returned.
                    cert.verify(((X509Certificate) obj).getPublicKey());
                    break;
                } catch (Exception unused) {
                }
            } else {
                // Every candidate failed, so the result is null even though the name matched.
                obj = null;
                break;
            }
        }
        return (X509Certificate) obj;
    }

    public boolean equals(Object obj) {
        return obj == this || ((obj instanceof CaCertificateIndex) && Intrinsics.areEqual(((CaCertificateIndex) obj).issuersByPrincipal, this.issuersByPrincipal));
    }

    public int hashCode() {
        return this.issuersByPrincipal.hashCode();
    }
}
