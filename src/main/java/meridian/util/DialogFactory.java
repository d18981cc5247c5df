/*
 * Builds and shows a cancelable captive-network dialog whose title and buttons depend on whether
 * Wi-Fi is connected. It hands back the receiver built from the listener, or null when there is no
 * listener.
 */
package meridian.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import meridian.ids.StringIds;

public final class DialogFactory {
  @SuppressLint("NewApi")
  public static BroadcastReceiver showCaptivePortalDialog(
      Context context, LoadListener listener) {
    CaptivePortalReceiver captivePortalReceiver = new CaptivePortalReceiver(listener);
    AlertDialog.Builder captivePortalDialog;
    // From API 11 the dialog uses the light Holo theme; older releases get the default builder.
    if (Build.VERSION.SDK_INT >= 11) {
      captivePortalDialog =
          new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
    } else {
      captivePortalDialog = new AlertDialog.Builder(context);
    }
    captivePortalDialog.setCancelable(true);
    captivePortalDialog.setPositiveButton(
        StringIds.mr_prompt_captive_network_login,
        new LoginClickListener(context));
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // On connected Wi-Fi the Wi-Fi title and an extra neutral button, wired to the same receiver
    // and listener, are added; otherwise only the cellular title is set.
    if (wifiInfo != null && wifiInfo.isConnected()) {
      captivePortalDialog.setTitle(StringIds.mr_prompt_captive_network_wifi_title);
      captivePortalDialog.setNeutralButton(
          StringIds.mr_prompt_captive_network_wifi_use_cell,
          new UseCellClickListener(context, listener, captivePortalReceiver));
    } else {
      captivePortalDialog.setTitle(
          StringIds.mr_prompt_captive_network_cell_title);
    }
    captivePortalDialog.setOnCancelListener(
        new CancelListener(listener));
    captivePortalDialog.create().show();
    // The receiver is created and wired to the buttons even when listener is null, but is only
    // returned when a listener exists.
    return listener == null ? null : captivePortalReceiver;
  }
}
