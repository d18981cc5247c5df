/*
 * Dialog button handler that turns Wi-Fi off so the device can fall back to its cell connection,
 * and hands connectivity changes to the given CaptivePortalReceiver.
 */
package meridian.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/** "Use cell": turns Wi-Fi off and retries once the cell network connects. */
final class UseCellClickListener implements DialogInterface.OnClickListener {
  final Context context;
  final LoadListener listener;
  final CaptivePortalReceiver receiver;

  UseCellClickListener(Context context, LoadListener listener, CaptivePortalReceiver receiver) {
    this.context = context;
    this.listener = listener;
    this.receiver = receiver;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The receiver is registered before Wi-Fi is disabled so that the connectivity broadcast
    // caused by the switch-off is not missed.
    context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
  }
}
