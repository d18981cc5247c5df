/*
 * Receives every fix the providers report and keeps LocationHelper's shared state current. A new
 * fix is added to the cache, which is trimmed and sorted, and its first entry becomes the best
 * fix. If that entry changed, every active request is offered the fix and dropped once finished,
 * and then an app-wide broadcast announces the update. A null fix is the signal from release() to
 * shut the providers down once no request is left. The shared lists are only touched here under
 * LocationHelper.lock.
 */
package meridian.location;

import android.content.Intent;

import java.util.Collections;
import java.util.Iterator;

import meridian.app2.AppConfig;

final class LocationDispatcher implements FixListener {
    final LocationHelper helper;
    LocationDispatcher(LocationHelper helper) {
        this.helper = helper;
    }
    
    @Override
    public final void onLocationChanged(LocationFix location) {
    	if(location == null)
    	{
    		// A null fix, sent by release(), stops the providers only when no request remains;
    		// otherwise nothing happens and no broadcast is sent.
    		if(LocationHelper.activeRequests.size() <= 0)
    		{
    			LocationHelper.stopProviders();
    			return;    			
    		}
    	}
    	else
    	{
            synchronized (LocationHelper.lock) {
                // Trims to six entries before the add, so after it the cache holds at most seven.
                // The list was sorted on the previous call, so the entries dropped are the last in
                // LocationFix order.
                while ((LocationHelper.cachedLocations.size() >= 7) && (LocationHelper.cachedLocations.size() > 0)) {
                	LocationHelper.cachedLocations.remove(LocationHelper.cachedLocations.size() - 1);
                }
                LocationHelper.cachedLocations.add(location);
                Collections.sort(LocationHelper.cachedLocations);

                if (LocationHelper.activeRequests.size() <= 0) {
                	LocationHelper.stopProviders();
                	return;
                }
                
                // Identity check: when the new fix did not displace the head of the sorted cache,
                // no request is offered it and no broadcast goes out.
                if (LocationHelper.bestFix == LocationHelper.cachedLocations.get(0)) {
                	return;
                }
                LocationHelper.bestFix = (LocationFix)LocationHelper.cachedLocations.get(0);
            }

            synchronized (LocationHelper.lock) {
                Iterator iterator = LocationHelper.activeRequests.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    LocationRequest request = (LocationRequest)iterator.next();
                    request.offerLocation(location);
                    boolean bStopped = false;
                    // A request is dropped when its condition reports stopped, or its deadline
                    // has passed.
                    if ((request.stopCondition != null) && (request.stopCondition.isStopped())) {
                        bStopped = true;
                    } else if ((request.expiresAtMillis != -1L) && (System.currentTimeMillis() >= request.expiresAtMillis)) {
                        bStopped = true;
                    }
                    
                    if (bStopped) {
                        iterator.remove();
                    } 
                    else {
                        boolean bDone = false;
                        if (request.bestLocation != null) {
                        	LocationFix fix = request.bestLocation;
                        	boolean bGoodFix = false;
                        	if(fix != null)
                        	{
                          	   // Example: with maxAgeMillis 60000 and the default threshold 200, a
                          	   // fix aged 30000 ms with accuracy 150 is good, while one aged 70000
                          	   // ms or with accuracy 250 is not.
                          	   long age = fix.getAge();
                              	if(age > request.maxAgeMillis)
                              	{
                              		bGoodFix = false;
                              	}
                              	else if(fix.getAccuracy() > request.accuracyThreshold)
                              	{
                              		bGoodFix = false;
                              	}
                              	else
                              	{
                              		bGoodFix = true;
                              	}                        		
                        	}

                            if (!bGoodFix) {
                                bDone = false;
                            } else {
                                bDone = true;
                            }
                        }

                        // A fix that meets age and accuracy removes the request only when isDone()
                        // is true.
                        if ((bDone) && (request.isDone())) {
                            iterator.remove();
                        }
                    }
                }
            }
            
            // The broadcast is sent after the lock is released.
            if((AppConfig.getInstance() != null) && ((AppConfig.getInstance().context != null)))
            {         	  
            	AppConfig.getInstance().context.sendBroadcast(new Intent().setAction("meridian.LocationUpdated"));            	
            }     	
    	}
    }
}
