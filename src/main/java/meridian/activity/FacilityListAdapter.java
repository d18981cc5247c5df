package meridian.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import meridian.app2.CellItem;
import meridian.view.ItemCellView;

/**
 * Adapter that draws each facility as an item cell.
 */
final class FacilityListAdapter
  extends ArrayAdapter<CellItem>
{
  final FacilitiesFragment owner;
  
  public FacilityListAdapter(FacilitiesFragment paramFacilitiesFragment, Context paramContext)
  {
    // Backed by the owner's list at construction time; if the owner's field is later reassigned,
    // the adapter keeps the old list.
    super(paramContext, 0, 0, paramFacilitiesFragment.facilities);
    this.owner = paramFacilitiesFragment;
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    Object localObject = paramView;
    if (paramView == null) {
      // A new cell is made only when there is no recycled view to reuse.
      localObject = new ItemCellView(getContext());
    }
    ((ItemCellView)localObject).reset();
    ((ItemCellView)localObject).setItem((CellItem)this.owner.facilities.get(paramInt));
    return (View)localObject;
  }
}
