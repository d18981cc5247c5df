/*
 * Parses SVG with SvgParser into a PathGroup and checks what PathGroup.draw paints, using a canvas
 * that records each drawPath call instead of drawing. The cases cover a layered document with
 * fill, texture and stroke styles, a serialized and read-back copy, splitting numbers in path
 * data, short colors with opacity, and relative commands.
 */
package meridian.util.svgparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meridian.app2.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SvgParserTest {
	/**
	 * Three groups give four paths: the filled floor rect, a grass polygon whose url(#grass) fill
	 * draws through a shader, and two walls stroked by their group's style, the second left open.
	 */
	static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg' width='200' height='100'>"
			+ "<g id='floor'><rect x='0' y='0' width='200' height='100' fill='#f0e0d0'/></g>"
			+ "<g id='grass'><polygon points='10,10 60,10 60,40' fill='url(#grass)'/></g>"
			+ "<g id='exterior-walls' style='stroke:#333;stroke-width:2px;fill:none'>"
			+ "<path d='M20,20 l50,0 0,30 -50,0 z'/><path d='M100 20 H150 V50'/></g>"
			+ "</svg>";

	/** Records what PathGroup.draw paints: path bounds, then paint style, color and shader. */
	static final class RecordingCanvas extends Canvas {
		final ArrayList<String> calls = new ArrayList<String>();

		RecordingCanvas() {
			// The base Canvas is backed by a real 200 by 100 bitmap, though the overridden
			// drawPath never paints on it.
			super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			RectF b = new RectF();
			path.computeBounds(b, true);
			calls.add(b.toShortString() + " " + paint.getStyle() + " " + Integer.toHexString(paint.getColor())
					+ (paint.getShader() != null ? " textured" : ""));
		}
	}

	private static ArrayList<String> draw(PathGroup group) {
		RecordingCanvas canvas = new RecordingCanvas();
		group.draw(new RectF(0, 0, 200, 100), 0, 1f, canvas);
		return canvas.calls;
	}

	@Test
	public void parsesLayersAndStylesAndDrawsTheSameFromTheCache() throws Exception {
		Context before = AppConfig.getInstance().context;
		// The previous context is saved so the shared config is put back as it was at the end of
		// the test.
		AppConfig.getInstance().context = RuntimeEnvironment.getApplication(); // textures load through it
		PathGroup group = SvgParser.parse(new ByteArrayInputStream(SVG.getBytes("UTF-8")));

		assertEquals(new RectF(0, 0, 200, 100), new RectF(group.bounds));
		ArrayList<String> drawn = draw(group);
		assertEquals(4, drawn.size());
		assertEquals("[0.0,0.0][200.0,100.0] FILL fff0e0d0", drawn.get(0));
		assertTrue(drawn.get(1), drawn.get(1).startsWith("[10.0,10.0][60.0,40.0] FILL") && drawn.get(1).endsWith("textured"));
		assertEquals("[20.0,20.0][70.0,50.0] STROKE ff333333", drawn.get(2));
		assertEquals("[100.0,20.0][150.0,50.0] STROKE ff333333", drawn.get(3));

		// the parse cache: a serialized PathGroup must read back and draw the same
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(group);
		out.close();
		// The object-stream round trip must keep the bounds and the recorded draw calls identical,
		// which is what the parse cache relies on.
		PathGroup cached = (PathGroup) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(new RectF(group.bounds), new RectF(cached.bounds));
		assertEquals(drawn, draw(cached));
		AppConfig.getInstance().context = before;
	}

	@Test
	public void pathNumbersSplitOnSignsSecondDotsAndReadExponents() {
		RectF b = new RectF();
		// Trace: "M10-20" splits at the minus into (10, -20); "L.5.5e1" splits at the second dot
		// into 0.5 and .5e1 = 5, giving a line to (0.5, 5) and bounds 0.5..10 by -20..5.
		SvgParser.buildPath("M10-20L.5.5e1").computeBounds(b, true);
		assertEquals(new RectF(0.5f, -20, 10, 5), b);
	}

	@Test
	public void shortColorsGetFullAlphaAndOpacityScalesIt() {
		// #f80 widens each digit to ff8800 and gains alpha ff; opacity 0.5 on #0000ff scales alpha
		// to 0x80.
		PathGroup group = SvgParser.parse(new ByteArrayInputStream(("<svg xmlns='http://www.w3.org/2000/svg'>"
				+ "<rect width='10' height='10' fill='#f80'/><rect width='10' height='10' fill='#0000ff' opacity='0.5'/>"
				+ "</svg>").getBytes()));
		ArrayList<String> drawn = draw(group);
		assertTrue(drawn.get(0), drawn.get(0).endsWith("ffff8800"));
		assertTrue(drawn.get(1), drawn.get(1).endsWith("800000ff"));
	}

	@Test
	public void relativeCommandsAfterAMoveOrAnArcStartFromTheCurrentPoint() {
		RectF b = new RectF();
		// Trace: after L10,0 the current point is (10,0); m5,5 moves to (15,5), l10,0 reaches
		// (25,5), z returns to the subpath start (15,5), and l-20,-30 ends at (-5,-25), giving
		// bounds -5..25 by -25..5.
		SvgParser.buildPath("M0,0 L10,0 m5,5 l10,0 z l-20,-30").computeBounds(b, true);
		assertEquals(new RectF(-5, -25, 25, 5), b);
		// The arc ends at (10,10) + (10,10) = (20,20), and the l10,0 after it runs from there to
		// (30,20).
		SvgParser.buildPath("M10,10 a5,5 0 0 1 10,10 l10,0").computeBounds(b, true);
		assertEquals(new RectF(10, 10, 30, 20), b);
	}
}
