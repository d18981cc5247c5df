package meridian.util;

import android.util.Log;

/**
 * Stand-in for the Google Analytics tracker: it only logs the events and page views it is given.
 */
public final class Analytics {
  public static void trackEvent(String category, String action, String label) {
    // Nothing is sent anywhere. A null argument is logged as the text null.
    Log.i("Analytics", "event " + category + " / " + action + " / " + label);
  }

  public static void trackPageView(String path) {
    Log.i("Analytics", "page " + path);
  }
}
