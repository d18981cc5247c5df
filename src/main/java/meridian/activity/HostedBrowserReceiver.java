/*
 * Broadcast receiver that, on each broadcast it is registered for, has the owning hosted browser
 * activity send the location to its page.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HostedBrowserReceiver
  extends BroadcastReceiver
{
  final HostedBrowserActivity owner;
  
  HostedBrowserReceiver(HostedBrowserActivity owner)
  {
    this.owner = owner;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    HostedBrowserActivity.sendLocationToPage(this.owner);
  }
}
