/*
 * Lists the available sites and opens the one tapped. Each onResume calls fetchPlaces, which shows
 * a loading overlay while the list is empty and queues the apps request on HttpCacheManager unless
 * one is already pending. The manager answers through the DataCallback methods: parse turns the
 * JSON into Site objects, validate accepts or rejects a cached result by age, and shouldCache
 * displays a successful result or handles the error. The places list is shared with the
 * ArrayAdapter, so showPlaces refreshes the rows by replacing its contents in place.
 */
package meridian.app;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import meridian.app2.Site;
import meridian.net.ApiException;
import meridian.net.AppLoadException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;
import meridian.util.ActivityTracker;
import meridian.util.DebugFlags;
import meridian.util.DialogFactory;
import meridian.util.JsonUtils;
import meridian.view.MessageView;
import meridian.view.ProgressOverlay;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPlacesActivity extends ListActivity implements DataCallback {

    // Results
    private final List places = new ArrayList();
    /**
     * Created in onCreate and released in onDestroy; fetchPlaces needs it, so it must run after
     * onCreate.
     */
    private HttpCacheManager loader;
    private FrameLayout frame;

    /**
     * Set only when a captive-portal dialog registers a receiver; onDestroy unregisters it.
     */
    private BroadcastReceiver receiver;

    public AllPlacesActivity()
    {
        receiver = null;
    }

    final void fetchPlaces()
    {
        // The overlay appears only while nothing is listed, so a refresh over existing rows runs
        // without it.
        if(places == null || places.size() == 0)
            ProgressOverlay.show(frame, ProgressOverlay.MODE_TEXT).getLabel().setText(R.string.all_places_loading);
        // Prevents a second request for the same path when the activity resumes again before the
        // first one finishes.
        if(!loader.isPending("apps/?security_by_obscurity=true"))
            try
            {
                loader.enqueue("apps/?security_by_obscurity=true", this);
            }
            catch(ApiException e)
            {
                e.printStackTrace();
            }
    }

    private List parseApps(CachedResponse response)
        throws AppParseException
    {
        List sites;
        Iterator iterator;
        sites = new ArrayList();
        JSONObject jsonobject = response.getJson();
        if(jsonobject == null)
            throw new AppParseException();
        try
        {
            // Each element of the "apps" array becomes a Site built with the application context.
            // A missing or non-array "apps" key raises JSONException, which is reported as
            // AppParseException.
            for(iterator = JsonUtils.toObjectList(jsonobject.getJSONArray("apps")).iterator(); iterator.hasNext(); sites.add(new Site(getBaseContext().getApplicationContext(), (JSONObject)iterator.next())));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            throw new AppParseException();
        }

        return sites;
    }

    /**
     * The returned flag becomes shouldCache's answer: true after a successful result has been
     * shown, false after any error.
     */
    private boolean processResult(CachedResponse response, List list)
    {
        boolean flag;
        if(response.isSuccess())
        {
            showPlaces(list);
            flag = true;
        } else
        {
            try {
                response.throwError();
            }
            catch(AppLoadException appException)
            {
                // An AppLoadException opens the captive-portal dialog. If that yields no receiver,
                // the empty message is shown instead.
                receiver = DialogFactory.showCaptivePortalDialog(this, new FailureReceiver(this));
                if(receiver == null)
                    showEmptyMessage();
            }
            catch(Exception exception)
            {
                showEmptyMessage();
                exception.printStackTrace();
            }
            flag = false;
        }
        return flag;
    }

    private void showEmptyMessage()
    {
        // The message appears only when nothing is listed, so a failed refresh leaves earlier rows
        // visible.
        if(places == null || places.isEmpty())
            MessageView.show(frame, MessageView.STYLE_LIGHT, getString(R.string.no_locations));
    }

    void showPlaces(List list)
    {
        // Clears the overlay and any message before the rows change.
        ProgressOverlay.removeExisting(frame);
        MessageView.clearMessages(frame);
        places.clear();
        // The existing list is refilled rather than replaced, because the adapter holds this same
        // list object.
        places.addAll(list);
        ((ArrayAdapter)getListAdapter()).notifyDataSetChanged();
    }

    //Begin meridian.net.DataCallback
    @Override
    public final Object parse(CachedResponse cachedResponse)
        throws AppParseException
    {
        return parseApps(cachedResponse);
    }

    @Override
    public final boolean shouldCache(CachedResponse cachedResponse, Object obj)
    {
        List places = (List) obj;
        return processResult(cachedResponse, places);
    }

    @Override
    public final boolean validate(CachedResponse cachedResponse, Object obj)
    {
        List places = (List) obj;
        boolean accepted;
        // A cached response younger than 120000 ms (two minutes) is accepted. For example, age
        // 90000 returns true, while age 150000 hands the cached places to AllPlacesUpdater on the
        // UI thread and returns false.
        if(cachedResponse.getAge() < 120000L)
            accepted = true;
        else
        {
            runOnUiThread(new AllPlacesUpdater(this, places));
            accepted = false;
        }
        return accepted;
    }
    //End meridian.net.DataCallback

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        loader = new HttpCacheManager(this);
        setContentView(R.layout.mr_list_framed);
        // Backed by the places field, which showPlaces later refills in place.
        ArrayAdapter arrayadapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, places);
        setListAdapter(arrayadapter);
        frame = (FrameLayout)findViewById(R.id.mr_frame);
        if(DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityCreated(this);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        if(DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is caught and the field is cleared.
            if(receiver != null)
                unregisterReceiver(receiver);
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            receiver = null;
        }
        loader.release();
    }

    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // The position indexes places directly because the adapter displays that same list.
        Site info = (Site) places.get(i);
        ((MeridianApplication)getApplication()).openApp(getParent(), info);
    }

    protected void onResume()
    {
        super.onResume();
        if(DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityResumed(this);
        // Runs on every resume, so returning to this screen refreshes the list.
        fetchPlaces();
    }
}
