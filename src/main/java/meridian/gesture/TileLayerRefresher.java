/*
 * Runnable that calls the owner's onPrepareDraw.
 */
package meridian.gesture;

final class TileLayerRefresher implements Runnable
{
	final TiledImageView owner;

	TileLayerRefresher(TiledImageView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.onPrepareDraw();
	}
}
