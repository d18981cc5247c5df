/*
 * Keeps the favorite places as a JSON array of site objects under key "apps" in the
 * "FavoritePlaces" shared preferences. A place's identity is the JSON "id" string compared with
 * Site.id. The static helpers read the whole array again on each call, and setFavorite writes all
 * of it back. The fragment rebuilds its Site list from that array on each resume and hands a
 * tapped entry to the ResultListener.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.Site;
import meridian.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The favorite places, saved like the recents: a list tab of the launcher, and the store the
 * place card's favorite button sets.
 */
@SuppressLint("ValidFragment")
public final class Favorites extends ListFragment
{

    final List favorites = new ArrayList();
    private final ResultListener listener;

    public Favorites(ResultListener resultlistener)
    {
        listener = resultlistener;
    }

    /**
     * A missing key reads as "[]", and text that does not parse also gives an empty list, so
     * callers see no favorites instead of an exception.
     */
    private static List loadFavorites(Application application)
    {
        try
        {
            return JsonUtils.toObjectList(new JSONArray(application.getSharedPreferences("FavoritePlaces", Context.MODE_PRIVATE).getString("apps", "[]")));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            return new ArrayList();
        }
    }

    public static boolean isFavorite(Site place, Application application)
    {
        // An entry without an "id" yields an empty string from optString, which matches only a
        // place whose id is empty.
        for(JSONObject jsonobject : (List<JSONObject>)loadFavorites(application))
            if(jsonobject.optString("id").equals(place.id))
                return true;
        return false;
    }

    /**
     * Adds the place at the top of the saved list, or removes it.
     */
    public static void setFavorite(Site place, boolean favorite, Application application)
    {
        try
        {
            // The new array holds the place first when it is being added, then every stored entry
            // with a different id. Stored [A, B] with B added becomes [B, A]: a repeat moves the
            // place to the top without a duplicate, and a removal drops every entry with that id.
            JSONArray jsonarray = new JSONArray();
            if(favorite)
                jsonarray.put(place.toJson());
            for(JSONObject jsonobject : (List<JSONObject>)loadFavorites(application))
                if(!jsonobject.optString("id").equals(place.id))
                    jsonarray.put(jsonobject);
            SharedPreferences.Editor editor = application.getSharedPreferences("FavoritePlaces", Context.MODE_PRIVATE).edit();
            editor.putString("apps", jsonarray.toString());
            // commit writes before returning; an exception thrown before it leaves the stored list
            // as it was.
            editor.commit();
        }
        catch(Exception jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        return new ListWithEmptyView(getActivity());
    }

    @Override
    public final void onListItemClick(ListView l, View v, int i, long id)
    {
        // Position i indexes the favorites list given to the adapter, so the tapped row and the
        // Site line up.
        if(listener != null)
            listener.onDetailRequested((Site)favorites.get(i));
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The adapter is given the favorites list, which onResume refills in place and then
        // notifies.
        setListAdapter(new RecentPlacesAdapter(favorites, getActivity()));
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // An entry that fails to build a Site is skipped, so the list shown can be shorter than
        // the stored array.
        favorites.clear();
        for(JSONObject jsonobject : (List<JSONObject>)loadFavorites(getActivity().getApplication()))
        {
            try
            {
                favorites.add(new Site(getActivity(), jsonobject));
            }
            catch(Exception jsonexception)
            {
                jsonexception.printStackTrace();
            }
        }
        ((RecentPlacesAdapter)getListAdapter()).notifyDataSetChanged();
    }
}
