/*
 * Dialog button handler that opens the system location settings screen from the stored context,
 * whatever button or dialog triggered it.
 */
package meridian.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Opens the system location settings. */
public final class LocationSettingsListener implements DialogInterface.OnClickListener {
  final Context context;

  public LocationSettingsListener(Context context) {
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // When no activity handles the settings intent, tryStartActivity returns false and the click
    // simply does nothing.
    IntentHelper.tryStartActivity(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }
}
