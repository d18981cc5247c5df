/*
 * A MapView that compares its center and spans with the values from the previous draw. When any of
 * them differs, it stores the new values and reschedules MapMoveRunnable 500 ms out, so places
 * reload through the activity only after the view stops changing.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import meridian.app2.AppConfig;

final class FeaturedMapView extends MapView
{
    public FeaturedMapView(FeaturedPlacesActivity activity, Context context)
    {
        super(context, AppConfig.getDataKey());
        this.activity = activity;

        refreshTask = new MapMoveRunnable(this, activity);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        boolean moved;
        GeoPoint mapCenter = getMapCenter();

        // lastCenter starts null and equals(null) is false, so the first draw always counts as a
        // move and triggers the initial load.
        if (mapCenter.equals(lastCenter) == false
            || getLatitudeSpan() != lastLatitudeSpan
            || getLongitudeSpan() != lastLongitudeSpan)
            moved = true;
        else
            moved = false;

        if (moved)
        {
            lastCenter = getMapCenter();
            lastLatitudeSpan = getLatitudeSpan();
            lastLongitudeSpan = getLongitudeSpan();

            // Delay the refresh so an animation doesn't cause a request per
            // frame
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 500);
        }

        super.dispatchDraw(canvas);
    }

    final FeaturedPlacesActivity activity;

    /**
     * Bound to the looper of the constructing thread, so refreshTask runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask;

    private GeoPoint lastCenter;
    private int lastLatitudeSpan;
    private int lastLongitudeSpan;
}
