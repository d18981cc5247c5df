/*
 * Shows recently opened places in a list and stores them as a JSON array string under the key
 * "apps" in the private "RecentPlaces" preferences. addRecent writes new entries from anywhere in
 * the app. Each time the fragment resumes, onResume reloads the stored array into the shared
 * recents list, turning each object into a Site. The adapter must be set in onActivityCreated
 * before onResume casts it, and a tapped row is sent to the ResultListener. The single options
 * item wipes both the stored array and the in-memory list.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.Site;
import meridian.util.Analytics;
import meridian.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class AppManager extends android.support.v4.app.ListFragment
{

    /**
     * This is the same list instance the RecentPlacesAdapter wraps, so clearing or filling it and
     * then calling notifyDataSetChanged updates the rows.
     */
    final List recents = new ArrayList();
    private final ResultListener listener;

    public AppManager(ResultListener resultlistener)
    {
        listener = resultlistener;
    }

    private static List loadRecents(Application application)
    {
        SharedPreferences sharedpreferences = application.getSharedPreferences("RecentPlaces", Context.MODE_PRIVATE);
        List obj;
        try
        {
            // A missing key reads as "[]" and yields an empty list; unparsable JSON is printed and
            // also gives an empty list.
            obj = JsonUtils.toObjectList(new JSONArray(sharedpreferences.getString("apps", "[]")));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            obj = new ArrayList();
        }
        return obj;
    }

    public static void addRecent(Site place, Application application)
    {
        // Places with an empty name or id are never stored.
        if(place.name.length() != 0 && place.id.length() != 0)
            try
            {
                List list = loadRecents(application);
                JSONArray jsonarray = new JSONArray();
                jsonarray.put(place.toJson());
                // The new place goes first, followed by up to 19 older entries with any copy of
                // its id dropped, so at most 20 are kept. With 25 stored and one matching id among
                // the first 19, 18 old entries remain plus the new one.
                for(int i = 0; i < 19 && i < list.size(); i++)
                {
                    JSONObject jsonobject1 = (JSONObject)list.get(i);
                    if(!jsonobject1.optString("id").equals(place.id))
                        jsonarray.put(jsonobject1);
                }
                SharedPreferences.Editor editor = application.getSharedPreferences("RecentPlaces", Context.MODE_PRIVATE).edit();
                editor.putString("apps", jsonarray.toString());
                editor.commit();
            }
            catch(Exception jsonexception)
            {
                // Any failure is printed and leaves the stored list as it was.
                jsonexception.printStackTrace();
            }
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item)
    {
        // With the key removed, loadRecents falls back to its "[]" default.
        SharedPreferences.Editor editor = getActivity().getApplication().getSharedPreferences("RecentPlaces", Context.MODE_PRIVATE).edit();
        editor.remove("apps");
        editor.commit();
        recents.clear();
        ((RecentPlacesAdapter)getListAdapter()).notifyDataSetChanged();
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        ListWithEmptyView listwithemptyview = new ListWithEmptyView(getActivity());
        listwithemptyview.setEmptyTitle(getString(meridian.app.R.string.empty_recents_title));
        listwithemptyview.setEmptyMessage(getString(meridian.app.R.string.empty_recents_message));
        return listwithemptyview;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        super.onCreateOptionsMenu(menu, menuinflater);
        menu.add("Clear recents").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    }

    @Override
    public final void onListItemClick(android.widget.ListView l, View v, int i, long id)
    {
        if(listener != null)
        {
            // The position indexes recents directly because the adapter wraps this same list.
            Site place = (Site)recents.get(i);
            Analytics.trackEvent("Application", "Recent Place Selected", place.getFullId());
            listener.onDetailRequested(place);
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
        setListAdapter(new RecentPlacesAdapter(recents, getActivity()));
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        recents.clear();
        for(JSONObject jsonobject : (List<JSONObject>)loadRecents(getActivity().getApplication()))
        {
            Site place;
            try
            {
                place = new Site(getActivity(), jsonobject);
            }
            catch(Exception jsonexception)
            {
                jsonexception.printStackTrace();
                place = null;
            }
            if(place != null)
                recents.add(place);
        }

        ((RecentPlacesAdapter)getListAdapter()).notifyDataSetChanged();
    }
}
