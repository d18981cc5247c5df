/*
 * List adapter that renders each Site as a PlaceRowView, reusing a recycled row when one is passed
 * in.
 */
package meridian.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import meridian.app2.Site;

final class RecentPlacesAdapter extends ArrayAdapter
{

    public RecentPlacesAdapter(List places, Context context)
    {
        // The adapter shares the list (recents or favorites) rather than copying it.
        super(context, 0, 0, places);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        Site place = (Site)getItem(i);
        View view1;
        // A null item gives a null view.
        if(place == null)
        {
            view1 = null;
        } else
        {
            // Recycled views are cast to PlaceRowView, which holds because this adapter creates no
            // other row type.
            if(view == null)
                view1 = new PlaceRowView(getContext());
            else
                view1 = view;
            ((PlaceRowView)view1).setPlace(place);
        }
        return view1;
    }
}
