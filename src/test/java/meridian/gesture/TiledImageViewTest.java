package meridian.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;

import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.util.DeviceInfo;
import meridian.view.SvgTileView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiledImageViewTest {
    private static final int W = 400, H = 240;
    private StubServer server;
    private SvgTileView view;

    /** The display surface: frames are drawn into a bitmap and the last posted one is kept. */
    static final class BitmapSurface implements SurfaceHolder {
        final Bitmap back = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        volatile Bitmap posted;
        public Canvas lockCanvas() { return new Canvas(back); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { posted = back.copy(Bitmap.Config.ARGB_8888, false); }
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

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(new File("stubs/data"), 0);
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    }

    @After
    public void tearDown() {
        if (view != null)
            view.stop();
        AppConfig.setInstance(null);
        server.stop();
    }

    private int pixelAt(BitmapSurface surface, int x, int y) throws InterruptedException {
        surface.posted = null;
        for (int i = 0; i < 100 && surface.posted == null; i++)
            Thread.sleep(20);
        return surface.posted.getPixel(x, y);
    }

    private static MotionEvent touch(long down, long at, int action, float x, float y) {
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    @Test
    public void svgMapIsDrawnInTilesAndFollowsAPan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig config = new AppConfig(new Site("campus", "campus"), DeviceInfo.fetchJson(UrlBuilder.apiUrl("app?id=campus"), false), app);
        AppConfig.setInstance(config);
        view = new SvgTileView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        BitmapSurface surface = new BitmapSurface();
        view.surfaceHolder = surface;
        view.surfaceCreated(surface);
        view.surfaceChanged(surface, PixelFormat.RGBA_8888, W, H);

        view.setMap(config.maps.get("c1"));
        boolean rendered = false;
        for (int i = 0; i < 200 && !rendered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (TileGrid grid : view.levels == null ? new TileGrid[0] : view.levels)
                for (int index = grid.firstIndex; index < grid.firstIndex + grid.tileCount; index++) {
                    Tile tile = view.cache == null ? null : (Tile) view.cache.get(Integer.valueOf(index), false);
                    rendered |= tile != null && !tile.hasNoBitmap();
                }
        }
        assertTrue("no tile rendered", rendered);
        // Scale ~2 fits the 200x120 map to the view: the 10-unit walkway along y=60 spans screen rows 110-130.
        assertEquals(2f, view.getCurrentScale(), 0.01f);
        int walkway = pixelAt(surface, W / 2, 120);
        int floor = pixelAt(surface, W / 2, 95);
        assertNotEquals(Color.TRANSPARENT, floor);
        assertNotEquals(floor, walkway);

        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, W / 2, 120));
        view.onTouchEvent(touch(t, t + 400, MotionEvent.ACTION_MOVE, W / 2, 95));
        view.onTouchEvent(touch(t, t + 800, MotionEvent.ACTION_UP, W / 2, 95));
        Thread.sleep(200);

        assertEquals(walkway, pixelAt(surface, W / 2, 95));
        assertEquals(floor, pixelAt(surface, W / 2, 125));
    }
}
