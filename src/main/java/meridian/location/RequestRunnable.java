/*
 * Posted on the provider's pollHandler to send one GetStationLocation SOAP request, carrying the
 * current session id and MAC address, to the server's location endpoint. The MseLocationTask it
 * starts posts this runnable again once it finishes.
 */
package meridian.location;

final class RequestRunnable implements Runnable {
    final MseProvider provider;

    RequestRunnable(MseProvider mseprovider)
    {
        provider = mseprovider;
    }

    public final void run() {
        MseProvider mseprovider = provider;
        // A run that was queued before stop does nothing afterwards.
        if(!mseprovider.stopped)
        {
            String soapData = String.format("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><GetStationLocation xmlns=\"http://cisco.com/mse/location\"><AesBusinessSession id=\"%s\" /><AesMobileStation macAddress=\"%s\" /></GetStationLocation></soap:Body></soap:Envelope>", new Object[] {
                mseprovider.sessionId, mseprovider.macAddress
            });
            String url = String.format("%s/location/", new Object[] {
                mseprovider.baseUrl
            });
            (new MseLocationTask(mseprovider)).execute(url, soapData);
        }
    }
}
