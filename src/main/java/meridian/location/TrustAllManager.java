package meridian.location;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    public final void checkClientTrusted(X509Certificate ax509certificate[], String s) {
    }

    public final void checkServerTrusted(X509Certificate ax509certificate[], String s) {
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
