/*
 * Finishes the PlacesActivity it was built with on any received broadcast, but only when that
 * activity's instanceId is below the static PlacesActivity.instanceCount.
 */
package meridian.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityFinishReceiver extends BroadcastReceiver
{

    final PlacesActivity activity;

    ActivityFinishReceiver(PlacesActivity placesactivity)
    {
        activity = placesactivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(activity.instanceId < PlacesActivity.instanceCount)
            activity.finish();
    }
}
