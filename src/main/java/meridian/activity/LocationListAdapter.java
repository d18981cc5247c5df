package meridian.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import meridian.app2.Placemark;

/**
 * Adapter listing placemarks in plain one-line rows, colored by their status.
 */
final class LocationListAdapter
  extends ArrayAdapter<Placemark>
{
  final FindLocationActivity owner;
  
  public LocationListAdapter(FindLocationActivity paramFindLocationActivity, Context paramContext)
  {
    super(paramContext, android.R.layout.simple_list_item_1, paramFindLocationActivity.listItems);
    this.owner = paramFindLocationActivity;
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView = paramView;
    if (paramView == null) {
      // The parent is passed with attachToRoot false so the layout parameters are applied without
      // adding the row twice.
      localView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, paramViewGroup, false);
    }
    Placemark localPlacemark = (Placemark)this.owner.listItems.get(paramInt);
    TextView localTextView = (TextView)localView.findViewById(android.R.id.text1);
    localTextView.setText(localPlacemark.name);
    // The last-used placemark takes precedence, then pinned ones, and the rest get the light tint.
    if (localPlacemark == FindLocationActivity.lastPlacemark) {
      localTextView.setTextColor(FindLocationActivity.pressedTintPrimary);
    } else if (this.owner.pinnedPlacemarks.contains(localPlacemark)) {
      localTextView.setTextColor(FindLocationActivity.pressedTintSecondary);
    } else {
      localTextView.setTextColor(FindLocationActivity.pressedTintLight);
    }
    return localView;
  }
}
