/*
 * Shows one site's app inside a fragment, first from a disk copy when one exists and then from the
 * network. onCreate reads the Site from the arguments and may start a background loader over the
 * cached files; that loader's result comes back through onCachedAppLoaded, which displays it and
 * then calls requestApp. onResume calls requestApp itself only while neither loader field is set,
 * so the cache and the network don't both start at once. Network results return through the
 * DataCallback methods: parse builds an AppConfig and shouldCache hands it to handleLoadResult,
 * which displays it or shows an error dialog. displayApp places the AppView in the container made
 * by onCreateView and restarts location tracking.
 */
package meridian.host;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import meridian.activity.BackHandler;
import meridian.activity.BackPressHandler;
import meridian.app.AppManager;
import meridian.app.AppSettings;
import meridian.app.AppView;
import meridian.app.R;
import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.location.LocationHelper;
import meridian.net.AppDataManager;
import meridian.net.AppLoadException;
import meridian.net.ApiException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;
import meridian.util.Analytics;
import meridian.util.DialogFactory;
import meridian.view.ProgressOverlay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the DataCallback for every request it enqueues in requestApp.
 */
public final class AppFragment extends Fragment implements DataCallback, BackPressHandler,
		BackHandler {
    /**
     * The Site taken from the arguments in onCreate; buildApp updates it from response headers,
     * and AppLoadListener reads it to retry.
     */
    Site appInfo;
    /**
     * Created on the first displayApp and reused for later loads; it stays null until an app has
     * been shown, which onBackPress and AutoLaunchClickListener test.
     */
    AppView appView;
    /**
     * Non-null while the matching cache loader is pending; onCachedAppLoaded clears both, and
     * onResume requests network data only when both are null.
     */
    CachedAppLoader cacheAppTask;
    CachedAppStubLoader stubLoadTask;
    /**
     * Set when a captive-portal dialog is shown for an AppLoadException, so onDestroy can
     * unregister it.
     */
    private BroadcastReceiver retryReceiver;

    /**
     * keep track of whether we're showing cached data
     */
    boolean cachedLoaded = false;

    /**
     * keep track of whether location tracking is active
     */
    private boolean locationActive = false;

    /**
     * handle requests for relevant data and retries
     */
    private HttpCacheManager requestQueue;

    /**
     * Broadcast receiver that removes this fragment when the app is closed.
     */
    private BroadcastReceiver appClosedReceiver = new AppClosedReceiver(this);
    /**
     * Created on the first startLocation and reused; locationActive says whether a request on it
     * is outstanding.
     */
    private LocationHelper locationTracker;

    /**
     * Loads an app into the view.
     * 
     * Instantiates up an AppView if needed.
     * 
     * @param hardRefresh
     *            whether or not do completely replace a displayed app (forced refresh)
     */
    private void displayApp(AppConfig config, boolean hardRefresh) {
        if (config == null || getActivity() == null) {
            return; // The fragment is dead; don't try and attach objects.
        }

        Analytics.trackEvent("Application", "Display App", config.site.getFullId());

        // connect the AppManager
        AppManager.addRecent(config.site, getActivity().getApplication());

        // make or update a place to put the AppView container
        if (appView == null) {
            // Clears the splash background that onCreateView sets when fixedAppId is non-empty;
            // container is assigned in onCreateView, so this path needs the view to exist.
            container.setBackgroundResource(0);
            container.setBackgroundColor(0);
            appView = new AppView(getActivity());
            // The search button inside the AppView layout forwards to the activity's search
            // request.
            appView.findViewById(R.id.mr_searchButton).setOnClickListener(
					new SearchClickListener(this));
            container.addView(appView);
        }

        // update the appView with the new config
        appView.loadApp(config, false);

        // Stopping first resets locationActive, so the guard in startLocation doesn't skip and a
        // fresh location request is made for each displayed app.
        stopLocation();
        startLocation();

        // remove the loading bar at the top as soon as the app is in place
        ProgressOverlay.removeExisting(container);

        // Deep-link handling runs only on a normal display; a hard refresh skips it, so the
        // openURL argument is not applied again. The arguments must be non-null here.
        Bundle args = getArguments();
        if (!hardRefresh) {
            String openUrl = args.getString("meridian.openURL");
            if (openUrl == null) {
                // With no openURL argument, openUrl is still called, with a null Uri.
                AppView.openUrl(getActivity(), null);
            } else {
                Uri uri = Uri.parse(openUrl);
                // Only a URL whose host matches fakedomain, ignoring case, and that has at least
                // one path segment is opened; any other URL is dropped.
                if (uri.getHost() != null && uri.getHost().length() > 0
                        && uri.getHost().equalsIgnoreCase("fakedomain")) {
                    if (uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
                        Uri.Builder urlBuilder = new Uri.Builder().path(uri.getPath()).query(
								uri.getQuery());
                        AppView.openUrl(getActivity(), urlBuilder.build());
                    }
                }
            }
        }
    }

    /**
     * Shows an app read from the disk cache, then requests fresh data for it.
     */
    void onCachedAppLoaded(AppConfig config) {
        Analytics.trackEvent("Application", "Cached App Loaded From Disk", config.site.getFullId());
        displayApp(config, false);

        // Marks that a copy is on screen, so a later network failure in handleLoadResult shows no
        // error dialog.
        cachedLoaded = true;

        // clear the task data so it can be refreshed every time the fragment is resumed
        stubLoadTask = null;
        cacheAppTask = null;
        // Asks the network for a newer copy right after the cached one is shown.
        requestApp(config.site);
    }

    /**
     * calls an abstraction method to load data from the server
     */
    void requestApp(Site appInfo) {
        // cancel if we have no activity
        if (getActivity() == null) {
            // Building the request URL needs the activity, so a detached fragment requests
            // nothing.
            return;
        }

        // no-op if there's a request in progress for this data already
        String dataUrl = AppDataManager.buildAppUrl(getActivity(), appInfo);
        // Requests are keyed by the URL built from the site, so a second call for the same site
        // while one is pending adds nothing.
        if (requestQueue.isPending(dataUrl)) {
            return;
        }

        try {
            requestQueue.enqueue(dataUrl, this);
        } catch (ApiException e) {
            // On an ApiException nothing is queued; the next requestApp call, from onResume or a
            // retry, tries again.
            e.printStackTrace();
        }
    }

    /**
     * Releases the tracker only while a request is active, so calling this twice, or before
     * startLocation, does nothing.
     */
    private void stopLocation() {
		if (locationActive) {
			locationTracker.release();
			locationActive = false;
		}
	}

	/**
	 * Pairs with stopLocation through locationActive: repeated calls make one request until
	 * stopLocation runs.
	 */
	private void startLocation() {
		if (!locationActive) {
			if (locationTracker == null) {
				locationTracker = new LocationHelper(getActivity());
			}
			locationTracker.requestLocationDefault(getActivity());
			locationActive = true;
		}
	}

	@Override
    public boolean onBackPress(Object callbackValue) {
        // True only when an AppView exists and consumed the back navigation; false lets the caller
        // handle back itself.
        if (appView != null && appView.navigateBack(this)) {
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {

        // Inflated without a parent; the FrameLayout with id frame becomes container, holding the
        // progress overlay and later the AppView.
        View view = inflater.inflate(R.layout.app, null);
        this.container = (FrameLayout) view.findViewById(R.id.frame);
        if (AppSettings.fixedAppId.length() > 0) {
            this.container.setBackgroundResource(R.drawable.splash);
        }

        // Uses appInfo, which onCreate sets; onCreate runs before onCreateView in the fragment
        // lifecycle.
        String loadingText = getString(R.string.loading_prefix) + this.appInfo.name
                + getString(R.string.loading_sufix);
        // The bottom progress overlay stays until displayApp calls ProgressOverlay.removeExisting
        // on the same container.
        TextView loadingLabel = ProgressOverlay.show(this.container, ProgressOverlay.MODE_BOTTOM)
                .getLabel();
        loadingLabel.setText(loadingText);

        return view;
    }

    @Override
    public Object parse(CachedResponse response) throws AppParseException {
        // Delegates to buildApp, so a failure reaches the caller as AppParseException.
        return buildApp(response);
    }

    private AppConfig buildApp(CachedResponse response) throws AppParseException {

        JSONObject json = response.getJson();
        response.clearError();

        // A response without JSON goes through AppDataManager.loadApp, passing the current
        // AppConfig's site id, or null when there is no instance; a JSON response is saved to disk
        // and parsed directly.
        if (json == null) {
            try {
                return AppDataManager.loadApp(getActivity(), appInfo, 
						AppConfig.getInstance() == null ? null : AppConfig.getInstance().site.id, response);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure from loadApp, checked or not, is reported as an AppParseException.
                throw new AppParseException();
            }
        } else {
            // save a domainId file (for url requests)
        	AppDataManager.parseHeaders(appInfo, response.getHeaders());
    		appInfo.standardUi = true;
            // The domain file and the saved JSON are written before the config is built, so they
            // exist even if the parsing below fails.
            AppConfig.saveDomainFile(appInfo.id, appInfo.domain, getActivity());

            // save the json for next time
            AppDataManager.saveAppJson(getActivity(), appInfo, response.toString());

            try {
                // A JSONException from the AppConfig constructor becomes an AppParseException.
                AppConfig config = new AppConfig(appInfo, json, getActivity());
                return config;
            } catch (JSONException e) {
                e.printStackTrace();
                throw new AppParseException();
            }
        }
    }

    @Override
    public void handleBack() {
        // Returns to the first tab; needs appView, which exists only after displayApp.
        appView.getTabHost().setCurrentTab(0);
    }

    @Override
    public boolean shouldCache(CachedResponse response, Object parsedResult) {
        // The parse result arrives as an Object and is cast back to AppConfig.
        return handleLoadResult(response, (AppConfig) parsedResult);
    }

    private boolean handleLoadResult(CachedResponse response, AppConfig config) {
		boolean refreshing = false;
		if (response.isSuccess()) {
			Site replacementAppInfo = appInfo;
			if (config != null) {
				Analytics.trackEvent("Application", "Finished App Loading", config.site.getFullId());
				// Apps without standard UI also replace their unpacked files before display.
				if (!config.site.standardUi) {
					AppDataManager.replaceUnpacked(config);
				}
				// refresh the app
				if (AppConfig.getInstance().site.id.equals(config.site.id)) {
					// The same site id as the current AppConfig instance is displayed as a hard
					// refresh, so the openURL argument is not applied again; a different site is
					// displayed normally.
					System.out.println("REFRESHING APP");
					Analytics.trackEvent("Application", "Refresh App", config.site.getFullId());
					displayApp(config, true);
				} else {
					displayApp(config, false);
				}
			} else if (replacementAppInfo != null) {
				System.out.println("Current app up to date. Updating app info in-place.");
				// Success without a config: the current instance keeps its data but takes this
				// fragment's appInfo, which buildApp may have updated from headers.
				AppConfig.getInstance().site = replacementAppInfo;
			} else {
				System.out.println("APP DOWNLOAD FAILED.");
			}
		} else {
			// if there's a dialog called for, display it
			try {
				// Rethrows the error stored in the response, so the catch clauses below can pick a
				// dialog by its type.
				response.throwError();
			} catch (AppLoadException appLoadException) {
				appLoadException.printStackTrace();
				// The captive-portal dialog offers retry or cancel through AppLoadListener; its
				// receiver is kept so onDestroy can unregister it.
				retryReceiver = DialogFactory.showCaptivePortalDialog(getActivity(),
						new AppLoadListener(this));
			} catch (Exception e) {
				// if there's nothing to handle this specific error, show something generic
				String errorMessage = getActivity() != null ? getString(R.string.app_download_error) : null;
				System.out.println("APP DOWNLOAD ERROR");
				Analytics.trackEvent("Application", "Failed App Loading", null);
				// The generic error appears only when no cached copy is on screen and the
				// fragment's view is attached and shown; getString needs the activity, hence the
				// guard on the message above.
				if (!cachedLoaded && getActivity() != null && getView() != null && getView().isShown()) {
					// Not cancelable, so the OK button, handled by AutoLaunchClickListener, is the
					// only way to close it.
					new AlertDialog.Builder(getActivity())
					.setMessage(errorMessage)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.positive_ok), new AutoLaunchClickListener(this))
					.create().show();
				}
				e.printStackTrace();
			}
		}
		return refreshing;
	}

	@Override
    public boolean validate(CachedResponse response, Object extra) {
        return false;
	}

	/**
	 * Assigned in onCreateView; displayApp depends on it.
	 */
	private FrameLayout container;

    @Override
    public void onCreate(Bundle state) {
        System.out.println("APP ACTIVITY CREATE!!!");
        super.onCreate(state);

        // Created before any loading, so requestApp always has a queue; it is released in
        // onDestroy.
        requestQueue = new HttpCacheManager(getActivity());

        Bundle args = getArguments();
        // The arguments must hold a Site under this key, because the next line dereferences it.
        this.appInfo = (Site) args.getSerializable("meridian.AppInfo");
        Analytics.trackEvent("Application", "Place Selected", this.appInfo.getFullId());

        // look for cached app data when the site has an id
        if (this.appInfo.id.length() > 0) {
            // Cache files live in the per-site directory: app.json for standard-UI sites,
            // appdata.json otherwise.
            File appDir = AppConfig.getAppDir(this.appInfo.id, getActivity());
            File appJson = new File(appDir, "app.json");
            File dataJson = new File(appDir, "appdata.json");

            // Standard UI with app.json uses the stub loader, which parses the saved JSON;
            // non-standard UI with appdata.json uses the full loader. Any other case starts no
            // task, so onResume goes straight to the network.
            if (appJson.exists() && this.appInfo.standardUi) {
                System.out.println("loading app stub from cache");

                CachedAppStubLoader downloader = new CachedAppStubLoader(this);
                this.stubLoadTask = downloader;

                // The params are read by position in doInBackground: Site, directory, Context.
                downloader.execute(this.appInfo, appDir, getActivity());
            }else if (!this.appInfo.standardUi) {
                if (dataJson.exists()) {
                    System.out.println("loading appdata from cache");

                    CachedAppLoader downloader = new CachedAppLoader(this);
                    this.cacheAppTask = downloader;

                    downloader.execute(this.appInfo, appDir, getActivity());
                }
            }
        }

        // register listener for app exits
        IntentFilter filter = new IntentFilter();
        filter.addAction("meridian.AppClosed");
        // Registered on the activity and unregistered in onDestroy; while the fragment is added,
        // the broadcast removes it.
        getActivity().registerReceiver(appClosedReceiver, filter);
    }

    @Override
    public void onStart() {
        // Location runs only between onStart and onStop.
        startLocation();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackEvent("Application", "Entering Foreground", null);
        // Foreground location in the push library is turned on only when the library is flying and
        // push is enabled; onPause turns it off under the same test.
        if (com.urbanairship.UAirship.shared().isFlying() && AppSettings.pushEnabled) {
            com.urbanairship.location.UALocationManager.enableForegroundLocation();
        }

        // only go fetch data if we aren't still loading cache
        if (stubLoadTask == null && cacheAppTask == null) {
            requestApp(appInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.trackEvent("Application", "Entered Background", null);
        if (com.urbanairship.UAirship.shared().isFlying() && AppSettings.pushEnabled) {
            com.urbanairship.location.UALocationManager.disableForegroundLocation();
        }
    }

    @Override
    public void onStop() {
        stopLocation();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // avoid memory leaks
        requestQueue.release();

        // Matches the registration in onCreate.
        getActivity().unregisterReceiver(appClosedReceiver);
        try {
			if (retryReceiver != null) getActivity().unregisterReceiver(retryReceiver);
		} catch (IllegalArgumentException e) {
			// happens when not registered
			retryReceiver = null;
		}

        // destroy downloader
        if (this.stubLoadTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so
            // onCachedAppLoaded won't run on the destroyed fragment.
            this.stubLoadTask.cancel(true);
        }
    }
}
