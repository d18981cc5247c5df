package meridian.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meridian.layout.LayoutHelper;

/**
 * Splash screen: full-size image, bottom gradient, radar above the loading text, and cancel text
 * pinned to the bottom.
 */
public final class SplashView extends RelativeLayout
{

    private int cancelId;
    private int loadingId;

    public SplashView(Context context)
    {
        super(context);
        // The ids link the relative rules: the radar sits above loading, and loading sits above
        // cancel.
        loadingId = 1;
        cancelId = 2;
        setClipChildren(false);
        LayoutHelper layouthelper = new LayoutHelper(context);
        ImageView imageview = new ImageView(context);
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.splash));
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageview.setLayoutParams(layouthelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.matchParent()));
        SplashGradientView splashgradientview = new SplashGradientView(this, context);
        RelativeLayout.LayoutParams layoutparams = layouthelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.matchParent());
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        splashgradientview.setLayoutParams(layoutparams);
        RadarView radarview1 = new RadarView(this, context);
        layoutparams = layouthelper.createRelativeParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        layoutparams.addRule(RelativeLayout.ABOVE, loadingId);
        layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutparams.setMargins(0, 0, 0, layouthelper.toPixels(8F));
        radarview1.setLayoutParams(layoutparams);
        TextView textview1 = new TextView(context);
        layoutparams = layouthelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        layoutparams.addRule(RelativeLayout.ABOVE, cancelId);
        textview1.setLayoutParams(layoutparams);
        textview1.setTextSize(20F);
        textview1.setTextColor(Color.WHITE);
        textview1.setShadowLayer(0.5F, 0.0F, 2.0F, Color.BLACK);
        textview1.setTypeface(Typeface.DEFAULT_BOLD);
        textview1.setGravity(Gravity.CENTER);
        textview1.setText(getResources().getString(R.string.spash_loading));
        textview1.setId(loadingId);
        TextView textview = new TextView(context);
        layoutparams = layouthelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins are raw pixels, not dp.
        layoutparams.setMargins(0, 15, 0, 30);
        textview.setLayoutParams(layoutparams);
        textview.setTextSize(18F);
        textview.setTextColor(Color.WHITE);
        textview.setShadowLayer(0.5F, 0.0F, 2.0F, Color.BLACK);
        textview.setGravity(Gravity.CENTER);
        textview.setText(getResources().getString(R.string.spash_cancel));
        textview.setId(cancelId);
        // Children are added in drawing order, so the gradient covers the image.
        addView(imageview);
        addView(splashgradientview);
        addView(radarview1);
        addView(textview1);
        addView(textview);
    }
}
