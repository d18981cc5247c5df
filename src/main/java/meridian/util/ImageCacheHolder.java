package meridian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads images by Uri off the UI thread and keeps them in a memory cache bounded in bytes.
 * AppConfig.getUtil holds the shared instance.
 */
public final class ImageCacheHolder {
  public static ImageCacheHolder instance;
  public final Context context;
  public final LruCache cache;
  private final HashMap<Uri, ArrayList<BitmapListener>> pending = new HashMap<Uri, ArrayList<BitmapListener>>();

  public ImageCacheHolder(Context context) {
    this.context = context;
    // The limit is an eighth of the heap limit in bytes, capped to int; a 256 MB heap gives a 32
    // MB cache.
    this.cache = new LruCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
      @Override
      protected int sizeOf(Object value) {
        // Sizes must be in bytes to match the byte limit above; only Bitmaps are put here.
        return ((Bitmap) value).getByteCount();
      }
    };
  }

  /** The cached bitmap, or null when it is not loaded yet. */
  public Bitmap getCachedBitmap(Uri uri) {
    return uri == null ? null : (Bitmap) cache.get(uri, false);
  }

  /**
   * Delivers the bitmap to the listener on the UI thread, from the cache or after fetching it;
   * requests for a Uri already being fetched wait for that fetch.
   */
  public void loadBitmap(final Uri uri, BitmapListener listener) {
    Bitmap cached = getCachedBitmap(uri);
    if (cached != null) {
      listener.onBitmapLoaded(cached);
      return;
    }
    // The check and the insert happen under one lock, so only the first request for a Uri starts a
    // fetch and later ones join its list.
    synchronized (pending) {
      ArrayList<BitmapListener> listeners = pending.get(uri);
      if (listeners != null) {
        listeners.add(listener);
        return;
      }
      listeners = new ArrayList<BitmapListener>();
      listeners.add(listener);
      pending.put(uri, listeners);
    }
    // onPostExecute runs on the UI thread. The thread pool lets several fetches run at once
    // instead of one after another.
    new AsyncTask<Object, Object, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Object... params) {
        return DeviceInfo.fetchBitmap(uri);
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        // A failed fetch is not cached, so a later loadBitmap tries again.
        if (bitmap != null) {
          cache.put(uri, bitmap);
        }
        ArrayList<BitmapListener> listeners;
        // After removal, a new request finds the cache or starts a fresh fetch instead of joining
        // a list that is already being answered.
        synchronized (pending) {
          listeners = pending.remove(uri);
        }
        // The list is null when cancelImageRequest dropped it.
        if (listeners == null) {
          return;
        }
        for (BitmapListener l : listeners) {
          if (bitmap != null) {
            l.onBitmapLoaded(bitmap);
          } else {
            l.onLoadFailed();
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /** Drops the listeners waiting for the Uri; a fetch under way still fills the cache. */
  public void cancelImageRequest(Uri uri) {
    synchronized (pending) {
      pending.remove(uri);
    }
  }
}
