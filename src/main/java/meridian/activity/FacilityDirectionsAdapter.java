/*
 * Adapter that shows the owning facility activity's cell items as item cells marked with the
 * directions accessory, reading each row from the owner's items list, which is also the list given
 * to the superclass.
 */
package meridian.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import meridian.app2.CellItem;
import meridian.app2.RouteMode;
import meridian.view.ItemCellView;

final class FacilityDirectionsAdapter
  extends ArrayAdapter<CellItem>
{
  final FacilitiesFragment.FacilityActivity owner;
  
  public FacilityDirectionsAdapter(FacilitiesFragment.FacilityActivity owner, Context context)
  {
    super(context, 0, 0, owner.items);
    this.owner = owner;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    // Only item cells are created here, so a recycled view can be cast to one.
    if (convertView == null) {
      view = new ItemCellView(getContext());
    }
    ((ItemCellView)view).reset();
    ((ItemCellView)view).setItem((CellItem)this.owner.items.get(position));
    ((ItemCellView)view).accessory = RouteMode.DIRECTIONS;
    return view;
  }
}
