package meridian.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import meridian.app2.Site;

/**
 * Shows recents in PlaceRowView rows, reusing a recycled view when one is passed in.
 */
final class RecentPlacesAdapter extends ArrayAdapter
{

    final AppManager appManager;

    public RecentPlacesAdapter(AppManager appmanager, Context context)
    {
        // The adapter shares appManager.recents rather than copying it.
        super(context, 0, 0, appmanager.recents);
        appManager = appmanager;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        Site place = (Site)appManager.recents.get(i);
        View view1;
        // A null entry gives a null view.
        if(place == null)
        {
            view1 = null;
        } else
        {
            if(view == null)
                view1 = new PlaceRowView(getContext());
            else
                view1 = view;
            ((PlaceRowView)view1).setPlace(place);
        }
        return view1;
    }
}
