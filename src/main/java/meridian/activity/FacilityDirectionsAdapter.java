package meridian.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import meridian.app2.Facility2;
import meridian.app2.RouteMode;
import meridian.view.ItemCellView;

/**
 * Adapter for facilities whose cells show a directions accessory.
 */
final class FacilityDirectionsAdapter
  extends ArrayAdapter<Facility2>
{
  final FacilitiesFragment.FacilityActivity owner;
  
  public FacilityDirectionsAdapter(FacilitiesFragment.FacilityActivity paramFacilityActivity, Context paramContext)
  {
    // The adapter keeps the list instance it was given; reassigning the owner's field later does
    // not change it.
    super(paramContext, 0, 0, paramFacilityActivity.items);
    this.owner = paramFacilityActivity;
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    Object localObject = paramView;
    if (paramView == null) {
      // A recycled view is reset before it is reused, so no state from an earlier row carries
      // over.
      localObject = new ItemCellView(getContext());
    }
    ((ItemCellView)localObject).reset();
    ((ItemCellView)localObject).setItem((Facility2)this.owner.items.get(paramInt));
    ((ItemCellView)localObject).accessory = RouteMode.DIRECTIONS;
    return (View)localObject;
  }
}
