/*
 * Bitmap listener handed to the banner theme's drawing. Once an image loads, it invalidates the
 * image view so the next draw shows it; load failures are ignored.
 */
package meridian.app;

import android.graphics.Bitmap;

import meridian.util.BitmapListener;
import meridian.view.UriImageView;

final class BannerImageCallback
    implements BitmapListener
{

    final BannerItemView banner;
    private UriImageView imageView;

    public BannerImageCallback(BannerItemView banneritemview, UriImageView uriimageview)
    {
        banner = banneritemview;
        imageView = uriimageview;
    }

    @Override
    public final void onLoadFailed()
    {
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap)
    {
        imageView.invalidate();
    }
}
