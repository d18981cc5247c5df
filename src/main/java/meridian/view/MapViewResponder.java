package meridian.view;

/**
 * Callbacks from SvgTileView and its load tasks; onSvgLoaded gets whether a parsed svg was
 * installed.
 */
public interface MapViewResponder {
    void onSvgLoaded(boolean loaded);
    void onReady(boolean isReady);
    void onPan(float x, float y);
    void onViewChanged();
    void onLoading(boolean mapIsLoading);
    void onMapChanged();
    void onViewportChanged();
}
