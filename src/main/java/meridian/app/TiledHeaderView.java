/*
 * Lays out two images: a full-size, center-cropped background whose every bitmap passes through
 * TiledListView.blur before it is shown, and a centered logo set through setLogo. The background
 * is not loaded when the owner's url changes but lazily in onDraw, from owner.imageUrl, and only
 * when that url differs from the one last loaded.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import meridian.layout.LayoutHelper;
import meridian.view.UriImageView;

/**
 * Header of the tiles home style: the owner's image, blurred, behind the site logo.
 */
final class TiledHeaderView extends RelativeLayout
{
    final TiledListView owner;
    private final UriImageView background;
    private final UriImageView logo;
    private String shownUrl;

    TiledHeaderView(TiledListView owner, Context context)
    {
        super(context);
        this.owner = owner;
        // A ViewGroup skips onDraw by default; without this the background would never load, since
        // onDraw is what starts it.
        setWillNotDraw(false);
        LayoutHelper layouthelper = new LayoutHelper(context);
        // Overriding showBitmap blurs each bitmap on its way into the view, so the unblurred image
        // is never displayed.
        background = new UriImageView(context) {
            @Override
            public void showBitmap(Bitmap bitmap)
            {
                super.showBitmap(TiledListView.blur(bitmap));
            }
        };
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        background.setLayoutParams(layouthelper.createRelativeParams(-1.0F, -1.0F));
        addView(background);
        logo = new UriImageView(context);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams layoutparams = layouthelper.createRelativeParams(-2.0F, -2.0F);
        layoutparams.addRule(CENTER_IN_PARENT);
        logo.setLayoutParams(layoutparams);
        addView(logo);
    }

    public final void setLogo(Uri uri)
    {
        logo.setImageURI(uri);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The owner's image url changes through TiledListView.setImageURL, which redraws it.
        if(owner.imageUrl != null && !owner.imageUrl.equals(shownUrl))
        {
            // shownUrl is recorded before the load starts, so later redraws with the same url do
            // not load it again; a null owner url keeps whatever is already shown.
            shownUrl = owner.imageUrl;
            background.setImageURI(Uri.parse(shownUrl));
        }
        super.onDraw(canvas);
    }
}
