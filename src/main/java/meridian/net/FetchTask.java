/*
 * Runs one cached fetch off the main thread for HttpCacheManager. doInBackground first tries the
 * disk cache under cacheKey and keeps that entry when the callback parses and validates it;
 * otherwise it downloads the URL and parses the result. Failures come back as error responses
 * rather than exceptions, and while the device is offline, network and parse errors become
 * AppLoadException. onPostExecute writes a freshly fetched response to the cache when the callback
 * allows, and both the finishing and the cancel paths remove the task from the owner's pending
 * map.
 */
package meridian.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import meridian.util.DebugFlags;
import meridian.util.DeviceInfo;

final class FetchTask extends AsyncTask
{
  private DataCallback callback;
  private Object result;
  private String url;
  private String cacheKey;
  private boolean cached = false;
  final HttpCacheManager owner;
  
  public FetchTask(HttpCacheManager owner, String url, DataCallback callback, String cacheKey)
  {
	this.owner = owner;
    this.url = url;
    this.callback = callback;
    // A null or empty key falls back to the URL, so both behave the same.
    this.cacheKey = ((cacheKey != null) && (cacheKey.length() > 0) ? cacheKey : url);
  }
  
  private CachedResponse fetchInBackground(Object... params)
  {
    CachedResponse response = null;
    
    // Constructor values win; params are read only when a field is null, params[0] as URL and
    // params[1] as callback.
    if (this.url == null) {
      this.url = ((String)params[0]);
    }
    if (this.callback == null) {
      this.callback = ((DataCallback)params[1]);
    }
    if ((this.url != null) && (this.url.length() > 0))
    {
      response = this.owner.readCache(this.cacheKey);
      // Each isCancelled check returns null so a cancelled task stops before doing more work.
      if (isCancelled())
      {
        response = null;
        
        return response;
      }
      if (response != null) {
        try{
          this.result = this.callback.parse(response);
          if (isCancelled())
          {
            response = null;
            
            return response;
          }
          if ((this.result != null) && (this.callback.validate(response, this.result)))
          {
            // Marks the result as coming from the cache so onPostExecute does not write it back.
            this.cached = true;
            
            return response;
          }
        }catch (AppParseException e) {
          // An unparseable cache entry is deleted and the task falls through to the network.
          this.owner.deleteCache(this.cacheKey);
          e.printStackTrace();
        }
      }
      try{
    	  // fetchFromNetwork returns null when it sees this task cancelled.
    	  response = this.owner.fetchFromNetwork(this.url, this);
          if (isCancelled())
          {
            response = null;
            
            return response;
          }
      } catch (MalformedURLException e){
    	  e.printStackTrace();
          
          return new CachedResponse(e, this.url, (byte) 0);
      } catch (SSLException e){
          if (DebugFlags.enabled) {
              Log.w("SSL Error", "Error accessing network: " + e.getLocalizedMessage(), e);
            }
    	  
    	  // While offline, the SSL failure is reported as AppLoadException instead of the SSL
    	  // error itself.
    	  boolean offline = DeviceInfo.isOffline(this.owner.context);
          
          if (offline){
              if (isCancelled())
              {
                response = null;
                
                return response;
              }
            return new CachedResponse(new AppLoadException(), this.url, (byte) 0);
          }
    	  
          return new CachedResponse(e, this.url, (byte) 0);
      } catch (SocketTimeoutException e){
          e.printStackTrace();
          
          boolean offline = DeviceInfo.isOffline(this.owner.context);
          
          if (offline){
              if (isCancelled())
              {
                response = null;
                
                return response;
              }
            return new CachedResponse(new AppLoadException(), this.url, (byte) 0);
          }
          
          return new CachedResponse(e, this.url, (byte) 0);
      } catch (IOException e){
    	  e.printStackTrace();
          
          return new CachedResponse(e, this.url, (byte) 0);
      }
      if (isCancelled())
      {
        response = null;
        
        return response;
      }
      try
      {
        this.result = this.callback.parse(response);
        if (isCancelled())
        {
          response = null;
          
          return response;
        }
      }
      catch (AppParseException e)
      {
        e.printStackTrace();
        // A parse failure while offline is likewise reported as AppLoadException; online the parse
        // exception is returned.
        if (DeviceInfo.isOffline(this.owner.context))
        {
          if (isCancelled())
          {
            response = null;
            
            return response;
          }
          return new CachedResponse(new AppLoadException(), this.url, (byte) 0);
        }
        return new CachedResponse(e, this.url, (byte) 0);
      }
    }
    // Returns the parsed network response, or null when no URL was given.
    return response;
  }
  
  protected final Object doInBackground(Object[] params)
  {
    return fetchInBackground(params);
  }
  
  protected final void onCancelled()
  {
	owner.removePending(this.url);
    this.callback = null;
  }
  
  protected final void onCancelled(Object result)
  {
	owner.removePending(this.url);
    this.callback = null;
  }
  
  protected final void onPostExecute(Object resultObject)
  {
    CachedResponse cacheResponse  = (CachedResponse)resultObject;
    if (isCancelled()) {
      this.callback = null;
      owner.removePending(this.url);
      
      return;
    }
    // Error responses also reach shouldCache, which decides per response whether anything is
    // stored.
    if ((cacheResponse != null) && 
      (this.callback.shouldCache(cacheResponse, this.result)))
    {
      if (isCancelled()) {
    	  this.callback = null;
        owner.removePending(this.url);
        
        return;
      }
      if (!this.cached)
      {
        // cacheFile maps the key to the same path that readCache reads.
        File cf = this.owner.cacheFile(this.cacheKey);
        try
        {
          if (!cf.exists()) {
        	  cf.createNewFile();
          }
          FileOutputStream fileOutputStream = new FileOutputStream(cf);
          ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
          // The whole response is Java-serialized; its transient text and JSON caches are not
          // stored.
          objectOutputStream.writeObject(cacheResponse);
          objectOutputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    this.callback = null;
    owner.removePending(this.url);
  }
}
