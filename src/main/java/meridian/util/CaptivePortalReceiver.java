/*
 * Watches connectivity broadcasts for a LoadListener; when the active network is connected it
 * unregisters itself, then calls onRetry.
 */
package meridian.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Retries the load once a network is connected again, then unregisters itself. */
final class CaptivePortalReceiver extends BroadcastReceiver {
  final LoadListener listener;

  CaptivePortalReceiver(LoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Other broadcasts delivered here are ignored.
    if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      return;
    }
    NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    // With no active network, or one not yet connected, it stays registered for the next change.
    if (network != null && network.isConnected()) {
      try {
        // Unregistering before onRetry keeps later broadcasts from retrying again.
        context.unregisterReceiver(this);
      } catch (IllegalArgumentException e) {
        // already unregistered by the caller
      }
      if (listener != null) {
        listener.onRetry();
      }
    }
  }
}
