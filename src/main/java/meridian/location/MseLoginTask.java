/*
 * Handles the reply to an MSE login. It stores the session id from the response and, on success,
 * immediately starts the first location request, which then keeps itself going. A failed request
 * retries the login 5 s later, while a reply with no session element or a null document ends the
 * attempt without a retry.
 */
package meridian.location;

import meridian.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class MseLoginTask extends SoapTask {
    MseLoginTask(MseProvider mseprovider)
    {
    	super(mseprovider);
    }

    /**
     * Runs only when the provider is not stopped, because SoapTask.onCancelled checks stopped
     * first.
     */
    public final void onFailure() {
        if(MseProvider.debugMode)
            System.out.println("MSE login failed.");
        provider.clearListener();
        provider.loginHandler.postDelayed(provider.loginRunnable, 5000L);
    }

    public final void onResult(Document document) {
    	
        if(document != null)
        {
            Element element = document.getDocumentElement();
            // element path and attribute name, separated by '@'
            String as[] = "soap:Body.Session.AesBusinessSession@id".split("@");
            String s = null;
            // The element is searched along the path, and its id attribute is taken when the spec
            // names one.
            Element element1 = XmlUtil.findElement(element, as[0]);
            if(element1 != null)
                if(as.length > 1 )
                    s = element1.getAttribute(as[1]);
                else
                    s = element1.getNodeValue();
            // sessionId is null only when the element is absent. A present element without an id
            // gives an empty string, which still counts as success.
            provider.sessionId = s;
           
            if(provider.sessionId != null)
            {
                if(MseProvider.debugMode)
                    System.out.println("Login success");
                MseProvider mseprovider1 = provider;
                if(!mseprovider1.stopped)
                {
                    // This matches the request RequestRunnable builds, so the first poll starts
                    // here without waiting 5 s.
                    String soapData = String.format("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><GetStationLocation xmlns=\"http://cisco.com/mse/location\"><AesBusinessSession id=\"%s\" /><AesMobileStation macAddress=\"%s\" /></GetStationLocation></soap:Body></soap:Envelope>", new Object[] {
                    	mseprovider1.sessionId, mseprovider1.macAddress
                    });
                    
                    String url = String.format("%s/location/", new Object[] {
                    	mseprovider1.baseUrl
                    });
                    (new MseLocationTask(mseprovider1)).execute(url, soapData);
                }
            } else
            if(MseProvider.debugMode)
                System.out.println("MSE login authentication failed! Giving up.");
        } else
        if(MseProvider.debugMode)
            System.out.println("MSE Login got a null response");
        
    }
}
