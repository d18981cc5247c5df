package meridian.view;

/**
 * Callbacks from SvgTileView and its load tasks; onInteraction gets whether a parsed svg was
 * installed.
 */
public interface MapViewResponder {
    void onInteraction(boolean isReady);
    void onReady(boolean isReady);
    void onPan(float x, float y);
    void onScaleEnd();
    void onLoading(boolean mapIsLoading);
    void onMapChanged();
    void onViewportChanged();
}
