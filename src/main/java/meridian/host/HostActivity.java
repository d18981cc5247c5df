/*
 * Hosts a two-level pager: mainPager pages over sideAdapter, whose first page is appPager unless a
 * fixed app id is set, and appPager's first page holds a splash panel over a hidden column of
 * fragment containers. addFragment places fragments, and for the search and app containers it
 * first adds a fresh overlay page, then moves the matching pager to it. A timer posted in onResume
 * opens the panel after autoLoadDelay unless the panel is already open; openPanel cancels the
 * timer, reveals the column and slides the splash away. onBackPressed steps back through these
 * pages and lets the app fragment handle back first.
 */
package meridian.host;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import meridian.activity.BackPressHandler;
import meridian.app.AppSettings;
import meridian.app.SplashView;
import meridian.support.ViewPager;

public class HostActivity extends FragmentActivity {
    /**
     * Shared across instances and threads; nextId hands out each value once per cycle.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Compare-and-set loop: it reads the counter, computes the next value and retries if another
     * thread changed the counter in between. It returns the value read, e.g. 1 while storing 2; at
     * 0x00FFFFFF it stores 1, so ids stay at or below 0x00FFFFFF and are never 0.
     */
    private static int nextId() {
        for (;;) {
            final int result = idCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    /**
     * Assigned once at class load, in declaration order, so with a fresh counter these seven ids
     * are 1 through 7.
     */
    public static final int panelId = nextId();
    public static final int topBarId = nextId();
    private static final int featuredContainerId = nextId();
    public static final int sideContainerId = nextId();
    private static final int listContainerId = nextId();
    public static final int appContainerId = nextId();
    public static final int searchContainerId = nextId();

    /**
     * Pages over appAdapter; page 1, when present, is the app container page.
     */
    private ViewPager appPager;
    public OverlayPagerAdapter appAdapter;
    /**
     * Backs mainPager; page 0 is appPager unless a fixed app id is set, and later pages are
     * overlays added by addFragment.
     */
    private OverlayPagerAdapter sideAdapter;
    /**
     * Package-private so PagerSelectListener can reach its adapter.
     */
    ViewPager mainPager;
    private LinearLayout panelLayout;
    /**
     * Splash view covering the column; PanelHideListener hides it after the slide in openPanel.
     */
    SplashView panel;
    /**
     * Fragments shown through showListFragment, kept so each can be hidden when another is shown.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(3);

    private Handler handler;
    private Runnable autoLoadTask;
    /**
     * A timeout setting of 0 means the 10000 ms default; the value is read once at class load, so
     * later changes to the setting have no effect.
     */
    private static final long autoLoadDelay = AppSettings.autoLoadTimeout == 0?10000:AppSettings.autoLoadTimeout;

    /**
     * Once openPanel sets it, onResume no longer schedules the auto-load timer.
     */
    protected boolean panelOpened = false;

    public final void setFeatured(Fragment fragment) {
        addFragment(fragment, featuredContainerId, "featured_container");
    }

    /**
     * Throws a RuntimeException for a fragment that is already added or hidden; any fragment under
     * the same tag is removed first, so each tag holds at most one.
     */
    public final void addFragment(Fragment sideBar, int container, String tag) {
        if (sideBar != null) {
            if (sideBar.isAdded() || sideBar.isHidden()) {
                throw new RuntimeException("Fragment already Added!");
            }
            Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (existingFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(existingFragment).commitAllowingStateLoss();
            }

            // For the search container, any overlay page at index 1 is dropped and a new
            // FrameLayout with the container id is added as a page, so the id exists in a page
            // before the transaction that names it.
            if (container == searchContainerId) {
                if (sideAdapter.getCount() > 1) {
                    sideAdapter.removeOverlay();
                }
                FrameLayout search = new FrameLayout(this);
                search.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                search.setId(searchContainerId);
                sideAdapter.addPage(search);
            }
            // The same steps for the app container, on appAdapter.
            if (container == appContainerId) {
                if (appAdapter.getCount() > 1) {
                    appAdapter.removeOverlay();
                }
                FrameLayout app = new FrameLayout(this);
                app.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                app.setId(appContainerId);
                appAdapter.addPage(app);
            }
            // Commits allowing state loss, so the add proceeds even after the activity's state has
            // been saved.
            getSupportFragmentManager().beginTransaction().add(container, sideBar, tag).commitAllowingStateLoss();
            // Moves to the page just added, which is index 1 when one page was there before.
            if (container == searchContainerId) {
                mainPager.setCurrentItem(1);
            }
            if (container == appContainerId) {
                appPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Shows one list fragment and hides every other tracked one in a single transaction; does
     * nothing for null or for a fragment that is already visible.
     */
    public final void showListFragment(Fragment listFragment) {
        if (listFragment != null && !listFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList) {
                if (fragment != listFragment && !fragment.isHidden()) {
                    transaction.hide(fragment);
                }
            }
            if (!fragmentList.contains(listFragment)) {
                fragmentList.add(listFragment);
            }

            // A hidden fragment was added before and only needs showing; otherwise it is added to
            // the list container under the tag list_container.
            if (listFragment.isHidden()) {
                transaction.show(listFragment);
            } else {
                transaction.add(HostActivity.listContainerId, listFragment, "list_container");
            }
            transaction.commit();
            appPager.requestLayout();
        }
    }

    /**
     * Runs from the timer or from a click on the splash; removing the callback stops a pending
     * timer from opening the panel a second time.
     */
    public void openPanel() {
        handler.removeCallbacks(autoLoadTask);

        panelOpened = true;
        panelLayout.setVisibility(View.VISIBLE);

        // Slides the splash down by its own height over 500 ms, uncovering the column made visible
        // above; when the animation ends, the splash is hidden.
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, panel.getHeight());
        slide.setDuration(500);
        slide.setAnimationListener(new PanelHideListener(this));

        panel.startAnimation(slide);
    }

    public final void removeAppFragment() {
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("app_container");
        if (existingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(existingFragment).commit();
        }
        // Removes the overlay page from the side adapter, not the app adapter: the app container
        // is added in the search container page (AutoLaunchActivity.launchApp).
        if (sideAdapter.getCount() > 1) {
            sideAdapter.removeOverlay();
        }

    }

    /**
     * With a fixed app id, the app fragment may consume back, otherwise the default runs.
     * Otherwise, on main page 0, back moves appPager from its overlay to page 0 or falls to the
     * default; on an overlay of mainPager the app fragment may consume it, otherwise mainPager
     * returns to page 0. A missing fragment, or one that is not a BackPressHandler, counts as not
     * consuming.
     */
    public void onBackPressed() {
        if (AppSettings.fixedAppId.length() > 0) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("app_container");
            if (!(f instanceof BackPressHandler) || !((BackPressHandler) f).onBackPress(this)) {
                super.onBackPressed();
            }
        } else if (mainPager.getCurrentItem() == 0) {
            if (appPager.getCurrentItem() == 0) {
                super.onBackPressed();
            } else {
                // back one page
                appPager.setCurrentItem(0);
            }
        } else {
            Fragment f = getSupportFragmentManager().findFragmentByTag("app_container");
            if (!(f instanceof BackPressHandler) || !((BackPressHandler) f).onBackPress(this)) {
                mainPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view tree is built in code before super.onCreate, and the order of the addView calls
        // below sets both stacking and column order.
        appPager = new ViewPager(this);
        mainPager = new ViewPager(this);
        mainPager.setAllowFirstPageTouches(false);
        mainPager.setOnPageChangeListener(new PagerSelectListener(this));

        FrameLayout innerFrame = new FrameLayout(this);
        innerFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        panelLayout = new LinearLayout(this);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        panel = new SplashView(this);
        panel.setId(panelId);

        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // A click on the splash opens the panel at once, without waiting for the timer.
        panel.setOnClickListener(new PanelToggleListener(this));

        FrameLayout topBar = new FrameLayout(this);
        topBar.setId(topBarId);
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        topBarParams.weight = 0; // requests the full height be displayed

        FrameLayout appInfo = new FrameLayout(this);
        appInfo.setId(HostActivity.featuredContainerId);
        LinearLayout.LayoutParams appInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        appInfoParams.weight = 0; // requests the full height be displayed

        FrameLayout sideFrame = new FrameLayout(this);
        sideFrame.setId(HostActivity.sideContainerId);
        LinearLayout.LayoutParams sideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sideParams.weight = 0;

        FrameLayout listFrame = new FrameLayout(this);
        listFrame.setId(HostActivity.listContainerId);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the list take the height left after the three zero-weight rows.
        listParams.weight = 1;

        panelLayout.addView(topBar, topBarParams);
        panelLayout.addView(appInfo, appInfoParams);
        panelLayout.addView(sideFrame, sideParams);
        panelLayout.addView(listFrame, listParams);

        // Hidden until openPanel makes it visible.
        panelLayout.setVisibility(View.GONE);

        innerFrame.addView(panelLayout, innerParams);
        // Added last, so the splash is drawn over panelLayout.
        innerFrame.addView(panel, panelParams);

        appAdapter = new OverlayPagerAdapter(this);
        sideAdapter = new OverlayPagerAdapter(this);
        appAdapter.addPage(innerFrame);
        appPager.setAdapter(appAdapter);
        // With a fixed app id, sideAdapter starts empty and appPager is never shown.
        if (AppSettings.fixedAppId.length() <= 0) {
            sideAdapter.addPage(appPager);
        }
        mainPager.setAdapter(sideAdapter);

        setContentView(mainPager);

        // The timer objects exist before onResume, which posts the task.
        autoLoadTask = new AutoLoadTimeout(this);
        handler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels a pending timer; onResume posts it again with the full delay if the panel is
        // still closed.
        handler.removeCallbacks(autoLoadTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!panelOpened) {
            handler.postDelayed(autoLoadTask, autoLoadDelay);
        }
    }
}
