/*
 * Runs a TaskCallback with the task's parameters on the AsyncTask background thread, producing no
 * result or progress.
 */
package meridian.util;

import android.os.AsyncTask;

public final class CallbackTask extends AsyncTask<Object, Object, Object> {
  final TaskCallback callback;
  public CallbackTask(TaskCallback callback) {
    this.callback = callback;
  }

  @Override
  protected final Object doInBackground(Object... objects) {
    callback.run(objects);
    return null;
  }
}
