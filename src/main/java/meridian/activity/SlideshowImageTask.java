/*
 * AsyncTask that fetches one bitmap from the first Uri given to execute and delivers it to
 * SlideshowActivity.onImageLoaded on the UI thread.
 */
package meridian.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import meridian.util.DeviceInfo;

final class SlideshowImageTask extends AsyncTask{

	final SlideshowActivity activity;

	SlideshowImageTask(SlideshowActivity activity){
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] objectsarray) {

		// The cast needs the caller to pass a real Uri[] array to execute; a plain Object[] would
		// throw ClassCastException.
		return DeviceInfo.fetchBitmap(((Uri[])objectsarray)[0]);
	}

	@Override
	protected final void onPostExecute(Object result){
		activity.onImageLoaded((Bitmap)result);
	}
}
