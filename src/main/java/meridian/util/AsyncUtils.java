/*
 * Starts an AsyncTask on the given executor from API 11 up, and with plain execute on older
 * releases.
 */
package meridian.util;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public final class AsyncUtils {
  public static void executeTask(
      Executor executor, AsyncTask task, Object... params) {

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, params);
    } else {
      task.execute(params);
    }
  }
}
