/*
 * Map markers for Site places, drawn with a red marker anchored at its bottom center. setItems
 * rebuilds the marker list, repopulates and redraws the map. Tapping a marker shows one shared
 * popup button above it with the place title and records selectedPlace, which PopupClickListener
 * reads when the popup is clicked.
 */
package meridian.app;

import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.Site;
import meridian.util.DebugFlags;

final class PlaceOverlay extends ItemizedOverlay
{
    public PlaceOverlay(FeaturedPlacesActivity activity)
    {
        super(boundCenterBottom(activity.getResources().getDrawable(
                R.drawable.da_marker_red)));
        this.activity = activity;

        // ItemizedOverlay needs populate after its items change and before drawing, so it runs
        // here for the empty initial list.
        populate();
    }

    @Override
    public int size()
    {
        return items.size();
    }

    public void setItems(List places)
    {
        items.clear();
        // Every entry must be a Site; the unchecked cast fails at runtime on anything else.
        for (Site place : (List<Site>) places)
            items.add(new PlaceOverlayItem(place));
        populate();
        activity.mapView.invalidate();
    }

    @Override
    protected OverlayItem createItem(int i)
    {
        return (OverlayItem) items.get(i);
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView)
    {
        // Any tap hides the popup first. super.onTap then calls onTap(int) when a marker was hit,
        // which shows the popup again.
        if (popup != null)
            popup.setVisibility(View.GONE);

        return super.onTap(p, mapView);
    }

    @Override
    protected boolean onTap(int i)
    {
        if (popup == null)
        {
            // Inflated once and added to the map view, then reused for every later marker tap.
            popup = (Button)activity.getLayoutInflater().inflate(R.layout.mr_popup_pointer, null);
            popup.setOnClickListener(new PopupClickListener(this));

            activity.mapView.addView(popup);
        }

        PlaceOverlayItem item = (PlaceOverlayItem) items.get(i);
        selectedPlace = item.place;

        popup.setVisibility(View.VISIBLE);
        popup.setText(item.getTitle());
        // The popup's bottom center is raised by 42 × density pixels from the marker point; at
        // density 1.5 that is 63 pixels up. MODE_MAP keeps it attached to the geographic point as
        // the map moves.
        MapView.LayoutParams params = new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), 0,
                0 - (int) (42 * DebugFlags.density),
                MapView.LayoutParams.BOTTOM_CENTER);
        params.mode = MapView.LayoutParams.MODE_MAP;
        popup.setLayoutParams(params);

        return true;
    }

    private List items = new ArrayList();
    final FeaturedPlacesActivity activity;
    private Button popup;
    Site selectedPlace;
}
