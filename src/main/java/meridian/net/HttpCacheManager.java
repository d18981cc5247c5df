/*
 * Fetches API URLs through a disk cache of serialized responses, either synchronously through load
 * or in the background through enqueue and FetchTask. Both paths key the cache by the hash code of
 * the URL, or the caller's key, with the Accept-Language value appended, so a language change
 * reads a different entry. A map of pending tasks keyed by URL rejects a second request for the
 * same URL with ApiException until the first calls removePending. With no connected network both
 * paths wait three seconds before starting, and release marks the manager unusable and cancels
 * every pending task.
 */
package meridian.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import meridian.api.UrlBuilder;
import meridian.ids.StringIds;
import meridian.util.DebugFlags;
import meridian.util.DeviceInfo;
import meridian.util.StreamUtils;

public final class HttpCacheManager {
    
    private final File cacheDir;
    /**
     * Maps URL to FetchTask; touched only under this object's monitor, through the synchronized
     * methods and the block in doLoad.
     */
    private HashMap pendingTasks = new HashMap(2);
    public boolean released = false;
    Context context;

    public HttpCacheManager(Context context){
            this.context = context;
            if ((context instanceof Activity))
            {
              Activity activity = (Activity)context;
              new StringBuilder().append("APIHelper Initialized by ").append(activity.getLocalClassName()).toString();
            }
            // Mode 0 is Context.MODE_PRIVATE; getDir creates the directory when it does not exist.
            this.cacheDir = context.getDir("uri_data_cache", 0);
            
    }
    
    final File cacheFile(String key)
    {
      // File names are the hex form of the key's String hash, so key "a" (hash 97) gives file
      // "61"; distinct keys with equal hashes share one file.
      return new File(this.cacheDir, Integer.toHexString(key.hashCode()));
    }
    
    private Object doLoad(String url, ResponseHandler handler)
      throws SocketTimeoutException, SSLException, AppLoadException, ApiException, AppParseException
    {
        if (this.released) {
          throw new RuntimeException("APIHelper used after being released!");
        }
        
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService("connectivity");
        
        NetworkInfo ni = cm.getActiveNetworkInfo();
        
        String hashName = DebugFlags.getAcceptLanguage();
        
        // A url "x" with language "en" gives "xen", and that string's hash code, in decimal,
        // becomes the cache key.
        String urlStr = url + hashName;

        hashName = String.valueOf(urlStr.hashCode());

        // Only the pending map is guarded, so the wait and the download below hold no lock.
        synchronized (this) {
          // A second load or enqueue for the same URL while one is pending fails at once.
          if (this.pendingTasks.get(url) != null) {
                throw new ApiException();
          }
          
          // This task is never executed; it only fills the pending slot so isPending and
          // enqueueAsync see the URL as busy.
          FetchTask ft = new FetchTask(this, url, null, hashName);
          
          this.pendingTasks.put(url, ft);
        }
        
        // Without a connected network it waits 3 s and then continues either way; an interrupt
        // only ends the wait early.
        if ((ni == null) || (!ni.isConnected())) {
          try {
            Thread.sleep(3000L);
          } catch (InterruptedException e) {}
        }
        
        CachedResponse cacheResponse = readCache(hashName);
        Object result = null;
        if (cacheResponse != null) {
          try
          {
            result = handler.parse(cacheResponse);
            // Unlike FetchTask, validation here takes only the response, as ResponseHandler
            // defines it.
            if ((result != null) && (handler.validate(cacheResponse))) {
              removePending(url);
              
              return result;
            }
          } catch (AppParseException e) {
            // A corrupt entry is removed and the network is tried instead.
            deleteCache(hashName);
            e.printStackTrace();
          }
        }        
        CachedResponse cr;
        try {
          // With no task passed, the fetch cannot be cancelled and so never returns null.
          cr = fetchFromNetwork(url, null);
        } catch (SSLException e) {
              if (DebugFlags.enabled) {
                Log.w("SSL Error", "Error accessing network: " + e.getLocalizedMessage(), e);
              }
              e.printStackTrace();
              // Every exit removes the pending entry; otherwise later requests for this URL would
              // keep failing with ApiException.
              removePending(url);
              // Offline, the SSL error becomes AppLoadException; online it is rethrown unchanged.
              if (DeviceInfo.isOffline(this.context)) {
                throw new AppLoadException();
              }
              throw e;
        } catch (SocketTimeoutException e) {
              e.printStackTrace();
              removePending(url);
              if (DeviceInfo.isOffline(this.context)) {
                throw new AppLoadException();
              }
              throw e;
        } catch (IOException e) {
              // other I/O errors propagate unchanged
              removePending(url);
              // rethrowUnchecked throws the IOException itself although doLoad does not declare
              // it.
              throw rethrowUnchecked(e);
        }
        try
        {
            result = handler.parse(cr);
        } catch (AppParseException e) {
            e.printStackTrace();
            removePending(url);
            if (DeviceInfo.isOffline(this.context)) {
                throw new AppLoadException();
            }
            throw e;
        }
        removePending(url);
      
        return result;
    }
    
    private synchronized void cancelAll() {
    	
    	for (FetchTask fetchTask : (Collection<FetchTask>) this.pendingTasks.values()) {
           // cancel(true) may interrupt a running background task; doLoad's placeholder tasks are
           // cancelled here too.
           fetchTask.cancel(true);
         }
      	
    	// Cleared afterwards, so later removePending calls for these URLs do nothing.
    	this.pendingTasks.clear();
    }

    public final Object load(String url, ResponseHandler handler)
    throws SocketTimeoutException, SSLException, AppLoadException, ApiException, AppParseException
    {
    	return doLoad(url, handler);
    }

    final CachedResponse fetchFromNetwork(String parseUrl, AsyncTask atask) throws IOException
    {
      URL url = UrlBuilder.apiUrlAsUrl(parseUrl);
      String str = url.getHost();
      DeviceInfo.pingHost(str);
      // Schemes other than http and https are rejected before a connection is opened.
      if ((!url.getProtocol().equalsIgnoreCase("http")) && (!url.getProtocol().equalsIgnoreCase("https"))) {
        throw new IOException("URL requires http|https protocol.");
      }
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      CachedResponse response;
      // Each cancellation check returns null so the background task stops without producing an
      // error response.
      if ((atask != null) && (atask.isCancelled()))
      {
        connection.disconnect();
        response = null;
        
        return response;
      }
      connection.setRequestProperty("Accept-Language", DebugFlags.getAcceptLanguage());
      connection.setUseCaches(false);
      // Only the connect timeout is set; no read timeout is set here.
      connection.setConnectTimeout(10000);
      // The status comes first: getInputStream throws for 4xx/5xx, and the error stream is read here.
      int rCode = connection.getResponseCode();
      
      // Any status outside 200–299 fails except 304, which is read as success: 404 throws the
      // generic server error, 403 throws with the server's error body as the message.
      if (rCode < 200 || (rCode >= 300 && rCode != 304)) {
        IOException exIO = new IOException(this.context.getString(StringIds.mr_server_communication_error));
        
        try {
          
          if (atask != null && atask.isCancelled()) {
            response = null;
            
            return response;
          }
          if (rCode == 403){
            exIO = new IOException(StreamUtils.readString(connection.getErrorStream()));
          }
          if (atask != null && atask.isCancelled()) {
            response = null;
            
            return response;
          }
          
        } catch (Exception e) {}
        // Errors while reading the 403 body are swallowed and the generic message is kept.
        connection.disconnect();
        throw exIO;
      }
      InputStream inputStream = connection.getInputStream();
      if ((atask != null) && (atask.isCancelled()))
      {
        connection.disconnect();
        response = null;
        
        return response;
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try
      {
        byte[] buffer = new byte[1024];
        int read = 0;
        // read returns -1 at end of stream; a 0-byte read also ends the loop.
        while ((read = inputStream.read(buffer)) > 0)
        {
          if ((atask != null) && (atask.isCancelled()))
          {
            response = null;
            
            return response;
          }
          baos.write(buffer, 0, read);
        }
        if ((atask != null) && (atask.isCancelled()))
        {
          response = null;
          
          return response;
        }
      }
      finally
      {
        if (inputStream != null) {
          inputStream.close();
        }
      }
      
      baos.flush();
      // The response keeps the caller's URL string and a copy of all response header fields.
      response = new CachedResponse(rCode, parseUrl, connection.getHeaderFields(), baos.toByteArray(), (byte)0);
      baos.close();
      connection.disconnect();
      return response;
    }
    
    public final synchronized void release()
    {
      this.released = true;
      cancelAll();
    }
    
    @SuppressLint({ "NewApi" })
    public final synchronized void enqueueAsync(String cacheKey, String url, DataCallback handler)
      throws ApiException
    {
      if (this.released) {
        throw new RuntimeException("APIHelper used after being released!");
      }
      if (this.pendingTasks.get(url) != null) {
        throw new ApiException();
      }
      // A given key replaces the URL as key source; the language is appended and hashed as in
      // doLoad, so load and enqueue for one URL share a cache entry.
      String keySource = url;
      if (cacheKey != null) {
        keySource = cacheKey;
      }
      String language = DebugFlags.getAcceptLanguage();
      
      cacheKey = (keySource + language);
      
      cacheKey = String.valueOf(cacheKey.hashCode());
      
      ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService("connectivity");
      NetworkInfo ni = cm.getActiveNetworkInfo();
      FetchTask task = new FetchTask(this, url, handler, cacheKey);
      this.pendingTasks.put(url, task);
      Runnable taskRunner = new TaskRunner(this, task);
      // Offline, the start is posted on a Handler 3 s later; new Handler() needs the calling
      // thread to have a Looper.
      if ((ni == null) || (!ni.isConnected()))
      {
        new Handler().postDelayed(taskRunner, 3000L);
      }
      else
      {
        // Online, the task is started at once from the calling thread.
        taskRunner.run();
      }
    }
    
    public final synchronized void enqueue(String url, DataCallback callback)
      throws ApiException
    {
      enqueueAsync(null, url, callback);
    }
    
    public final synchronized boolean isPending(String url)
    {
      boolean bool = false;
      FetchTask fetchTask = (FetchTask)this.pendingTasks.get(url);
      // An entry counts as pending until its task reaches FINISHED, so queued and running tasks
      // both return true.
      if ((fetchTask != null) && (fetchTask.getStatus() != AsyncTask.Status.FINISHED)) {
        bool = true;
      }
      return bool;
    }
    
    final synchronized void removePending(String url)
    {
      if (this.pendingTasks.get(url) != null) {
        this.pendingTasks.remove(url);
      }
    }
    
    final CachedResponse readCache(String key)
    {
      CachedResponse cachedResponse = null;
      if (cacheFile(key).exists()) {
        try
        {
          FileInputStream fileInputStream = new FileInputStream(cacheFile(key));
          ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
          // Any read or class failure is logged and yields null, which callers treat as a cache
          // miss.
          cachedResponse = (CachedResponse)objectInputStream.readObject();
          objectInputStream.close();
          fileInputStream.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      return cachedResponse;
    }
    
    final void deleteCache(String key)
    {
      cacheFile(key).delete();
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
      // The erased cast lets any Throwable, checked or not, be thrown as is.
      throw (T) thrown;
    }
    
}
