/*
 * Broadcast receiver that, on each broadcast it is registered for, reloads the owning fragment's
 * facility list from the shared config's facility groups and refreshes the list adapter.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import meridian.app2.AppConfig;

final class FacilitiesUpdateReceiver
  extends BroadcastReceiver
{
  final FacilitiesFragment owner;
  
  FacilitiesUpdateReceiver(FacilitiesFragment owner)
  {
    this.owner = owner;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    this.owner.facilities = AppConfig.getInstance().facilityGroups;
    // The list is touched only while the fragment is added and has a view to hold it.
    if ((this.owner.isAdded()) && (this.owner.getView() != null)) {
      ((BaseAdapter)this.owner.getListView().getAdapter()).notifyDataSetChanged();
    }
  }
}
