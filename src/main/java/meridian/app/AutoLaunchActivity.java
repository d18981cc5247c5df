/*
 * Hosts a site inside an AppFragment, with optional search bar, featured carousel, tabs and lists
 * of nearby, recent and favorite sites around it. onCreate picks one of two setups. With an empty
 * AppConfig.initialAppId it builds the browsing fragments and opens whatever the intent names: an
 * app key extra first, else a URI. Otherwise it opens the configured initial site, or the site
 * whose domain matches the URI host. Later intents arrive through onNewIntent, and every pick from
 * search, lists or details goes through launchApp; onAppsLoaded fills the carousel and may open a
 * default site, using resumeTime from onResume.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import meridian.activity.UserPreferenceActivity;
import meridian.activity.UserPreferenceLegacyActivity;
import meridian.app2.Site;
import meridian.host.AppFragment;
import meridian.host.HostActivity;
import meridian.host.SearchCallback;
import meridian.host.SearchFragment;
import meridian.net.HttpCacheManager;
import meridian.util.Analytics;
import meridian.view.OnSegmentSelectedListener;

public class AutoLaunchActivity extends HostActivity implements ResultListener, SearchCallback, OnSegmentSelectedListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed, so a newer instance that already replaced it is kept.
     */
    private static AutoLaunchActivity instance;

    /**
     * Wall-clock milliseconds of the last onResume; it stays 0 until the first resume, and
     * onAppsLoaded uses that 0 to avoid the configured default id.
     */
    private long resumeTime = 0;

    private AppManager recentsFragment;
    private Favorites favoritesFragment;
    private BlankFragment splashFragment;
    private OrganizationImageFragment loadingFragment;
    private CarouselFragment carouselFragment;
    private PlaceTabsFragment tabsFragment;
    private NearbyPlacesFragment nearbyFragment;

    private HttpCacheManager httpCache;

    private Timer timer;

    /**
     * Cleared when onCreate opens a site from a bare URI, so later openInitialApp calls only open
     * the panel instead of replacing that site with a default one.
     */
    private boolean autoLaunchEnabled = true;

    public static AutoLaunchActivity getInstance() {
        return instance;
    }

    /**
     * With SINGLE_TOP and CLEAR_TOP a running instance at the top receives this in onNewIntent,
     * which reads site.id from the "com.meridian.app_key" extra; site must not be null.
     */
    public static Intent createIntent(Context packageContext, Site site, Uri uri) {
        Intent result = new Intent(packageContext, AutoLaunchActivity.class);
        result.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        result.setData(uri);
        result.putExtra("com.meridian.app_key", site.id);
        return result;
    }

    @SuppressLint("InlinedApi")
    public static void startFromUri(Context packageContext, Uri uri) {
        Intent intent = new Intent(packageContext, AutoLaunchActivity.class).setData(uri);
        // CLEAR_TASK exists only from API 11, so older devices start the new task without clearing
        // it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        packageContext.startActivity(intent);
    }

    private void launchApp(Site app, Uri uri) {
        // Because && binds tighter than ||, this rejects a null site or one lacking both id and
        // domain; id "" with domain "x.com" still passes. A rejected site only prints a stack
        // trace.
        if(app == null || (app.id == null || app.id.length()<=0) && (app.domain == null || app.domain.length()<=0)) {
            new Throwable("Invalid AppInfo tried to launch").printStackTrace(System.err);
            return;
        }

        // Screens of the site open so far close before the new one is added.
        sendBroadcast(new Intent("meridian.AppClosed"));
        AppFragment appFragment = new AppFragment();
        Bundle args = new Bundle();
        args.putSerializable("meridian.AppInfo", app);
        // The openURL key is left out entirely when no URI is given.
        if(uri != null) {
            args.putString("meridian.openURL", uri.toString());
        }
        appFragment.setArguments(args);
        addFragment(appFragment, HostActivity.searchContainerId, "app_container");
    }

    private void openInitialApp(Site appInfo) {
        if(autoLaunchEnabled) {
            if(appInfo != null) {
                launchApp(appInfo, null);
            } else if(AppConfig.defaultAppId != null && AppConfig.defaultAppId.length()>0) {
                launchApp(new Site(AppConfig.defaultAppId,""), null);
            }
        }
        // Calls the HostActivity version, because this class's own openPanel calls openInitialApp
        // and would recurse forever.
        super.openPanel();
    }

    @Override
    public final void onIndexSelected(int index) {
        // Index 0 shows the nearby places, 1 the recents and 2 the favorites. Any other index is
        // ignored.
        if(index == 0) {
            super.showListFragment(nearbyFragment);
        } else if(index == 1) {
            super.showListFragment(recentsFragment);
        } else if(index == 2) {
            super.showListFragment(favoritesFragment);
        }
    }

    @Override
    public final void onAppsLoaded(List results) {
        List<Site> featuredApps = new ArrayList<Site>();

        Site defaultApp = null;
        // One pass: the last site flagged isDefault wins, and a site is featured only if it is
        // featured, uses the standard UI and has a non-empty theme image URL.
        for(Site appInfo : (List<Site>) results) {
            if(appInfo.isDefault) {
                defaultApp = appInfo;
            }
            if(appInfo.featured && appInfo.standardUi && appInfo.theme.imageUrl!=null && appInfo.theme.imageUrl.length() > 0) {
                featuredApps.add(appInfo);
            }
        }

        // The carousel exists only when no loading URL is configured, hence the null check.
        if (carouselFragment != null) {
            carouselFragment.setItems(featuredApps);
        }

        // Nothing is auto-opened once the panel is open. Example: resumeTime 0 makes the elapsed
        // time huge, so the outer check passes, the inner one fails on resumeTime, and
        // openInitialApp(null) still falls back to defaultAppId when auto launch is on.
        if(!super.panelOpened) {
            if(defaultApp != null) {
                openInitialApp(defaultApp);
                return;
            }

            if(System.currentTimeMillis() - resumeTime > AppConfig.reloadIntervalMillis) {
                if(AppConfig.defaultAppId != null && AppConfig.defaultAppId.length()>0 && resumeTime != 0 && System.currentTimeMillis() - resumeTime > AppConfig.reloadIntervalMillis) {
                    openInitialApp(new Site(AppConfig.defaultAppId,""));
                } else {
                    openInitialApp(null);
                }
            }
        }
    }

    @Override
    public final void onAppSelected(Site appInfo) {
        launchApp(appInfo, null);

    }

    @Override
    public final void onDetailRequested(Site appInfo) {
        // A site opens directly only when a loading URL is set and directOpen is on; otherwise its
        // detail fragment goes in with the tag onPause later removes.
        if(AppConfig.loadingUrl != null && AppConfig.loadingUrl.length()>0 && AppConfig.directOpen) {
            launchApp(appInfo, null);
        } else {
            super.addFragment(PlaceDetailFragment.newInstance(this, appInfo), HostActivity.appContainerId, "detail_container");
        }
    }

    @Override
    public final void openPanel() {
        openInitialApp(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the item id that onOptionsItemSelected matches.
        menu.add(Menu.NONE, R.string.mr_user_settings, Menu.NONE, R.string.mr_user_settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() != R.string.mr_user_settings) {
            return super.onOptionsItemSelected(item);
        }
        // The preference fragments need API 11; older devices get the legacy preference screen.
        startActivity(new Intent(this, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? UserPreferenceLegacyActivity.class : UserPreferenceActivity.class));
        return true;
    }

    /* Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        httpCache = new HttpCacheManager(getApplicationContext());
        instance = this;
        Intent intent = getIntent();
        Uri uri = intent.getData();

        // Template for the requested site; it receives either an id or a domain below.
        // initialAppId must not be null, since its length is read.
        Site requestedApp = new Site();
        requestedApp.standardUi = true;
        requestedApp.active = false;
        if(AppConfig.initialAppId.length() <= 0) {

            splashFragment = new BlankFragment();
            super.addFragment(splashFragment, HostActivity.panelId, "splash_container");

            // With a loading URL only a logo fragment is featured, and search, tabs, carousel,
            // recents and favorites stay null.
            if(AppConfig.loadingUrl.length() > 0) {
                loadingFragment = new OrganizationImageFragment();
                super.setFeatured(loadingFragment);
            } else {
                carouselFragment = new CarouselFragment(this);
                tabsFragment = new PlaceTabsFragment();
                tabsFragment.setListener(this);

                recentsFragment = new AppManager(this);
                favoritesFragment = new Favorites(this);

                SearchFragment searchFragment = new SearchFragment(this, this);
                searchFragment.setResultListener(this);

                super.addFragment(searchFragment, HostActivity.topBarId, "search_container");
                super.setFeatured(carouselFragment);
                super.addFragment(tabsFragment, HostActivity.sideContainerId, "tab_container");
            }

            // The nearby list is built and shown in both browsing setups.
            nearbyFragment = new NearbyPlacesFragment(this);

            showListFragment(nearbyFragment);

            // An explicit app key wins over the URI, which is still passed along as the page to
            // open.
            if (getIntent() != null && getIntent().getStringExtra("com.meridian.app_key") != null && getIntent().getStringExtra("com.meridian.app_key").length() > 0) {
                requestedApp.id = getIntent().getStringExtra("com.meridian.app_key");
                launchApp(requestedApp, uri);
            } else if (uri != null) {
                // A URI without an app key turns off auto launch; the site built from it opens
                // only if hasIdentity reports true.
                autoLaunchEnabled = false;
                if (uri != null) {
                    Analytics.trackEvent("Application", "Open URL", uri.toString());
                    Site app = new Site(getApplicationContext(), uri);
                    if (app.hasIdentity()) {
                        launchApp(app, uri);
                    }
                }
            }
        } else {
            // Only a URI whose host is a supported domain selects the site by domain; any other
            // case uses the configured initial id, and the URI is passed either way.
            if(uri != null && uri.getHost() != null && Site.isSupportedDomain(uri.getHost(), this)) {
                requestedApp.domain = uri.getHost();
            } else {
                requestedApp.id = AppConfig.initialAppId;
            }
            launchApp(requestedApp, uri);
        }
    }

    @Override
    protected void onDestroy() {
        httpCache.release();
        if(instance!=null) {
            synchronized(instance) {
                if(instance == this) {
                    instance = null;
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Only a non-empty app key acts here; a new intent carrying just a URI is ignored.
        if(newIntent != null) {
            Uri uri = newIntent.getData();

            Site requestedApp = new Site();
            requestedApp.standardUi = true;
            requestedApp.active = false;

            if (newIntent.getStringExtra("com.meridian.app_key") != null && newIntent.getStringExtra("com.meridian.app_key").length()>0) {
                requestedApp.id = newIntent.getStringExtra("com.meridian.app_key");
                launchApp(requestedApp, uri);
            }
        }
    }

    @Override
    public void onPause() {
        // All cleanup is tied to a present timer: it cancels the timer, removes the app and detail
        // fragments, and pops one back stack entry if more than one exists.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;

            removeAppFragment();

            Fragment detailFrag = getSupportFragmentManager().findFragmentByTag("detail_container");
            if(detailFrag != null) {
                getSupportFragmentManager().beginTransaction().remove(detailFrag).commit();
            }
            if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Stamped before super.onResume so any load finishing after the resume compares against
        // the new time.
        resumeTime = System.currentTimeMillis();
        super.onResume();
    }
}
