/*
 * Splash radar graphic: a static radar image with a beacon image layered on top. The beacon spins
 * a full turn every 1.5 s, forever, at a constant rate.
 */
package meridian.app;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import meridian.layout.LayoutHelper;

final class RadarView extends FrameLayout
{

    final SplashView splashView;
    private ImageView beacon;

    public RadarView(SplashView splashview, Context context)
    {
        super(context);
        splashView = splashview;
        LayoutHelper layouthelper = new LayoutHelper(context);
        FrameLayout.LayoutParams layoutparams = layouthelper.createFrameParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        ImageView radar = new ImageView(context);
        radar.setImageDrawable(getResources().getDrawable(R.drawable.radar));
        radar.setLayoutParams(layoutparams);
        beacon = new ImageView(context);
        beacon.setImageDrawable(getResources().getDrawable(R.drawable.beacon));
        // A left padding of 17 dp and a negative top padding of 6 dp offset the beacon image.
        beacon.setPadding(layouthelper.toPixels(17F), layouthelper.toPixels(-6F), 0, 0);
        beacon.setLayoutParams(layoutparams);
        // The pivot point is 17 dp, 18 dp from the beacon view's top-left corner.
        RotateAnimation rotateanimation = new RotateAnimation(0.0F, 360F, layouthelper.toPixels(17F), layouthelper.toPixels(18F));
        rotateanimation.setDuration(1500L);
        rotateanimation.setInterpolator(new LinearInterpolator());
        rotateanimation.setRepeatCount(Animation.INFINITE);
        // Timing starts at the first frame drawn, not at construction.
        rotateanimation.setStartTime(Animation.START_ON_FIRST_FRAME);
        beacon.setAnimation(rotateanimation);
        addView(radar);
        addView(beacon);
    }
}
