/*
 * Accepts a spatial-index match only when the query intersects the bounds of that match's
 * TileEntry.
 */
package meridian.gesture;

import android.graphics.RectF;

import meridian.util.RectFilter;

final class TileRectFilter implements RectFilter
{
	final LabelLayer owner;

	TileRectFilter(LabelLayer owner)
	{
		this.owner = owner;
	}

	@Override
	public final boolean accept(RectF query, int matchId)
	{
		return RectF.intersects(query, ((TileEntry)owner.spatialIndex.getUserData(matchId)).bounds);
	}

}
