/*
 * Background task that loads the placemarks for the owning activity's facility type off the main
 * thread, then on the main thread either hands the list to the activity or, when the result is
 * null, clears the activity's load task.
 */
package meridian.activity;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.List;

import meridian.app2.Placemark;

final class FacilityListTask
  extends AsyncTask<Void, Void, List<Placemark>>
{
  final FacilitiesFragment.FacilityActivity owner;
  
  FacilityListTask(FacilitiesFragment.FacilityActivity owner) {
	  super();
    this.owner = owner;
  }
  
  protected final List<Placemark> doInBackground(Void... params)
  {
    // The facility type is URI-encoded so reserved characters cannot change the request path.
    return Placemark.loadForFacility(Uri.encode(this.owner.facility.type));
  }
  
  protected final void onPostExecute(List<Placemark> placemarks)
  {
    if (placemarks != null)
    {
      FacilitiesFragment.FacilityActivity.showLoadedPlacemarks(this.owner, placemarks);
      return;
    }
    FacilitiesFragment.FacilityActivity.clearLoadTask(this.owner);
  }
}
