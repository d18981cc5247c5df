package meridian.util.svgparse;

import java.util.ArrayList;

/** Numbers read from an attribute, and the index where reading stopped. */
final class ParsedNumbers {
	final ArrayList<Float> numbers;
	/**
	 * Lets a caller carry on parsing the same text after these numbers.
	 */
	final int nextIndex;

	ParsedNumbers(ArrayList<Float> numbers, int nextIndex) {
		this.numbers = numbers;
		this.nextIndex = nextIndex;
	}
}
