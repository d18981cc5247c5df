package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that closes the list activity when the broadcast arrives.
 */
final class ListFinishReceiver
  extends BroadcastReceiver
{
  final ListViewActivity owner;
  
  ListFinishReceiver(ListViewActivity paramListViewActivity)
  {
    this.owner = paramListViewActivity;
  }
  
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    this.owner.finish();
  }
}
