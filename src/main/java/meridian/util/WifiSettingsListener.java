/*
 * Dialog button handler that records on the shared WifiPromptState that the user chose settings,
 * then opens the system Wi-Fi settings screen.
 */
package meridian.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Opens the system Wi-Fi settings and marks the prompt handled. */
public final class WifiSettingsListener implements DialogInterface.OnClickListener {
  final Context context;
  final WifiPromptState state;

  public WifiSettingsListener(Context context, WifiPromptState state) {
    this.context = context;
    this.state = state;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Set before starting the activity, so the prompt counts as handled even when no settings
    // screen opens.
    state.handled = true;
    IntentHelper.tryStartActivity(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
  }
}
