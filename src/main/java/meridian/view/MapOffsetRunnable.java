package meridian.view;

/**
 * Simple runnable that applies an offset to a map view.
 */
final class MapOffsetRunnable implements Runnable {

  final MapView mapView;
  final float offset;

  MapOffsetRunnable(MapView mapView, float offset) {
    this.mapView = mapView;
    this.offset = offset;
  }

  /**
   * Applies the stored horizontal offset to the map view.
   */
  @Override
  public final void run() {
    // Runs the offset later, for example after a layout pass or from a posted message.
    mapView.revealMap(offset);
  }
}
