/*
 * Owns the process-wide location state: the provider list, the sorted cache of recent fixes, the
 * best fix and the pending requests, all in static fields shared by every instance. A caller
 * builds a helper and calls requestLocation, which creates the single dispatcher on first use,
 * registers a one-shot request and starts the providers. The providers report to the dispatcher,
 * which fills the cache and serves the requests. release() writes the cache to disk, withdraws
 * this instance's requests and lets the dispatcher stop the providers when none remain. It also
 * converts latitude and longitude to map coordinates and back.
 */
package meridian.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import meridian.app2.AppConfig;
import meridian.app2.MapData;
import meridian.ids.BoolResources;
import meridian.util.DeviceIdHelper;

/**
 * Manages the location providers, the cache of recent fixes and pending location requests, and converts between
 * geographic and map coordinates.
 */
public final class LocationHelper {
	/** Whether the providers are logged in. */
	static Boolean running = Boolean.valueOf(false);
	/** The lock for running, providers and activeRequests. */
	static final Object lock = new Object();
	/**
	 * Single listener handed to every provider; the first requestLocation creates it and binds it
	 * to that helper.
	 */
	private static LocationDispatcher dispatcher;
    public static boolean enabled = true;
    private static String providerKey;
    private static ArrayList providers;
    /**
     * Requests from all helpers that are still waiting for a fix; changed only under lock.
     */
    static ArrayList activeRequests;
    /**
     * Recent fixes, kept sorted by the dispatcher so index 0 is the best, at most seven after each
     * dispatch, and stored between runs in the cache directory.
     */
    static ArrayList cachedLocations;
    /**
     * This instance's own requests, so that release() withdraws only these from activeRequests.
     */
    private ArrayList requests = new ArrayList();
    private Context context;
    /**
     * Head of the cache that was last handed to requests; stopProviders resets it to null, and
     * getCachedLocation refills it from the cache.
     */
    static LocationFix bestFix;

    /**
     * Keeps the application context rather than the caller's. The shared lists are created once,
     * and the disk cache is read only when the cache list is first created.
     */
    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        if (activeRequests == null) {
            activeRequests = new ArrayList();
        }
        
        if (providers == null) {
            providers = new ArrayList();
        }
        
        if (cachedLocations == null) {
            cachedLocations = new ArrayList(8);
            LocationHelper.loadCache(context);
        }
    }
    
	public static void clearCache(Context context)
	{
		// Does nothing when the cache is already empty. Otherwise it empties the list in memory
		// and deletes the stored file, creating the cache directory if it is absent.
		if((cachedLocations != null) && (cachedLocations.size() > 0) && (context != null))
		{
			synchronized (cachedLocations) {
				cachedLocations.clear();
				File file = new File(context.getCacheDir(), "locations_cache");
				file.mkdir();
				file = new File(file, "locations");
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

    public static void setEnabled(boolean enabled) {
        LocationHelper.enabled = enabled;
    }
    /**
     * The input holds (latitude, longitude) pairs and is overwritten in place with map (x, y)
     * pairs. Longitude times scale becomes x and negated latitude becomes y, and then the map
     * transform applies. Example with an identity transform and scale 2: (10, 20) becomes (40,
     * -10).
     */
    public static void projectPoints(float[] coords, MapData mapData) {
    	for (int i = 0; i < coords.length / 2; i++) {
    		float[] sourcePoint = new float[2];
    		sourcePoint[0] = (float) (coords[i * 2 + 1] * mapData.scale);
    		sourcePoint[1] = - coords[i * 2];
    		mapData.transform.mapPoints(sourcePoint);
    		coords[i * 2 + 1] = sourcePoint[1];
    		coords[i * 2] = sourcePoint[0];
    	}
    }
    /**
     * Acts only while running. stopProviders empties the provider list, so startProviders then
     * builds fresh providers for the current configuration.
     */
    public static void restart() {
        if (running.booleanValue()) {                                    
            stopProviders();                                                
            startProviders();
        }
    }
    
    /**
     * Inverse of projectPoints: each (x, y) pair goes through the inverted transform, then x
     * divided by scale becomes longitude and negated y becomes latitude. Example with an identity
     * transform and scale 2: (40, -10) becomes (10, 20).
     */
    public static void unprojectPoints(float[] coords, MapData mapData)
    {
    	Matrix localMatrix;
        for (int i = 0; i < coords.length / 2; i++)
        {
            float[] arrayOfFloat = new float[2];
            arrayOfFloat[0] = coords[(i * 2)];
            arrayOfFloat[1] = coords[(i * 2 + 1)];
            localMatrix = new Matrix();
            mapData.transform.invert(localMatrix);
            localMatrix.mapPoints(arrayOfFloat);
            coords[(i * 2 + 1)] = ((float)(arrayOfFloat[0] / mapData.scale));
            arrayOfFloat[1] *= -1.0F;
            coords[(i * 2)] = arrayOfFloat[1];
        }
    }
    
    /**
     * Reads the disk cache on first use. When bestFix was cleared, it falls back to the head of
     * the in-memory cache. Returns null when no fix is cached.
     */
    public static LocationFix getCachedLocation(Context context) {
        LocationFix localLocationFix;
        if (cachedLocations == null) {
            cachedLocations = new ArrayList(8);
        	LocationHelper.loadCache(context);
            if (cachedLocations == null) {
                cachedLocations = new ArrayList();
            } else {
                if (cachedLocations.size() <= 0) {
                    localLocationFix = null;
                } else {
                    localLocationFix = (LocationFix)cachedLocations.get(0);
                }
                bestFix = localLocationFix;
            }
        }
        else if(bestFix == null){
        	if(cachedLocations.size() <= 0)
        	{
        		localLocationFix = null;
        	}
        	else
        	{
        		localLocationFix = (LocationFix)cachedLocations.get(0);
        	}
        	bestFix = localLocationFix;
        }
        
        return bestFix;
    }
    
    /**
     * Converts the cached best fix to a platform Location, or returns null when there is none.
     */
    public static Location getLastLocation(Context context) {
        Location localLocation;
        LocationFix localLocationFix = LocationHelper.getCachedLocation(context);
        if (localLocationFix == null) {
            localLocation = null;
        } else {
            localLocation = localLocationFix.toLocation();
        }
        return localLocation;
    }
    
	/**
	 * Reads the serialized list only when the in-memory cache is empty and a context is given. A
	 * file that cannot be read is deleted, so the next start begins empty.
	 */
	private static void loadCache(Context context)
	{
        if((cachedLocations != null) && (cachedLocations.size() <= 0) && (context != null))
        {
        	synchronized (cachedLocations) {
        		File cacheFile = new File(context.getCacheDir(), "locations_cache");
        		cacheFile.mkdir();
        		cacheFile = new File(cacheFile, "locations");
        		if (cacheFile.exists()) {
        			try{
        				FileInputStream localFileInputStream = new FileInputStream(cacheFile);
        				ObjectInputStream localObjectInputStream = new ObjectInputStream(localFileInputStream);
        				cachedLocations = (ArrayList)localObjectInputStream.readObject();
        				localObjectInputStream.close();
        			} catch (Exception localException1) {
        				localException1.printStackTrace();
        				cacheFile.delete();
        			}
        		}

        		if (cachedLocations == null) {
        			cachedLocations = new ArrayList(8);
        		}
        			
        		// Discards fixes older than one minute: a fix stamped 90 s ago is removed, while
        		// one stamped 30 s ago is kept.
        		Iterator localIterator = cachedLocations.iterator();
        		Date localDate = new Date(new Date().getTime() - 60000L);
                while (localIterator.hasNext()) {
                    if (((LocationFix)localIterator.next()).timestamp.before(localDate)) {
                        localIterator.remove();
                    }
                }
        	}
        }
	}
	
    /**
     * Does nothing while location is disabled. Rebuilds the providers when the site changed or none
     * exist, then logs every provider in exactly once.
     */
    private static void startProviders() {
        if (!enabled) {
            return;
        }
        AppConfig appConfig = AppConfig.getInstance();
        // Providers are rebuilt when no site was recorded, the configuration is missing, the site
        // id changed since the last build, or the list is empty. Otherwise only the login step
        // below runs.
        if ((providerKey == null) || (appConfig == null) || (!providerKey.equals(appConfig.getSiteId())) || (providers.size() <= 0)) {
            // Stopping first clears running, so the login loop below runs for the new providers.
            if (running.booleanValue()) {
                stopProviders();
            }
            
            synchronized (lock) {
                if (appConfig == null) {
                    providerKey = null;
                } else if (appConfig.context != null) {
                    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appConfig.context);
                    // Simulated mode, chosen by the server name or a preference, uses only the
                    // simulated provider. Otherwise a Wi-Fi provider is used when a location
                    // server is set, or else an MSE provider when allowed; system and QuIPS
                    // providers are added when their settings allow.
                    if (((appConfig.mseServer != null) && (appConfig.mseServer.equals("simulated"))) || (localSharedPreferences.getBoolean("meridian_force_simulated", false))) {
                        SimulatedProvider sim = new SimulatedProvider(appConfig.getSiteId());
                        sim.listener = LocationHelper.dispatcher;
                        providers.add(sim);
                    } else {
                    	if (appConfig.locationServer != null && appConfig.locationServer.length() > 0) {
                    		WifiLocationProvider wLoc = new WifiLocationProvider(appConfig.context, appConfig.locationServer, appConfig.site.id);
                    		wLoc.listener = LocationHelper.dispatcher;
                    		providers.add(wLoc);
                        } else if (DeviceIdHelper.getSetting(appConfig.context, "allow_mse", true) && DeviceIdHelper.isEnabledOnDevice(appConfig.context) && (appConfig.mseServer != null) && (appConfig.mseServer.length() > 0)) {
                            MseProvider provMSE = new MseProvider(appConfig.context, appConfig.mseServer, appConfig.mseUsername, appConfig.msePassword);
                            provMSE.listener = LocationHelper.dispatcher;
                            providers.add(provMSE);
                        }
                    	
                    	if (DeviceIdHelper.getSetting(appConfig.context, "allow_system_location", appConfig.context.getResources().getBoolean(BoolResources.allow_system_location)) && DeviceIdHelper.isSystemLocationSupported(appConfig.context)) {
                    		SystemLocationProvider sysloc = new SystemLocationProvider(appConfig.context);
                    		sysloc.listener = LocationHelper.dispatcher;
                    		providers.add(sysloc);
                    	}
                    	
                    	if (DeviceIdHelper.getSetting(appConfig.context, "allow_quips", true) && DeviceIdHelper.isEnabledOnDevice(appConfig.context) && appConfig.quipsEnabled && Build.VERSION.SDK_INT >= 9) {
                    		QuipsLocationProvider qProv = new QuipsLocationProvider(appConfig.context);
                    		qProv.debug = true;
                    		qProv.listener = LocationHelper.dispatcher;
                    		providers.add(qProv);
                    	}	
                    }
                    
                    // Recording the site id avoids a rebuild on the next start for the same site.
                    providerKey = appConfig.getSiteId();
                    // Cached fixes on maps that are not in this configuration, or older than one
                    // minute, are dropped so they are not served for this site.
                    Iterator localIterator = cachedLocations.iterator();
                    long now = new Date().getTime();
                    Date localDate = new Date(now - 60000L);
                    while (localIterator.hasNext()) {
                        LocationFix localLocationFix = (LocationFix)localIterator.next();
                        if (!appConfig.maps.containsKey(localLocationFix.mapId) || localLocationFix.timestamp.before(localDate)) {
                            localIterator.remove();
                        }
                    }
                }
            }
        }
        
        synchronized (lock) {
            // Logs providers in only when not already running, so repeated requests do not log
            // them in twice.
            if (!running.booleanValue()) {
                running = Boolean.valueOf(true);
                Iterator localIterator =  providers.iterator();
                while (localIterator.hasNext()) {
                	LocationProvider provider  = (LocationProvider)localIterator.next();
                	provider.login();
                }
            }
        }
    }

    /**
     * Detaches and stops each provider, then empties the list, which makes the next startProviders
     * rebuild. bestFix is reset so the dispatcher's identity check passes for the next fix.
     */
    static void stopProviders() {
        synchronized (lock)
        {
          if (!running.booleanValue()) {
            return;
          }
          running = Boolean.valueOf(false);
          bestFix = null;
          for (Iterator localIterator = providers.iterator(); localIterator.hasNext();) {
              LocationProvider localLocationProvider = (LocationProvider)localIterator.next();
              localLocationProvider.listener = null;
              localLocationProvider.stop();
          }
          providers.clear();
        }
    }
    
    /**
     * Stores the cache only when it holds fixes; a write failure is printed and ignored.
     */
    public final void release() {
      if ((cachedLocations != null) && (cachedLocations.size() > 0) && (this.context != null)) {
    	  synchronized (cachedLocations) {
    		  File cacheFile = new File(this.context.getCacheDir(), "locations_cache");
    		  cacheFile.mkdir();
    		  cacheFile = new File(cacheFile, "locations");
    		  
    		  try
    		  {
    			  FileOutputStream localFileOutputStream = new FileOutputStream(cacheFile);
    			  ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(localFileOutputStream);
    			  localObjectOutputStream.writeObject(cachedLocations);
    			  localObjectOutputStream.close();
    		  }
    		  catch (Exception localException) {
    			  localException.printStackTrace();
    		  }
    	  } 
      }
      
      // Withdraws this helper's requests from the shared list; requests of other helpers stay
      // active.
      Iterator localIterator1 = this.requests.iterator();
      while (localIterator1.hasNext()) {
          LocationRequest localLocationRequest = (LocationRequest)localIterator1.next();
          synchronized (LocationHelper.lock) {
              LocationHelper.activeRequests.remove(localLocationRequest);
          }
          localIterator1.remove();
      }
      
      if (LocationHelper.dispatcher != null) {
    	  // A null fix makes the dispatcher stop the providers when no request remains.
    	  LocationHelper.dispatcher.onLocationChanged(null);
      }
    }
    
    /**
     * maxAge bounds how old a request's best fix may be, in milliseconds; timeout sets the expiry
     * from now, or -1 for none. The request is registered before startProviders, so it is already
     * active when the first fix arrives.
     */
    public final void requestLocation(Context context, long maxAge, long timeout) {
        if (LocationHelper.dispatcher == null) {
            LocationHelper.dispatcher = new LocationDispatcher(this);
        }
        
        LocationRequest localLocationRequest = new OneShotRequest(this, maxAge, timeout);
        // Seeds the request with the current best fix, which may be null.
        localLocationRequest.offerLocation(bestFix);
        // source records the requesting activity's simple class name, or "Application" for any
        // other context.
        if ((context instanceof Activity)) {
            localLocationRequest.source = ((Activity)context).getClass().getSimpleName();
        } else {
            localLocationRequest.source = "Application";
        }
        
        if (!running.booleanValue()) {
            Log.w("LocationHelper", "Location requested before location services have been acquired, odds are a location wont be returned.");
        }
        requests.add(localLocationRequest);
        synchronized (lock) {
            activeRequests.add(localLocationRequest);
        }
        startProviders();
    }
    
    public final void requestLocationDefault(Context context) {
        // Accepts fixes up to 60 s old and expires after 30 s.
        requestLocation(context, 60000L, 30000L);
    }
}
