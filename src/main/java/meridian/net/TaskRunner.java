/*
 * Starts a FetchTask on the shared AsyncTask thread pool when run, so HttpCacheManager can either
 * run it at once or post it to a Handler.
 */
package meridian.net;

import android.os.AsyncTask;

import meridian.util.AsyncUtils;

final class TaskRunner implements Runnable
{
  final HttpCacheManager owner;
  final FetchTask task;
  
  TaskRunner(HttpCacheManager owner, FetchTask task)
  {
    this.owner = owner;
    this.task = task;
  }
  
  public final void run()
  {
    AsyncUtils.executeTask(AsyncTask.THREAD_POOL_EXECUTOR, task);
  }
}
