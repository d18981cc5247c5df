/*
 * Supplies a pager with pages held in a list, each wrapped in a DimmingOverlay when added. Pages
 * are only appended; removeOverlay drops the page at index 1, and observers are notified after
 * each change.
 */
package meridian.host;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import meridian.support.PagerAdapter;

public class OverlayPagerAdapter extends PagerAdapter {

	final HostActivity host;
	protected ArrayList<View> views = new ArrayList<View>();

	OverlayPagerAdapter(HostActivity host) {
		this.host = host;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	public View getPage(int position) {
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Destroy an instance of the view. */
	@Override
	public void destroyItem(ViewGroup view, Object object) {
		view.removeView((View) object);
	}

	/** Create an instance of the view. */
	@Override
	public Object instantiateItem(ViewGroup pager, int position) {
		View view = views.get(position);
		pager.addView(view);
		Log.d("ViewPager", "added View!");
		return view;
	}

	public final void removeOverlay() {
		// Needs at least two pages; callers check getCount() > 1 first.
		views.remove(1);
		observable.notifyChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// A removed page reports -2; a page still in the list reports its current index.
		int index = views.indexOf((View) object);
		if (index < 0) {
			// the page is no longer in the adapter
			return -2;
		} else {
			return index;
		}
	}

	public final void addPage(View panelLayout) {
		int newPageIndex = views.size();
		// A view that already has a parent is ignored, and nothing changes.
		if (panelLayout != null && panelLayout.getParent() == null) {
			// The wrapper dims with black at alpha 100 of 255.
			DimmingOverlay panelWrapper = new DimmingOverlay(this, panelLayout.getContext(),
					Color.argb(100, 0, 0, 0));
			panelWrapper.addView(panelLayout);
			views.add(newPageIndex, panelWrapper);
			observable.notifyChanged();
		}
	}
}
