/*
 * Hosts a single template fragment that fills the content area. On a fresh start it picks the v3
 * or the legacy fragment from the site configuration. It listens for the "meridian.AppClosed"
 * broadcast for its whole lifetime and reports lifecycle events to the activity tracker when debug
 * tracking is on.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import meridian.app2.AppConfig;
import meridian.util.ActivityTracker;
import meridian.util.DebugFlags;

public class TemplateViewActivity extends FragmentActivity {

	public static String templateQueryKey = "meridian.TemplateQuery";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
	 */
	private BroadcastReceiver appClosedReceiver = new FinishActivityReceiver(this);

	private TemplateViewFragment fragment;
	private TemplateViewFragmentLegacy legacyFragment;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pins the screen to portrait again after each configuration change that this activity
		// handles itself.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (DebugFlags.trackActivities) {
			ActivityTracker tracker = ActivityTracker.getInstance((Context) this);
			tracker.onActivityCreated(this);
		}
		
		// Adds a fragment only on a fresh start, because after a restore the fragment manager
		// reattaches the saved one and adding here would stack a second one. In that case both
		// fragment fields stay null.
		if (savedInstanceState == null) {
			if (AppConfig.getInstance().site.v3Templates) {
				// Load the TemplateViewFragment to show the v3 template
				fragment = new TemplateViewFragment();
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			} else {
				// Load the TemplateViewFragmentLegacy for the v2 template
				legacyFragment = new TemplateViewFragmentLegacy();
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, legacyFragment).commit();
			}
		}
		
		IntentFilter f = new IntentFilter();
		f.addAction("meridian.AppClosed");
		registerReceiver(appClosedReceiver, f);
	}
	
	protected void onDestroy() {
		// Runs before super.onDestroy so the receiver registered in onCreate is released while the
		// activity is still valid.
		unregisterReceiver(appClosedReceiver);
		
		super.onDestroy();
		
		if (DebugFlags.trackActivities) {
			ActivityTracker tracker = ActivityTracker.getInstance((Context) this);
			tracker.onActivityDestroyed(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (DebugFlags.trackActivities) {
			ActivityTracker tracker = ActivityTracker.getInstance((Context) this);
			tracker.onActivityResumed(this);
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Prepares search state before the system search UI opens.
		SearchActivity.prepareSearch();
		return super.onSearchRequested();
	}
}
