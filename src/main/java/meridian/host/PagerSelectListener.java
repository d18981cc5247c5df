/*
 * On each page change of mainPager, enables the selected page and disables every other one, which
 * through DimmingOverlay dims the unselected pages and blocks their touches.
 */
package meridian.host;

import android.view.View;

import meridian.support.PageChangeListener;

final class PagerSelectListener implements PageChangeListener {
	
	final HostActivity host;

	PagerSelectListener(HostActivity host) {
		this.host = host;
	}

	@Override
	public void onPageSelected(int pageIndex) {
		OverlayPagerAdapter adapter = (OverlayPagerAdapter) host.mainPager.getAdapter();
		View selected = adapter.getPage(pageIndex);
		for (View v : adapter.views) {
			v.setEnabled(v == selected);
		}
	}
}
