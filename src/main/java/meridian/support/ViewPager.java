package meridian.support;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.view.MotionEvent;

/**
 * The support-v4 ViewPager, with a switch that keeps swipes from paging while the first page is
 * shown, and a one-method page listener.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	private boolean allowFirstPageTouches = true;

	public ViewPager(Context context) {
		super(context);
	}

	/** Stands for the window while the pager is not attached to one. */
	private static final IBinder DETACHED = new Binder();

	/**
	 * The support pager adds no pages before it is attached to a window; with this token it adds
	 * them as soon as the adapter has them, so views inside them (fragment containers) exist at
	 * once.
	 */
	@Override
	public IBinder getWindowToken() {
		IBinder token = super.getWindowToken();
		return token != null ? token : DETACHED;
	}

	@Override
	public void setAdapter(android.support.v4.view.PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			// A change notice right after setting, so the pager rebuilds its pages from the
			// adapter at once.
			adapter.notifyDataSetChanged();
		}
	}

	public void setAllowFirstPageTouches(boolean allow) {
		allowFirstPageTouches = allow;
	}

	public void setOnPageChangeListener(final PageChangeListener listener) {
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Wraps the one-method listener; scroll and state callbacks are dropped.
				listener.onPageSelected(position);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With first-page touches off, page 0 neither intercepts nor handles touches, so children
		// still get them and a swipe does not page.
		return (allowFirstPageTouches || getCurrentItem() != 0) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (allowFirstPageTouches || getCurrentItem() != 0) && super.onTouchEvent(ev);
	}
}
