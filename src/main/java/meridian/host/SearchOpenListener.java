package meridian.host;

import android.view.View;

/**
 * Listen for the search click event from the SearchView control.
 */
final class SearchOpenListener implements View.OnClickListener {

	final SearchFragment owner;

	SearchOpenListener(SearchFragment owner)
	{
		this.owner = owner;
	}

	/**
	 * When the owner has no logoView, a click does nothing.
	 */
	@Override
	public void onClick(View v) {
		// Hides the logo while search is open. The close listener makes it visible again.
		if (this.owner.logoView != null)
		{
			this.owner.logoView.setVisibility(View.GONE);
		}
	}
}
