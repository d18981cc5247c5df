/*
 * Opens the place the overlay last recorded as selected, through
 * FeaturedPlacesActivity.openFeaturedPlace.
 */
package meridian.app;

import android.view.View;

final class PopupClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View view)
    {
        FeaturedPlacesActivity.openFeaturedPlace(overlay.activity, overlay.selectedPlace);
    }

    PopupClickListener(PlaceOverlay overlay)
    {
        this.overlay = overlay;
    }

    final PlaceOverlay overlay;
}
