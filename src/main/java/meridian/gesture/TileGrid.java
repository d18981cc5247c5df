/*
 * Splits an image of the given size into square tiles for one zoom level and maps between image
 * points, grid cells and global tile indices. A tile's side in image units is tileSize /
 * averageScale, and the global index is firstIndex + row * columns + column, so levels given
 * separate firstIndex values share one index space. transform maps image coordinates into cell
 * coordinates. The spiral cursor persists, so successive nextSpiralIndices calls continue outward
 * from the center.
 */
package meridian.gesture;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

final class TileGrid
{
	final TiledImageView owner;

	Matrix transform;
	Point origin;
	PointF size;
	float minScale;
	float maxScale;
	int level;
	float averageScale;
	float tileScale;
	int columns;
	int rows;
	int firstIndex;
	int tileCount;
	int cursor;

	public TileGrid(TiledImageView owner, PointF size, float minScale,
			float maxScale, int firstTile, int tileSize, int level)
	{
		this.owner = owner;
		this.origin = new Point();
		this.size = new PointF(size.x, size.y);
		this.minScale = minScale;
		this.maxScale = maxScale;
		this.level = level;
		// Example: tileSize 256 with scales 1 and 3 gives averageScale 2 and tileScale 128; a
		// 1000x600 image then needs 8 columns and 5 rows, 40 tiles, and the center (500, 300) maps
		// to origin cell (3, 2).
		this.averageScale = (minScale + maxScale) / 2.0f;
		this.tileScale = tileSize / averageScale;
		this.transform = new Matrix();
		transform.setRectToRect(new RectF(0, 0, tileScale, tileScale), new RectF(0, 0, 1, 1), Matrix.ScaleToFit.FILL);

		float[] point = new float[]{ size.x, size.y };
		transform.mapPoints(point);
		columns = (int)Math.ceil(point[0]);
		rows = (int)Math.ceil(point[1]);

		this.firstIndex = firstTile;
		this.tileCount = rows * columns;

		point[0] = size.x / 2.0f;
		point[1] = size.y / 2.0f;
		transform.mapPoints(point);
		this.origin.set((int)point[0], (int)point[1]);

		cursor = 0;
	}

	/**
	 * Returns -1 for cells outside the grid.
	 */
	final int indexOf(Point coord)
	{
		if (coord.x < columns && coord.x >= 0 && coord.y < rows && coord.y >= 0)
			return coord.y * columns + coord.x + firstIndex;
		return -1;
	}

	public final int indexAt(PointF coord)
	{
		// Map into tile coordinates and clamp to the grid
		float[] point = new float[]{ coord.x, coord.y };
		transform.mapPoints(point);


		// Clamping means points outside the image map to edge tiles, so this never returns -1.
		point[0] = point[0] < 0 ? 0 : (point[0] >= columns ? columns - 1 : point[0]);
		point[1] = point[1] < 0 ? 0 : (point[1] >= rows ? rows - 1 : point[1]);

		return (int)point[1] * columns + (int)point[0] + firstIndex;
	}

	/**
	 * Visits the next tiles spiral positions starting at cursor and keeps only those inside the
	 * grid, so the result may be shorter than asked, or null when none fit. Position 0 is the
	 * origin cell and position 1 the cell one column to its right.
	 */
	public final int[] nextSpiralIndices(int tiles)
	{
		int[] indices = new int[tiles];
		int result = 0;
		PointF scratch = new PointF();

		// Walk an Ulam spiral outward from the grid's origin
		for (int j = cursor; j < cursor + tiles; j++)
		{
			int k = (int)Math.floor((Math.sqrt(j) + 0.5));
			scratch.x = (int)(0.5 * (k * k + (Math.abs(k * k - j) - k) - j - k % 2) * Math.pow(-1, k));
			scratch.y = (int)(0.5 * (-(Math.abs(k * k - j) - k) + k * k - j - k % 2) * Math.pow(-1, k));

			Point pt = new Point((int)scratch.x, (int)scratch.y);
			pt.offset(origin.x, origin.y);
			int valid = indexOf(pt);
			if (valid >= 0)
				indices[result++] = valid;
		}
		cursor += tiles;

		if (result <= 0)
			return null;

		if (indices.length == result)
			return indices;

		int[] trimmed = new int[result];
		System.arraycopy(indices, 0, trimmed, 0, result);
		return trimmed;
	}

	public final int[] indicesIn(RectF bounds)
	{
		if (bounds.width() <= 0 || bounds.height() <= 0)
			return null;

		// Maps and clips the caller's rectangle in place, so bounds is changed on return.
		transform.mapRect(bounds);
		bounds.intersect(0, 0, columns, rows);

		Rect rect = new Rect();
		bounds.roundOut(rect);

		int row = rect.top * columns + rect.left;
		int global = firstIndex + row;
		// Rows and columns are walked inclusively after rounding out; cell bounds (1.2, 0.5, 2.7,
		// 1.1) round to (1, 0, 3, 2) and yield 3 by 3, 9 indices.
		int size = (rect.width() + 1) * (rect.height() + 1);
		if (size <= 0)
			return null;
		int[] results = new int[size];
		int cnt = 0;

		// After a row the index has advanced by width + 1, so this jumps to the left column of the
		// next row; with 8 columns and width 2 it adds 5.
		int rollover = columns - rect.width() - 1;
		for (int j = rect.top; j <= rect.bottom; j++)
		{
			for (int i = rect.left; i <= rect.right; i++)
			{
				results[cnt++] = global++;
			}
			global += rollover;
		}
		return results;
	}

	/**
	 * Inverse of indexOf: null when the index lies outside this level's range.
	 */
	final Point pointOf(int index)
	{
		return index >= firstIndex && index < firstIndex + tileCount ? new Point((index - firstIndex) % columns, (index - firstIndex) / columns) : null;
	}

	final Point pointAt(PointF coord)
	{
		return pointOf(indexAt(coord));
	}
}
