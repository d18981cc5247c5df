/*
 * Runs Wi-Fi based positioning. login starts a lookup task and, when the scan loop is allowed,
 * registers for scan results and starts a scan. Each scan-results broadcast clears the scanning
 * flag and schedules the next request 2 s later, so scans repeat until stop() sets the stopped
 * flag and cancels the task.
 */
package meridian.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.Locale;

import meridian.util.DeviceIdHelper;
import meridian.util.DeviceInfo;

/**
 * Delivers location based upon local Wi-Fi scan results looked up at a location server.
 */
public final class WifiLocationProvider extends LocationProvider {
	private final Runnable scanRetryRunnable;
	private final WifiManager wifiManager;
	private LocationLookupTask scanTask;
	private BroadcastReceiver scanReceiver;
	private boolean stopped = false;
	String deviceId;
	Handler handler;
	String serverUrl;
	String mapId;
	Context context;
	boolean scanning = false;
	final Runnable startScanRunnable;
	
	public WifiLocationProvider(Context context, String serverUrl, String mapId) {
		this.context = context.getApplicationContext();
		this.wifiManager = ((WifiManager)this.context.getSystemService("wifi"));
		this.deviceId = DeviceInfo.getMacAddress(context);
		if (this.deviceId != null) {
			// Lowercased with a fixed locale so the id does not depend on the device language.
			this.deviceId = this.deviceId.toLowerCase(Locale.US);
		}
		this.serverUrl = serverUrl;
		this.mapId = mapId;
		this.startScanRunnable = new WifiScanStarter(this);
		this.scanRetryRunnable = new WifiScanRunner(this);
		this.handler = new Handler();
	}
	  
	final void startScan() {
	    this.scanTask = new LocationLookupTask(this);
	    this.scanTask.execute(new WifiLocationProvider[] { this });
	    // The receiver is registered only once; later calls only start a new lookup task.
	    if ((DeviceIdHelper.getSetting(this.context, "allow_scanloop", true)) && (this.scanReceiver == null))
	    {
	      this.scanReceiver = new ScanResultsReceiver(this);
	      this.context.registerReceiver(this.scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));   
	      requestScan();
	    }
	}
	  
	@Override
	public final String getProviderName() {
		return "MeridianLocationServer";
	}
	  
	@Override
	public final void login() {
	    this.stopped = false;
	    startScan();
	}
	@Override
	public final void stop() {
	    this.handler.removeCallbacks(this.startScanRunnable);
	    this.stopped = true;
	    try
	    {
	      this.context.unregisterReceiver(this.scanReceiver);
	      this.scanReceiver = null;
	    } catch (Exception e) {
	    }

	    if (this.scanTask != null) {
	      this.scanTask.cancel(true);
	    }
	}
	
	protected final void requestScan() {
	    if (this.stopped) {
	    	return;
	    }
	    
	    // When there is no Wi-Fi manager or a scan is still running, the request is retried 2 s
	    // later instead.
	    if ((this.wifiManager == null) || (this.scanning)) {
	      scheduleScanLoop();
	    } else {
	      this.wifiManager.startScan();
	      this.scanning = true;
	    }
	}
	
	final void scheduleScanLoop() {
	    if (DeviceIdHelper.getSetting(this.context, "allow_scanloop", true)) {
	      this.handler.postDelayed(this.scanRetryRunnable, 2000L);
	    }
	}
}
