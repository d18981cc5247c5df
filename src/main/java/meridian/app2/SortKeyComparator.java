/*
 * Orders placemarks by ascending sortKey, returning 0 for equal keys; a non-Placemark argument
 * throws ClassCastException.
 */
package meridian.app2;

import java.util.Comparator;

final class SortKeyComparator implements Comparator {
	@Override
	public final int compare(Object obj1, Object obj2) {
		Placemark a = (Placemark) obj1;
		Placemark b = (Placemark) obj2;

		if (a.sortKey - b.sortKey < 0.0f) {
			return -1;
		} else if (a.sortKey != b.sortKey) {
			return 1;
		} else {
			return 0;
		}
	}
}
