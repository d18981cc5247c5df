/*
 * List adapter for nearby places: it wraps the fragment's own places list, so edits made there
 * appear after notifyDataSetChanged, and draws each row as a PlaceRowView in the NEARBY style.
 */
package meridian.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import meridian.app2.Site;

final class NearbyPlacesAdapter extends ArrayAdapter {
	final NearbyPlacesFragment fragment;

	public NearbyPlacesAdapter(final NearbyPlacesFragment fragment, final Context context) {
		// Backed by fragment.places itself; no row layout or text view ids are given because
		// getView builds every row in code.
		super(context, 0, 0, fragment.places);
		this.fragment = fragment;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		// Recycled rows are reused; setPlace and setStyle run on every call, so a reused row never
		// keeps its previous site.
		if (convertView == null) {
			convertView = new PlaceRowView(this.getContext());
		}
		((PlaceRowView) convertView).setPlace((Site) this.fragment.places.get(position));
		((PlaceRowView) convertView).setStyle(PlaceStyle.NEARBY);
		return convertView;
	}
}
