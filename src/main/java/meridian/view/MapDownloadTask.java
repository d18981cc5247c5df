/*
 * Opens a stream to the map's URL off the main thread, then on the main thread reports the loading
 * status and hands the stream to a new SvgParseTask kept on the owner.
 */
package meridian.view;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;

import meridian.util.DeviceInfo;

final class MapDownloadTask extends AsyncTask {
    private final SvgTileView owner;
    MapDownloadTask(SvgTileView owner){
        super();
        this.owner = owner;
    }
    @Override
    protected final Object doInBackground(Object... params) {
        // Only the first URI is used; with no params the result is null.
        if(params != null && params.length > 0){
            Uri downloadUrl = ((Uri[])params)[0];
            return DeviceInfo.openStream(downloadUrl, true);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        InputStream is = (InputStream) result;
        if(!isCancelled()){
            // A null stream still goes on to the parse task, which then reports the outcome to the
            // responder.
            if(is != null)
                owner.notifyLoading(true);
            else
                owner.notifyLoading(false);

            owner.parseTask = new SvgParseTask(owner);
            owner.parseTask.execute(new InputStream[]{is});
        }
    }

}
