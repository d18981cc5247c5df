/*
 * Hosts a LoginFragment built with true as the whole content view. It keeps a receiver registered
 * for the "meridian.AppClosed" broadcast from onCreate to onDestroy. It reports create, resume and
 * destroy to ActivityTracker only while DebugFlags.enabled is set.
 */
package meridian.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import meridian.util.ActivityTracker;
import meridian.util.DebugFlags;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class LoginActivity extends FragmentActivity {
    private BroadcastReceiver appClosedReceiver = new FinishLoginReceiver(this);
    private LoginFragment loginFragment;

    @SuppressLint("InlinedApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs on every configuration change, so after a rotation the screen is asked back into
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityCreated(this);
        }

        // Only on a fresh start; on recreation the fragment manager restores the existing
        // LoginFragment.
        if (savedInstanceState == null) {
            loginFragment = new LoginFragment(true);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, loginFragment).commit();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("meridian.AppClosed");
        registerReceiver(appClosedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(appClosedReceiver);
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
        // Prepares SearchActivity before the default search UI is started.
        SearchActivity.prepareSearch();
        return super.onSearchRequested();
    }

}
