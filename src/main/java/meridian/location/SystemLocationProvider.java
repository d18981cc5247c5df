/*
 * Feeds fixes from the platform GPS and network providers to the shared listener. login()
 * registers for every update from whichever of the two exist, then at once emits the better of
 * their last known locations so a fix is available before the first update arrives. Later updates
 * are converted, tagged SYS and passed on.
 */
package meridian.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Delivers location from the native system providers (GPS and network).
 */
public final class SystemLocationProvider extends LocationProvider implements LocationListener {
	private LocationManager locationManager;
	private Location lastLocation = null;
	private boolean started = false;
	public SystemLocationProvider(Context context) {
		this.locationManager = (LocationManager)context.getApplicationContext().getSystemService("location");
	}
		
	@Override
	public final String getProviderName() {
		return "SystemProvider";
	}
	@Override
	public final void login() {
		if (!this.started) {
			this.started = true;
			Location locGPS;
			Location locNetwork;
			// A provider that is absent on the device is skipped.
			if (this.locationManager.getProvider("gps") != null) {
				this.locationManager.requestLocationUpdates("gps", 0L, 0.0F, this);
			}
			if (this.locationManager.getProvider("network") != null) {
				this.locationManager.requestLocationUpdates("network", 0L, 0.0F, this);
			}
			
			locGPS = this.locationManager.getLastKnownLocation("gps");
			locNetwork = this.locationManager.getLastKnownLocation("network");
			
			// Choose the better of the two last known locations
			boolean useLocNetwork = true;
			// A last known location more than two minutes newer wins outright. Otherwise network
			// wins if it is more accurate, or newer and not less accurate, or newer from the same
			// provider and at most 200 less accurate. Example: network 60 s newer with accuracy 50
			// against GPS at 10 is 40 less accurate from a different provider, so GPS is used.
			if (locGPS != null)
			{
				if(locNetwork != null)
				{
					long mSecDiff = locNetwork.getTime() - locGPS.getTime();
					boolean bNetLocMuchNewer = mSecDiff > 120000L;
					boolean bGPSLocMuchNewer = mSecDiff < -120000L;
					boolean bNetLocNewer = mSecDiff > 0L;
					if (!bNetLocMuchNewer)
			          {
			            if (!bGPSLocMuchNewer)
			            {
			              int accDiff = (int)(locNetwork.getAccuracy() - locGPS.getAccuracy());
			              boolean bNetLocLessAccurate = accDiff > 0;
			              boolean bNetLocMoreAccurate = accDiff < 0;
			              boolean bNetLocSubstantiallyLessAccurate = accDiff > 200;
			              String nlocProvider = locNetwork.getProvider();
			              String glocProvider = locGPS.getProvider();
			              boolean isSameProvider = nlocProvider == null ? glocProvider == null : nlocProvider.equals(glocProvider);
			              if (!bNetLocMoreAccurate && ((!bNetLocNewer) || (bNetLocLessAccurate))
			                      && ((!bNetLocNewer) || (bNetLocSubstantiallyLessAccurate) || (!isSameProvider)))
			              {
			                useLocNetwork = false;
			              }
			            }
			            else
			            {
			              useLocNetwork = false;
			            }
			          }
				}
				else
				{
					// With no network location, GPS is used; with no GPS location, the network one
					// is used, which may be null.
					useLocNetwork = false;
				}
			}

			this.lastLocation = useLocNetwork ? locNetwork : locGPS;
			super.addLocation(LocationFix.fromLocation(this.lastLocation));
		}
	}

	@Override
	public final void stop() {
		// Clearing started lets a later login register again.
		if (this.started) {
			this.locationManager.removeUpdates(this);
			this.started = false;
		}
	}
	
	@Override
	public final void onLocationChanged(Location location)  {
		if (location != null) {
		  this.lastLocation = location;
		}

		LocationFix locationFix = LocationFix.fromLocation(location);
		if (locationFix != null) {
		  locationFix.source = "SYS";
		  super.addLocation(locationFix);
		}
	}
	
	@Override
	public final void onProviderDisabled(String provider) {
		
	}
	@Override
	public final void onProviderEnabled(String provider) {
		
	}
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
