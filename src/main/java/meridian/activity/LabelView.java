/*
 * Draws a fixed-height list header row: the theme's list-header drawable forms the background, and
 * the public text field is painted with the theme's text paint.
 */
package meridian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import meridian.app2.AppConfig;

@SuppressLint("NewApi")
final class LabelView extends View
{
    final ItemListFragment fragment;
    public String text;
    /**
     * Passed unscaled to the layout params, so the row is 46 pixels tall rather than 46
     * density-independent units.
     */
    private int rowHeight = 46;


    public LabelView(ItemListFragment fragment, Context ctx) 
    {
        super(ctx);
        this.fragment = fragment;
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        // setBackground exists only from API 16 (JELLY_BEAN) on, so older devices use
        // setBackgroundDrawable; the NewApi suppression covers this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(AppConfig.getInstance().theme.getListHeaderDrawable());
        }
        else {
            setBackground(AppConfig.getInstance().theme.getListHeaderDrawable());
        }
    }

    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(text != null)
        {
            Paint paint = AppConfig.getInstance().theme.getTextPaint();
            // Text is drawn at fixed offsets: 8 px from the left, with its baseline 32 px down in
            // the 46 px row. Nothing is drawn while text is null.
            canvas.drawText(text, 8F, 32F, paint);
        }
    }

}
