/*
 * Runs a background request that asks a location server for the device's position and hands any
 * result to a WifiLocationProvider. The query carries the provider's mapId and deviceId and, when
 * one is cached, the last known GPS or network position. The JSON reply becomes a square fix on
 * the reported map, with an empty source. After every attempt, whether or not it succeeded,
 * onPostExecute posts the provider's startScanRunnable 5 s later, which keeps the polling going.
 */
package meridian.location;

import android.content.Context;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import meridian.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class LocationLookupTask extends AsyncTask {
    final WifiLocationProvider controller;

    LocationLookupTask(WifiLocationProvider provider) {
        super();
        controller = provider;
    }

    /**
     * Uses only the first provider in the array. Returns null when the fetch yields no JSON or a
     * field is absent.
     */
    private static LocationFix fetchLocation(WifiLocationProvider aprovider[]) {
    	
    	WifiLocationProvider wprovider = aprovider[0];
    	
    	LocationManager locationManager = (LocationManager)(wprovider.context.getSystemService(Context.LOCATION_SERVICE));
    	
    	// GPS is preferred, and the network provider is asked only when GPS has no cached
    	// position.
    	Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	if (lastLocation == null)
    		lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	
        String s = wprovider.serverUrl + "?app_id=" + wprovider.mapId + "&mac=" + wprovider.deviceId + "&app_level=6";
        // lacc sends the same accuracy value twice, separated by a comma.
        if (lastLocation != null)
        	s += "&lll="+lastLocation.getLatitude() + ","+lastLocation.getLongitude() + "&lalt="+lastLocation.getAltitude() + "&lacc="+lastLocation.getAccuracy() + ","+lastLocation.getAccuracy();
        JSONObject obj = DeviceInfo.fetchJson(Uri.parse(s), false);
        LocationFix locationfix;
        if(obj == null)
        {
        	locationfix = null;
        } else
        {
        	try
        	{
        		String mapId = obj.getString("map_id");
        		float x = (float)obj.getDouble("x");
        		float y = (float)obj.getDouble("y");
        		float confidence = (float)obj.getDouble("acc");
        		// acc is treated as a half-width. For example, x=100, y=200 and acc=15 give the
        		// rectangle from 85,185 to 115,215.
        		RectF bounds = new RectF(x - confidence, y - confidence, x + confidence, y + confidence);
        		locationfix = new LocationFix(mapId, bounds, new Date());
        		Log.d("LOCATION", locationfix.toString());
        	}
        	catch(JSONException jsonexception)
        	{
        		jsonexception.printStackTrace();
        		locationfix = null;
        	}
        }
        return locationfix;
    }

    protected final Object doInBackground(Object aobj[]) {
        return fetchLocation((WifiLocationProvider[])aobj);
    }

    protected final void onPostExecute(Object obj) {
        LocationFix locationfix = (LocationFix)obj;
        if(locationfix != null)
            controller.addLocation(locationfix);
        // This runs on the UI thread, so addLocation and any listener callback run there too.
        controller.handler.postDelayed(controller.startScanRunnable, 5000L);
    }
}
