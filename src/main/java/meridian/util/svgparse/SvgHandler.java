/*
 * Builds StyledPath groups from SAX callbacks while keeping three parallel stacks of inherited
 * style, layer name and transform matrix, one entry per open element. startElement pushes onto
 * each stack, builds the element's path if it is a shape, transforms it by the accumulated matrix
 * and passes it to addShape; endElement pops. addShape turns the style into fill and stroke paints
 * and, through add, appends the path to the last fill or stroke group when layer and paint match,
 * otherwise to a new group. The groups collect in styledPaths and the union of all shape bounds in
 * bounds.
 */
package meridian.util.svgparse;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns SVG elements into StyledPaths. Each &lt;g id&gt; names the layer of what it holds (the
 * layer name drives StyledPath's level-of-detail rules); fill, stroke, stroke-width and the
 * opacities come from attributes or a style attribute and are inherited from enclosing groups; a
 * fill of url(#name) is the texture "texture_name"; transforms of groups and shapes are applied.
 * Shapes: path, rect, polygon, polyline, line, circle, ellipse. Consecutive shapes of one layer and
 * one style share a StyledPath.
 */
final class SvgHandler extends DefaultHandler {
	/**
	 * Presentation attributes read from each element; declarations in a style attribute are taken
	 * whether or not they are listed here.
	 */
	private static final String[] STYLE_KEYS = { "fill", "stroke", "stroke-width", "opacity", "fill-opacity",
			"stroke-opacity", "stroke-linecap", "stroke-linejoin" };

	/**
	 * StyledPath groups in the order they were first created.
	 */
	ArrayList styledPaths = new ArrayList();
	/**
	 * Starts empty, so the first shape's bounds replace it; with no shapes it keeps these infinite
	 * values.
	 */
	RectF bounds = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
			Float.NEGATIVE_INFINITY);

	// One entry per open element: inherited style, layer name and transform
	private final ArrayList<HashMap<String, String>> styles = new ArrayList<HashMap<String, String>>();
	private final ArrayList<String> layers = new ArrayList<String>();
	private final ArrayList<Matrix> matrices = new ArrayList<Matrix>();

	/**
	 * The fill and stroke groups used last; only the immediately preceding group can be reused, so
	 * shapes merge only when consecutive.
	 */
	private StyledPath lastFill;
	private StyledPath lastStroke;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// A copy of the parent's style, so an element's own values never reach its siblings or
		// parent.
		HashMap<String, String> style = new HashMap<String, String>(
				styles.isEmpty() ? new HashMap<String, String>() : styles.get(styles.size() - 1));
		for (String key : STYLE_KEYS) {
			String value = SvgParser.findAttribute(key, atts);
			if (value != null)
				style.put(key, value.trim());
		}
		// Applied after the plain attributes, so style declarations win; "fill:red;stroke-width:2"
		// yields two entries, and a declaration with no colon or an empty name is skipped.
		String inline = SvgParser.findAttribute("style", atts);
		if (inline != null) {
			for (String declaration : inline.split(";")) {
				int colon = declaration.indexOf(':');
				if (colon > 0)
					style.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
			}
		}
		// Only a g with an id changes the layer; any other element keeps the enclosing one.
		String layer = layers.isEmpty() ? "" : layers.get(layers.size() - 1);
		if (localName.equals("g") && SvgParser.findAttribute("id", atts) != null)
			layer = SvgParser.findAttribute("id", atts);
		// The element's own transform is preconcatenated onto a copy of the parent's, so it acts
		// on the points first and the parent's transforms after it.
		Matrix matrix = new Matrix(matrices.isEmpty() ? new Matrix() : matrices.get(matrices.size() - 1));
		String transform = SvgParser.findAttribute("transform", atts);
		if (transform != null)
			matrix.preConcat(parseTransform(transform));
		// Pushed for every element, shape or not, so each pop in endElement matches a push.
		styles.add(style);
		layers.add(layer);
		matrices.add(matrix);

		SerializablePath path = buildShape(localName, atts);
		if (path != null) {
			if (!matrix.isIdentity())
				path.transform(matrix);
			addShape(path, layer, style);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Removes the entry pushed by the matching startElement from each of the three stacks.
		styles.remove(styles.size() - 1);
		layers.remove(layers.size() - 1);
		matrices.remove(matrices.size() - 1);
	}

	/**
	 * An attribute for which findFloatAttribute gives null counts as 0.
	 */
	private static float number(String key, Attributes atts) {
		Float value = SvgParser.findFloatAttribute(key, atts);
		return value == null ? 0f : value.floatValue();
	}

	/** The path of a shape element, or null for other elements. */
	private static SerializablePath buildShape(String name, Attributes atts) {
		if (name.equals("path")) {
			String d = SvgParser.findAttribute("d", atts);
			return d == null ? null : SvgParser.buildPath(d);
		}
		SerializablePath path = new SerializablePath();
		if (name.equals("rect")) {
			float x = number("x", atts);
			float y = number("y", atts);
			RectF rect = new RectF(x, y, x + number("width", atts), y + number("height", atts));
			float rx = number("rx", atts);
			// A missing ry takes rx, and an ry of 0 with a positive rx also uses rx: rx=4 with no
			// ry rounds the corners with 4 by 4.
			float ry = SvgParser.findAttribute("ry", atts) != null ? number("ry", atts) : rx;
			if (rx > 0 || ry > 0)
				path.addRoundRect(rect, rx, ry > 0 ? ry : rx, Path.Direction.CW);
			else
				path.addRect(rect, Path.Direction.CW);
		} else if (name.equals("polygon") || name.equals("polyline")) {
			ParsedNumbers points = SvgParser.findNumbersAttribute("points", atts);
			// Needs at least one x,y pair; an odd trailing number is dropped by the loop, so "0 0
			// 5 5 9" gives moveTo(0,0), lineTo(5,5).
			if (points == null || points.numbers.size() < 2)
				return null;
			ArrayList<Float> n = points.numbers;
			path.moveTo(n.get(0), n.get(1));
			for (int i = 2; i + 1 < n.size(); i += 2)
				path.lineTo(n.get(i), n.get(i + 1));
			if (name.equals("polygon"))
				path.close();
		} else if (name.equals("line")) {
			path.moveTo(number("x1", atts), number("y1", atts));
			path.lineTo(number("x2", atts), number("y2", atts));
		} else if (name.equals("circle")) {
			path.addCircle(number("cx", atts), number("cy", atts), number("r", atts), Path.Direction.CW);
		} else if (name.equals("ellipse")) {
			float cx = number("cx", atts);
			float cy = number("cy", atts);
			float rx = number("rx", atts);
			float ry = number("ry", atts);
			path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
		} else {
			return null;
		}
		return path;
	}

	/** Adds the path to the layer's fill and/or stroke group and grows the bounds. */
	private void addShape(SerializablePath path, String layer, HashMap<String, String> style) {
		// A missing fill means black, while a missing stroke means no stroke at all.
		String fill = style.containsKey("fill") ? style.get("fill") : "#000000";
		String stroke = style.get("stroke");
		// Group opacity multiplies the fill or stroke opacity: 0.5 times 0.5 gives 0.25, an alpha
		// of round(63.75) = 64.
		float opacity = opacity(style.get("opacity"));
		if (!fill.equals("none")) {
			StyleAttributes paint = new StyleAttributes();
			paint.setStyle(Paint.Style.FILL);
			if (fill.startsWith("url(#")) {
				// "url(#grass)" gives "grass"; without a ')' after the prefix, the rest of the
				// value is taken; textured fills ignore opacity.
				paint.textureName = fill.substring(5, fill.indexOf(')') > 5 ? fill.indexOf(')') : fill.length());
				paint.setColor(0xFFFFFFFF);
			} else {
				paint.setColor(color(fill, opacity * opacity(style.get("fill-opacity"))));
			}
			lastFill = add(lastFill, path, layer, paint);
		}
		if (stroke != null && !stroke.equals("none")) {
			StyleAttributes paint = new StyleAttributes();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(color(stroke, opacity * opacity(style.get("stroke-opacity"))));
			String width = style.get("stroke-width");
			// "2px" gives 2; without stroke-width the width is 1.
			paint.setStrokeWidth(width == null ? 1f : Float.parseFloat(width.replace("px", "")));
			if ("round".equals(style.get("stroke-linecap")))
				paint.setStrokeCap(Paint.Cap.ROUND);
			else if ("square".equals(style.get("stroke-linecap")))
				paint.setStrokeCap(Paint.Cap.SQUARE);
			if ("round".equals(style.get("stroke-linejoin")))
				paint.setStrokeJoin(Paint.Join.ROUND);
			else if ("bevel".equals(style.get("stroke-linejoin")))
				paint.setStrokeJoin(Paint.Join.BEVEL);
			lastStroke = add(lastStroke, path, layer, paint);
		}
		// The path is already transformed, so bounds are in the final coordinates.
		RectF pathBounds = new RectF();
		path.computeBounds(pathBounds, false);
		bounds.union(pathBounds);
	}

	/** Adds to the previous group when layer and paint match, else to a new group. */
	private StyledPath add(StyledPath previous, SerializablePath path, String layer, StyleAttributes paint) {
		// Every paint property that tells groups apart, with alpha folded into the color; two
		// shapes share a group only if these strings are equal.
		String key = layer + "|" + paint.getStyle() + "|" + paint.getColor() + "|" + paint.getStrokeWidth() + "|"
				+ paint.getStrokeCap() + "|" + paint.getStrokeJoin() + "|" + paint.textureName;
		StyledPath group = previous;
		if (group == null || !key.equals(keys.get(group))) {
			group = new StyledPath();
			group.style = paint;
			group.visible = true;
			// the texture's tiling uses scale, so it is set before the layer name
			group.scale = SvgParser.scale;
			group.setLayerName(layer);
			keys.put(group, key);
			styledPaths.add(group);
		}
		group.addPath(path);
		return group;
	}

	/**
	 * The key each group was made with, looked up only to compare with the next shape's key.
	 */
	private final HashMap<StyledPath, String> keys = new HashMap<StyledPath, String>();

	/**
	 * A missing or unparsable value gives 1; others are clamped to 0..1, so "1.5" gives 1.
	 */
	private static float opacity(String value) {
		if (value == null)
			return 1f;
		try {
			return Math.max(0f, Math.min(1f, Float.parseFloat(value)));
		} catch (NumberFormatException e) {
			return 1f;
		}
	}

	/** "#rrggbb" or "#rgb" with the given opacity; SvgParser.parseColor gives no alpha. */
	private static int color(String value, float opacity) {
		// Expands "#f80" to "#ff8800" before parsing.
		if (value.length() == 4 && value.charAt(0) == '#') {
			value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3)
					+ value.charAt(3);
		}
		// The parsed color's alpha is replaced: opacity 0.5 gives round(127.5) = 128, so "#ff0000"
		// becomes 0x80FF0000.
		return (SvgParser.parseColor(value) & 0xFFFFFF) | (Math.round(opacity * 255) << 24);
	}

	/** matrix(a,b,c,d,e,f), translate(x[,y]), scale(x[,y]) and rotate(a[,cx,cy]), applied in order. */
	private static Matrix parseTransform(String text) {
		// Each transform is preconcatenated, so the leftmost acts last on points: "translate(10,0)
		// scale(2)" maps x to 2x + 10.
		Matrix result = new Matrix();
		int start = 0;
		while (true) {
			int open = text.indexOf('(', start);
			int close = text.indexOf(')', open + 1);
			// Stops at the first transform without both parentheses; text after it is ignored.
			if (open < 0 || close < 0)
				break;
			// The name is the text since the previous ')' with commas between transforms removed.
			String name = text.substring(start, open).replace(",", " ").trim();
			ArrayList<Float> n = new ArrayList<Float>();
			PathTokenizer tokenizer = new PathTokenizer(text.substring(open + 1, close));
			String args = text.substring(open + 1, close);
			while (tokenizer.position < args.length()) {
				int before = tokenizer.position;
				n.add(tokenizer.readFloat());
				// When nothing was consumed the tokenizer is pushed one character so the loop
				// always ends; that stray character adds a 0 to n.
				if (tokenizer.position == before)
					tokenizer.advance();
			}
			Matrix m = new Matrix();
			if (name.equals("matrix") && n.size() == 6) {
				// SVG's matrix(a,b,c,d,e,f) becomes Android's row-major [a c e; b d f; 0 0 1].
				m.setValues(new float[] { n.get(0), n.get(2), n.get(4), n.get(1), n.get(3), n.get(5), 0, 0, 1 });
			} else if (name.equals("translate") && n.size() > 0) {
				m.setTranslate(n.get(0), n.size() > 1 ? n.get(1) : 0);
			} else if (name.equals("scale") && n.size() > 0) {
				m.setScale(n.get(0), n.size() > 1 ? n.get(1) : n.get(0));
			} else if (name.equals("rotate") && n.size() > 0) {
				if (n.size() > 2)
					m.setRotate(n.get(0), n.get(1), n.get(2));
				else
					m.setRotate(n.get(0));
			}
			// An unknown name or a wrong argument count leaves m as identity, so that transform
			// has no effect.
			result.preConcat(m);
			start = close + 1;
		}
		return result;
	}
}
