package meridian.view;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import meridian.util.svgparse.PathGroup;

/**
 * Reads a serialized PathGroup from the parse cache in the background. On failure it deletes the
 * file and falls back to downloading.
 */
final class CachedSvgLoader extends AsyncTask{
    private final SvgTileView owner;
    private boolean failed;

    CachedSvgLoader(SvgTileView owner){
        super();
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return deserialize((File[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled load does nothing here; a failed one falls back to downloading. Both leave
        // cacheTask set.
        if(!isCancelled() && failed){
            // The download chain re-parses the map and rewrites the cache file.
            owner.downloadTask = new MapDownloadTask(owner);
            owner.downloadTask.execute(new Uri[]{owner.map.url});
        }
        if(!isCancelled() && result != null){
            Log.d("Wayfinder Testing", String.format("Setting svg for map: %s", (owner.map == null) ? "null" : owner.map.name));
            PathGroup svg = (PathGroup) result;
            owner.setSVG(svg);
            //notify map is viewable now.
            if(owner.responder != null){
                owner.responder.onViewportChanged();
            }

            if(owner.responder != null){
                owner.responder.onSvgLoaded(true);
            }
            owner.cacheTask = null;
        }
    }


    private PathGroup deserialize(File... fileToDeserialize){
        PathGroup result = null;
        if(fileToDeserialize != null && fileToDeserialize.length > 0) {
            ObjectInputStream deserializer = null;
            /** Read in the contents of the File specified by parameters[0], if there is one. **/
            try {
                //deserialize the cached PathGroup (Serializable)
                deserializer = new ObjectInputStream(new FileInputStream(fileToDeserialize[0]));
                result = (PathGroup) deserializer.readObject();

            } catch (Exception ex) {
                Log.e("SVG_LOG", "Failed to deserialize: " + ex.getLocalizedMessage());
                ex.printStackTrace();
                // The unreadable file is deleted, so the next setMap for this url misses the
                // cache.
                if(fileToDeserialize[0].exists()){
                    fileToDeserialize[0].delete();
                }

                // The download starts from onPostExecute, on the main thread.
                failed = true;
            }finally{
                if(deserializer != null){
                    try{
                        deserializer.close();
                    }
                    catch(IOException ex){
                        //do nothing
                    }
                }
            }
        }
        // Null when no file was given or reading failed.
        return result;
    }

}
