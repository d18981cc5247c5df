/*
 * X509 trust manager that delegates the client and server certificate checks and the
 * accepted-issuer list to the platform's default trust manager, which the constructor obtains from
 * the default TrustManagerFactory.
 */
package meridian.location;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {
    private final X509TrustManager platform;

    PlatformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust store.
        factory.init((KeyStore) null);
        // The first trust manager is assumed to be an X509TrustManager. If it is not, the cast
        // throws ClassCastException.
        platform = (X509TrustManager) factory.getTrustManagers()[0];
    }

    public final void checkClientTrusted(X509Certificate ax509certificate[], String s) throws CertificateException {
        platform.checkClientTrusted(ax509certificate, s);
    }

    public final void checkServerTrusted(X509Certificate ax509certificate[], String s) throws CertificateException {
        platform.checkServerTrusted(ax509certificate, s);
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
