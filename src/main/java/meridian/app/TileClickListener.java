/*
 * Opens the link held by a tapped tile. The clicked view must be a PlaceItemView, whose item
 * applyStyle set when it built the tiles.
 */
package meridian.app;

import android.view.View;

import meridian.activity.IntentFactory;
import meridian.app2.ContentLink;

final class TileClickListener implements View.OnClickListener {
	final HomeFragment2 fragment;
	
	TileClickListener(HomeFragment2 homeFragment) {
		this.fragment = homeFragment;
	}

	@Override
	public final void onClick(View v) {
		ContentLink li = ((PlaceItemView) v).getItem();
		fragment.startActivity(IntentFactory.intentForLink(fragment.getActivity(), li));
	}
}
