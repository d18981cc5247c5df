/*
 * Runs until owner.running turns false, advancing the image animation, drawing a frame and
 * yielding each pass.
 */
package meridian.gesture;

final class RenderLoop implements Runnable
{
	final TiledImageView owner;

	RenderLoop(TiledImageView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		while (owner.running)
		{
			owner.imageState.animate();

			TiledImageView.drawFrame(owner);
			Thread.yield();
		}
	}
}
