/*
 * Fetches, in the background, a simulated position for the provider's device id from the API's
 * simulated_location endpoint. The reply's map_id, x and y become a fix tagged SIM, with a fixed
 * square around the point, and the fix is passed to the provider. Whatever the result,
 * onPostExecute posts restartRunnable 5 s later, so fetching repeats until stop.
 */
package meridian.location;

import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Date;

import meridian.api.UrlBuilder;
import meridian.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class SimulatedLocationTask extends AsyncTask {
	final SimulatedProvider provider;

    SimulatedLocationTask(SimulatedProvider simulatedprovider)
    {
    	super();
        provider = simulatedprovider;
    }

    private LocationFix fetchLocation() {
    	LocationFix locationfix = null;
        Uri uri = UrlBuilder.apiUrl((new StringBuilder("devices/simulated_location?id=")).append(provider.deviceId).toString());
        JSONObject obj = DeviceInfo.fetchJson(uri, false);
        if(obj != null)
        {
            
            String mapId;
            float x;
            float y;
            RectF bounds;
            try
       		{
            mapId = obj.getString("map_id");
            x = (float)obj.getDouble("x");
            y = (float)obj.getDouble("y");
            // The half-width is fixed at 50 units. For example, x=10 and y=20 give the rectangle
            // from -40,-30 to 60,70.
            bounds = new RectF(x -50, y - 50, x + 50, y + 50);
            locationfix = new LocationFix(mapId, bounds, new Date());
            }
            catch(JSONException jsonexception)
            {       
            	// An absent field leaves the result null, which onPostExecute skips.
            	jsonexception.printStackTrace();
            }
        }
        
        
        return locationfix;
    }

    protected final Object doInBackground(Object aobj[]) {
        return fetchLocation();
    }

    
    protected final void onPostExecute(Object obj) {
    	LocationFix locationfix = (LocationFix)obj;
        if(locationfix != null) {
            
            // Tagged here, on the UI thread, before addLocation sorts it into the list.
            locationfix.source = "SIM";
            provider.addLocation(locationfix);
        }
        provider.handler.postDelayed(provider.restartRunnable, 5000L);
    }
}
