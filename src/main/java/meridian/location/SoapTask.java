/*
 * Runs a background task that POSTs a SOAP body to a URL and parses the reply into a DOM Document
 * for the MSE login and location tasks. execute takes the URL and the body as its two arguments.
 * Any error cancels the task, which sends control through onCancelled to onFailure, while a parsed
 * reply goes to onResult. Both callbacks run on the UI thread and are skipped once the provider is
 * stopped.
 */
package meridian.location;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

class SoapTask extends AsyncTask {
	
	final MseProvider provider;
	
	SoapTask(MseProvider mseprovider){
		provider = mseprovider;
	}
	
    private Document fetchDocument(Object aobj[]) {
        String address = (String)aobj[0];
        String body = (String)aobj[1];
        HttpURLConnection connection = null;
        
            try
            {
                URL url = new URL(address);
            	InputStream inputstream;
                URLConnection urlconnection;
                if(url.getProtocol().equals("https"))
                {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
                    connection = httpsConnection;
                    // Only HTTPS connections get the provider's hostname verifier.
                    httpsConnection.setHostnameVerifier(MseProvider.hostnameVerifier);
                    // A 5 s connect timeout ends in the SocketTimeoutException branch.
                    httpsConnection.setConnectTimeout(5000);
                    // setDoOutput makes the request a POST. The body is encoded with the platform
                    // default charset.
                    httpsConnection.setDoOutput(true);
                    httpsConnection.getOutputStream().write(body.getBytes());
                    inputstream = httpsConnection.getInputStream();              
                } else{
                	 urlconnection = url.openConnection();
                	 
                    HttpURLConnection httpConnection = (HttpURLConnection)urlconnection;
                    connection = httpConnection;
                    httpConnection.setConnectTimeout(5000);
                    httpConnection.setDoOutput(true);
                    OutputStream os = httpConnection.getOutputStream();
                    os.write(body.getBytes());
                    
                    inputstream = httpConnection.getInputStream();
                    
                }

                DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
                // Parsing completes before finally runs, so disconnect cannot cut the stream
                // short.
                return documentbuilder.parse(inputstream);
            } catch(SocketTimeoutException sockettimeoutexception)
            {
        	 // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, which
        	 // routes the error to onFailure.
        	 cancel(false);
             if(MseProvider.debugMode)
                 System.out.println("Connection to MSE server timed out.");
            
            }catch(Exception exception){
             // A refused connection, an error status or malformed XML fails the task too.
             cancel(false);
            } finally {
                if(connection != null)
                    connection.disconnect();
            }
        
        
        return null;
    }

    protected void onFailure() {
    }

    protected void onResult(Document document) {
    }

    protected Object doInBackground(Object aobj[])
    {
        return fetchDocument(aobj);
    }

	@Override
	protected final void onCancelled(){
		// Suppressing failures after stop keeps a stopped provider from rescheduling logins or
		// requests.
		if (!provider.stopped)
			onFailure();
	}

    protected void onPostExecute(Object obj)
    {
        Document document = (Document)obj;
        // A reply that arrives after stop is dropped.
        if(!provider.stopped)
            onResult(document);
    }
   
    
}
