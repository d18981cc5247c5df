/*
 * Opens a maps directions link for the fragment's site by firing a VIEW intent from the fragment;
 * the destination is the site's address when it has one, else its coordinates.
 */
package meridian.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DirectionsClickListener implements View.OnClickListener {
	final PlaceDetailFragment fragment;

	DirectionsClickListener(final PlaceDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		String url;
		// A null or empty address falls back to coordinates, e.g. latitude 40.5 and longitude
		// -74.2 give daddr=40.5,-74.2; the address itself is URL-encoded so spaces and commas stay
		// inside the query value.
		if (this.fragment.site.address != null && this.fragment.site.address.length() > 0) {
			url = "http://maps.google.com/maps?saddr=&daddr=" + Uri.encode(this.fragment.site.address);
		} else {
			url = "http://maps.google.com/maps?saddr=&daddr=" + this.fragment.site.latitude + "," + this.fragment.site.longitude;
		}
		final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		this.fragment.startActivity(intent);
	}
}
