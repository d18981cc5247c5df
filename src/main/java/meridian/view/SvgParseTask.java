/*
 * Parses a map's SVG stream into a PathGroup off the main thread and writes it to the cache
 * directory, then installs it on the owning SvgTileView on the main thread. The cache file is
 * named by the hex hash of the map URL's encoded path and query, the same name setMap searches
 * for. A later load of the same map can then deserialize the file instead of downloading it.
 * Unless the task was cancelled, the responder hears onSvgLoaded with whether a PathGroup was
 * produced.
 */
package meridian.view;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import meridian.util.svgparse.PathGroup;
import meridian.util.svgparse.SvgParser;

final class SvgParseTask extends AsyncTask{
    private final SvgTileView owner;
    SvgParseTask(SvgTileView owner){
        super();
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return parseAndCache((InputStream[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        PathGroup svg = (PathGroup) result;
        // A cancelled task installs nothing and does not notify the responder.
        if(!isCancelled()){
            if(svg != null){
                Log.d("Wayfinder Testing", String.format("Setting svg for map: %s", (owner.map == null) ? "null" : owner.map.name));
                // The owner's reference is cleared before setSVG, which resets and restarts the
                // view with the new paths.
                owner.parseTask = null;
                owner.setSVG(svg);
            }
            if(owner.responder != null){
                owner.responder.onSvgLoaded(svg != null);
            }
        }
    }

    private PathGroup parseAndCache(InputStream... params){
        PathGroup svg = null;
        if(params != null && params.length > 0){
            try{
                // SvgParser.scale is static, so it is set right before parsing from this view's
                // tile scale; a tile scale of 4 gives a parser scale of 0.25. computeTileScale
                // reads owner.map and the view's current size.
                SvgParser.scale = 1.0f / owner.computeTileScale();
                svg = SvgParser.parse(params[0]);
            }catch(Exception ex){
                Log.e("SVG_LOG", "Parse Error: " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
            if(svg != null){
                //write it out as a cache if we successfully parsed one.
                File cacheDir = new File(owner.getContext().getCacheDir(), "parsed_svgs");
                if(!cacheDir.exists())
                    cacheDir.mkdirs();

                //the filename for this svg will simply be a hashcode of the map's url
                String fileName = Integer.toHexString((owner.map.url.getEncodedPath() + owner.map.url.getEncodedQuery()).hashCode());
                File outputFile = new File(cacheDir, fileName);

                try{
                    if(!outputFile.exists())
                        outputFile.createNewFile();

                    //serialize the parsed PathGroup
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    // Java serialization, which CachedSvgLoader reads back with readObject; a file
                    // that no longer deserializes is deleted by that loader and the map is
                    // downloaded again.
                    oos.writeObject(svg);
                    //then close it out - we're all done writing this cache.
                    oos.close();
                }
                catch(Exception ex){
                    //print the stack trace, drop the partial cache file and keep going.
                    Log.e("SVG_LOG", "Error serializing, " + ex.getLocalizedMessage());
                    ex.printStackTrace();
                    // The partial file is removed so that setMap does not later find a truncated
                    // cache under this name.
                    if(outputFile.exists()){
                        outputFile.delete();
                    }
                }
            }
        }
        // Null when no stream was given or parsing threw; a failed cache write still returns the
        // parsed result.
        return svg;
    }
}
