package meridian.util.svgparse;

/** Thrown by SvgParser.parse when the document cannot be read or parsed. */
public final class SvgParseException extends RuntimeException {
	/**
	 * Wraps the read or parse failure as an unchecked exception.
	 */
	public SvgParseException(Exception cause) {
		super(cause);
	}
}
