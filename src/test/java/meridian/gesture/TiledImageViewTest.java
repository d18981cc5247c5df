/*
 * Runs the tile view code against RecordingSurface, a SurfaceHolder whose canvas records the union
 * of the on-screen rectangles of the bitmaps drawn and publishes it on unlockCanvasAndPost. The
 * SVG test fetches the campus config and waits until drawing-thread frames cover the view, then
 * pans and compares the next frame's position. The other tests build a plain TiledImageView whose
 * base size comes from an array, and cover start order, pinned overlay drawing and label hit
 * testing. The test thread holds the surface lock whenever it touches state the drawing thread
 * reads, so those steps fall between frames.
 */
package meridian.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

import meridian.AnchorPosition;
import meridian.AnchoredLayoutParams;
import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Placemark;
import meridian.app2.Site;
import meridian.util.DeviceInfo;
import meridian.view.SvgTileView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meridian.app.HostTestBase;

@RunWith(RobolectricTestRunner.class)
public class TiledImageViewTest extends HostTestBase {
    /**
     * The same size is used for measure, layout, the surface frame and the screen bitmap.
     */
    private static final int W = 400, H = 240;
    private SvgTileView view;

    /** The display surface: keeps the screen rects of the tile bitmaps drawn in the last posted frame. */
    static final class RecordingSurface implements SurfaceHolder {
        final Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        final Matrix matrix = new Matrix();
        final RectF drawing = new RectF();
        /**
         * volatile because the drawing thread writes it in unlockCanvasAndPost and the test thread
         * polls it in nextFrame.
         */
        volatile RectF posted;
        /** Held from lockCanvas to unlockCanvasAndPost, as a SurfaceView's surface lock is. */
        final ReentrantLock lock = new ReentrantLock();
        public Canvas lockCanvas() {
            lock.lock();
            // Reset for each frame, so posted covers only the bitmaps of that frame.
            drawing.setEmpty();
            return new Canvas(screen) {
                // The matrix is recorded rather than applied, and drawBitmap maps destination
                // rectangles to screen coordinates itself; nothing is painted into screen.
                @Override public void setMatrix(Matrix m) { matrix.set(m); }
                @Override public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                    RectF onScreen = new RectF();
                    matrix.mapRect(onScreen, dst);
                    drawing.union(onScreen);
                }
            };
        }
        /**
         * The dirty rectangle is ignored, and every frame is recorded in full.
         */
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { posted = new RectF(drawing); lock.unlock(); }
        public Rect getSurfaceFrame() { return new Rect(0, 0, W, H); }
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
        if (view != null)
            view.stop();
    }

    /** The area covered by the tiles drawn in the next posted frame. */
    private static RectF nextFrame(RecordingSurface surface) throws InterruptedException {
        // Clearing posted first makes the loop wait for a frame posted after this call; after 50 ×
        // 20 ms, about one second, it gives up and returns null.
        surface.posted = null;
        for (int i = 0; i < 50 && surface.posted == null; i++)
            Thread.sleep(20);
        return surface.posted;
    }

    private static MotionEvent touch(long down, long at, int action, float x, float y) {
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    @Test
    public void svgMapIsDrawnInTilesAndFollowsAPan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The campus config is fetched over the API and installed as the shared instance before
        // the view is created.
        AppConfig config = new AppConfig(new Site("campus", "campus"), DeviceInfo.fetchJson(UrlBuilder.apiUrl("app?id=campus"), false), app);
        AppConfig.setInstance(config);
        view = new SvgTileView(app);
        TiledImageView tiled = view;
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        RecordingSurface surface = new RecordingSurface();
        // The recording holder goes into the view's field before the surface callbacks run, so
        // frames are drawn through it.
        tiled.surfaceHolder = surface;
        view.surfaceCreated(surface);
        view.surfaceChanged(surface, PixelFormat.RGBA_8888, W, H);

        view.setMap(config.maps.get("c1"));
        // Tiles of the parsed 200x120 SVG come from the render tasks; the frames draw them over the whole view.
        RectF screen = new RectF(1, 1, W - 1, H - 1), before = null;
        // Stops once a frame covers the inset screen, or after 200 rounds.
        for (int i = 0; i < 200 && (before == null || !before.contains(screen)); i++) {
            surface.lock.lock(); // the main thread's work too runs between frames
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } finally {
                surface.lock.unlock();
            }
            Thread.sleep(50);
            before = nextFrame(surface);
        }
        // The SVG's base size of 200x120 is half of the 400x240 view.
        assertEquals(new PointF(200, 120), view.getBaseSize());
        assertTrue(before.contains(screen));

        long t = SystemClock.uptimeMillis();
        surface.lock.lock(); // between frames: the drawing thread reads the matrix the gesture writes
        try {
            // The finger moves from y 120 to 95 at the horizontal centre, an upward drag of 25 px.
            view.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, W / 2, 120));
            view.onTouchEvent(touch(t, t + 400, MotionEvent.ACTION_MOVE, W / 2, 95));
            view.onTouchEvent(touch(t, t + 800, MotionEvent.ACTION_UP, W / 2, 95));
        } finally {
            surface.lock.unlock();
        }
        Thread.sleep(200);

        RectF after = nextFrame(surface);
        assertEquals(before.left, after.left, 1f);
        // top must shift by about −25 px within 2 px, while left stays within 1 px.
        assertEquals(before.top - 25, after.top, 2f);
    }

    /** A laid out view over a plain image whose size onPreInit reads from size[0]. */
    private static TiledImageView plainView(PointF[] size, RecordingSurface surface) {
        TiledImageView tiled = new TiledImageView(RuntimeEnvironment.getApplication()) {
            @Override protected void onPreInit() { setBaseSize(size[0]); }
        };
        tiled.surfaceHolder = surface;
        tiled.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        tiled.layout(0, 0, W, H);
        return tiled;
    }

    @Test
    public void startWaitingForTheImageSizeRunsOnceTheSurfaceHasIt() {
        PointF[] size = { new PointF() };
        RecordingSurface surface = new RecordingSurface();
        TiledImageView tiled = plainView(size, surface);
        tiled.start();                 // no surface yet
        tiled.surfaceCreated(surface); // no image size yet
        size[0] = new PointF(200, 120);
        // Reinitializing after the size is set lets onPreInit read the new 200x120.
        tiled.reinitialize(false);
        tiled.surfaceChanged(surface, PixelFormat.RGBA_8888, W + 1, H); // the surface is resized
        try {
            // stop runs in finally so the decoding started here ends even if the assertion fails.
            assertTrue(tiled.isDecoding());
        } finally {
            tiled.stop();
        }
    }

    @Test
    public void pinnedLabelOfAPlacemarkIsDrawnWithCollisionsChecked() throws Exception {
        RecordingSurface surface = new RecordingSurface();
        TiledImageView tiled = plainView(new PointF[] { new PointF(200, 120) }, surface);
        tiled.reinitialize(false);
        AnchoredLayoutParams params = new AnchoredLayoutParams(50, 50, 20, 20, AnchorPosition.CENTER, true);
        params.pivot = new Placemark(new JSONObject().put("id", "p"));
        // The overlays are made visible so that drawFrame includes them.
        tiled.overlays.visible = true;
        tiled.overlays.addView(new View(RuntimeEnvironment.getApplication()), params, true);
        // drawFrame runs on the test thread and posts one frame into the recording surface; a
        // non-empty posted rectangle means some bitmap was drawn.
        TiledImageView.drawFrame(tiled);
        assertFalse(surface.posted.isEmpty());
    }

    @Test
    public void tapAfterARotatedLabelFindsAnUprightOne() {
        // The label layer is used on its own, with a canvas size equal to the view size.
        LabelLayer layer = new LabelLayer();
        layer.canvasSize.set(W, H);
        Application app = RuntimeEnvironment.getApplication();
        View rotated = new View(app), upright = new View(app);
        layer.addView(rotated, new AnchoredLayoutParams(50, 50, 20, 20, AnchorPosition.CENTER, true), false);
        AnchoredLayoutParams params = new AnchoredLayoutParams(200, 100, 40, 10, AnchorPosition.CENTER, true);
        params.wrapContent = true;
        layer.addView(upright, params, false);
        // The rotated label was added first, so the lookup must pass over it; the last argument is
        // a quarter turn, π/2 radians.
        assertSame(upright, layer.findViewAt(215, 100, 1, 1, 1, (float) (Math.PI / 2)));
    }
}
