package meridian.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Phone button of the place card: opens the dialer with the site's number.
 */
final class PhoneClickListener implements View.OnClickListener {
	final PlaceDetailFragment fragment;

	PhoneClickListener(final PlaceDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		// ACTION_DIAL only fills in the dialer and places no call; the site's number goes into the
		// tel: uri as stored.
		this.fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.fragment.site.phone)));
	}
}
