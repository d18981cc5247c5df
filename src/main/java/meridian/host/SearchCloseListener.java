package meridian.host;

import android.view.View;

import meridian.support.CloseListener;

/**
 * Listen for the close event from the SearchView control.
 */
final class SearchCloseListener implements CloseListener {

	final SearchFragment owner;

	SearchCloseListener(SearchFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClose()
	{
		// Shows the logo again when search closes. The null check covers a close that arrives
		// before onCreateView has built the logo.
		if (this.owner.logoView != null)
		{
			this.owner.logoView.setVisibility(View.VISIBLE);
		}
		// Returning false leaves the default close handling to the search view.
		return false;
	}
}
