package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that closes the location finder when the broadcast arrives.
 */
final class LocationFinishReceiver
  extends BroadcastReceiver
{
  final FindLocationActivity owner;
  
  LocationFinishReceiver(FindLocationActivity paramFindLocationActivity)
  {
    this.owner = paramFindLocationActivity;
  }
  
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    this.owner.finish();
  }
}
