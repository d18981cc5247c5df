/*
 * Acts as a location provider that logs in to an MSE server over SOAP, then polls it every few
 * seconds for this device's position by its Wi-Fi MAC address. login sends the credentials through
 * MseLoginTask, whose success starts the first MseLocationTask. Each location task reposts
 * requestRunnable on pollHandler, and failed logins repost loginRunnable on loginHandler. When the
 * allow_scanloop setting is on, it also keeps Wi-Fi scans running: scan starts one,
 * ScanResultReceiver clears the shared in-progress flag, and scheduleScan calls scan again 2 s
 * later. stop removes all posted work and sets stopped, which the tasks check before acting.
 */
package meridian.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import meridian.util.DeviceIdHelper;

public final class MseProvider extends LocationProvider {
    /**
     * Shared by all instances. When set, progress is printed and the MAC address is replaced by a
     * fixed value.
     */
    static boolean debugMode = false;
    /**
     * Static, so the scan state is shared across instances. scan sets it and ScanResultReceiver
     * clears it.
     */
    static boolean scanInProgress = false;
    /**
     * The platform default verifier, which SoapTask installs on each HTTPS connection.
     */
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    
    String baseUrl;
    /**
     * Set by MseLoginTask and sent with every location request.
     */
    String sessionId;
    private String userName;
    private String password;
    String macAddress;
    /**
     * Checked by SoapTask, the tasks and the runnables, so work already queued does nothing once
     * stop has run.
     */
    boolean stopped;
    private Context context;
    private WifiManager wifiManager;
    Runnable loginRunnable;
    private Runnable scanRunnable;
    Runnable requestRunnable;
    Handler loginHandler;
    Handler pollHandler;
    private BroadcastReceiver scanReceiver;
    
    
    public MseProvider(Context callerContext, String url, String user, String pass)
    {
        baseUrl = "";
        sessionId = "";
        userName = "";
        password = "";
        macAddress = "";
        stopped = false;
        scanReceiver = null;
        baseUrl = url;
        userName = user;
        password = pass;
        // The application context is used for system services and for registering the scan
        // receiver.
        context = callerContext.getApplicationContext();
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // May be null, in which case lowercasing is skipped.
        macAddress = wifiinfo.getMacAddress();
        if(macAddress != null)
            macAddress = macAddress.toLowerCase(Locale.getDefault());
        if(debugMode)
            macAddress = "02:00:00:00:00:01";    
        loginRunnable = new LoginRunnable(this);
        scanRunnable = new ScanRunnable(this);
        requestRunnable = new RequestRunnable(this);
        // A Handler binds to the Looper of the constructing thread, so the provider must be
        // created on a thread that has one, and every posted runnable runs there.
        loginHandler = new Handler();
        pollHandler = new Handler();
    }

    /**
     * Posts the next scan 2 s ahead. When allow_scanloop is off, the scan loop ends here.
     */
    final void scheduleScan() {
        if(DeviceIdHelper.getSetting(context, "allow_scanloop", true))
            pollHandler.postDelayed(scanRunnable, 2000L);
    }

    public final String getProviderName() {
        return "MSEProvider";
    }

    public final void login() {
        if(debugMode)
            System.out.println("Attempting MSE login...");
        // Clearing stopped lets a provider start again after stop.
        stopped = false;
        // Credentials are HTML-escaped so that quotes or angle brackets cannot break the XML.
        String soapData = String.format("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><Login xmlns=\"http://cisco.com/mse/types\"><AesLogin userName=\"%s\" password=\"%s\" /></Login></soap:Body></soap:Envelope>", new Object[] {
            TextUtils.htmlEncode(userName), TextUtils.htmlEncode(password)
        });
        String url = String.format("%s/aaa/", new Object[] {
            baseUrl
        });
        (new MseLoginTask(this)).execute(url, soapData);
        // The receiver is registered once. A later login while it is registered only sends the
        // login request.
        if(DeviceIdHelper.getSetting(context, "allow_scanloop", true) && scanReceiver == null)
        {
            scanReceiver = new ScanResultReceiver(this);
            context.registerReceiver(scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
            scan();
        }
    }

    /**
     * Tasks already running are not cancelled. They see stopped and skip onResult and onFailure.
     */
    public final void stop() {
        loginHandler.removeCallbacks(loginRunnable);
        pollHandler.removeCallbacks(requestRunnable);
        pollHandler.removeCallbacks(scanRunnable);
        if(scanReceiver != null)
        {
            context.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
        stopped = true;
    }

    /**
     * Does nothing once stopped. While a scan is pending or there is no Wi-Fi manager, it retries
     * in 2 s instead of starting another.
     */
    protected final void scan() {
        if(stopped) {}
        else {
            if(wifiManager == null || scanInProgress)
                scheduleScan();
            else {
                wifiManager.startScan();
                scanInProgress = true;
            }
        }
    }

    /**
     * Derived from the URL and credentials, so two providers with the same settings share an id.
     */
    public final String getId() {
        return Integer.toString((baseUrl + userName + password).hashCode());
    }
}
