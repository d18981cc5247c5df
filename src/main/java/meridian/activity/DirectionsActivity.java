package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.Serializable;
import java.util.List;

import meridian.ActivityCallbacks;
import meridian.app2.AppConfig;
import meridian.app2.Placemark;
import meridian.util.ActivityTracker;
import meridian.util.DebugFlags;

/**
    Intent-based view of DirectionsFragment.
**/
public class DirectionsActivity extends android.support.v4.app.FragmentActivity implements ActivityCallbacks
{
    private DirectionsFragment facilityFragment;
    private BroadcastReceiver resultReceiver = new FinishActivityReceiver(this);

    /**
        Create an intent that opens the meridian DirectionsActivity.
        
        @param  config
                used to construct the intent

        @param  from
                origin placemark 

        @param  toNearest
                destination set from which the closest to the origin is determined

        @return
                the android Intent
    **/
    public static Intent createIntent(AppConfig config, Placemark from, List toNearest, String toNearestOfType)
    {
        // The list is cast to Serializable for the extra, so the caller must pass a List
        // implementation that is serializable.
        return new Intent(config.getContext(), DirectionsActivity.class)
                .putExtra("meridian.FromPlacemark", from)
                .putExtra("meridian.ToNearestPlacemark", (Serializable)toNearest)
                .putExtra("meridian.ToNearestOfType", toNearestOfType);
    }

    @Override
    public final View decorate(View cv)
    {
        return cv;
    }

    @Override
    public final void onDirectionsFinished()
    {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onDirectionsFailed()
    {
        Intent intent = new Intent();
        // The message names the routing mode from the "UseAccessiblePaths" preference, which
        // defaults to false when unset.
        String msg = String.format("Failed to find route (mode=%s)", getSharedPreferences("Directions", MODE_PRIVATE)
            .getBoolean("UseAccessiblePaths", false) ? "accesible" : "not-accessible");
        intent.putExtra("meridian.activity.string_result_error", msg);
        Log.w("MeridianSDK", msg);
        // A failure is reported as RESULT_CANCELED with the message under
        // "meridian.activity.string_result_error"; FindLocationActivity forwards this intent
        // unchanged.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The result defaults to OK, so leaving without a route failure reports success.
        setResult(RESULT_OK);
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityCreated(this);
        // The fragment is created and added only on a fresh start or when none was restored; the
        // callback below is reattached either way so the fragment can always reach onDirectionsFinished and
        // onDirectionsFailed.
        if (savedInstanceState != null)
            facilityFragment = (DirectionsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (savedInstanceState == null || facilityFragment == null)
        {
            facilityFragment = new DirectionsFragment();
            // the fragment fills the whole content view
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, facilityFragment).commit();
        }
        facilityFragment.setCallback(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("meridian.AppClosed");
        // The "meridian.AppClosed" receiver registered here must be unregistered in onDestroy, or
        // the activity leaks it.
        registerReceiver(resultReceiver, intentFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
        unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityStateChanged(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityStateChanged(this);
    }

    @Override
    public boolean onSearchRequested()
    {
        // Always returns true, so the search request counts as handled even when there is no
        // fragment yet.
        if (facilityFragment != null)
            facilityFragment.startSearch();
        return true;
    }
}
