package meridian.util.svgparse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses an svg xml document into a {@link PathGroup}.
 */
public final class SvgParser {

	public static float scale = 1f;

	/**
	 * Parse an SVG xml stream into drawable geometry.
	 * 
	 * @param inputStream
	 *            the stream containing the SVG data
	 * @throws SvgParseException
	 *             if there is an error while creating the pathway from the svg
	 * @return a {@link PathGroup} containing the drawing.
	 */
	public static PathGroup parse(InputStream inputStream) {
		return parseStream(inputStream);
	}

	/**
	 * Find a float attribute; a trailing "px" unit is ignored.
	 * 
	 * @return the value, or null if the attribute is missing.
	 */
	static Float findFloatAttribute(String key, Attributes atts) {
		String value = findAttribute(key, atts);
		if (value == null)
			return null;
		if (value.endsWith("px"))
			value = value.substring(0, value.length() - 2);
		// Units other than px make parseFloat throw; "12px" gives 12.0.
		return Float.valueOf(Float.parseFloat(value));
	}

	/**
	 * Parse an InputStream
	 * 
	 * @param inputStream  The inputstream of the SVG file.
	 * @return A PathGroup object with all drawable geometry.
	 */
	private static PathGroup parseStream(InputStream inputStream) {
		// The sax parser and handler
		try {
			long time = System.currentTimeMillis();

			SAXParserFactory sAXParserFactory = SAXParserFactory
					.newInstance();
			// findAttribute and the handler match local names, which only a namespace-aware
			// parser reports.
			sAXParserFactory.setNamespaceAware(true);
			SAXParser sAXParser = sAXParserFactory.newSAXParser();
			XMLReader xMLReader = sAXParser.getXMLReader();

			// Do not resolve external entities
			try {
				// If the parser rejects these features, parsing continues with its default entity
				// handling.
				xMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// The parser does not support these features
			}

			SvgHandler handler = new SvgHandler();
			xMLReader.setContentHandler(handler);

			// Parse the svg file
			xMLReader.parse(new InputSource(inputStream));
			Log.d("DEBUG", "Parsing complete in "
					+ (System.currentTimeMillis() - time) + " ms.");

			// Our result
			PathGroup pathGroup = new PathGroup(handler.styledPaths, handler.bounds);

			// Set the total path bounds
			if (!Float.isInfinite(handler.bounds.top))
				pathGroup.bounds.set(handler.bounds);

			// Return the styled group
			return pathGroup;

		} catch (Exception e) {
			// Every failure is rethrown as the unchecked SvgParseException, so this method never
			// returns null.
			throw new SvgParseException(e);
		}
	}

	/**
	 * Build a path from the data of an SVG path element. Arcs are drawn as
	 * straight lines to their end points.
	 * 
	 * @param s
	 *            the path data
	 * @return the resulting path
	 */
	static SerializablePath buildPath(String s) {
		int n = s.length();
		PathTokenizer tokenizer = new PathTokenizer(s);
		tokenizer.skipBlanks();
		SerializablePath path = new SerializablePath();
		char prevCmd = 0;
		float subpathStartY = 0;
		float subpathStartX = 0;
		float controlX = 0;
		float lastY = 0;
		float lastX = 0;
		float controlY = 0;
		while (tokenizer.position < n) {
			char cmd = s.charAt(tokenizer.position);
			switch (cmd) {
			case '+':
			case '-':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				// A number without a command repeats the previous one
				if (prevCmd == 'm' || prevCmd == 'M') {
					// Further coordinates after a moveto are linetos
					cmd = (char) (prevCmd - 1);
				} else if (prevCmd == 'c' || prevCmd == 'C') {
					cmd = prevCmd;
				} else if (prevCmd == 'l' || prevCmd == 'L') {
					cmd = prevCmd;
				} else {
					// A repeated number is only supported after moveto, curveto and lineto;
					// otherwise the character is consumed and nothing is drawn.
					tokenizer.advance();
					prevCmd = cmd;
				}
				break;
			default:
				tokenizer.advance();
				prevCmd = cmd;
				break;
			}

			boolean wasCurve;
			switch (cmd) {
			case 'A':
			case 'a': {
				// The radii, rotation and two flags are read and dropped; the arc is drawn as a
				// straight line to its end point.
				tokenizer.readFloat();
				tokenizer.readFloat();
				tokenizer.readFloat();
				tokenizer.readFloat();
				tokenizer.readFloat();
				lastX = tokenizer.readFloat() + (cmd == 'a' ? lastX : 0);
				lastY = tokenizer.readFloat() + (cmd == 'a' ? lastY : 0);
				path.lineTo(lastX, lastY);
				wasCurve = false;
				break;
			}
			case 'C':
			case 'c': {
				float x1 = tokenizer.readFloat();
				float y1 = tokenizer.readFloat();
				controlX = tokenizer.readFloat();
				controlY = tokenizer.readFloat();
				float x = tokenizer.readFloat();
				float y = tokenizer.readFloat();
				// In the relative form, all three points are offsets from the point before the
				// segment.
				if (cmd == 'c') {
					x1 += lastX;
					controlX += lastX;
					x += lastX;
					y1 += lastY;
					controlY += lastY;
					y += lastY;
				}
				path.cubicTo(x1, y1, controlX, controlY, x, y);
				wasCurve = true;
				lastX = x;
				lastY = y;
				break;
			}
			case 'H':
			case 'h': {
				float x = tokenizer.readFloat();
				if (cmd == 'h') {
					path.rLineTo(x, 0);
					lastX += x;
					wasCurve = false;
					break;
				}
				path.lineTo(x, lastY);
				lastX = x;
				wasCurve = false;
				break;
			}
			case 'L':
			case 'l': {
				float x = tokenizer.readFloat();
				float y = tokenizer.readFloat();
				if (cmd == 'l') {
					path.rLineTo(x, y);
					lastY += y;
					lastX += x;
					wasCurve = false;
					break;
				}
				path.lineTo(x, y);
				wasCurve = false;
				lastX = x;
				lastY = y;
				break;
			}
			case 'M':
			case 'm': {
				float x = tokenizer.readFloat();
				float y = tokenizer.readFloat();
				if (cmd == 'm') {
					path.rMoveTo(x, y);
					lastY += y;
					lastX += x;
					// A relative moveto starts the new subpath at the moved current point.
					subpathStartX = lastX;
					wasCurve = false;
					subpathStartY = lastY;
					break;
				}
				path.moveTo(x, y);
				wasCurve = false;
				lastY = y;
				lastX = x;
				subpathStartY = y;
				subpathStartX = x;
				break;
			}
			case 'S':
			case 's': {
				float x2 = tokenizer.readFloat();
				float y2 = tokenizer.readFloat();
				float x = tokenizer.readFloat();
				float y = tokenizer.readFloat();
				if (cmd == 's') {
					x2 += lastX;
					x += lastX;
					y2 += lastY;
					y += lastY;
				}
				// The first control point mirrors the previous one
				path.cubicTo(2 * lastX - controlX, 2 * lastY - controlY, x2, y2, x, y);
				wasCurve = true;
				controlX = x2;
				controlY = y2;
				lastX = x;
				lastY = y;
				break;
			}
			case 'V':
			case 'v': {
				float y = tokenizer.readFloat();
				if (cmd == 'v') {
					path.rLineTo(0, y);
					lastY += y;
					wasCurve = false;
					break;
				}
				path.lineTo(lastX, y);
				lastY = y;
				wasCurve = false;
				break;
			}
			case 'Z':
			case 'z':
				path.close();
				// After closing, the pen moves back to the subpath start so that relative commands
				// that follow are measured from there.
				path.moveTo(subpathStartX, subpathStartY);
				controlY = subpathStartY;
				controlX = subpathStartX;
				lastY = subpathStartY;
				lastX = subpathStartX;
				wasCurve = true;
				break;
			default:
				wasCurve = false;
				break;
			}
			// After any segment that is not a curve, the control point equals the current point,
			// so a following S mirrors to the current point itself.
			if (!wasCurve) {
				controlY = lastY;
				controlX = lastX;
			}
			tokenizer.skipBlanks();
		}
		return path;
	}

	/**
	 * Method to parse a text string of floats into a list
	 * 
	 * @param s
	 *            string to be parsed into numbers
	 * @return the floats read from the string and the index where reading
	 *         stopped.
	 */
	static ParsedNumbers parseNumbers(String s) {
		int n = s.length();
		int p = 0;
		// The first character is never treated as a separator or a command, so a leading '-' stays
		// with the first number: "-1,2" gives [-1, 2].
		int i = 1;
		boolean skip = false;
		ArrayList numbers = new ArrayList();

		for (; i < n; i++) {
			if (skip) {
				skip = false;
				continue;
			}
			char c = s.charAt(i);
			switch (c) {

			// This ends the parsing, as we are on the next element
			case 'M':
			case 'm':
			case 'Z':
			case 'z':
			case 'L':
			case 'l':
			case 'H':
			case 'h':
			case 'V':
			case 'v':
			case 'C':
			case 'T':
			case 't':
			case 'Q':
			case 'q':
			case 'S':
			case 's':
			case 'A':
			case ')':
			case 'c':
			case 'a':
				String str1 = s.substring(p, i);

				if (str1.trim().length() > 0)
					numbers.add(Float.valueOf(Float.parseFloat(str1)));
				// The returned index points at the command letter, so the caller resumes parsing
				// from it.
				p = i;
				return new ParsedNumbers(numbers, p);

				// Separators between values
			case '-':
			case ' ':
			case ',':
			case '\n':
			case '\t':
				String str3 = s.substring(p, i);
				if (str3.trim().length() > 0) {
					numbers.add(Float.valueOf(Float.parseFloat(str3)));
					// A '-' begins the next number, so p stays on it: "1-2" gives [1, -2].
					if (c == '-') {
						p = i;
					} else {
						p = i + 1;
						// The character after a separator is not examined; a following sign or
						// space is parsed with the next number instead.
						skip = true;
					}
				} else {
					p++;
				}
				break;
			}
		}

		String last = s.substring(p);
		if (last.length() > 0) {
			try {
				numbers.add(Float.valueOf(Float.parseFloat(last)));
			} catch (NumberFormatException e) {
				// Just white-space, forget it
			}
			// Once the end of the string is reached, p is the full length even when the rest was
			// only whitespace.
			p = s.length(); // Don't bother parsing the rest
		}
		return new ParsedNumbers(numbers, p);
	}

	/**
	 * Find an attribute and parse its value into numbers.
	 * 
	 * @return the parsed numbers, or null if the attribute is missing.
	 */
	static ParsedNumbers findNumbersAttribute(String key, Attributes atts) {
		int n = atts.getLength();
		for (int i = 0; i < n; i++) {
			// The first attribute whose local name matches wins; null if none matches.
			if (atts.getLocalName(i).equals(key))
				return parseNumbers(atts.getValue(i));
		}
		return null;
	}

	/**
	 * Parse a color written as '#' followed by hex digits; 0 if missing or
	 * invalid.
	 */
	static final int parseColor(String colorString) {
		int color = 0;

		if (colorString != null)
			try {
				// The first character is dropped without checking it: "#ff0000" gives 0xFF0000
				// with alpha 0, and "#ffffffff" overflows int and gives 0.
				color = Integer.parseInt(colorString.substring(1), 16);
			} catch (NumberFormatException e) {
			}

		return color;
	}

	/**
	 * parse the attributes for a given value.
	 * 
	 * @param key
	 *            name string of the desired value
	 * @param atts
	 *            attribute list to find the key in
	 * @return text string of the attribute value
	 */
	static String findAttribute(String key, Attributes atts) {
		int n = atts.getLength();
		for (int i = 0; i < n; i++) {
			if (atts.getLocalName(i).equals(key))
				return atts.getValue(i);
		}
		return null;
	}
}
