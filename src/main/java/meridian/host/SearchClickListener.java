/*
 * Forwards a click on the AppView search button to the fragment's activity as a search request.
 */
package meridian.host;

import android.view.View;

final class SearchClickListener implements android.view.View.OnClickListener {
	
	final AppFragment host;

	SearchClickListener(AppFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.getActivity().onSearchRequested();
	}
}
