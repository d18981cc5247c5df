/*
 * Shows the fragment's site on a map by starting a VIEW intent with a geo URI, chosen the same way
 * as the directions link: address when present, else coordinates.
 */
package meridian.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MapClickListener implements View.OnClickListener {
	final PlaceDetailFragment fragment;

	MapClickListener(final PlaceDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		Uri uri;
		// With an address the URI is geo:0,0?q= followed by the encoded address, a query search;
		// otherwise e.g. geo:40.5,-74.2 points straight at the coordinates.
		if (this.fragment.site.address != null && this.fragment.site.address.length() > 0) {
			uri = Uri.parse("geo:0,0?q=" + Uri.encode(this.fragment.site.address));
		} else {
			uri = Uri.parse("geo:" + this.fragment.site.latitude + "," + this.fragment.site.longitude);
		}
		final Intent intent = new Intent("android.intent.action.VIEW", uri);
		this.fragment.startActivity(intent);
	}
}
