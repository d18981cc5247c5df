/*
 * Broadcast receiver that finishes the owning location-finding activity on each broadcast it is
 * registered for.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LocationFinishReceiver
  extends BroadcastReceiver
{
  final FindLocationActivity owner;
  
  LocationFinishReceiver(FindLocationActivity owner)
  {
    this.owner = owner;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    this.owner.finish();
  }
}
