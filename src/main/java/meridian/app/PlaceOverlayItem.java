package meridian.app;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import meridian.app2.Site;

/**
 * An item in the item overlay on the map
 */
final class PlaceOverlayItem extends OverlayItem
{
    public Site place;

    public PlaceOverlayItem(Site place)
    {
        super(new GeoPoint(place.getPoint().x, place.getPoint().y), place.name,
                "");
        this.place = place;
    }
}
