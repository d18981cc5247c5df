/*
 * Hands the launching intent's data URI to AutoLaunchActivity.startFromUri and finishes at once,
 * so it never stays on screen. When DebugFlags.enabled is set, it also reports create, resume and
 * destroy to ActivityTracker.
 */
package meridian.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import meridian.util.ActivityTracker;
import meridian.util.DebugFlags;

public class StartupActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityCreated(this);

        Intent i = getIntent();
        // Null when the launch carries no URI; it is passed on unchanged.
        Uri data = i.getData();

        AutoLaunchActivity.startFromUri(this, data);

        // Finishing in onCreate removes it from the back stack, so returning from the launched
        // screen does not come back here.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityResumed(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
    }
}
