/*
 * Turns system location updates that carry QuIPS extras into map fixes. Each update needs a map
 * index, which the app's keyword map resolves to a map whose transform projects latitude and
 * longitude to map coordinates; the accuracy becomes a square around that point. Fixes are then
 * either passed on at once or downsampled: within each period they are buffered and, when the
 * period ends, averaged on the most common map and emitted. stop() ends the updates and resets the
 * period, so the next login starts fresh.
 */
package meridian.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import meridian.app2.AppConfig;
import meridian.app2.MapData;
import meridian.util.DeviceIdHelper;

/**
 * An implementation of LocationProvider that reads QuIPS indoor positioning extras from system location updates.
 */
@TargetApi(9)
public final class QuipsLocationProvider extends LocationProvider implements LocationListener {
	private LocationManager locationManager;
	private boolean listening = false;
	private Date lastEmit;
	private ArrayList buffer;
	private ArrayList pendingLocations;
	private Context context;
	private Timer timer;
	
	public QuipsLocationProvider(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) context.getApplicationContext().getSystemService("location");
	}
	
	/**
	 * Picks the map id with the most buffered fixes, then averages the centers and sizes of that
	 * map's fixes. Example: fixes on map A centered at (0,0) and (10,0) with widths 4 and 8 give
	 * center (5,0) and width 6, so the edges fall at 2 and 8. A tie goes to whichever map the hash
	 * map yields first.
	 */
	private LocationFix averageBuffered() {
		LocationFix averaged;
		if(this.buffer == null)
		{
			averaged = null;
		}
		else
		{
			String bestMapId = "";
			int n = 0;
			float widthSum = 0.0F;
			float heightSum = 0.0F;
			float xSum = 0.0F;
			float ySum = 0.0F;
			// Buffer access is synchronized on the lastEmit object, which onLocationChanged also
			// locks while adding fixes.
			synchronized (this.lastEmit) {
				// Find the map id with the most buffered fixes
				HashMap localHashMap = new HashMap();
				for (LocationFix bufferedFix : (ArrayList<LocationFix>) this.buffer) {
					if(localHashMap.get(bufferedFix.mapId) != null)
					{
						localHashMap.put(bufferedFix.mapId, ((Integer)localHashMap.get(bufferedFix.mapId)).intValue() + 1);
					}
					else
					{
						localHashMap.put(bufferedFix.mapId, Integer.valueOf(1));
					}
				}
				
				int bestCount = 0;
				for (Map.Entry localEntry : (Set<Map.Entry>) localHashMap.entrySet()) {
					if (((Integer)localEntry.getValue()).intValue() > bestCount) 
					{
						bestMapId = (String)localEntry.getKey();
						bestCount = ((Integer)localEntry.getValue()).intValue();
					}
				}
				
				// Sum up centers and sizes of the fixes on that map
				for (LocationFix localLocationFix : (ArrayList<LocationFix>) this.buffer) {
					if (localLocationFix.mapId.equals(bestMapId)) {
						n++;
						xSum += localLocationFix.getCenter().x;
						ySum += localLocationFix.getCenter().y;
						widthSum += localLocationFix.getBounds().width();
						heightSum += localLocationFix.getBounds().height();
					}
				}
			}
			
			float meanX = xSum / n;
			float meanY = ySum / n;
			float meanWidth = widthSum / n;
			float meanHeight = heightSum / n;
			RectF localRectF = new RectF(meanX - meanWidth / 2.0F, meanY - meanHeight / 2.0F, meanX + meanWidth / 2.0F, meanY + meanHeight / 2.0F);
			averaged = new LocationFix(bestMapId, localRectF, new Date(), "QUIPS");
		}

		return averaged;
	}

	@Override
	public final String getProviderName() {
		return "QUIPSProvider";
	}
	
	@Override
	protected final void log(String message) {
		// Debug output is suppressed only when the allow_quips_debug_logging setting is false.
		if (DeviceIdHelper.getSetting(this.context, "allow_quips_debug_logging", true)) {
			super.log(message);
		}
	}
	
	@Override
	public final void login() {
		// listening makes repeated logins register only once. The Criteria asks for high
		// horizontal accuracy with no power requirement. Zero time and distance request every
		// update, and the null looper delivers updates on the calling thread's looper.
		if (!this.listening) {
			this.listening = true;
			Criteria localCriteria = new Criteria();
			localCriteria.setHorizontalAccuracy(3);
			localCriteria.setPowerRequirement(0);
			this.locationManager.requestLocationUpdates(0L, 0.0F, localCriteria, this, null);
		}
	}
	
	@Override
	public final void onLocationChanged(Location location) {
		if(location != null)
		{
			log("Location recieved, pulling out quips extras");
			String mapIndex = null;
			String mapKey = "";
			String mapUrl = null;
			float floorNumber = 0.0F;
			boolean indoor = false;
			Bundle extras = location.getExtras();
			if (extras != null) {
				// Each extra is optional, but a missing mapIndex makes the handling below drop the
				// update.
				if (extras.containsKey("isIndoor")) {
					indoor = extras.getBoolean("isIndoor");
					logFormat("QuIPS Basic: isIndoor found is : %b", new Object[] { Boolean.valueOf(indoor) });
				}
				if (extras.containsKey("floorNumber")) {
					floorNumber = extras.getFloat("floorNumber");
					logFormat("floorNumber found is : %f\n", new Object[] { Float.valueOf(floorNumber) });
				}
				if (extras.containsKey("mapIndex")) {
					mapIndex = extras.getString("mapIndex");
					logFormat("QuIPS Basic: LCIID found is : %s", new Object[] { mapIndex });
				}
				if (extras.containsKey("mapURL")) {
					mapUrl = extras.getString("mapURL");
					logFormat("mapURL found is : %s\n", new Object[] { mapUrl });
				}
			}
			
			LocationFix fix = null;
			if(mapIndex != null)
			{
				log("Got a full quips location, translating...");
				QuipsLocation sLoc = new QuipsLocation(location);
				sLoc.setMapIndex(mapIndex);
				sLoc.setIndoor(indoor);
				sLoc.setFloorNumber(floorNumber);						
				sLoc.setMapUrl(mapUrl);	
	
				// The map index must be in the keyword map, the mapped key must name a loaded map,
				// and that map's transform must not be identity. Otherwise the update is logged
				// and dropped.
				HashMap localHashMap = AppConfig.getInstance().getKeywordMap();
				if ((localHashMap != null) && (localHashMap.size() > 0)) {
					mapKey = (String)localHashMap.get(sLoc.getMapIndex());
					if(mapKey == null)
					{
						log("Map to map data lacks enty for: " + sLoc.getMapIndex());
						return;
					}
					
					if ((AppConfig.getInstance() == null) || (AppConfig.getInstance().maps == null)) {
						log("No matching mapinfo for: " + sLoc.getMapIndex());
						return;
					}
					
					MapData localMapData = (MapData)AppConfig.getInstance().maps.get(mapKey);
					if ((localMapData == null) || (localMapData.transform == null) || (localMapData.transform.isIdentity())) {
						log("No matching mapinfo for: " + sLoc.getMapIndex());
						return;
					}
					
					float[] arrayOfFloat = new float[2];
		            arrayOfFloat[0] = ((float)location.getLatitude());
		            arrayOfFloat[1] = ((float)location.getLongitude());
		            LocationHelper.projectPoints(arrayOfFloat, localMapData);
		            // Example: accuracy 10 with accuracyScale 2 gives radius 20, so the fix is a
		            // 40 by 40 square centered on the projected point.
		            float radius = location.getAccuracy() * localMapData.accuracyScale;
		            RectF localRectF = new RectF(arrayOfFloat[0], arrayOfFloat[1], arrayOfFloat[0], arrayOfFloat[1]);
		            localRectF.inset(-radius, -radius);
		            fix = new LocationFix(localMapData.id, localRectF, new Date(location.getTime()));
		            logFormat("Translated successfully. (%f,%f)", new Object[] { Float.valueOf(localRectF.centerX()), Float.valueOf(localRectF.centerY()) });
		            fix.source = "QUIPS";
				}
				else {
					log("No map to map data.");
					return;
				}
			}
			else 
			{
				log("No LCI-UUID to match with dropping out.");
				return;
			}	
			
			if(fix != null)
			{
				if(DeviceIdHelper.getSetting(this.context, "quips_downsample", true))
				{
					long now = new Date().getTime();
					long period = 2000L;
					try {
						// The period setting is in seconds: "2.0" gives 2000 ms and "0.5" gives
						// 500 ms, and an unparsable value keeps 2000.
						period = (long) (Float.parseFloat(DeviceIdHelper.getSetting(this.context, "quips_downsample_period", "2.0")) * 1000L);
					} catch (RuntimeException e) {
						// missing or malformed period, keep the default of two seconds
					}
					// The first fix opens the window at the current time, which is not before now,
					// so that fix is buffered rather than emitted directly.
					if(this.lastEmit == null)
					{
						this.lastEmit = new Date();
					}
					
					// The direct path is taken only when averaging is off and the window has
					// ended; every other fix goes into the buffer.
					if (!(DeviceIdHelper.getSetting(this.context, "quips_average", true)) && this.lastEmit.getTime() < now) 
					{
						addLocation(fix);
						this.lastEmit = new Date(now + period);
					}
					else
					{
						synchronized (lastEmit) {
							if(this.buffer == null)
							{
								this.buffer = new ArrayList();
							}
							this.buffer.add(fix);
						}
						
						// When the window has ended, the buffer is averaged, cleared and emitted,
						// and the next window ends one period from now. If averaging yields
						// nothing, the current fix is emitted instead.
						if(this.lastEmit.getTime() < now)
						{
							LocationFix received = averageBuffered();
							if(this.buffer != null)
							{
								synchronized (lastEmit) {
									this.buffer.clear();
								}
							}
							
							if(received != null)
							{
								addLocation(received);
							}
							else
							{
								addLocation(fix);
							}
							
							this.lastEmit = new Date(now + period);
						}
					}
					
				}
				else
				{
					// With downsampling off, every translated fix is passed on at once.
					addLocation(fix);
				}
			}
		}		
	}


	@Override
	public final void onProviderDisabled(String provider) {}
	@Override
	public final void onProviderEnabled(String provider) {}
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public final void stop() {
		// Acts only while listening. Resetting lastEmit makes the first fix of the next session
		// open a new window.
		if (this.listening) {
			this.locationManager.removeUpdates(this);
			this.listening = false;
			this.lastEmit = null;
			if(this.timer != null)
			{
				this.timer.cancel();
				this.timer = null;
			}
			
			if(this.pendingLocations != null)
			{
				this.pendingLocations.clear();
				this.pendingLocations = null;
			}
		}
	}
}
