/*
 * A tile showing a ContentLink's image cropped to fill, an EdgeShadowView overlay, and the link's
 * title centered in white along the bottom. setItem updates the title at once, but the image is
 * requested in onLayout at the measured width. alignment and layoutHelper are read by the shadow
 * overlay.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meridian.app2.ContentLink;
import meridian.api.UrlBuilder;
import meridian.layout.LayoutHelper;
import meridian.view.UriImageView;

public final class PlaceItemView extends RelativeLayout
{
    public ContentLink getItem()
    {
        return this.item;
    }

    public void setItem(final ContentLink value)
    {
        this.item = value;
        // value must be non-null, since its title is read immediately.
        this.titleView.setText(value.getTitle());

        // Only redraws. The image waits for onLayout, because its URL depends on the measured
        // width.
        invalidate();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        super.onLayout(changed, l, t, r, b);

        int width = this.getMeasuredWidth();
        // An item must be set before the first layout, or item.imageUrl throws. A width of 0 or an
        // empty URL skips loading; for example, width 480 requests sizedImageUrl(url, 480, false)
        // on each layout pass.
        if (width > 0 && this.item.imageUrl != null && this.item.imageUrl.length() > 0)
            this.imageView.setImageURI(UrlBuilder.sizedImageUrl(this.item.imageUrl, width, false));
    }

    public PlaceItemView(Context context)
    {
        super(context);

        this.layoutHelper = new LayoutHelper(context);

        imageView = new UriImageView(context);
        RelativeLayout.LayoutParams params = this.layoutHelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.matchParent());
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(17);
        params = this.layoutHelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
        // Raw pixels, not converted through layoutHelper.
        titleView.setPadding(10, 10, 10, 10);

        EdgeShadowView shadowView = new EdgeShadowView(this, context);
        params = this.layoutHelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.matchParent());
        shadowView.setLayoutParams(params);

        // Stacking order: the image at the bottom, the shadow over it, and the title on top.
        this.addView(imageView);
        this.addView(shadowView);
        this.addView(titleView);
    }

    private ContentLink item;
    private UriImageView imageView;
    private TextView titleView;

    /**
     * Left null, as the constructor does, or set to anything but LEFT, it makes the overlay skip
     * the right-edge line.
     */
    public Alignment alignment;

    /**
     * Package-visible so EdgeShadowView converts its line width with the same helper.
     */
    LayoutHelper layoutHelper;
}
