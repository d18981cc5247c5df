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

import meridian.app2.AppSession;
import meridian.net.ApiException;
import meridian.net.HttpCacheManager;
import meridian.util.ActivityTracker;
import meridian.util.Analytics;
import meridian.util.DebugFlags;

/**
 * Main launcher screen. It closes itself through AppClosedReceiver when the "meridian.AppClosed"
 * broadcast arrives.
 */
public class MeridianActivity extends Activity {

    private MainView mainView;
    private BroadcastReceiver appClosedReceiver = new AppClosedReceiver(this);


    HttpCacheManager httpCache;

    static void requestIpWhitelist(MeridianActivity activity, String code) {
        // Locale.US keeps the formatting independent of the device locale. The code is inserted as
        // given, without URL encoding.
        String url = String.format(Locale.US, "devices/whitelist_ip?code=%s", code);
        if(!activity.httpCache.isRequestPending(url)) {
            try {
                // A pending request for the same URL is not repeated. ApiException is ignored.
                activity.httpCache.request(url, new WhitelistCallback(activity));
            } catch (ApiException e) {
            }
        }
    }

    // 画面の向きをポートレート固定にする
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        // Every configuration change forces portrait again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    Context context;

    Handler handler;
    Runnable refreshRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(DebugFlags.enabled) {
            ActivityTracker.getInstance((Context) this).register(this);
        }

        httpCache = new HttpCacheManager(this);
        context = this;

        mainView = new MainView(this);
        setContentView(mainView);

        handler = new Handler();

        Button selectLocationButton = mainView.getSelectLocationButton();
        selectLocationButton.setOnClickListener(new SelectLocationClickListener(this));

        selectLocationButton.setOnTouchListener(new PressRepeatTouchListener(this));

        refreshRunnable = new RefreshRunnable(this);

        IntentFilter appClosedIntentFilter = new IntentFilter();
        appClosedIntentFilter.addAction("meridian.AppClosed");
        // Must be matched by the unregisterReceiver in onDestroy, or the receiver leaks.
        registerReceiver(appClosedReceiver, appClosedIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(DebugFlags.enabled) {
            ActivityTracker.getInstance((Context) this).unregister(this);
        }
        httpCache.release();

        unregisterReceiver(appClosedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(DebugFlags.enabled) {
            ActivityTracker.getInstance((Context) this).resume(this);
        }
        // Assumes AppSession already holds a site. A null site would throw here.
        String route = String.format("/%s/meridian",AppSession.getInstance().site.getFullId());
        Analytics.trackScreen(route);
    }

    public void selectLocation(View view) {
        startActivity(PlacesActivity.newIntent(this));
    }
}
