/*
 * Tests SVGMapView and its parts against the campus site's configuration, which is fetched over
 * HTTP and installed as the shared AppConfig. Robolectric creates no drawing surface, so the tile
 * view is given a bitmap-backed SurfaceHolder and its surface callbacks are called by hand.
 * Asynchronous loading is awaited by idling the main looper in real time through idleFor. Owner
 * records the callouts and the selection the view reports, and the assertions read them back.
 * Separate tests check that an icon-less label draws within its measured size, and that a corrupt
 * parsed-map cache file is replaced by a fresh parse.
 */
package meridian.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ZoomControls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import meridian.AnchoredLayoutParams;
import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.MapData;
import meridian.app2.Placemark;
import meridian.app2.Site;
import meridian.util.DeviceInfo;
import meridian.util.svgparse.PathGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import meridian.app.HostTestBase;

/** The campus site's SVG floor from the stand-in server, shown in an SVGMapView inside an activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealZoomButtonsController.class)
public class SVGMapViewTest extends HostTestBase {
    /**
     * Held in a field so tearDown can release it; only the first test sets it.
     */
    SVGMapView view;

    /** Records what the map view hands to its owner (MapFragment in the app). */
    static class Owner implements MapCallbacks {
        /**
         * Every label passed to createCallout, in arrival order, including labels that a later
         * refresh replaced.
         */
        final List<View> callouts = new ArrayList<View>();
        Placemark selected;
        public void onLoadStarted() {}
        public void showPlacemarkList() {}
        public void onPlacemarksCleared() {}
        public void onLoadFinished() {}
        /**
         * Resolves map ids through the shared AppConfig, so setInstance must be called before the
         * view asks for a map.
         */
        public MapData findMap(String id) { return AppConfig.getInstance().maps.get(id); }
        /**
         * The label itself is returned as the callout, so a click on the callout is a click on the
         * label.
         */
        public View createCallout(View label) { callouts.add(label); return label; }

        /** The labels on the map by placemark id; a refresh of the labels replaces earlier ones. */
        Map<String, View> labels() {
            // A TreeMap keyed by placemark id: a later label for the same id overwrites an earlier
            // one, so only the newest label per placemark remains.
            Map<String, View> labels = new TreeMap<String, View>();
            for (View label : callouts)
                labels.put(((Placemark) ((AnchoredLayoutParams) label.getLayoutParams()).pivot).id, label);
            return labels;
        }
        /**
         * Records the placemark and reports it as handled by returning true.
         */
        public boolean selectPlacemark(Placemark placemark) { selected = placemark; return true; }
        public void resetView() {}
        public void panTo(float x, float y) {}
    }

    /** A drawing surface for the tile view, which Robolectric does not create. */
    static final class BitmapSurface implements SurfaceHolder {
        /**
         * 400 by 400, matching the frame reported by getSurfaceFrame.
         */
        final Bitmap back = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        /**
         * Each lock returns a fresh Canvas over the same bitmap, and unlocking does nothing, so
         * everything drawn stays in back.
         */
        public Canvas lockCanvas() { return new Canvas(back); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, 400, 400); }
        public Surface getSurface() { return null; }
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
    }

    @After
    public void tearDown() {
        // The label and cache tests never create a view, so it may be null here.
        if (view != null)
            view.releaseResources();
    }

    /**
     * Waits ms of wall-clock time, running the main looper's queued tasks every 20 ms so that
     * callbacks from background work are delivered.
     */
    static void idleFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSvgMapWithLabelsZoomsAndPassesOnATappedPlacemark() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppConfig config = new AppConfig(new Site("campus", "campus"), DeviceInfo.fetchJson(UrlBuilder.apiUrl("app?id=campus"), false), activity);
        // The flag is set after the config is built but before it is installed and a map is shown.
        config.site.remotePlacemarks = true; // placemarks come per map from the server
        AppConfig.setInstance(config);
        view = new SVGMapView(activity, null);
        Owner owner = new Owner();
        view.setMapViewListener(owner);
        activity.setContentView(view);
        // The main looper is idled once after setContentView; the surface size below is read from
        // the view's width and height.
        idleFor(50);
        BitmapSurface surface = new BitmapSurface();
        // Puts the bitmap surface into the tile view's private surfaceHolder field, then drives
        // the created and changed callbacks as a real surface would.
        ReflectionHelpers.setField(view.mapView, "surfaceHolder", surface);
        view.mapView.surfaceCreated(surface);
        view.mapView.surfaceChanged(surface, PixelFormat.RGBA_8888, view.mapView.getWidth(), view.mapView.getHeight());
        view.onResume();

        view.setMap(config.maps.get("c1"));
        // Waits up to about 200 × 50 ms, until the map is ready and exactly three distinct
        // placemarks have labels.
        for (int i = 0; i < 200 && !(view.isMapReady() && owner.labels().size() == 3); i++)
            idleFor(50);

        assertTrue(view.isMapReady());
        assertEquals(new TreeSet<String>(Arrays.asList("books", "desk", "study")), owner.labels().keySet());

        // A tap on the label must reach the owner through selectPlacemark.
        owner.labels().get("books").performClick();
        assertEquals("Book Stacks", owner.selected.name);

        float scale = view.mapView.getCurrentScale();
        ZoomControls zoom = (ZoomControls) view.getMapButtonsController().getZoomControls();
        zoom.getChildAt(3).performClick(); // the stock zoom-in button, after the two custom ones
        idleFor(1200);
        // One zoom-in step multiplies the scale by 1.6; for example, a scale of 1.0 becomes 1.6
        // after the 1200 ms wait.
        assertEquals(scale * 1.6f, view.mapView.getCurrentScale(), 0.01f);

        // An orientation reading with azimuth 90 in values[0], stamped with the current elapsed
        // time.
        view.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[] {90, 0, 0})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build()); // the device turned east
        idleFor(600);
        // Checks only that the map has turned by more than 1 degree, not what angle it ends at.
        assertTrue(Math.abs(view.mapView.getCurrentRotation()) > 1);
    }

    @Test
    public void aLabelWithoutAnIconHoldsAllOfItsTitle() {
        MarkerLabelView label = new MarkerLabelView(Robolectric.setupActivity(Activity.class), "Quay", null, Color.BLUE);
        // Zero specs are UNSPECIFIED with size 0, so the label measures to its natural size.
        label.measure(0, 0);
        int width = label.getMeasuredWidth(), height = label.getMeasuredHeight();
        label.layout(0, 0, width, height);
        // A 20 px margin to the right and below catches any drawing outside the measured size.
        Bitmap drawn = Bitmap.createBitmap(width + 20, height + 20, Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(drawn));
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (x >= width || y >= height) // only the outline's faint shadow may fall outside
                    assertTrue(Color.alpha(drawn.getPixel(x, y)) < 0x20);
    }

    @Test
    public void anUnreadableParsedCopyIsDroppedAndTheMapDownloadedAndParsedAgain() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppConfig config = new AppConfig(new Site("campus", "campus"), DeviceInfo.fetchJson(UrlBuilder.apiUrl("app?id=campus"), false), activity);
        AppConfig.setInstance(config);
        MapData floor = config.maps.get("c1");
        // The file name is the hex hashCode of the map URL's encoded path joined to its encoded
        // query, inside cacheDir/parsed_svgs; the test writes the cache file at this path.
        File cached = new File(new File(activity.getCacheDir(), "parsed_svgs"), Integer.toHexString((floor.url.getEncodedPath() + floor.url.getEncodedQuery()).hashCode()));
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        // These bytes are not a Java serialization stream, so reading the cached copy fails.
        out.write("not a parsed map".getBytes("UTF-8"));
        out.close();

        SvgTileView tiles = new SvgTileView(activity);
        tiles.setMap(floor);
        for (int i = 0; i < 200 && tiles.getSVG() == null; i++)
            idleFor(50);

        // The freshly parsed c1 floor is 200 units wide.
        assertEquals(200f, tiles.getSVG().bounds.width(), 0.5f);
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(cached)); // rewritten by the new parse
        // The cache file now deserializes as a PathGroup, which shows that it was overwritten by
        // the new parse.
        assertTrue(in.readObject() instanceof PathGroup);
        in.close();
    }
}
