/*
 * Toggles the favourite state of the fragment's site: it flips the fave button's selected flag,
 * then stores that new state through Favorites using the application.
 */
package meridian.app;

import android.view.View;

final class FaveClickListener implements View.OnClickListener {
	final PlaceDetailFragment fragment;

	FaveClickListener(final PlaceDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		final boolean selected = !this.fragment.placeView.getFaveButton().isSelected();
		this.fragment.placeView.getFaveButton().setSelected(selected);
		Favorites.setFavorite(this.fragment.site, selected, this.fragment.getActivity().getApplication());
	}
}
