/*
 * Shows a map image and, while route steps are on, draws that image plus the current route step
 * into a separate off-screen bitmap that the view displays instead. setMap starts loading the
 * map's image through the base class. showBitmap takes the loaded bitmap and either displays it
 * directly or allocates the off-screen target. setStep, setTargetRect and showBitmap mark the
 * composite as stale, and onDraw rebuilds it only while that flag is set, then lets the base class
 * draw.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.Toast;
import meridian.app2.MapData;
import meridian.ids.StringIds;
import meridian.routing.RouteStep;

/**
 * Image view that renders a map image with the current route step drawn over it.
 */
public final class MapImageView extends UriImageView {

    private MapData map;

    public MapImageView(Context context) {
        super(context, null, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        setBitmapOptions(options);
    }

    private void invalidateMap() {
        // Marks a fixed square from -10000 to 10000 on both axes as dirty, so the redraw is not
        // limited to the view's current bounds.
        invalidate(-10000, -10000, 10000, 10000);
    }

    private RouteStep step;
    private boolean needsRedraw;
    private boolean hasSteps;
    private Bitmap bitmap;

    /**
     * This is a mutable RGB_565 target of map.width by map.height. onDraw paints into it, and when
     * steps are on it is the bitmap the view actually displays.
     */
    private Bitmap renderedBitmap;

    @Override
    public final void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        
       // A null bitmap does not stop the method: the toast is shown, and with steps the composite
       // falls back to the map's background color.
       if(bitmap == null){
           Toast.makeText(getContext(), StringIds.mr_image_view_could_not_load, Toast.LENGTH_LONG)
           		.show();
       }
        if (hasSteps) {
            // A composite is built only for a map that has an image source; otherwise the view is
            // cleared and the old target is released.
            if (map != null && (map.imageUri != null || map.image != null)) {
                setImageBitmap(null); // clear UriImageView state
                if (renderedBitmap != null) {
                    renderedBitmap.recycle();
                }
                renderedBitmap = null;

                try {
                    System.out.println("EXPENSIVE BITMAP CREATION");
                    System.gc();
                    // If allocation fails, renderedBitmap stays null, the view is given null, and
                    // onDraw skips composing.
                    renderedBitmap = Bitmap.createBitmap(map.width, map.height, Bitmap.Config.RGB_565);
                } catch (Exception | OutOfMemoryError e) {
                    System.out.println("Couldn't create bitmap! " + e);
                }

                setImageBitmap(renderedBitmap);
            } else {
                setImageBitmap(null);
                if (renderedBitmap != null) {
                    renderedBitmap.recycle();
                }
                renderedBitmap = null;
            }

            needsRedraw = true;
        } else {
            // No steps, so UriImageView renders the single image directly.
            setImageBitmap(bitmap);
        }
    }

    public final void clearImage() {
        setImageDrawable(null);
        // Both bitmaps are recycled and dropped, so onDraw never draws them again.
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (renderedBitmap != null) {
            renderedBitmap.recycle();
        }
        bitmap = null;
        renderedBitmap = null;
    }

    public final MapData getMap() {
        return map;
    }

    public final RouteStep getStep() {
        return step;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (needsRedraw) {
            if (renderedBitmap != null) {
                Canvas bitmapCanvas = new Canvas(renderedBitmap);

                if (bitmap != null) {
                    bitmapCanvas.drawBitmap(bitmap, 0, 0, null);
                } else if (map.backgroundColor.length() > 0) {
                    bitmapCanvas.drawColor(Color.parseColor(map.backgroundColor));
                }

                if (step != null) {
                    RouteRenderer.drawStep(step, bitmapCanvas);
                }
            }
            // The flag is cleared even when there is no target. Later draws skip composing until
            // setStep, setTargetRect or showBitmap set it again.
            needsRedraw = false;
        }
        // The base class then draws the image that was set, which with steps is renderedBitmap
        // holding the fresh composite.
        super.onDraw(canvas);
    }

    public final void setHasSteps(boolean newHasSteps) {
        hasSteps = newHasSteps;
    }

    public final void setMap(MapData newMap) {
        // Passing the same instance again does nothing, so repeated calls do not reload the image.
        if (map != newMap) {
            map = newMap;
            // Dropping the old bitmap reference keeps onDraw from painting the previous map under
            // the new one.
            bitmap = null;
            if (map != null && map.imageUri != null) {
                setImageURI(map.imageUri);
            } else if (map != null && map.image != null) {
                loadImage(map.image);
            }
            invalidateMap();
        }
    }

    public final void setStep(RouteStep newStep) {
        step = newStep;
        needsRedraw = true;
        invalidateMap();
    }

    public final void setTargetRect(RectF rect) {
    	// The copy goes into a static field of RouteRenderer, so the rectangle is shared by every
    	// MapImageView and appears in each composite.
    	RouteRenderer.targetRect = new RectF(rect);
        needsRedraw = true;
        invalidateMap();
    }

}
