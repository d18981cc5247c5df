package meridian.util.svgparse;

/** Reads the numbers of SVG path data, one after another. */
final class PathTokenizer {
	private final String s;
	private final int n;
	/**
	 * Read by callers to see how far parsing got.
	 */
	public int position;

	PathTokenizer(String s) {
		this.s = s;
		this.n = s.length();
	}

	/** Skips spaces and commas. */
	void skipBlanks() {
		while (position < n) {
			char c = s.charAt(position);
			if (c != ' ' && c != ',' && c != '\t' && c != '\n' && c != '\r')
				break;
			position++;
		}
	}

	/**
	 * Steps past a character readFloat cannot use, so loops that get no progress from readFloat
	 * don't spin.
	 */
	void advance() {
		if (position < n)
			position++;
	}

	/**
	 * Reads a signed decimal number with an optional exponent, skipping separators before it; a
	 * second '.' or a sign not after 'e' starts the next number ("1.5.5" is 1.5 then .5). Gives 0
	 * when no number is there.
	 */
	float readFloat() {
		skipBlanks();
		int start = position;
		if (position < n && (s.charAt(position) == '-' || s.charAt(position) == '+'))
			position++;
		boolean dot = false;
		boolean digits = false;
		while (position < n) {
			char c = s.charAt(position);
			if (c >= '0' && c <= '9') {
				digits = true;
			} else if (c == '.' && !dot) {
				dot = true;
			} else if ((c == 'e' || c == 'E') && digits && position + 1 < n
					&& (Character.isDigit(s.charAt(position + 1))
						|| ((s.charAt(position + 1) == '-' || s.charAt(position + 1) == '+') && position + 2 < n
							&& Character.isDigit(s.charAt(position + 2))))) {
				// Skips the e and its sign or first digit; the loop below takes the remaining
				// digits, and the exponent ends the number.
				position += 2;
				while (position < n && Character.isDigit(s.charAt(position)))
					position++;
				break;
			} else {
				break;
			}
			position++;
		}
		if (!digits) {
			// a lone sign is dropped, anything else is left for the caller
			position = start < n && (s.charAt(start) == '-' || s.charAt(start) == '+') ? start + 1 : start;
			return 0;
		}
		// The substring is always a valid float literal here; "-.5" gives -0.5.
		float value = Float.parseFloat(s.substring(start, position));
		// Trailing blanks are consumed too, so position lands on the next number or command
		// letter.
		skipBlanks();
		return value;
	}
}
