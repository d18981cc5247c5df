/*
 * Tests the map views against the harbor site's configuration, which is fetched over HTTP. setUp
 * loads that AppConfig through HttpCacheManager, installs it as the shared instance and only then
 * builds the MapView that each test uses and tearDown releases. The tests cover a bitmap level
 * with its placemark markers, stepping through a route, pinch zoom in ZoomScrollView,
 * RotatingScaleLayout's matrix before and after layout, and the curtain shown during a map change.
 * Work that finishes asynchronously is awaited by idling the main looper in a polling loop.
 */
package meridian.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Placemark;
import meridian.app2.Site;
import meridian.net.AppDataManager;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.HttpCacheManager;
import meridian.net.ResponseHandler;
import meridian.routing.RoutePoint;
import meridian.routing.RouteStep;
import meridian.util.DeviceInfo;
import meridian.util.JsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import meridian.app.HostTestBase;

/** The harbor site (zip config from the stand-in server): its bitmap level 2 in a MapView, and a route over it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealZoomButtonsController.class)
public class MapViewTest extends HostTestBase {
    /**
     * All three fields are set anew in setUp for each test.
     */
    Activity activity;
    AppConfig config;
    MapView view;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        final Site site = new Site("harbor", "");
        // The anonymous handler's parse passes the response to AppDataManager.loadApp; the result
        // is cast to AppConfig.
        config = (AppConfig) new HttpCacheManager(activity).load(AppDataManager.buildAppUrl(activity, site), new ResponseHandler() {
            public boolean validate(CachedResponse response) {
                return false;
            }

            public Object parse(CachedResponse response) throws AppParseException {
                try {
                    return AppDataManager.loadApp(activity, site, "", response);
                } catch (Exception e) {
                    // Any failure from loadApp, checked or not, is rethrown as AppParseException,
                    // the only checked exception parse declares; the original cause is dropped.
                    throw new AppParseException();
                }
            }
        });
        // AppConfig's instance is shared global state; each test's setUp replaces it before
        // creating the view.
        AppConfig.setInstance(config);
        view = new MapView(activity, null);
        activity.setContentView(view);
    }

    @After
    public void tearDown() {
        // Releases the view created in setUp after every test, whether it passed or failed.
        view.release();
    }

    /** Runs the main looper until the map image has arrived from the server. */
    Bitmap mapBitmap() throws InterruptedException {
        // Polls up to 200 times with a 50 ms sleep, so it gives up after roughly 10 seconds plus
        // idle time. Idling runs tasks posted to the main looper, and the sleep gives background
        // loading time to finish.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only a BitmapDrawable ends the wait; any other drawable, or none, keeps the loop
            // going.
            if (view.getMapImageView().getDrawable() instanceof BitmapDrawable)
                return ((BitmapDrawable) view.getMapImageView().getDrawable()).getBitmap();
            Thread.sleep(50);
        }
        throw new AssertionError("map image not loaded");
    }

    @Test
    public void showsTheBitmapMapWithItsPlacemarks() throws Exception {
        view.showMap(config.maps.get("h2"), false);

        Bitmap map = mapBitmap();
        // 400 by 300 is the size of level h2's image as served.
        assertEquals(400, map.getWidth());
        assertEquals(300, map.getHeight());
        TreeSet<String> shown = new TreeSet<String>();
        // Only PlacemarkMarkerView children are counted, and other children of the layer are
        // skipped. The TreeSet keeps each name once.
        for (int i = 0; i < view.placemarkLayer.getChildCount(); i++)
            if (view.placemarkLayer.getChildAt(i) instanceof PlacemarkMarkerView)
                shown.add(((PlacemarkMarkerView) view.placemarkLayer.getChildAt(i)).getPlacemark().name);
        assertTrue(shown.contains("Sea Gallery"));
    }

    @Test
    public void drawsEachStepOfARouteAsItIsSteppedThrough() throws Exception {
        // The route as DirectionsFragment.onRouteLoaded builds it from the server's answer.
        JSONObject route = DeviceInfo.fetchJson(UrlBuilder.apiUrl("route?id=harbor&accessible_only=0&to=gallery&from_map=h1&from_point=50,150"), false);
        List<RoutePoint> points = new ArrayList<RoutePoint>();
        // Every node becomes a RoutePoint in one list that all steps share.
        for (JSONObject node : (List<JSONObject>) JsonUtils.toObjectList(route.getJSONArray("nodes")))
            points.add(new RoutePoint(node));
        List<RouteStep> steps = new ArrayList<RouteStep>();
        for (JSONObject json : (List<JSONObject>) JsonUtils.toObjectList(route.getJSONArray("steps"))) {
            RouteStep step = new RouteStep(json);
            // Each step gets the whole node list and its own Placemark built from the route's
            // destination.
            step.points = points;
            step.destination = new Placemark(route.getJSONObject("destination"));
            steps.add(step);
        }
        view.getMapImageView().setHasSteps(true);

        // getStep must return the very step object that was passed in, which assertSame checks.
        view.showStep(steps.get(0), false);
        assertSame(steps.get(0), view.getMapImageView().getStep());
        view.showStep(steps.get(1), false); // up the stairs to level 2, on to the gallery
        assertSame(steps.get(1), view.getMapImageView().getStep());

        // Waits for step 1's level image to arrive before drawing.
        mapBitmap();
        // The canvas is thrown away; the pixel checks read the bitmap held by the map image view's
        // drawable.
        view.getMapImageView().draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        Bitmap drawn = mapBitmap();
        // (260,185) is the midpoint of (200,150) and (320,220): (200+320)/2 = 260 and (150+220)/2
        // = 185.
        int onRoute = drawn.getPixel(260, 185); // between the step's nodes (200,150) and (320,220)
        // This point is 65 px above the route line and is expected to show the map's red
        // background.
        int offRoute = drawn.getPixel(260, 120);
        assertTrue(Color.blue(onRoute) > 200 && Color.red(onRoute) < 60);
        assertTrue(Color.red(offRoute) > 200);

        // No assert follows; the test passes as long as setting a step and drawing after
        // clearImage throw nothing.
        view.getMapImageView().clearImage(); // as the map screen is destroyed
        view.getMapImageView().setStep(steps.get(0));
        view.getMapImageView().draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    /** A touch with pointers of the given ids at the given x, y pairs. */
    static MotionEvent touch(int action, int[] ids, float... xy) {
        // xy holds one x,y pair per pointer in the order of ids, so it needs 2 * ids.length
        // values.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        // Builds one event with ids.length pointers at down and event time 0, no meta state or
        // buttons, and precision 1 on both axes.
        return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchZoomsContentSmallerThanTheViewAndAnyFingerMayLiftFirst() {
        // Content of 100 by 100 laid out in a 400 by 400 view, so at zoom 1 it is smaller than the
        // view.
        ZoomScrollView zoom = new ZoomScrollView(activity);
        zoom.setContentWidth(100);
        zoom.setContentHeight(100);
        zoom.setMaxZoom(4);
        zoom.layout(0, 0, 400, 400);
        float[] corner = {100, 100};
        // This first mapped result is discarded, because corner is replaced before it is read.
        zoom.mapPointsToScreen(corner);
        int[] two = {0, 1}, three = {0, 1, 2};
        int shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        zoom.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, 150, 200));
        // The pointer index is packed above ACTION_POINTER_INDEX_SHIFT; here pointer 1 goes down,
        // 100 px from pointer 0.
        zoom.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << shift, two, 150, 200, 250, 200));
        // The span grows from 100 px (150 to 250) to 200 px (100 to 300), so the zoom should
        // become 2.
        zoom.onTouchEvent(touch(MotionEvent.ACTION_MOVE, two, 100, 200, 300, 200)); // the span doubles
        corner = new float[] {100, 100};
        zoom.mapPointsToScreen(corner);
        assertEquals(2, zoom.getZoom(), 0.01f);
        // At zoom 2 the content is 200 wide and centred, so its left edge sits at 100 and content
        // x 100 maps to 100 + 100 * 2 = 300.
        assertEquals(300, corner[0], 0.5f); // 200 wide, centred in 400

        // A third finger goes down; then the middle finger (id 1) lifts, then the first (id 0),
        // leaving only id 2.
        zoom.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 2 << shift, three, 100, 200, 300, 200, 200, 300));
        zoom.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << shift, three, 100, 200, 300, 200, 200, 300));
        zoom.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, new int[] {0, 2}, 100, 200, 200, 300));
        zoom.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] {2}, 210, 300));
        // After fingers lift in any order, the move of the lone remaining finger must pan rather
        // than change the zoom.
        assertEquals(2, zoom.getZoom(), 0.01f);
    }

    @Test
    public void theMapScalesAboutItsCenterOnceLaidOut() {
        RotatingScaleLayout layer = new RotatingScaleLayout(activity);
        // The scale is set while the layer still has no size.
        layer.setScale(.5f); // as a map change starts
        // The matrix is computed once at zero size; the assert below checks that the later layout
        // recomputes its pivot instead of keeping this one.
        layer.getMatrix(); // asked for before the first layout
        layer.layout(0, 0, 200, 100);
        float[] center = {100, 50};
        // Scaling by 0.5 about the centre of a 200 by 100 layout leaves (100,50) where it is.
        layer.getMatrix().mapPoints(center);
        assertEquals(100, center[0], 0.01f);
        assertEquals(50, center[1], 0.01f);
    }

    @Test
    public void aMapChangeStaysUnderTheCurtainUntilTheNewMapIsRevealed() throws Exception {
        view.showMap(config.maps.get("h1"), false);
        // The second map change, with true, is the one expected to run under the curtain.
        view.showMap(config.maps.get("h2"), true);

        // While the curtain is up, a touch is refused and dispatchTouchEvent returns false.
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        View window = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps the bitmap at least 1 by 1, since the decor view may not be
        // measured yet and createBitmap rejects a zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        // At most 100 rounds of 50 ms on the looper's clock, about 5 seconds, stopping as soon as
        // the curtain is gone.
        for (int i = 0; i < 100 && view.curtainVisible; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(canvas); // the curtain's animations advance as the window is drawn
        }
        assertFalse(view.curtainVisible);
        assertEquals(View.GONE, view.curtain.getVisibility());
        // Once revealed, the map image view must hold h2, the map of the second change.
        assertSame(config.maps.get("h2"), view.getMapImageView().getMap());
    }
}
