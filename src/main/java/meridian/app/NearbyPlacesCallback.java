/*
 * Turns a nearby-search response into Site objects and hands them to NearbyPlacesFragment. parse
 * builds the list from the JSON "apps" array; shouldCache shows the places on success or runs the
 * error handling, returning true only on success; validate posts the list to the UI thread through
 * NearbyListUpdater and returns false.
 */
package meridian.app;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import meridian.app2.Site;
import meridian.net.AppLoadException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.util.DialogFactory;
import meridian.util.JsonUtils;

final class NearbyPlacesCallback implements DataCallback {
	final NearbyPlacesFragment fragment;

	NearbyPlacesCallback(final NearbyPlacesFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * On failure, throwError rethrows the response's stored error: an AppLoadException opens the
	 * captive-portal dialog, while any other exception shows the could-not-load message, but only
	 * if no places are listed yet.
	 */
	private boolean handleNearbyResults(final CachedResponse response, final List places) {
		boolean success;
		if (response.isSuccess()) {
			success = true;
			this.fragment.showPlaces(places);
		} else {
			success = false;
			try {
				response.throwError();
			} catch (AppLoadException e) {
				// The returned receiver is kept so onDestroy can unregister it; a null result
				// leaves searchPaused unchanged, so location updates keep searching.
				this.fragment.retryReceiver = DialogFactory.showCaptivePortalDialog(this.fragment.getActivity(), new NearbyRetryListener(this));
				if (this.fragment.retryReceiver != null) {
					this.fragment.searchPaused = true;
				}
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
				this.fragment.showLoadErrorIfEmpty();
			}
		}
		return success;
	}

	/**
	 * Throws AppParseException when getJson returns null or the "apps" array is missing or
	 * malformed; each array entry becomes one Site built with the application context.
	 */
	private List parsePlaces(final CachedResponse response) throws AppParseException {
		final JSONObject appsJson = response.getJson();
		if (appsJson == null) {
			throw new AppParseException();
		}
		final List places = new ArrayList();
		try {
			for (final JSONObject child : (List<JSONObject>) JsonUtils.toObjectList(appsJson.getJSONArray("apps"))) {
				places.add(new Site(this.fragment.getActivity().getBaseContext().getApplicationContext(), child));
			}
		} catch (JSONException ex) {
			throw new AppParseException();
		}
		return places;
	}

	@Override
	public final Object parse(final CachedResponse response) throws AppParseException {
		return this.parsePlaces(response);
	}

	@Override
	public final boolean shouldCache(final CachedResponse response, final Object places) {
		return this.handleNearbyResults(response, (List) places);
	}

	@Override
	public final boolean validate(final CachedResponse response, final Object places) {
		// runOnUiThread runs the update at once when already on the UI thread and otherwise queues
		// it, so showPlaces always touches views from the main thread.
		this.fragment.getActivity().runOnUiThread(new NearbyListUpdater(this, (List) places));
		return false;
	}
}
