/*
 * Hosts one site's app. onCreate reads the Site from the intent and shows a splash and loading
 * overlay. When a cached app.json or appdata.json exists, it also starts a background loader.
 * onResume fetches the app over the network unless a cached load is running; onCachedAppLoaded
 * shows the cached copy and then starts the fetch itself. The DataCallback methods build an
 * AppConfig from each response and pass it to handleLoadResult, which shows or refreshes the app
 * or reports the error. showApp creates the AppView once, then loads the config at once when the
 * activity is started, or otherwise stores a LoadRunnable for onStart. Location updates follow
 * onStart and onStop.
 */
package meridian.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import meridian.activity.BackHandler;
import meridian.activity.SearchActivity;
import meridian.app2.Site;
import meridian.host.CachedAppLoader;
import meridian.host.CachedAppStubLoader;
import meridian.location.LocationHelper;
import meridian.net.ApiException;
import meridian.net.AppDataManager;
import meridian.net.AppLoadException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;
import meridian.util.ActivityTracker;
import meridian.util.Analytics;
import meridian.util.DebugFlags;
import meridian.util.DialogFactory;
import meridian.view.ProgressOverlay;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends FragmentActivity
    implements DataCallback, BackHandler
{

    /**
     * Set while a cached stub load is running; onResume skips the network fetch while this or
     * dataTask is set.
     */
    CachedAppStubLoader stubTask;

    /**
     * Set while a cached full-data load is running; it blocks the onResume fetch the same way
     * stubTask does.
     */
    CachedAppLoader dataTask;

    AppView appView;

    /**
     * True between onStart and onStop; volatile makes these writes visible to any thread that
     * reads the flag.
     */
    private volatile boolean started;

    private LocationHelper locationTracker;
    private boolean locationActive;

    // UI
    private FrameLayout frame;
    private ImageView splashView;
    private HttpCacheManager loader;
    /**
     * The config load deferred until onStart; it is written and run only while holding this
     * activity's lock.
     */
    private Runnable pendingRunnable;
    private BroadcastReceiver downloadReceiver;
    private BroadcastReceiver closeReceiver;

    Site appInfo;

    public static Intent createIntent(Context context, Site info)
    {
        // The data URI is cleared, so an activity started this way has no launch URI for showApp
        // to open.
        return (new Intent(context, AppActivity.class)).putExtra("meridian.AppInfo", info).setData(null);
    }

    // Called once a copy of the app has been read from the disk cache.
    public static void onCachedAppLoaded(AppActivity activity, meridian.app2.AppConfig config)
    {
        Analytics.trackEvent("Application", "Cached App Loaded From Disk", config.site.getFullId());
        activity.showApp(config, false);
        // Both task fields are cleared so that later resumes can fetch again; fetchApp's pending
        // check stops a duplicate request.
        activity.stubTask = null;
        activity.dataTask = null;
        activity.fetchApp(config.site);
    }

    public AppActivity() 
    {
        started = false;
        locationActive = false;
        closeReceiver = new FinishActivityReceiver(this);
    }

    /**
     * With refresh true, the launch-URI step is skipped, so a background refresh does not reopen
     * the link the activity started with.
     */
    private void showApp(meridian.app2.AppConfig config, boolean refresh)
    {
        Analytics.trackEvent("Application", "Display App", config.site.getFullId());
        AppManager.addRecent(config.site, getApplication());
        if(appView == null)
        {
            // Only on first display: clears the background resource and color (0 is transparent)
            // and removes any splash, so the new AppView is what shows.
            frame.setBackgroundResource(0);
            frame.setBackgroundColor(0);
            if(splashView != null){
                frame.removeView(splashView);
            }

            appView = new AppView(this);
            frame.addView(appView);
        }

        if (started) {
            appView.loadApp(config, false);
        }
        else {
            // While stopped, the load waits for onStart. Only the newest config survives, because
            // each call overwrites pendingRunnable.
            synchronized (this) {
                pendingRunnable = new LoadRunnable(this, config);
            }
        }

        // Stop then start restarts location updates for the newly applied site; while stopped,
        // onStart starts them.
        stopLocationUpdates();
        if (started)
            startLocationUpdates();
        ProgressOverlay.removeExisting(frame);

        if (!refresh)
        {
            Uri uri = getIntent().getData();
            String domain;

            if(uri == null) {
                domain = null;
            }
            else {
                domain = getIntent().getData().getHost();
            }

            // For a "fakedomain" host, the URI is rebuilt from its path and query alone, without
            // scheme or host, and opened only if it has at least one path segment. Every other
            // URI, null included, goes to openUrl unchanged.
            if(domain != null && domain.length() > 0 && domain.equalsIgnoreCase("fakedomain"))
            {
                if(getIntent().getData().getPathSegments().size() > 0)
                {
                    android.net.Uri.Builder builder = new android.net.Uri.Builder();
                    builder.path(getIntent().getData().getPath());
                    builder.query(getIntent().getData().getQuery());
                    AppView.openUrl(this, builder.build());
                }
            } else
            {
                AppView.openUrl(this, getIntent().getData());
            }
        }
    }

    private  meridian.app2.AppConfig buildApp(CachedResponse response)
        throws AppParseException
    {
        JSONObject json = response.getJson();
        response.clearError();
        meridian.app2.AppConfig appconfig;
        // With no JSON body, the response goes to AppDataManager.loadApp together with the id of
        // the currently loaded site, if there is one; any failure there becomes AppParseException.
        if(json == null)
            try
            {
                appconfig = AppDataManager.loadApp(this, appInfo, meridian.app2.AppConfig.getInstance() == null ? null : meridian.app2.AppConfig.getInstance().site.id, response);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                throw new AppParseException();
            }
        else
        {
            // With a JSON body, the site is marked standardUi, and its domain file and raw
            // response are saved before the config is parsed. A JSONException becomes
            // AppParseException.
            AppDataManager.parseHeaders(appInfo, response.getHeaders());
            appInfo.standardUi = true;
            meridian.app2.AppConfig.saveDomainFile(appInfo.id, appInfo.domain, this);
            AppDataManager.saveAppJson(this, appInfo, response.toString());

            try {
                appconfig = new meridian.app2.AppConfig(appInfo, json, this);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new AppParseException();
            }
        }
        return appconfig;
    }

    void fetchApp(Site fetch_info)
    {
        // The URL is built per site. The pending check lets both onResume and onCachedAppLoaded
        // call this without queuing the same request twice.
        String s = AppDataManager.buildAppUrl(this, fetch_info);
        if(!loader.isPending(s)){
            try
            {
                loader.enqueue(s, this);
            }
            catch(ApiException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns false, and shouldCache passes that back. On success with a config,
     * non-standard-UI apps first replace their unpacked files. A config whose site id matches the
     * current AppConfig is shown as a refresh; any other is shown as a new display.
     */
    private boolean handleLoadResult(CachedResponse response, meridian.app2.AppConfig appconfig)
    {
        if(response.isSuccess())
        {
            Site appinfo = appInfo;

            if(appconfig != null)
            {
                Analytics.trackEvent("Application", "Finished App Loading", appconfig.site.getFullId());
                if (!appconfig.site.standardUi) {
                    AppDataManager.replaceUnpacked(appconfig);
                }
                if(meridian.app2.AppConfig.getInstance().site.id.equals(appconfig.site.id))
                {
                    System.out.println("REFRESHING APP");
                    Analytics.trackEvent("Application", "Refresh App", appconfig.site.getFullId());
                    showApp(appconfig, true);
                } else
                {
                    showApp(appconfig, false);
                }
            } else
            if(appinfo != null)
            {
                System.out.println("Current app up to date. Updating app info in-place.");
                // A success with no config keeps the loaded app and only swaps in the latest Site
                // details.
                meridian.app2.AppConfig.getInstance().site = appinfo;
            } else
            {
                System.out.println("APP DOWNLOAD FAILED.");
            }
        } else
        {
            try {
                response.throwError();
            }
            catch(AppLoadException e) {
                e.printStackTrace();
                // The receiver is kept so that onDestroy can unregister it.
                downloadReceiver = DialogFactory.showCaptivePortalDialog(this, new DownloadCallback(this));
            }
            catch(Exception exception) {
                String s = getString(R.string.app_download_error);
                System.out.println("APP DOWNLOAD ERROR");
                Analytics.trackEvent("Application", "Failed App Loading", null);
                // Any other error shows an alert that cannot be cancelled; its dismissal is
                // handled by DialogDismissListener.
                AlertDialog alertdialog = (new AlertDialog.Builder(this)).setMessage(s).setCancelable(false).setPositiveButton(getString(R.string.positive_ok), null).create();
                alertdialog.setOnDismissListener(new DialogDismissListener(this));
                alertdialog.show();
                exception.printStackTrace();
            }

        }
        return false;
    }

    private void stopLocationUpdates()
    {
        // The locationActive flag makes stop and start idempotent, so the lifecycle calls and
        // showApp's restart never release or register twice.
        if(locationActive)
        {
            locationTracker.release();
            locationActive = false;
        }
    }

    private void startLocationUpdates()
    {
        if(!locationActive)
        {
            // The helper is created once and reused after each release.
            if(locationTracker == null)
                locationTracker = new LocationHelper(this);
            locationTracker.requestLocationDefault(this);
            locationActive = true;
        }
    }

    //begin meridian.activity.BackHandler
    public final void handleBack()
    {
        // Requires appView; back handling here always returns to the first tab.
        appView.getTabHost().setCurrentTab(0);
    }
    //end meridian.activity.BackHandler

    //begin meridian.net.DataCallback
    @Override
    public final Object parse(CachedResponse response) throws AppParseException
    {
        return buildApp(response);
    }

    @Override
    public final boolean shouldCache(CachedResponse response, Object result)
    {
        meridian.app2.AppConfig config = (meridian.app2.AppConfig) result;
        return handleLoadResult(response, config);
    }

    @Override
    public final boolean validate(CachedResponse response, Object result)
    {
        // Cached responses are never accepted, so each result goes to shouldCache.
        return false;
    }
    //end meridian.net.DataCallback

    public void onBackPressed()
    {
        // AppView gets the first chance to consume back; before the app is shown, or when it
        // declines, the default behavior runs.
        if(appView == null || !appView.navigateBack(this))
            super.onBackPressed();
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Portrait is re-requested on every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        System.out.println("APP ACTIVITY CREATE!!!");
        super.onCreate(savedInstanceState);
        if(DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityCreated(this);

        setContentView(R.layout.app);
        loader = new HttpCacheManager(this);
        frame = (FrameLayout)findViewById(R.id.frame);
        frame.setBackgroundColor(0);
        // A splash is added only when a splash image is configured; showApp removes it on first
        // display.
        if(AppSettings.splashImage.length() > 0)
        {
            splashView = new ImageView(this);
            splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splashView.setImageResource(R.drawable.splash);
            frame.addView(splashView);
        }
        // The Site extra is required: without it appInfo is null and the next line throws.
        appInfo = (Site)getIntent().getSerializableExtra("meridian.AppInfo");
        Analytics.trackEvent("Application", "Place Selected", appInfo.getFullId());
        String s = getString(R.string.loading_prefix) +
                appInfo.name +
                getString(R.string.loading_sufix);
        ProgressOverlay.show(frame, ProgressOverlay.MODE_BOTTOM).getLabel().setText(s);
        // An empty id skips the cache lookup, which leaves both tasks null so that onResume
        // fetches from the network.
        if(appInfo.id.length() > 0)
        {
            File file = meridian.app2.AppConfig.getAppDir(appInfo.id, this);
            File file1 = new File(file, "app.json");
            // A standard-UI site with app.json starts the stub loader, and a non-standard site
            // with appdata.json starts the full data loader. Otherwise neither task starts and
            // onResume fetches.
            if(file1.exists() && appInfo.standardUi)
            {
                System.out.println("loading app stub from cache");
                stubTask = (CachedAppStubLoader) new CachedAppStubLoader(this).execute(new Object[] {appInfo, file, this});
            } else
            {
                File file2 = new File(file, "appdata.json");
                if(!appInfo.standardUi && file2.exists())
                {
                    System.out.println("loading appdata from cache");
                    dataTask = (CachedAppLoader) new CachedAppLoader(this).execute(new Object[] {appInfo, file, this});
                }
            }
        }
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("meridian.AppClosed");
        // Paired with the unregister call in onDestroy.
        registerReceiver(closeReceiver, intentfilter);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        if(DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
        loader.release();
        unregisterReceiver(closeReceiver);
        try
        {
            // Only registered if a captive-portal dialog was shown; IllegalArgumentException
            // covers a receiver that is no longer registered.
            if(downloadReceiver != null)
                unregisterReceiver(downloadReceiver);
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            downloadReceiver = null;
        }
        if(stubTask != null)
        {
            stubTask.cancel(true);
            stubTask = null;
        }
    }

    public void onPause()
    {
        super.onPause();
        Analytics.trackEvent("Application", "Entered Background", null);
        // Foreground location is toggled only when the push service is running and push is
        // enabled, mirroring onResume.
        if(com.urbanairship.UAirship.shared().isFlying() && AppSettings.pushEnabled)
            com.urbanairship.location.UALocationManager.disableForegroundLocation();
    }

    public void onResume()
    {
        super.onResume();
        if(DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityResumed(this);
        Analytics.trackEvent("Application", "Entering Foreground", null);
        if(com.urbanairship.UAirship.shared().isFlying() && AppSettings.pushEnabled)
            com.urbanairship.location.UALocationManager.enableForegroundLocation();
        // The fetch is put off while a cached load runs; onCachedAppLoaded clears both fields and
        // starts it.
        if(stubTask == null && dataTask == null)
            fetchApp(appInfo);
    }

    public boolean onSearchRequested()
    {
        SearchActivity.prepareSearch();
        return super.onSearchRequested();
    }

    protected void onStart()
    {
        // Location starts first, then started is set. A pending load is then run and cleared under
        // the same lock showApp uses to store it, so storing and running never interleave.
        startLocationUpdates();
        started = true;
        synchronized(this)
        {
            if(pendingRunnable != null)
            {
                pendingRunnable.run();
                pendingRunnable = null;
            }
        }
        super.onStart();
    }

    protected void onStop()
    {
        stopLocationUpdates();
        // Clearing started makes showApp defer its loads until the next onStart.
        started = false;
        super.onStop();
    }

    public void searchClick(View view)
    {
        // Routes the click through onSearchRequested, so search is prepared the same way as from
        // the system search key.
        onSearchRequested();
    }

}
