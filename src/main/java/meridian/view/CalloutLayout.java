package meridian.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Relative layout container owned by a map view.
 */
final class CalloutLayout extends RelativeLayout {

  final MapView mapView;
  /**
   * A plain flag that this class never reads itself.
   */
  public boolean fadingIn = true;

  public CalloutLayout(MapView mapView, Context context) {
    super(context);
    this.mapView = mapView;
  }
}
