package meridian.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that never measures wider than its maximum width (in pixels; 0 means no limit).
 */
public final class MaxWidthFrameLayout extends FrameLayout {

    private int maxWidth;

    public MaxWidthFrameLayout(Context context) {
        super(context);
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // The new limit takes effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width becomes at most maxWidth; otherwise the given mode is kept.
        if (this.maxWidth > 0 && (mode == View.MeasureSpec.UNSPECIFIED || width > this.maxWidth)) {
            // The limit only narrows the given width. For example, maxWidth 600 turns AT_MOST 1080
            // into AT_MOST 600 and EXACTLY 1080 into EXACTLY 600, while AT_MOST 400 is left as is.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth,
                    mode == View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.AT_MOST : mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
