/*
 * Hosts a MapFragment as the whole content view and hands it the optional map key from the
 * launching Intent. Back presses go to the fragment first. Lifecycle events reach ActivityTracker
 * only while DebugFlags.enabled is set.
 */
package meridian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import meridian.util.ActivityTracker;
import meridian.util.DebugFlags;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class MapActivity extends FragmentActivity {
    private MapFragment mapFragment;

    @Override
    public void onBackPressed() {
        // If onBackPress returns false the fragment did not use the press, so the default handling
        // finishes the activity.
        if (!mapFragment.onBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityCreated(this);
        }

        // On a fresh start the map key extra is copied into the fragment's arguments under the
        // same key; without a key no arguments are set.
        if (savedInstanceState == null) {
            mapFragment = new MapFragment();
            Intent intent = getIntent();
            if (intent != null) {
                String key = intent.getStringExtra("meridian.activity.MapFragment.mapkey");
                if (key != null) {
                    Bundle args = new Bundle();
                    args.putString("meridian.activity.MapFragment.mapkey", key);
                    mapFragment.setArguments(args);
                }
            }

            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commit();
        } else {
            // After recreation the fragment manager has already re-added the fragment, so it is
            // looked up; without this mapFragment stays null and onBackPressed would throw.
            mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityResumed(this);
        }
    }

    @Override
    public boolean onSearchRequested() {
        SearchActivity.prepareSearch();
        return super.onSearchRequested();
    }
}
