package meridian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

/**
 * App-wide debug switches and display metrics; init(Context) fills them when the application starts.
 */
public final class DebugFlags {
  /** Debug build: extra logging, development=true on API calls. Set from the debuggable flag. */
  public static boolean enabled = false;
  /** Log activity lifecycles through ActivityTracker. */
  public static boolean trackActivities = false;
  /** Let templates open any domain as an app domain. */
  public static boolean appDomainsEnabled = false;
  public static float density = 1f;
  public static float scaledDensity = 1f;
  public static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
  public static float maxZoom = 4f;

  public static void init(Context context) {
    enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    // Activity tracking follows the debuggable flag. Both flags stay false until init runs.
    trackActivities = enabled;
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    density = metrics.density;
    scaledDensity = metrics.scaledDensity;
    densityDpi = metrics.densityDpi;
  }

  public static int dpToPx(int dp) {
    // 10 dp at density 1.5 gives 15 pixels.
    return Math.round(dp * density);
  }

  /** Label font size in pixels, for a Paint. */
  public static float defaultFontSize() {
    // At scaledDensity 2 this is 24 pixels.
    return 12 * scaledDensity;
  }

  /** Message text size in sp, for a TextView. */
  public static float defaultTextSize() {
    return 14f;
  }

  /** Colour adjustment for map backgrounds; colours are used as given. */
  public static int tint(int color) {
    return color;
  }

  /** The Accept-Language value: "en-us" for language en and country US, "en" without a country. */
  public static String getAcceptLanguage() {
    String language = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    if (country != null && country.length() > 0) {
      language = (language + "-" + country).toLowerCase(Locale.US);
    }
    return language;
  }

  /** The device id sent as my_udid: a random UUID made once and kept in the preferences. */
  public static synchronized String getDeviceId(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    String id = preferences.getString("meridian_device_id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      // commit writes synchronously, so the id is stored before it is returned. The synchronized
      // method keeps two first calls from making two ids.
      preferences.edit().putString("meridian_device_id", id).commit();
    }
    return id;
  }

  /** Logs a formatted message in debug builds. */
  public static void log(String format, Object... args) {
    if (enabled) {
      // Locale.US keeps a dot as the decimal mark whatever the device locale. With logging off, no
      // formatting is done.
      Log.d("Meridian", String.format(Locale.US, format, args));
    }
  }
}
