/*
 * Launch button handler that passes the fragment's site to its ResultListener through
 * onAppSelected.
 */
package meridian.app;

import android.view.View;

final class LaunchClickListener implements View.OnClickListener {
	final PlaceDetailFragment fragment;

	LaunchClickListener(final PlaceDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		this.fragment.listener.onAppSelected(this.fragment.site);
	}
}
