/*
 * Detail card for one site. newInstance stores the listener and site on the instance, and
 * onCreateView copies the site's fields into a PlaceCardView and wires each button to a click
 * listener that reads the site and listener back from this fragment. Buttons with no data to act
 * on are hidden instead of wired.
 */
package meridian.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meridian.app2.Site;

public final class PlaceDetailFragment extends Fragment {
	ResultListener listener;
	PlaceCardView placeView;
	Site site;

	/**
	 * onCreateView reads site without a null check, so site must be non-null before the view is
	 * created.
	 */
	public static PlaceDetailFragment newInstance(final ResultListener listener, final Site site) {
		final PlaceDetailFragment fragment = new PlaceDetailFragment();
		fragment.listener = listener;
		fragment.site = site;
		return fragment;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		this.placeView = new PlaceCardView(getActivity());
		final ViewGroup.LayoutParams cardLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.placeView.setLayoutParams(cardLayoutParams);
		this.placeView.getTitleView().setText(this.site.name);
		this.placeView.setLocation(this.site.latitude, this.site.longitude);
		this.placeView.getAddressView().setText(this.site.address);
		this.placeView.setTheme(this.site.theme);

		if (this.site.address != null && this.site.address.length() > 0) {
			this.placeView.getAddressView().setText(this.site.address);
		} else {
			// Gone, so the row takes no space
			this.placeView.getAddressView().setVisibility(View.GONE);
		}

		// With an organization id set, the favourite button is hidden and never wired; otherwise
		// it starts in the stored favourite state.
		if (OrgSettings.organizationId.length() > 0) {
			this.placeView.getFaveButton().setVisibility(View.GONE);
		} else {
			this.placeView.getFaveButton().setSelected(Favorites.isFavorite(this.site, getActivity().getApplication()));
			this.placeView.getFaveButton().setOnClickListener(new FaveClickListener(this));
		}
		this.placeView.getLaunchButton().setOnClickListener(new LaunchClickListener(this));
		this.placeView.getMapButton().setOnClickListener(new MapClickListener(this));
		// Directions show when there is an address or both coordinates are nonzero; a site at
		// latitude 0 and longitude 12 with no address gets no directions button. The map button is
		// wired in every case.
		if ((this.site.address != null && this.site.address.length() > 0) || (this.site.latitude != 0.0 && this.site.longitude != 0.0)) {
			this.placeView.getDirectionsButton().setOnClickListener(new DirectionsClickListener(this));
		} else {
			this.placeView.getDirectionsButton().setVisibility(View.GONE);
		}
		// The phone button shows the number as its label and is hidden when the site has none.
		if (this.site.phone != null && this.site.phone.length() > 0) {
			this.placeView.getPhoneButton().setText(this.site.phone);
			this.placeView.getPhoneButton().setOnClickListener(new PhoneClickListener(this));
		} else {
			this.placeView.getPhoneButton().setVisibility(View.GONE);
		}
		return this.placeView;
	}
}
