/*
 * Opens the link for a tapped row of the home menu list. The row position indexes the fragment's
 * menuItems, and IntentFactory builds the intent, which is started from the fragment.
 */
package meridian.app;

import android.view.View;
import android.widget.AdapterView;

import meridian.activity.IntentFactory;
import meridian.app2.ContentLink;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final HomeFragment2 fragment;
	
	MenuItemClickListener(HomeFragment2 homeFragment) {
		this.fragment = homeFragment;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		ContentLink li = (ContentLink) fragment.menuItems.get(pos);
		fragment.startActivity(IntentFactory.intentForLink(fragment.getActivity(), li));
	}
}
