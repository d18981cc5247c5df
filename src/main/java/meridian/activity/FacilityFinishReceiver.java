/*
 * Broadcast receiver that finishes the owning facility activity whenever it receives a broadcast
 * it is registered for.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FacilityFinishReceiver
  extends BroadcastReceiver
{
  final FacilitiesFragment.FacilityActivity owner;
  
  FacilityFinishReceiver(FacilitiesFragment.FacilityActivity owner)
  {
    this.owner = owner;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    this.owner.finish();
  }
}
