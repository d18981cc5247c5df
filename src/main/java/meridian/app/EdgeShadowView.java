/*
 * Overlay for a place tile. It paints a dark line across the top and, when the owning
 * PlaceItemView is aligned LEFT, down the right edge, each with a faint highlight line one pixel
 * inward. Its background darkens the lower part of the tile and switches to a flat dark fill while
 * pressed. The line thickness comes from the owner's LayoutHelper, so it scales with the owner's
 * conversion; the one-pixel highlight offsets do not.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import meridian.util.ColorUtil;

@SuppressLint("NewApi")
final class EdgeShadowView extends View
{
    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // One unit converted by the owner's LayoutHelper, so the shadow thickness follows the same
        // scaling as the rest of the tile.
        int lineWidth = owner.layoutHelper.toPixels(1);

        topRect.set(0, 0, this.getWidth(), lineWidth);
        canvas.drawRect(topRect, this.shadowPaint);
        topRect.offset(0, 1);
        canvas.drawRect(topRect, this.highlightPaint);

        if (owner.alignment == Alignment.LEFT)
        {
            sideRect.set(this.getWidth() - lineWidth, 0, this.getWidth(), this.getHeight());
            canvas.drawRect(sideRect, this.shadowPaint);
            // Moved left, toward the tile's interior, so the highlight sits inside the shadow line
            // rather than past the view's edge.
            sideRect.offset(-1, 0);
            canvas.drawRect(sideRect, this.highlightPaint);
        }
    }

    EdgeShadowView(final PlaceItemView owner, final Context context)
    {
        super(context);

        this.owner = owner;

        this.shadowPaint.setColor(Color.BLACK);

        this.highlightPaint = new Paint();
        this.highlightPaint.setColor(ColorUtil.gray(1, 0.1f));

        StateListDrawable gradientStateList = new StateListDrawable();
        // The four stops sit at 0, 1/3, 2/3 and the bottom. The first two match and the last two
        // match, so the top third holds the first color, the middle third blends, and the bottom
        // third holds the last.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                ColorUtil.gray(0.0f, 0.0f),
                ColorUtil.gray(0.0f, 0.0f),
                ColorUtil.gray(0.0f, 0.6f),
                ColorUtil.gray(0.0f, 0.6f)
        });
        ColorDrawable pressedDrawable = new ColorDrawable(ColorUtil.gray(0.0f, 0.6f));
        // StateListDrawable uses the first state that matches, and EMPTY_STATE_SET matches every
        // state, so the pressed entry must be added before it.
        gradientStateList.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
        gradientStateList.addState(EMPTY_STATE_SET, gradientDrawable);

        // setBackground exists only from Jelly Bean, so older releases use setBackgroundDrawable;
        // the class-level SuppressLint covers the newer call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            setBackgroundDrawable(gradientStateList);
        else
            setBackground(gradientStateList);

    }

    private final Rect topRect = new Rect();
    private final Rect sideRect = new Rect();
    private final Paint shadowPaint = new Paint();
    private final Paint highlightPaint;

    final PlaceItemView owner;
}
