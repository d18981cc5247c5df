/*
 * Draws a translucent blue disc whose diameter is the view's width, outlined by a stroke whose
 * width is 2 divided by the scale given to setScale.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a translucent circle sized to the view's width, with a stroke
 * width that compensates for the given scale.
 */
public final class LocationDotView extends View {
	public float scale = 1.0f;

    static int STROKE_COLOR = Color.parseColor("#9900AAFF");
	static int FILL_COLOR = Color.parseColor("#3300AAFF");
	static Paint strokePaint;
	
	static Paint fillPaint;
	
	public LocationDotView(Context context) {
		super(context);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both paints are static, so they are built on the first draw of any instance and shared
		// by every instance after that.
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setColor(STROKE_COLOR);
			strokePaint.setStyle(Paint.Style.STROKE);
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setColor(FILL_COLOR);
			fillPaint.setStyle(Paint.Style.FILL);
		}
		
		// For example, a scale of 4 gives a stroke width of 0.5.
		strokePaint.setStrokeWidth(2f * (1.0f / scale));
		
		// The division is on integers before the float conversion, so a width of 41 gives a center
		// and radius of 20. Height is never read, so the circle always sits at (w/2, w/2).
		final float CENTER = getWidth() / 2;
		final float RADIUS = CENTER;
		canvas.drawCircle(CENTER, CENTER, RADIUS, strokePaint);
		canvas.drawCircle(CENTER, CENTER, RADIUS, fillPaint);
    }
	public final void setScale(float val) {
		scale = val;
		// Zero becomes 1 so the division in onDraw stays finite.
		if (scale == 0) {
			scale = 1;
		}
	}
}
