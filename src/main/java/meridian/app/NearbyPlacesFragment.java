/*
 * Shows sites near the device. onResume subscribes to GPS and network updates and seeds a search
 * from the better last known fix; each later fix goes through searchNearby, which throttles
 * queries and enqueues a cache request whose NearbyPlacesCallback calls back into showPlaces or
 * the error paths here. The throttle state is static, so all instances share it. searchPaused
 * stops searching while the captive-portal dialog is up, until onResume or a retry clears it.
 * onPause unsubscribes, and onDestroy releases the cache and the retry receiver.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.Site;
import meridian.net.ApiException;
import meridian.net.HttpCacheManager;
import meridian.util.Analytics;
import meridian.util.DebugFlags;
import meridian.view.MessageView;
import meridian.view.ProgressOverlay;

@SuppressLint({"ValidFragment"})
public final class NearbyPlacesFragment extends ListFragment implements LocationListener {
	// Accuracy in metres of the fix behind the last search, and the time that search ran; starting
	// at Float.MAX_VALUE and 0 makes the very first fix always search.
	private static float lastAccuracy;
	private static long lastUpdateTime;
	// The list the adapter wraps; it is cleared and refilled in place, never replaced, so the
	// adapter keeps seeing the current contents.
	final List places;
	// Set by NearbyPlacesCallback when the captive-portal dialog appears; while true, location
	// updates start no search.
	boolean searchPaused;
	private HttpCacheManager placesCache;
	ResultListener listener;
	private LocationManager locationManager;
	// Receiver returned by the captive-portal dialog; onDestroy unregisters it.
	BroadcastReceiver retryReceiver;

	static {
		NearbyPlacesFragment.lastAccuracy = Float.MAX_VALUE;
		NearbyPlacesFragment.lastUpdateTime = 0L;
	}

	public NearbyPlacesFragment(final ResultListener listener) {
		this.places = new ArrayList();
		this.searchPaused = false;
		this.listener = listener;
	}

	// Example: a search at t=0 with accuracy 20; a fix at t=5000 ms with accuracy 15 searches
	// again, one at 5000 ms with accuracy 25 does not, and any fix after 7000 ms does.
	private void searchNearby(final Location location) {
		// Search again only after 7 seconds or when the fix is more accurate than the last one
		if (System.currentTimeMillis() - NearbyPlacesFragment.lastUpdateTime > 7000L || location.getAccuracy() < NearbyPlacesFragment.lastAccuracy) {
			// The accuracy is sent twice in lacc, comma-joined; when an organization id is set it
			// is appended as org.
			String url = "apps/search?lll=" + location.getLatitude() + "," + location.getLongitude() + "&lalt=" + location.getAltitude() + "&lacc=" + location.getAccuracy() + "," + location.getAccuracy() + "&my_udid=" + DebugFlags.getDeviceId(getActivity());
			if (OrgSettings.organizationId.length() > 0) {
				url = url + "&org=" + OrgSettings.organizationId;
			}
			// A request for the same URL that is still pending is not enqueued again; an
			// ApiException from enqueueAsync is swallowed, and the throttle below still advances
			// either way.
			if (!this.placesCache.isPending(url)) {
				try {
					this.placesCache.enqueueAsync("nearby_places_api_cache_key", url, new NearbyPlacesCallback(this));
				} catch (ApiException ex) {
				}
			}
			NearbyPlacesFragment.lastAccuracy = location.getAccuracy();
			NearbyPlacesFragment.lastUpdateTime = System.currentTimeMillis();
		}
	}

	// Copies into the wrapped list rather than replacing it. View work runs only when the view
	// exists; without it the list is updated but the listener is not told. Otherwise it clears the
	// progress overlay and messages, refreshes the adapter, reports to the listener if any, and
	// shows the no-locations message for an empty result.
	void showPlaces(final List newPlaces) {
		this.places.clear();
		this.places.addAll(newPlaces);
		if (getView() != null) {
			ProgressOverlay.removeExisting((ViewGroup) getView());
			MessageView.clearMessages((ViewGroup) getView());
			((NearbyPlacesAdapter) getListAdapter()).notifyDataSetChanged();
			if (this.listener != null) {
				this.listener.onAppsLoaded(newPlaces);
			}
			if (this.places.size() == 0) {
				final ViewGroup parent = (ViewGroup) getView();
				MessageView.show(parent, MessageView.STYLE_LIGHT, getString(R.string.nearby_places_no_locations));
			}
		}
	}

	// Shows the could-not-load message only when nothing is listed, so an error after a good
	// result leaves the old list on screen.
	void showLoadErrorIfEmpty() {
		if (this.places == null || this.places.isEmpty()) {
			final ViewGroup parent = (ViewGroup) getView();
			MessageView.show(parent, MessageView.STYLE_LIGHT, getString(R.string.nearby_places_could_not_load));
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ListWithEmptyView view = new ListWithEmptyView(getActivity());
		view.setEmptyTitle(getString(R.string.empty_nearest_title));
		view.setEmptyMessage(getString(R.string.empty_nearest_message));
		return view;
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cache and adapter are made here, after the view exists; onDestroy calls release on
		// this cache.
		this.placesCache = new HttpCacheManager(getActivity());
		setListAdapter(new NearbyPlacesAdapter(this, getActivity()));
	}

	@Override
	public final void onListItemClick(android.widget.ListView l, View v, final int position, long id) {
		if (this.listener != null) {
			final Site selectedPlace = (Site) this.places.get(position);
			Analytics.trackEvent("Application", "Nearby Place Selected", selectedPlace.getFullId());
			this.listener.onDetailRequested(selectedPlace);
		}
	}

	@Override
	public final void onLocationChanged(final Location location) {
		if (!this.searchPaused) {
			this.searchNearby(location);
		}
	}

	@Override
	public final void onProviderDisabled(final String provider) {
	}

	@Override
	public final void onProviderEnabled(final String provider) {
	}

	@Override
	public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	@Override
	public final void onResume() {
		super.onResume();
		this.searchPaused = false;
		// Both providers are requested with 0 ms and 0 m minimums, so every fix is delivered; a
		// provider the device lacks is skipped and its last fix stays null.
		this.locationManager = (LocationManager) getActivity().getSystemService("location");
		Location gpsLocation = null;
		if (this.locationManager.getProvider("gps") != null) {
			this.locationManager.requestLocationUpdates("gps", 0L, 0.0f, this);
			gpsLocation = this.locationManager.getLastKnownLocation("gps");
		}
		Location netLocation = null;
		if (this.locationManager.getProvider("network") != null) {
			this.locationManager.requestLocationUpdates("network", 0L, 0.0f, this);
			netLocation = this.locationManager.getLastKnownLocation("network");
		}
		// Fixes five or more minutes apart: take the newer one; otherwise take the more accurate one
		Location location;
		if (gpsLocation != null) {
			if (netLocation != null) {
				// Example: fixes at t=0 and t=360000 ms are over 300000 ms apart, so the newer one
				// wins; within the window the smaller accuracy radius wins, and a tie goes to GPS.
				if (Math.abs(netLocation.getTime() - gpsLocation.getTime()) >= 300000L) {
					if (netLocation.getTime() >= gpsLocation.getTime()) {
						location = netLocation;
					} else {
						location = gpsLocation;
					}
				} else if (netLocation.getAccuracy() >= gpsLocation.getAccuracy()) {
					location = gpsLocation;
				} else {
					location = netLocation;
				}
			} else {
				location = gpsLocation;
			}
		} else {
			location = netLocation;
		}
		// The searching overlay appears only when nothing is listed yet; showPlaces removes it.
		if (this.places == null || this.places.size() == 0) {
			final ViewGroup parent = (ViewGroup) getView();
			ProgressOverlay.show(parent, ProgressOverlay.MODE_TEXT).getLabel().setText(R.string.nearby_places_searching);
		}
		// With no last known fix from either provider, the first search waits for
		// onLocationChanged.
		if (location != null) {
			this.searchNearby(location);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// removeUpdates takes the same listener given to requestLocationUpdates, which stops both
		// the GPS and network subscriptions.
		this.locationManager.removeUpdates(this);
		this.locationManager = null;
		// Resetting the timestamp lets the next fix search at once; lastAccuracy is kept
		NearbyPlacesFragment.lastUpdateTime = 0L;
	}

	@Override
	public final void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; that
		// case just drops the reference.
		super.onDestroy();
		try {
			if (this.retryReceiver != null) {
				getActivity().unregisterReceiver(this.retryReceiver);
			}
		} catch (IllegalArgumentException e) {
			this.retryReceiver = null;
		}
		this.placesCache.release();
	}
}
