package meridian.util;

import android.graphics.Bitmap;

/** Receives the result of ImageCacheHolder.loadBitmap on the UI thread. */
public interface BitmapListener {
  void onBitmapLoaded(Bitmap bitmap);

  /**
   * No bitmap and no reason are passed on failure.
   */
  void onLoadFailed();
}
