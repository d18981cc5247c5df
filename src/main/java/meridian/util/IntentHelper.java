package meridian.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class IntentHelper {
  /** Some activity can take the intent. */
  public static boolean canHandle(Context context, Intent intent) {
    // Flags 0 match all resolving activities, not only those in the default category.
    return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
  }

  /** Starts the intent; false when no activity takes it. */
  public static boolean tryStartActivity(Context context, Intent intent) {
    try {
      // A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK set on the intent. Only
      // ActivityNotFoundException is caught.
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  /** Offers the intent to the other apps that take it (a chooser); false when none does. */
  public static boolean tryStartAlternative(Activity activity, Intent intent) {
    if (!canHandle(activity, intent)) {
      return false;
    }
    // The check runs first because a chooser intent always resolves, even when nothing can take
    // the wrapped intent.
    return tryStartActivity(activity, Intent.createChooser(intent, null));
  }
}
