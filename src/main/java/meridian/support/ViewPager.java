package meridian.support;

import android.content.Context;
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

	public void setAllowFirstPageTouches(boolean allow) {
		allowFirstPageTouches = allow;
	}

	public void setOnPageChangeListener(final PageChangeListener listener) {
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return (allowFirstPageTouches || getCurrentItem() != 0) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (allowFirstPageTouches || getCurrentItem() != 0) && super.onTouchEvent(ev);
	}
}
