/*
 * Callback interface the map view uses to report placemark loading and clearing. Through it the
 * map view also asks the host for map lookups, callout views, placemark selection, a view reset
 * and panning.
 */
package meridian.view;

import android.view.View;

import meridian.app2.MapData;
import meridian.app2.Placemark;

public interface MapCallbacks {
  void onLoadStarted();

  void showPlacemarkList();

  void onPlacemarksCleared();

  void onLoadFinished();

  /**
   * Looks up a map by its id.
   */
  MapData findMap(String id);

  View createCallout(View tag);

  boolean selectPlacemark(Placemark placemark);

  void resetView();

  public void panTo(float x, float y);
}
