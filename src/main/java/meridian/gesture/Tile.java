/*
 * One rectangle of the image at one level, holding an optional bitmap and its byte size for cache
 * accounting. Every method that touches the bitmap is synchronized, since the render task and
 * drawing code work on tiles from separate threads.
 */
package meridian.gesture;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

final class Tile
{
	final TiledImageView owner;

	/**
	 * Copies geometry, index and level but not the bitmap.
	 */
	public Tile(TiledImageView owner, Tile other)
	{
		this(owner, other.x, other.y, other.width, other.height, other.index, other.level);
	}

	public Tile(TiledImageView owner, float x, float y, float width, float height, int index, int level)
	{
		this.owner = owner;
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
		this.level = 0;
		this.index = -1;
		bitmap = null;
		byteSize = 0;
		this.x = x;
		this.y = y;
		this.index = index;
		this.width = width;
		this.height = height;
		bounds = new RectF(x, y, x + width, y + height);
		pixelRect = new Rect();
		// pixelRect is bounds rounded outward to whole pixels.
		bounds.roundOut(pixelRect);
		this.level = level;
		bitmap = null;
	}

	public float x, y;
	public float width, height;
	public RectF bounds;
	public Rect pixelRect;
	public int level = 0;
	public int index = -1;

	private Bitmap bitmap = null;
	private int byteSize = 0;

	public synchronized final void recycle()
	{
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
	}

	/**
	 * byteSize is updated only for a non-null bitmap, so passing null keeps the previous size;
	 * getByteCount is used from API 12, rowBytes times height before that.
	 */
	@SuppressLint("NewApi")
	public synchronized final void setBitmap(Bitmap bmp)
	{
		bitmap = bmp;
		if (bitmap != null)
		{
			if (android.os.Build.VERSION.SDK_INT < 12)
				byteSize = bitmap.getRowBytes() * bitmap.getHeight();
			else
				byteSize = bitmap.getByteCount();
		}
	}

	/**
	 * Returns false when there is no bitmap; otherwise stretches the bitmap over the tile's
	 * rectangle.
	 */
	public synchronized final boolean draw(Canvas canvas, Paint paint)
	{
		if (bitmap == null)
			return false;
		canvas.drawBitmap(bitmap, null, new RectF(x, y, x + width, y + height), paint);
		return true;
	}

	public synchronized final boolean hasNoBitmap()
	{
		return bitmap == null;
	}

	public synchronized final int getByteSize()
	{
		return byteSize;
	}

};
