package meridian.util;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/** "Not now" on the location prompt: asks again only after a week. */
public class LocationNeutralListener implements DialogInterface.OnClickListener {
  /**
   * One week in milliseconds is 7 × 24 × 60 × 60 × 1000 = 604,800,000; the L keeps the product in
   * long arithmetic.
   */
  static final long SNOOZE = 7L * 24 * 60 * 60 * 1000;
  final Context context;
  final String key;

  public LocationNeutralListener(Context context) {
    this(context, "MeridianLocationUserDataLastPrompt");
  }

  /** key: the preference holding the time after which the prompt shows again. */
  LocationNeutralListener(Context context, String key) {
    this.context = context;
    this.key = key;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Stores the earliest time to prompt again, not the click time, in the application's default
    // preferences.
    PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
        .putLong(key, System.currentTimeMillis() + SNOOZE).commit();
  }
}
