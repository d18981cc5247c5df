package meridian.view;

/**
 * Listener for clicks on the zoom buttons.
 */
public interface OnZoomListener {

    /**
     * Called when a user click on one of the zoom buttons.
     *
     * @param zoomIn true if zoom in button is clicked, false if zoom out
     *               button is clicked
     */
    void onZoom(boolean zoomIn);

}
