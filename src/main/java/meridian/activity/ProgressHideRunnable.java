/*
 * Runnable that removes any progress overlay from the hosted browser activity's content frame when
 * it runs.
 */
package meridian.activity;

final class ProgressHideRunnable
  implements Runnable
{
  final HostedBrowserActivity owner;
  
  ProgressHideRunnable(HostedBrowserActivity owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    meridian.view.ProgressOverlay.removeExisting(this.owner.contentFrame);
  }
}
