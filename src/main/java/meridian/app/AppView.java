package meridian.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import meridian.activity.BackPressHandler;
import meridian.activity.FacilitiesFragment;
import meridian.activity.IntentFactory;
import meridian.activity.LoginFragment;
import meridian.activity.MapFragment;
import meridian.app2.AppConfig;
import meridian.view.HeaderView;

/**
 * The loaded site's screen: a header with the site's tint, name and search button over a tab host
 * whose home tab shows HomeFragment2 for standard-UI sites and the legacy HomeFragment otherwise,
 * followed by Map, Facilities and Account tabs when the site has maps, facility groups and an
 * organization with sign-in.
 */
public class AppView extends LinearLayout implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

	/**
	 * Static, so every container of every AppView gets its own id for fragment transactions to
	 * target.
	 */
	private static int nextContainerId = 0x00F00000;

	private final FragmentActivity activity;
	private final HeaderView header;
	private final TabHost tabHost;
	private final TabWidget tabs;
	private final FrameLayout content;
	private final FrameLayout homeContainer;
	private Fragment homeFragment;

	public AppView(Activity activity) {
		super(activity);
		// The host must be a FragmentActivity; any other activity fails this cast.
		this.activity = (FragmentActivity) activity;
		setOrientation(VERTICAL);
		header = new HeaderView(activity, null);
		header.setSearchButtonVisible(true);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tabHost = new TabHost(activity, null);
		// TabHost.setup() looks up the tab widget and content frame by these framework ids, so
		// they must be set first.
		tabHost.setId(android.R.id.tabhost);
		LinearLayout tabLayout = new LinearLayout(activity);
		tabLayout.setOrientation(VERTICAL);
		tabs = new TabWidget(activity);
		tabs.setId(android.R.id.tabs);
		tabLayout.addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = new FrameLayout(activity);
		content.setId(android.R.id.tabcontent);
		// Height 0 with weight 1 gives the content frame all height below the tab bar.
		tabLayout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// The home container is in the content frame from the start, so its fragment finds it.
		homeContainer = new FrameLayout(activity);
		homeContainer.setId(nextContainerId++);
		content.addView(homeContainer);
		tabHost.addView(tabLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// setup() must come after the children carrying the framework ids are added.
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		// The tabs are added with the first site shown; a single tab needs no tab bar.
		tabs.setVisibility(GONE);
		addView(tabHost, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	@Override
	public View createTabContent(String tag) {
		// Only the home tab uses this factory; the other tabs name their container by id.
		return homeContainer;
	}

	/**
	 * A tab other than home starts its fragment in its container the first time it is shown.
	 */
	@Override
	public void onTabChanged(String tag) {
		// A container keeps its tag only until its fragment is added, so each fragment is created
		// once; home's container has no tag and adds nothing here.
		View container = content.findViewWithTag(tag);
		if (container != null) {
			container.setTag(null);
			// Any tag other than map or facilities gets the sign-in fragment.
			Fragment fragment = tag.equals("map") ? new MapFragment() : tag.equals("facilities") ? new FacilitiesFragment() : new LoginFragment();
			// The fragment's tag equals the tab's tag so navigateBack can find it.
			activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, tag).commitAllowingStateLoss();
		}
	}

	private void addTab(String tag, int label) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(header.newTab(activity, activity.getString(label)));
		if (tag.equals("home")) {
			// The home container already sits in the content frame; the factory just hands it
			// back.
			tabHost.addTab(spec.setContent(this));
			return;
		}
		FrameLayout container = new FrameLayout(activity);
		container.setId(nextContainerId++);
		container.setTag(tag);
		content.addView(container);
		tabHost.addTab(spec.setContent(container.getId()));
	}

	public TabHost getTabHost() {
		return tabHost;
	}

	/**
	 * Makes the config the current site, shows its header and home, and tells the screens waiting
	 * for it with the local "meridian.AppLoaded" broadcast.
	 */
	public void loadApp(AppConfig config, boolean refresh) {
		// The site becomes current before the header and home fragment are set up from it.
		AppConfig.setInstance(config);
		header.setTint(config);
		header.setTitle(config.site.name);

		// The home fragment follows the kind of site; the same kind reloads itself on AppLoaded.
		boolean standardHome = homeFragment instanceof HomeFragment2;
		// Taken before homeFragment is replaced below.
		boolean firstLoad = homeFragment == null;
		// A new home fragment is made on the first load, on refresh, or when the site's UI kind
		// differs, e.g. a standard site after a legacy one.
		if (homeFragment == null || refresh || standardHome != config.standardUi) {
			homeFragment = config.standardUi ? new HomeFragment2() : new HomeFragment();
			activity.getSupportFragmentManager().beginTransaction()
					.replace(homeContainer.getId(), homeFragment, "home").commitAllowingStateLoss();
		}
		// The tabs follow the first site shown, in the header's tint.
		if (firstLoad) {
			// Home is added first so it is tab 0, the tab navigateBack returns to.
			addTab("home", R.string.mr_tab_home);
			if (!config.maps.isEmpty()) addTab("map", R.string.mr_tab_map);
			if (!config.facilityGroups.isEmpty()) addTab("facilities", R.string.mr_tab_facilities);
			if (config.hasOrgSession()) addTab("account", R.string.mr_tab_account);
			// The header and tab bar only show tabs when there is more than one.
			header.setHasTabs(tabs.getTabCount() > 1);
			tabs.setVisibility(tabs.getTabCount() > 1 ? VISIBLE : GONE);
		}
		// Sent after the home fragment and tabs are in place.
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("meridian.AppLoaded"));
	}

	/**
	 * Opens a link of the site (a deep link path); a null or unknown link opens nothing.
	 */
	public static void openUrl(Activity activity, Uri uri) {
		if (uri == null) {
			return;
		}
		Intent intent = IntentFactory.intentForUri(activity, uri);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * Back goes to the current tab's fragment first, then to the home tab; false when neither
	 * used it.
	 */
	public boolean navigateBack(Object caller) {
		// The current tab's fragment is found by the tab's tag; the home fragment is tagged
		// "home".
		Fragment current = activity.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
		if (current instanceof BackPressHandler && ((BackPressHandler) current).onBackPress(caller)) {
			return true;
		}
		// Back from any other tab goes home; on home it returns false so the caller handles it.
		if (tabHost.getCurrentTab() != 0) {
			tabHost.setCurrentTab(0);
			return true;
		}
		return false;
	}
}
