package meridian.view;

/**
 * Listener for clicks on the compass button.
 *
 */
public interface OnCompassClickListener {

    /**
     * Called when the compass button is clicked.
     */
    void onCompassClick();

}
