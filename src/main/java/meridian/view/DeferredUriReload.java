/*
 * Runnable that reloads whatever URI the owning view holds when it runs.
 */
package meridian.view;

final class DeferredUriReload implements Runnable
{
	final UriImageView owner;

	DeferredUriReload(UriImageView view)
	{
		owner = view;
	}

	@Override public final void run()
	{
		owner.loadImage(owner.imageUri);
	}
	
}
