package meridian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.UUID;

import meridian.api.UrlBuilder;
import meridian.ids.BoolResources;

/**
 * The device's own id (a random UUID kept in the preferences), the user's settings, and the
 * registration of device id, push id and settings with the server.
 */
public final class DeviceIdHelper {
  /**
   * Preference key of the push registration id; syncRegistration sends it as gcm_id.
   */
  private static final String GCM_ID = "meridian_gcm_registration_id";

  /**
   * Always uses the application context, so every caller reads and writes the same default
   * preferences whatever Context it passes.
   */
  private static SharedPreferences prefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
  }

  /**
   * UUID.fromString throws IllegalArgumentException when the stored text is not in UUID form.
   */
  public static UUID getDeviceId(Context context) {
    return UUID.fromString(DebugFlags.getDeviceId(context));
  }

  public static boolean getSetting(Context context, String key, boolean defaultValue) {
    return prefs(context).getBoolean(key, defaultValue);
  }

  public static String getSetting(Context context, String key, String defaultValue) {
    return prefs(context).getString(key, defaultValue);
  }

  /** Stores a string setting; null removes it. */
  public static void saveValue(Context context, String key, String value) {
    if (value == null) {
      // commit writes before returning, so a read right after this call sees the change.
      prefs(context).edit().remove(key).commit();
    } else {
      prefs(context).edit().putString(key, value).commit();
    }
  }

  /**
   * Bitmask of the allow_* settings: location 1, push 2, location push 4, Wi-Fi location 8,
   * system location 16.
   */
  public static int getState(Context context) {
    // ids and keys are parallel, and index i gives bit 1 << i. Reordering either array changes the
    // bits the server receives. The key names must match the stored preference names exactly.
    int[] ids = {BoolResources.allow_location, BoolResources.allow_push, BoolResources.allow_loaction_push,
        BoolResources.allow_wifi_location, BoolResources.allow_system_location};
    String[] keys = {"allow_location", "allow_push", "allow_loaction_push", "allow_wifi_location", "allow_system_location"};
    int state = 0;
    for (int i = 0; i < keys.length; i++) {
      // A key never saved falls back to its resource default. For example, location and push
      // allowed gives 1 | 2 = 3.
      if (getSetting(context, keys[i], context.getResources().getBoolean(ids[i]))) {
        state |= 1 << i;
      }
    }
    return state;
  }

  /** Sends the changed settings to the server. */
  public static void updateState(Context context) {
    syncRegistration(context);
  }

  /**
   * Posts device id, push registration id and settings state to the server's devices/register,
   * off the calling thread; failures are ignored and the next change sends again.
   */
  public static void syncRegistration(Context context) {
    final Uri uri = UrlBuilder.apiUrl("devices/register");
    // Only gcm_id needs encoding; the UUID and the integers are URL-safe. A missing push id is
    // sent as an empty value.
    final String body = "device_id=" + getDeviceId(context) + "&gcm_id="
        + Uri.encode(getSetting(context, GCM_ID, "")) + "&state=" + getState(context)
        + "&platform=android&os=" + Build.VERSION.SDK_INT;
    // Body and uri are built on the calling thread, so the post sends the state as of this call.
    new Thread(new Runnable() {
      public void run() {
        DeviceInfo.postString(uri, body);
      }
    }).start();
  }

  /** The user turned location off in the app's settings. */
  public static boolean isLocationDisabled(Context context) {
    return !getSetting(context, "allow_location", context.getResources().getBoolean(BoolResources.allow_location));
  }

  /** Location services are on in the system settings. */
  public static boolean isLocationEnabled(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Either the network or the GPS provider being on counts; a missing service gives false.
    return manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        || manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
  }

  /** The device can scan Wi-Fi. */
  public static boolean isEnabledOnDevice(Context context) {
    WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // isScanAlwaysAvailable exists from API 18 on; the SDK check keeps older devices from calling
    // it.
    return manager != null && (manager.isWifiEnabled()
        || (Build.VERSION.SDK_INT >= 18 && manager.isScanAlwaysAvailable()));
  }

  /** The system has a location provider the app can use. */
  public static boolean isSystemLocationSupported(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return manager != null && !manager.getAllProviders().isEmpty();
  }
}
