/*
 * Loads placemarks for one MapData source on a background thread through Placemark.load. On the UI
 * thread it then hands a non-null list to the map view, or on a null result clears the map view's
 * placemarkLoader.
 */
package meridian.view;

import android.os.AsyncTask;

import java.util.List;

import meridian.app2.MapData;
import meridian.app2.Placemark;

/**
 * Load task for placemark data.
 */
final class PlacemarkLoadTask extends AsyncTask<MapData, Void, List<Placemark>> {

  final MapView mapView;
  private String query;

  PlacemarkLoadTask(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  protected final List<Placemark> doInBackground(MapData... sources) {
    // Only the first source is used; the others are ignored.
    MapData source = sources[0];
    query = source.query;
    return Placemark.load(sources[0]);
  }

  @Override
  protected final void onPostExecute(List<Placemark> result) {
    if (result != null) {
      mapView.onPlacemarksLoaded(result);
    } else {
      mapView.placemarkLoader = null;
    }
  }
}
