/*
 * Work for CallbackTask, which passes its execute arguments to run.
 */
package meridian.util;

public interface TaskCallback {
  void run(Object... objects);
}
