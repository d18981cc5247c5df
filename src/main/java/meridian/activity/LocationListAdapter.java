/*
 * List adapter that shows each placemark in the location finder's list by name in a one-line row,
 * coloring the text by the placemark's role in the activity.
 */
package meridian.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import meridian.app2.Placemark;

final class LocationListAdapter
  extends ArrayAdapter<Placemark>
{
  final FindLocationActivity owner;
  
  public LocationListAdapter(FindLocationActivity owner, Context context)
  {
    super(context, android.R.layout.simple_list_item_1, owner.listItems);
    this.owner = owner;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    if (convertView == null) {
      view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
    }
    Placemark placemark = (Placemark)this.owner.listItems.get(position);
    TextView textView = (TextView)view.findViewById(android.R.id.text1);
    textView.setText(placemark.name);
    // Identity checks pick the color: the activity's last placemark gets the primary tint, a
    // pinned one the secondary tint, and any other the light tint; this order means the last
    // placemark keeps the primary tint even when it is also pinned.
    if (placemark == FindLocationActivity.lastPlacemark) {
      textView.setTextColor(FindLocationActivity.pressedTintPrimary);
    } else if (this.owner.pinnedPlacemarks.contains(placemark)) {
      textView.setTextColor(FindLocationActivity.pressedTintSecondary);
    } else {
      textView.setTextColor(FindLocationActivity.pressedTintLight);
    }
    return view;
  }
}
