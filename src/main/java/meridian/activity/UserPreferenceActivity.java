/*
 * Hosts SettingsFragment as the activity's content and reacts to settings changes when the user
 * leaves. The DeviceIdHelper state is read in onCreate and compared again in onPause. On a change
 * the state is updated and re-read, and unless location is disabled the location cache is cleared
 * and location restarted. With debug flags on, lifecycle events are reported to ActivityTracker.
 */
package meridian.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import meridian.location.LocationHelper;
import meridian.util.ActivityTracker;
import meridian.util.DebugFlags;
import meridian.util.DeviceIdHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserPreferenceActivity extends Activity {
    private Fragment settingsFragment;

    private int lastState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (DebugFlags.enabled) {
            ActivityTracker.getInstance((Context) this).onActivityCreated(this);
        }

        this.lastState = DeviceIdHelper.getState(this);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would show it twice.
        if (savedInstanceState == null) {
            this.settingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, settingsFragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (DebugFlags.enabled) {
            ActivityTracker.getInstance((Context) this).onActivityDestroyed(this);
        }
    }

    @Override
    protected void onPause() {
        if (this.lastState != DeviceIdHelper.getState(this)) {
            DeviceIdHelper.updateState(this);
            // Re-reading after updateState keeps a later pause from acting on the same change
            // again.
            this.lastState = DeviceIdHelper.getState(this);
            if (!DeviceIdHelper.isLocationDisabled(this)) {
                LocationHelper.clearCache(this);
                LocationHelper.restart();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DebugFlags.enabled) {
            ActivityTracker.getInstance((Context) this).onActivityResumed(this);
        }
    }
}
