package meridian.view;

/**
 * Listener for clicks on the location button.
 *
 */
public interface OnLocationClickListener {

    /**
     * Called when the location button is clicked.
     */
    void onLocationClick();

}
