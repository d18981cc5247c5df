/*
 * Broadcast receiver that finishes the owning list activity on each broadcast it is registered
 * for.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ListFinishReceiver
  extends BroadcastReceiver
{
  final ListViewActivity owner;
  
  ListFinishReceiver(ListViewActivity owner)
  {
    this.owner = owner;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    this.owner.finish();
  }
}
