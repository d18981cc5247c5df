/*
 * Renders one tile's bitmap on a background thread into a copy of the given tile, leaving the
 * passed tile untouched. A finished, uncancelled copy is stored through TiledImageView.putTile on
 * the UI thread; a cancelled one has its bitmap recycled.
 */
package meridian.gesture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

final class TileRenderTask extends AsyncTask
{
	final TiledImageView owner;

	TileRenderTask(TiledImageView owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(Object[] args)
	{
		Tile[] tiles = (Tile[])args;

		Tile process = null;
		// Anything other than exactly one non-null tile returns null, which is not cached.
		if (tiles != null && tiles.length == 1 && tiles[0] != null)
		{
			process = new Tile(owner, tiles[0]);

			if (process.level < 0)
			{
				// Overview tile: the whole base image scaled down to at most 600px
				float ds = Math.max(owner.baseSize.x, owner.baseSize.y) / 600.0f;
				Bitmap bmp = Bitmap.createBitmap((int)(owner.baseSize.x / ds), (int)(owner.baseSize.y / ds), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bmp);
				canvas.scale(1.0f / ds, 1.0f / ds);

				TiledImageView.onSetup();
				owner.drawBackground(process.bounds, -1.0f, canvas);

				process.setBitmap(bmp);
			}
			else
			{
				TileGrid level = owner.levels[process.level];
				// Since tileScale is tileSize / averageScale, scaling by averageScale and moving
				// the tile's corner to the origin makes the tile fill the bitmap exactly.
				Bitmap bmp = Bitmap.createBitmap(owner.tileSize, owner.tileSize, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
			    canvas.scale(level.averageScale, level.averageScale);

			    canvas.translate(-process.x, -process.y);

				TiledImageView.onSetup();
				owner.drawBackground(process.bounds, level.averageScale, canvas);
				process.setBitmap(bmp);

				// Only level tiles are checked for cancellation here.
				if (this.isCancelled())
					process.recycle();
			}
		}

		return process;
	}


	@Override
	protected final void onCancelled(Object result)
	{
		Tile process = (Tile)result;
		if (process != null && !process.hasNoBitmap())
			process.recycle();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Tile process = (Tile)result;
		// Runs only for uncancelled tasks; a null result is not cached.
		if (process != null)
			TiledImageView.putTile(owner, process);
	}
}
