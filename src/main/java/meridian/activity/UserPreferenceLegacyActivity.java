/*
 * Preference screen for versions before Honeycomb, built from XML resources, with the same
 * pause-time handling as UserPreferenceActivity: a changed DeviceIdHelper state is saved and,
 * unless location is disabled, location is reset.
 */
package meridian.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import meridian.ids.ResourceIds;
import meridian.location.LocationHelper;
import meridian.util.DebugFlags;
import meridian.util.DeviceIdHelper;

public class UserPreferenceLegacyActivity extends PreferenceActivity{

    private int lastState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // For pre api 11
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Resources are appended in order, so push settings appear above location settings.
            addPreferencesFromResource(ResourceIds.user_prefs_push);
            addPreferencesFromResource(ResourceIds.user_prefs_location);

            if (DebugFlags.enabled) {
                addPreferencesFromResource(ResourceIds.debug_settings);
            }

            lastState = DeviceIdHelper.getState(this);
        }
    }

    @Override
    protected void onPause() {
        // lastState is read only on the pre-Honeycomb path in onCreate.
        if (this.lastState != DeviceIdHelper.getState(this)) {
            DeviceIdHelper.updateState(this);
            this.lastState = DeviceIdHelper.getState(this);
            if (!DeviceIdHelper.isLocationDisabled(this)) {
                LocationHelper.clearCache(this);
                LocationHelper.restart();
            }
        }
        super.onPause();
    }
}
