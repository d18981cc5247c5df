/*
 * Orders entries by descending placemark priority; equal priorities give 1, so no pair ever
 * compares equal.
 */
package meridian.gesture;

import java.util.Comparator;

final class TileDistanceComparator implements Comparator
{
	final LabelLayer owner;

	TileDistanceComparator(LabelLayer owner)
	{
		this.owner = owner;
	}

	@Override
	public final int compare(Object o1, Object o2)
	{
		TileEntry e1 = (TileEntry)o1, e2 = (TileEntry)o2;

		int cmp = e1.placemark.priority > e2.placemark.priority ? -1 : 1;

		return cmp;

	}
}
