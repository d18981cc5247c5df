package meridian.view;

/**
 * Simple runnable that starts the curtain reveal of a map view from the given scale.
 */
final class MapOffsetRunnable implements Runnable {

  final MapView mapView;
  final float offset;

  MapOffsetRunnable(MapView mapView, float offset) {
    this.mapView = mapView;
    this.offset = offset;
  }

  /**
   * Reveals the map view from the stored scale.
   */
  @Override
  public final void run() {
    // Runs the offset later, for example after a layout pass or from a posted message.
    mapView.revealMap(offset);
  }
}
