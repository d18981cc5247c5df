/*
 * Carousel page for one Site. It loads the site's theme image, cropped to fill. On each draw it
 * darkens the bottom, lets the theme draw its banner inside a square box, and writes the site name
 * beneath it. The box comes from onSizeChanged, so layout must happen before the first draw. The
 * gradient and text paint live in static fields of CarouselFragment; the first banner drawn builds
 * them and every later one reuses them.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.widget.ImageView;

import meridian.app2.Site;
import meridian.api.UrlBuilder;
import meridian.util.ColorUtil;
import meridian.util.DebugFlags;
import meridian.util.RectUtils;
import meridian.view.UriImageView;

final class BannerItemView extends UriImageView
{

    private RectF bounds;
    final CarouselFragment carousel;
    private BannerImageCallback callback;
    private Site site;

    public BannerItemView(CarouselFragment carouselfragment, Context context, Site item)
    {
        super(context);
        carousel = carouselfragment;
        site = item;
        callback = new BannerImageCallback(this, this);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getWidth() is still 0 at this point because the view has not been laid out.
        setImageURI(UrlBuilder.sizedImageUrl(item.theme.imageUrl, getWidth(), false));
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(site != null)
        {
            if(CarouselFragment.indicatorBackground == null)
                CarouselFragment.indicatorBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
                    ColorUtil.gray(0.0F, 0.7F), ColorUtil.gray(0.0F, 0.0F)
                });
            // The gradient covers the lower 30% of the view; with a height of 200 it spans y 140
            // to 200.
            CarouselFragment.indicatorBackground.setBounds(0, (int)(getHeight() * 0.7D), getWidth(), getHeight());
            CarouselFragment.indicatorBackground.draw(canvas);
            site.theme.drawBanner(canvas, bounds, callback);
            if(CarouselFragment.paint == null)
            {
                CarouselFragment.paint = new TextPaint();
                CarouselFragment.paint.setStyle(Paint.Style.FILL);
                CarouselFragment.paint.setTextSize(16F * DebugFlags.density);
                CarouselFragment.paint.setTypeface(Typeface.DEFAULT_BOLD);
                CarouselFragment.paint.setColor(Color.WHITE);
                CarouselFragment.paint.setShadowLayer(1.0F, 0.0F, 1.0F, Color.BLACK);
                CarouselFragment.paint.setTextAlign(Paint.Align.CENTER);
            }
            // The text is centred on the view's middle, and its baseline sits 30 px below the
            // banner box.
            float baseline = bounds.bottom + 30F;
            float centerX = getWidth() / 2;
            canvas.drawText(site.name, centerX, baseline, CarouselFragment.paint);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The box is 60 by 60 dp centred in the view, then shifted 15 dp up.
        bounds = RectUtils.centeredRect(new RectF(0.0F, 0.0F, w, h), carousel.dimens.toPixels(60F), carousel.dimens.toPixels(60F));
        bounds.offset(0.0F, carousel.dimens.toPixels(-15F));
    }
}
