package meridian.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** "Sign in": opens the probe page (plain http) in a browser, where the captive portal shows its login. */
final class LoginClickListener implements DialogInterface.OnClickListener {
  final Context context;

  LoginClickListener(Context context) {
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The tryStartActivity result is dropped, so with no browser installed the click does nothing.
    IntentHelper.tryStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(DeviceInfo.getProbeUrl())));
  }
}
