package meridian.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import meridian.app2.MapData;
import meridian.gesture.GestureConfig;
import meridian.gesture.TiledImageView;
import meridian.routing.RouteStep;
import meridian.util.svgparse.PathGroup;

/**
 * Shows a parsed SVG map as tiles and drives its load chain: a cached parse if one exists, else a
 * download followed by a parse.
 */
public final class SvgTileView extends TiledImageView {

    private PathGroup svg = null;
    private RouteStep step;
    MapData map = null;
    MapViewResponder responder = null;
    //Keep a reference to any currently-running async tasks so we can reference/cancel them as needed.
    volatile MapDownloadTask downloadTask;
    volatile CachedSvgLoader cacheTask;
    volatile SvgParseTask parseTask;

    public SvgTileView(final Context c) {
        super(c);
    }

    final void notifyLoading(final boolean loadStatus) {
        if(responder != null)
            responder.onLoading(loadStatus);
    }

    private void notifyReady(final boolean readyStatus) {
        if(responder != null)
            responder.onReady(readyStatus);
    }

    synchronized PathGroup getSVG() {
        return svg;
    }

    /**
     * Largest tile scale; used as the max zoom and, inverted, as the parse scale. It stays 1
     * without map dimensions. Otherwise it is a power of two times 0.999 when above 1, or a
     * power-of-two fraction when at most 1.
     */
    final float computeTileScale() {
        float scale = 1.0f;
        if (map != null && map.svgWidth != 0 && map.svgHeight != 0) {
            final int svgWidth = map.svgWidth, svgHeight =  map.svgHeight;
            final float viewDiag = (float) Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight());
            double mapPerViewDiag;

            //zoom level used for building the cache; capped to [15, 60] unless clampZoom is set
            double zoom;
            // Worked example: a 3000x4000 svg has diagonal 5000. At map.scale 1, zoom is 5000 /
            // 759 * 45 + 11 = 307.4, which is capped to 60.
            if(!map.clampZoom) {
                //get zoom from scale
                zoom = Math.sqrt(svgWidth * svgWidth + svgHeight * svgHeight) / map.scale * 45.0 / 759.0 + 11.0;
                //cap
                zoom = Math.min(zoom, 60.0);
                zoom = Math.max(zoom, 15.0);
            } else {
                zoom = Math.sqrt(svgWidth * svgWidth + svgHeight * svgHeight) / map.scale * 45.0 / 759.0 + 11.0;
            }

            // A 600x800 view (diagonal 1000) at zoom 60 and scale 1 gives 1000 / 60 = 16.67.
            mapPerViewDiag = viewDiag / (zoom * map.scale);
            // A view not yet laid out has diagonal 0; falling back to 1 keeps the log below
            // defined.
            if (mapPerViewDiag == 0.0)
                mapPerViewDiag = 1.0;

            if (mapPerViewDiag > 1) {
                // 16.67 gives log2 of 4.06, which rounds up to 5, so the scale is 32 * 0.999 =
                // 31.968.
                int zoomCount = (int) Math.ceil((Math.log(mapPerViewDiag) / Math.log(2)));
                mapPerViewDiag = Math.pow(2, zoomCount) * 0.999; //Always overbuild
            } else {
                //halve the scale until it no longer exceeds mapPerViewDiag
                while (scale > mapPerViewDiag) {
                    // For example, 0.3 walks 1, 0.5, 0.25 and stops at 0.25.
                    scale = scale / 2.0f;
                }
                mapPerViewDiag = scale;
            }
            scale = (float) mapPerViewDiag;
        }
        return scale;
    }

    /**
     * A different PathGroup, including null, recycles the old one. Passing the same instance again
     * only rebuilds. Null clears without rebuilding.
     */
    final synchronized void setSVG(final PathGroup svg) {
        //only assign new svg, if we've been given a new one to assign
        if (this.svg != null && this.svg != svg) {
            //if it's new, recycle the old svg.
            this.svg.recycle();

        }

        this.svg = svg;
        if (svg != null) {
            // The view is reset before the drawing threads start, so they never step a state
            // that is being reset.
            reinitialize(false);
            resetView();
            start();
        }
    }

    @Override
    protected final void drawExtras(final Canvas c, final float scale, final RectF extentsInView) {
        if(step != null){
            MapOverlayRenderer.drawOverlay(step, c, scale, extentsInView);
        }
    }

    public final void zoomToRect(RectF rect, float degrees) {
        // determine scale to get bounds to 90% of current window size
        float points[] = { rect.left, rect.top, rect.right, rect.bottom };
        // The points array is reused as scratch for width, height, diagonal and target scale. A
        // 300x400 rect has diagonal 500; in a 1000x800 view the scale is 0.9 * 800 / 500 = 1.44.
        points[0] = points[2] - points[0];  // box width
        points[1] = points[3] - points[1];  // box height
        points[2] = (float)Math.sqrt(points[0] * points[0] + points[1] * points[1]); // mapSizeDiagonal
        points[3] = 0.90f * Math.min(getWidth(), getHeight()) / points[2];

        // Centre, zoom and rotation all animate over the same 1000 ms.
        centerOn(new PointF(rect.centerX(), rect.centerY()), 1000);
        zoomTo(points[3], 1000);
        rotateTo(degrees, 1000);
    }

    @Override
    protected final void drawBackground(RectF viewport, float tileScale, Canvas c) {
        if(svg != null){
            // -1 is a sentinel that skips the area cutoff below and draws at scale 1.
            if(tileScale == -1){
                //get all paths
                svg.draw(viewport, Integer.MAX_VALUE, 1.0f, c);
            } else {
                //the minimum path area to draw grows with the map distance covered by one tile
                int minArea = 1;
                PathGroup pathGroup = svg;
                if(map != null){
                    // One 256 px tile covers 256/tileScale map units. Its diagonal is doubled and
                    // divided by map.scale, so tileScale 1 at scale 1 gives 724.1.
                    double actualdiag = Math.sqrt(2.0 * Math.pow((256.0f/tileScale), 2.0)) * 2.0 / (double)map.scale;
                    // This curve saturates toward 16.78 and reaches half of that at 335.17. An
                    // input of 724.1 gives 13.7, which floors to 13.
                    minArea = (int) Math.floor((16.780422613013727 * Math.pow(actualdiag, 1.9435905331723622))
                            / (Math.pow(actualdiag, 1.9435905331723622) + Math.pow(335.17233412322355, 1.9435905331723622)));
                    // A cutoff of 1 is dropped to 0, so area culling only begins at 2.
                    if(minArea == 1){
                        minArea = 0;
                    }
                }
                pathGroup.draw(viewport, minArea, tileScale, c);
            }
        }
    }

    //notify our responder that the user has clicked on an area outside the map, and to take focus away (hide the Controls)
    @Override
    public final void onTapOutside(final float x, final float y) {
        if(responder != null) responder.onPan(x, y);
    }

    @Override
    protected final void onPreInit() {
        // Base size comes from the svg bounds and is zero until an svg is set.
        if(svg != null)
            setBaseSize(new PointF(svg.bounds.width(), svg.bounds.height()));
        else
            setBaseSize(new PointF(0, 0));

        //compute max and min zooms programmatically.
        GestureConfig config = getTouchOptions();
        config.setMaxScale(computeTileScale());

        float min = 0.5f;
        if (map != null && map.svgWidth != 0 && map.svgHeight != 0) {
            final double mapSize = Math.sqrt(Math.pow(map.svgWidth, 2.0) + Math.pow(map.svgHeight, 2.0));
            final double screenSize = Math.min(getWidth(), getHeight());
            // 0.5 stays the minimum only when the map has no dimensions.
            min = (float) (screenSize / mapSize);
            if (min == 0.0)
                min = 1.0f;

            // This rounds up to a power of two, so 1.5 becomes 2.
            if (min > 1.0f) //don't zoom in if min zoom is bigger than world
                min = (float) Math.pow(2, Math.ceil((Math.log(min) / Math.log(2))));

            //don't let map zoom out beyond its provided edges.
            PointF mapDims = new PointF(map.svgWidth, map.svgHeight);
            PointF viewSize = new PointF(getWidth(), getHeight());

            if (!mapDims.equals(viewSize)) { //No need for any of this if these are equal.

                // The map aspect is fitted into the view. A 2000x1000 map in an 800x600 view fits
                // as 800x400, so min = 800 / 2000 - 0.001 = 0.399.
                float ratio = mapDims.x / mapDims.y;
                if (ratio > (viewSize.x / viewSize.y))
                    mapDims = new PointF(viewSize.x, viewSize.x / ratio);
                else
                    mapDims = new PointF(ratio * viewSize.y, viewSize.y);
            }

            min = (float) (mapDims.x / map.svgWidth);
            min -= 0.001;
        }
        config.setMinScale(min);

        //Resize cache if necessary
        ActivityManager mgr = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE));
        int memClass = mgr.getMemoryClass();
        // The tile cache gets a quarter of the memory class: 64 MB gives 16777216 bytes.
        setCacheSize((int) (0.25f * memClass * 1024 * 1024));
        setTileSize(256);
    }


    @Override
    protected final void onPrepareDraw() {
        //make sure we can actually see the whole map
        if(svg != null){
            // Svg bounds are mapped into view coordinates; if none of the map is on screen, the
            // view resets.
            final RectF mapBounds = new RectF(0,0, svg.bounds.width(), svg.bounds.height()),
                    viewBounds = new RectF(0,0,getWidth(), getHeight());

            getTiledImageToViewMatrix().mapRect(mapBounds);

            if (!mapBounds.intersects(viewBounds.left, viewBounds.top, viewBounds.right, viewBounds.bottom))
                resetView();
        }
        // Ready is reported on every prepare-draw, whether or not an svg is set.
        notifyReady(true);
    }


    //we may want to alert somebody that we're not ready to serve up images if we've been absolutely reset.
    @Override
    protected final void onStopped() {
        notifyReady(false);
    }

    public final synchronized RouteStep getStep() {
        return step;
    }

    @Override
    public final void onBeforeClick() {
    }

    @Override
    public final void onMatrixChanged() {
        if(responder != null){
            responder.onViewChanged();
        }
    }

    public final void initCache() {
        /** Clear current svg and start over (if one exists) **/
        reinitialize(svg != null);
    }

    public final void zoomIn() {
        // Zooms in 1.6x over 800 ms.
        zoomTo(getCurrentScale()*1.6f, 800);
    }

    /**
     * Zooms to 0.6x of the current scale over 800 ms.
     */
    public final void zoomOut(){
        zoomTo(getCurrentScale()*0.6f, 800);
    }

    /**
     * A null map, or one whose id equals the current one ignoring case, is ignored.
     */
    public final void setMap(MapData map) {
        if(map != null){
            if(this.map == null || !map.id.equalsIgnoreCase(this.map.id)){
                // An invalid map returns before any task is cancelled, so the current load keeps
                // running.
                if(!map.isValid()) return; //early return here

                /**if there are existing tasks, cancel them. **/
                if(downloadTask != null)
                    downloadTask.cancel(true);
                // Cancelled tasks skip their onPostExecute work, so the old map's result is never
                // installed.
                downloadTask = null;

                if(cacheTask != null)
                    cacheTask.cancel(true);
                cacheTask = null;

                if(parseTask != null)
                    parseTask.cancel(true);
                parseTask = null;

                Log.d("Wayfinder Testing", String.format("Setting map: %s", map.name));
                //set map object
                this.map = map;
                //Tell the View (container) that we've just switched maps.
                if(responder != null){
                    // Sent after this.map is switched, so the responder sees the new map.
                    responder.onMapChanged();
                }

                /**expectedHashStr will be used to compare to any existing cached SVG maps **/
                File cacheDir = new File(getContext().getCacheDir(), "parsed_svgs");
                // The directory must exist, because listFiles on a missing directory returns null.
                if(!cacheDir.exists())
                    cacheDir.mkdirs();
                File[] candidateFiles = cacheDir.listFiles();
                // The key covers only the encoded path and query, and a missing query appends the
                // text "null". It must match the name SvgParseTask writes.
                final String expectedHashStr = Integer.toHexString((map.url.getEncodedPath() + map.url.getEncodedQuery()).hashCode());
                File cacheMatch = null;
                //Search for a match in the cache, where the filename is the hashcode of the map's url
                for(File f: candidateFiles){
                    String fileHashCode = f.getName();
                    if(fileHashCode.compareTo(expectedHashStr) == 0){
                        cacheMatch = f;
                        break;
                    }
                }

                //if a match is found, call CachedSvgLoader on the cachefile
                if(cacheMatch != null){
                    // A cache hit reports loading at once, while the download path reports it only
                    // after the stream opens.
                    notifyLoading(true);
                    cacheTask = new CachedSvgLoader(this);
                    cacheTask.execute(new File[]{cacheMatch});
                }else{
                    //if not, we will download the new map and parse it from url
                    downloadTask = new MapDownloadTask(this);
                    downloadTask.execute(new Uri[]{map.url});
                }
            }
        }
    }

    public final void setResponder(MapViewResponder responder){
        this.responder = responder;
    }

    public final void setShouldHandleTouch(boolean shouldHandleTouch) {
        touchEnabled = shouldHandleTouch;
    }

    //tell the view to draw the line or not.
    public final synchronized void setStep(RouteStep step) {
        this.step = step;
    }
}
