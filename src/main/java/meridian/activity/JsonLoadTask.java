/*
 * Background task that fetches JSON from the API URL built from its first argument and, on the
 * main thread, passes it to the directions fragment's route-loaded handler, or reports route
 * failure when the fetch yields null.
 */
package meridian.activity;

import android.os.AsyncTask;

import meridian.util.DeviceInfo;

import org.json.JSONObject;

final class JsonLoadTask
  extends AsyncTask<String, Void, JSONObject>
{
  final DirectionsFragment owner;
  
  JsonLoadTask(DirectionsFragment owner) {
	  super();
    this.owner = owner;
  }
  
  protected final JSONObject doInBackground( String... url)
  {
    return DeviceInfo.fetchJson(meridian.api.UrlBuilder.apiUrl(url[0]), false);
  }
  
  protected final void onPostExecute( JSONObject json)
  {
    if (json == null)
    {
      DirectionsFragment.onRouteFailed(this.owner);
      return;
    }
    DirectionsFragment.onRouteLoaded(this.owner, json);
  }
}
