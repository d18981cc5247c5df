/*
 * LRU cache of tiles keyed by global tile index, sized by each tile's bitmap bytes, recycling
 * bitmaps of removed entries and building empty tiles on a miss.
 */
package meridian.gesture;

import android.graphics.RectF;

import meridian.util.DebugFlags;
import meridian.util.LruCache;

final class TileLruCache extends LruCache
{
	final TiledImageView owner;

	TileLruCache(TiledImageView owner, int maxBytes)
	{
		super(maxBytes);
		this.owner = owner;
	}

	@Override
	protected final int sizeOf(Object value)
	{
		return ((Tile)value).getByteSize();
	}

	/**
	 * Recycles the old tile's bitmap whenever an entry leaves, not only on eviction.
	 */
	@Override
	protected final void onEntryEvicted(boolean evicted, Object key,
			Object oldValue, Object newValue)
	{
		Tile t = (Tile)oldValue;
		DebugFlags.log("MapCache evicted a tile size=%f (%fmb)", t.getByteSize() / (float)(1024 * 1024), this.size() / (float)(1024 * 1024));
		t.recycle();
	}

	@Override
	protected final Object create(Object key)
	{
		Integer tileIndex = (Integer)key;

		Tile tile = null;

		// Index -1 is the overview tile covering the whole base image; its rendering starts at
		// once.
		if (tileIndex == -1)
		{
			tile = new Tile(owner, 0, 0, owner.baseSize.x, owner.baseSize.y, tileIndex, -1);
			new TileRenderTask(owner).execute(new Tile[]{ tile });
		}
		else
		{
			TileGrid grid = TiledImageView.getLevelForIndex(owner, tileIndex);
			if (grid == null)
				return null;
			// centerX and centerY are the tile's top-left corner: with 8 columns and tileScale
			// 128, grid index 11 is column 3, row 1, at (384, 128).
			int gridIndex = tileIndex - grid.firstIndex;

			float centerX = (gridIndex % grid.columns) * grid.tileScale;
			float centerY = (gridIndex / grid.columns) * grid.tileScale;

			RectF tileRect = new RectF(centerX, centerY, centerX + grid.tileScale, centerY + grid.tileScale);
			tile = new Tile(owner, tileRect.left, tileRect.top, tileRect.width(), tileRect.height(), tileIndex, grid.level);
		}

		return tile;
	}

}
