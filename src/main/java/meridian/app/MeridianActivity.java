/*
 * Launcher screen built around SelectLocationHeader. Its button gets a click listener and a
 * press-repeat touch listener, and selectLocation starts PlacesActivity directly.
 * requestIpWhitelist sends a code to the devices/whitelist_ip endpoint through this activity's
 * HTTP cache, with WhitelistResponseHandler taking the reply. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package meridian.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

import meridian.net.ApiException;
import meridian.net.HttpCacheManager;
import meridian.util.ActivityTracker;
import meridian.util.Analytics;
import meridian.util.DebugFlags;

/**
 * Main launcher screen. It closes itself through FinishActivityReceiver when the "meridian.AppClosed"
 * broadcast arrives.
 */
public class MeridianActivity extends Activity {

    private SelectLocationHeader mainView;
    /**
     * Created with the object, so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver appClosedReceiver = new FinishActivityReceiver(this);


    HttpCacheManager httpCache;

    static void requestIpWhitelist(MeridianActivity activity, String code) {
        String url = String.format(Locale.US, "devices/whitelist_ip?code=%s", code);
        // The same pending URL is never queued twice, and an ApiException from enqueue is dropped.
        if(!activity.httpCache.isPending(url)) {
            try {
                activity.httpCache.enqueue(url, new WhitelistResponseHandler(activity));
            } catch (ApiException e) {
            }
        }
    }

    // 画面の向きをポートレート固定にする
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    Context context;

    Handler handler;
    Runnable whitelistPromptRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityCreated(this);
        }

        httpCache = new HttpCacheManager(this);
        context = this;

        mainView = new SelectLocationHeader(this);
        setContentView(mainView);

        handler = new Handler();

        Button selectLocationButton = mainView.getSelectLocationButton();
        selectLocationButton.setOnClickListener(new SelectLocationClickListener(this));

        selectLocationButton.setOnTouchListener(new PressRepeatTouchListener(this));

        whitelistPromptRunnable = new WhitelistDialogRunnable(this);

        IntentFilter appClosedIntentFilter = new IntentFilter();
        appClosedIntentFilter.addAction("meridian.AppClosed");
        // Every "meridian.AppClosed" broadcast, including the one launchApp and openApp send,
        // reaches this receiver.
        registerReceiver(appClosedReceiver, appClosedIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
        }
        httpCache.release();

        unregisterReceiver(appClosedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityResumed(this);
        }
        // Built from the current site's full id; for a full id "abc" the tracked route is
        // "/abc/meridian".
        String route = String.format("/%s/meridian",meridian.app2.AppConfig.getInstance().site.getFullId());
        Analytics.trackPageView(route);
    }

    public void selectLocation(View view) {
        startActivity(PlacesActivity.newIntent(this));
    }
}
