package meridian.view;

import android.net.Uri;

final class ConditionalUriReload implements Runnable
{
	final UriImageView owner;
	final Uri uri;

	ConditionalUriReload(UriImageView view, Uri uri)
	{
		this.owner = view;
		this.uri = uri;
	}

	@Override public final void run()
	{
		// only reload if the view still shows the same uri
		if (uri == owner.imageUri)
			owner.loadImage(uri);
	}
	
}
