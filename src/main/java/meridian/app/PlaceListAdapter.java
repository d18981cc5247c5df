/*
 * An ArrayAdapter over the host fragment's menuItems. Each row is an ItemCellView, reused when one
 * is passed in, that is filled with the item and given the glass or default card style to match
 * the host. The last row hides its bottom divider.
 */
package meridian.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import meridian.app2.CardStyle;
import meridian.app2.ContentLink;
import meridian.view.ItemCellView;

final class PlaceListAdapter extends ArrayAdapter
{
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // A recycled view is cast without a check; this relies on getView creating only
        // ItemCellView rows.
        View v = convertView != null ? convertView : new ItemCellView(getContext());
        ItemCellView pv = (ItemCellView)v;
        pv.setItem((ContentLink)host.menuItems.get(position));
        CardStyle style = host.isGlassStyle() ? CardStyle.GLASS : CardStyle.DEFAULT;
        pv.setStyle(style);
        // True only for the last row; for example, with 5 items only position 4 hides the divider.
        pv.hideBottomDivider = position == host.menuItems.size() - 1;

        return v;
    }

    public PlaceListAdapter(final HomeFragment2 host, final Context context)
    {
        // The resource ids are 0 because getView builds every row itself. The adapter works on
        // host.menuItems directly.
        super(context, 0, 0, host.menuItems);
        this.host = host;
    }

    final private HomeFragment2 host;
}
