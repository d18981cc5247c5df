/*
 * Full-size overlay that draws a vertical gradient over its lower half. It builds the drawable on
 * the first draw and reuses it afterwards.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import meridian.util.ColorUtil;

final class SplashGradientView extends View
{

    final SplashView splashView;
    private GradientDrawable gradient;

    public SplashGradientView(SplashView splashview, Context context)
    {
        super(context);
        splashView = splashview;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(gradient == null)
            gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
                ColorUtil.gray(0.0F, 0.7F), ColorUtil.gray(0.0F, 0.0F)
            });
        // With a height of 800, the gradient spans y 400 to 800.
        gradient.setBounds(0, (int)(getHeight() * 0.5D), getWidth(), getHeight());
        gradient.draw(canvas);
    }
}
