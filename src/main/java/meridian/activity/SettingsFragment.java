/*
 * Preference screen built from the push and location preference resources, plus the debug settings
 * when DebugFlags.enabled is set.
 */
package meridian.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import meridian.ids.ResourceIds;
import meridian.util.DebugFlags;

public final class SettingsFragment extends PreferenceFragment {
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		addPreferencesFromResource(ResourceIds.user_prefs_push);
		addPreferencesFromResource(ResourceIds.user_prefs_location);
		if (DebugFlags.enabled) {
			addPreferencesFromResource(ResourceIds.debug_settings);
		}
	}
}
