/*
 * Receives the Wi-Fi scan-results broadcast, clears the shared scan-in-progress flag and schedules
 * the next scan 2 s later.
 */
package meridian.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScanResultReceiver extends BroadcastReceiver
{
	final MseProvider provider;

    ScanResultReceiver(MseProvider provider){
    	this.provider = provider;
    }
    
    @Override
    public final void onReceive(Context context1, Intent intent) {
    	 MseProvider.scanInProgress = false;
         provider.scheduleScan();
    }
}
