/*
 * onCreate sets the layout, themes the header, adds the tabs, restores the last selected tab from
 * this activity's preferences and registers for the "meridian.AppClosed" broadcast. onPause saves
 * the current tab and logs a background event, onResume logs a foreground event, and onDestroy
 * unregisters the receiver. When DebugFlags.enabled is set, create, resume and destroy are also
 * reported to ActivityTracker.
 */
package meridian.app;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import meridian.util.ActivityTracker;
import meridian.util.Analytics;
import meridian.util.DebugFlags;
import meridian.view.HeaderView;

/**
 * Tab host for places: the featured map, and the "all" list only when DebugFlags.enabled is set.
 */
public class PlacesActivity extends TabActivity
{
    /**
     * Incremented once per instance created, so instanceId numbers instances in creation order
     * starting at 1.
     */
    static int instanceCount = 0;

    int instanceId = ++instanceCount;

    public static Intent newIntent(final Context context)
    {
        return new Intent(context, PlacesActivity.class);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. The two must stay paired, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver appClosedReceiver = new ActivityFinishReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityCreated(this);

        setContentView(R.layout.places);

        header = (HeaderView)this.findViewById(R.id.header);
        header.setHasTabs(true);
        header.setSearchButtonVisible(false);

        // The header background is set to a fixed blue-grey, with white as the second color.
        header.applyTheme(Color.rgb(126, 156, 177), Color.WHITE, true);

        Drawable d = getResources().getDrawable(R.drawable.meridian_title);
        header.setTitle(d);

        TabHost tabHost = getTabHost();

        Intent featuredIntent = new Intent()
                .setClass(this, FeaturedPlacesActivity.class);
        tabHost.addTab(tabHost.newTabSpec("featured")
            .setIndicator(header.newTab(this, getString(R.string.header_featured)))
            .setContent(featuredIntent));

        if (DebugFlags.enabled)
        {
            Intent allPlacesIntent = new Intent()
                    .setClass(this, AllPlacesActivity.class);

            TabHost.TabSpec allSpec = tabHost.newTabSpec("all")
                .setIndicator(header.newTab(this, getString(R.string.header_all)))
                .setContent(allPlacesIntent);

            tabHost.addTab(allSpec);
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // Defaults to 0, the featured tab. If the saved index is 1 but DebugFlags.enabled is now
        // off, only one tab exists; TabHost ignores an out-of-range index and keeps tab 0.
        int selTab = prefs.getInt("selectedTab", 0);
        tabHost.setCurrentTab(selTab);

        IntentFilter filter = new IntentFilter();
        // The action string must match what the broadcasting code sends, or this activity is never
        // finished by it.
        filter.addAction("meridian.AppClosed");
        registerReceiver(appClosedReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Every configuration change that reaches this method puts the activity back into
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityDestroyed(this);

        unregisterReceiver(appClosedReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Analytics.trackEvent("Application", "Entered Background", null);

        // getPreferences is private to this activity, so "selectedTab" here is the same entry
        // onCreate reads.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        TabHost tabHost = getTabHost();
        editor.putInt("selectedTab", tabHost.getCurrentTab());
        // commit writes synchronously; its success flag is not checked.
        editor.commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityResumed(this);
        Analytics.trackEvent("Application", "Entering Foreground", null);
    }

    public HeaderView header;
}
