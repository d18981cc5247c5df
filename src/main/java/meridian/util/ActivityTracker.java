/*
 * Keeps one shared instance that logs activity lifecycle calls. Created and destroyed calls add
 * and remove a name made from the class and identity hash, so the log lists the activities still
 * alive. Each instance method is synchronized on the instance.
 */
package meridian.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Debug aid: logs activity lifecycles and keeps the names of the activities not yet destroyed.
 */
public final class ActivityTracker {
  private static ActivityTracker instance;
  private final ArrayList<String> live = new ArrayList<String>();

  public static synchronized ActivityTracker getInstance(Context context) {
    if (instance == null) {
      instance = new ActivityTracker();
    }
    return instance;
  }

  public synchronized void onActivityCreated(Activity activity) {
    live.add(name(activity));
    Log.d("ActivityTracker", "created " + name(activity) + ", live " + live);
  }

  public synchronized void onActivityDestroyed(Activity activity) {
    // Removes one matching entry; a destroy without an earlier create leaves the list unchanged.
    live.remove(name(activity));
    Log.d("ActivityTracker", "destroyed " + name(activity) + ", live " + live);
  }

  public synchronized void onActivityResumed(Activity activity) {
    Log.d("ActivityTracker", "resumed " + name(activity));
  }

  /** Logs a pause or resume. */
  public synchronized void onActivityStateChanged(Activity activity) {
    Log.d("ActivityTracker", "state changed " + name(activity) + (activity.isFinishing() ? " (finishing)" : ""));
  }

  private static String name(Activity activity) {
    // The identity hash tells apart two live instances of the same class, as in
    // MainActivity@1a2b3c.
    return activity.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(activity));
  }
}
