package meridian.util;

import android.content.Context;

/** "Not now" on the Wi-Fi prompt: asks again only after a week. */
public final class WifiCancelListener extends LocationNeutralListener {
  public WifiCancelListener(Context context) {
    // A separate key lets the Wi-Fi and location prompts snooze independently.
    super(context, "MeridianWifiUserDataLastPrompt");
  }
}
