/*
 * Shows sites on a map and loads the ones inside the visible region. loadVisiblePlaces builds a
 * search URL from the map center, span and device id, and enqueues it under a fixed cache key with
 * this activity as the DataCallback. parse turns the "apps" JSON array into Site objects. validate
 * decides whether a result is fresh and non-empty, and shouldCache puts successful results on the
 * overlay or reports the error. openFeaturedPlace hands a chosen site to
 * MeridianApplication.openApp, and the receiver from a captive-portal dialog is kept so onDestroy
 * can unregister it.
 */
package meridian.app;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import meridian.app2.Site;
import meridian.net.ApiException;
import meridian.net.AppLoadException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;
import meridian.util.ActivityTracker;
import meridian.util.Analytics;
import meridian.util.DebugFlags;
import meridian.util.DialogFactory;
import meridian.util.JsonUtils;

public class FeaturedPlacesActivity extends MapActivity implements DataCallback {

    FeaturedMapView mapView;
    PlaceOverlay placeOverlay;

    private BroadcastReceiver receiver;

    HttpCacheManager httpCache;

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        httpCache = new HttpCacheManager(this);

        if(DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityCreated(this);
        }

        mapView = new FeaturedMapView(this, this);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);

        placeOverlay = new PlaceOverlay(this);
        mapView.getOverlays().add(placeOverlay);

        // GeoPoint takes microdegrees; this only sets the starting view, and later loads follow
        // whatever region the user has moved to.
        mapView.getController().setCenter(new GeoPoint(40313043, -98437500));
        mapView.getController().setZoom(4);

        setContentView(mapView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        httpCache.release();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case only clears the field.
        try {
            if(receiver!=null) {
                unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            receiver = null;
        }
        if(DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityResumed(this);
        }
    }


    @Override
    public boolean onSearchRequested() {
        // Returning true consumes the search key without opening any search UI.
        return true;
    }

    static void openFeaturedPlace(FeaturedPlacesActivity activity, Site site) {
        Analytics.trackEvent("Application", "Featured Place Selected", site.getFullId());
        ((MeridianApplication) activity.getApplication()).openApp(activity.getParent(), site);
    }

    // Requests the apps located inside the currently visible map region
    static void loadVisiblePlaces(FeaturedPlacesActivity activity) {
        GeoPoint mapCenter = activity.mapView.getMapCenter();
        // E6 integers are divided by 1E06 to give decimal degrees; for example 37500000 becomes
        // 37.5, and the spans are converted the same way.
        String url = "apps/search?lll=" + mapCenter.getLatitudeE6() / 1E06 + "," + mapCenter.getLongitudeE6() / 1E06
                + "&lspn=" + activity.mapView.getLatitudeSpan() / 1E06 + "," + activity.mapView.getLongitudeSpan() / 1E06
                + "&my_udid=" + DebugFlags.getDeviceId(activity);
        // An identical URL already in flight is not queued again, and an ApiException from
        // enqueueAsync is dropped, leaving the map unchanged.
        if(!activity.httpCache.isPending(url)) {
            try {
                activity.httpCache.enqueueAsync("featured_places_cache_key", url, activity);
            } catch (ApiException e) {
            }
        }
    }

    /*
     * Result Filters
     */

    private boolean handleLoadResult(final CachedResponse response, List<Site> results) {
        boolean success = true;
        // On success the overlay items are replaced. On failure throwError rethrows the stored
        // error: a load error opens the captive-portal dialog, any other error is printed, and a
        // toast appears in every failure case.
        if(response.isSuccess()) {
            placeOverlay.setItems(results);
        } else {
            try {
                response.throwError();
            } catch(AppLoadException le) {
                receiver = DialogFactory.showCaptivePortalDialog(this, new FeaturedCallback(this));
            } catch(Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(this, R.string.could_not_load, Toast.LENGTH_LONG).show();
            success = false;
        }

        // Returned as shouldCache's answer, so only a successful load reports true.
        return success;
    }

    /*
     * DataCallback
     */

    private List<Site> parseSites(CachedResponse response) {
        JSONObject json = response.getJson();

        // A missing JSON body, or a missing or malformed "apps" array, surfaces as
        // AppParseException; each element becomes a Site built with the application context.
        if(json == null) {
            throw new AppParseException();
        }
        List<Site> apps = new ArrayList<Site>();
        try {
            JSONArray jsonArray = json.getJSONArray("apps");
            for(JSONObject app : (List<JSONObject>) JsonUtils.toObjectList(jsonArray)) {
                apps.add(new Site(this.getBaseContext().getApplicationContext(), app));
            }
        } catch(JSONException e) {
            e.printStackTrace();
            throw new AppParseException();
        }
        return apps;
    }

    @Override
    public final Object parse(CachedResponse response) {
        return parseSites(response);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean shouldCache(CachedResponse response, Object obj) {
        return handleLoadResult(response, (List<Site>)obj);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean validate(CachedResponse response, Object obj) {
        boolean isValid = false;
        List<Site> apps = (List<Site>) obj;
        // A result counts as valid only with an age under 3600000 and at least one site. Otherwise
        // it returns false and posts a FeaturedListUpdater on the UI thread, even when the list is
        // null or empty.
        if(response.getAge() < 3600000L && apps!=null && apps.size()>0) {
            isValid = true;
        } else {
            runOnUiThread(new FeaturedListUpdater(this, apps));
        }
        return isValid;
    }

}
