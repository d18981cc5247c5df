/*
 * Splash screen laid out from the bottom up: a cancel label pinned to the bottom, a loading label
 * above it, and the radar centred above that. All of these sit over a full-screen cropped splash
 * image and a gradient that darkens the lower half. Children are added back to front, so the image
 * is drawn first and the labels last.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meridian.layout.LayoutHelper;

public final class SplashView extends RelativeLayout
{

    private int cancelId;
    private int loadingId;

    public SplashView(Context context)
    {
        super(context);
        // Ids 1 and 2 are what the ABOVE rules refer to; each label must receive its id through
        // setId for those rules to resolve.
        loadingId = 1;
        cancelId = 2;
        setClipChildren(false);
        LayoutHelper layouthelper = new LayoutHelper(context);
        ImageView imageview = new ImageView(context);
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.splash));
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The splash image fills the whole layout and is cropped to keep its aspect ratio.
        imageview.setLayoutParams(layouthelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.matchParent()));
        SplashGradientView splashgradientview = new SplashGradientView(this, context);
        RelativeLayout.LayoutParams layoutparams = layouthelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.matchParent());
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        splashgradientview.setLayoutParams(layoutparams);
        RadarView radarView = new RadarView(this, context);
        layoutparams = layouthelper.createRelativeParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        layoutparams.addRule(RelativeLayout.ABOVE, loadingId);
        layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Leaves an 8 dp gap between the radar and the loading label.
        layoutparams.setMargins(0, 0, 0, layouthelper.toPixels(8F));
        radarView.setLayoutParams(layoutparams);
        TextView loadingText = new TextView(context);
        layoutparams = layouthelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        layoutparams.addRule(RelativeLayout.ABOVE, cancelId);
        loadingText.setLayoutParams(layoutparams);
        // Text size here is in sp, the TextView default unit.
        loadingText.setTextSize(20F);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setShadowLayer(0.5F, 0.0F, 2.0F, Color.BLACK);
        loadingText.setTypeface(Typeface.DEFAULT_BOLD);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setText(getResources().getString(R.string.spash_loading));
        loadingText.setId(loadingId);
        TextView cancelText = new TextView(context);
        layoutparams = layouthelper.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins are raw pixels: 15 above the cancel label and 30 below it.
        layoutparams.setMargins(0, 15, 0, 30);
        cancelText.setLayoutParams(layoutparams);
        cancelText.setTextSize(18F);
        cancelText.setTextColor(Color.WHITE);
        cancelText.setShadowLayer(0.5F, 0.0F, 2.0F, Color.BLACK);
        cancelText.setGravity(Gravity.CENTER);
        cancelText.setText(getResources().getString(R.string.spash_cancel));
        cancelText.setId(cancelId);
        addView(imageview);
        addView(splashgradientview);
        addView(radarView);
        addView(loadingText);
        addView(cancelText);
    }
}
