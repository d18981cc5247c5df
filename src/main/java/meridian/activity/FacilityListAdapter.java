/*
 * Adapter that renders the owning fragment's facilities as item cells, reading each row directly
 * from the fragment's facilities field, so reassigning that field changes which list rows come
 * from.
 */
package meridian.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import meridian.app2.CellItem;
import meridian.view.ItemCellView;

final class FacilityListAdapter
  extends ArrayAdapter<CellItem>
{
  final FacilitiesFragment owner;
  
  public FacilityListAdapter(FacilitiesFragment owner, Context context)
  {
    super(context, 0, 0, owner.facilities);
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
    ((ItemCellView)view).setItem((CellItem)this.owner.facilities.get(position));
    return view;
  }
}
