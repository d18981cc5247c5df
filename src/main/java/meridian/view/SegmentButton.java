/*
 * One segment of a SegmentedButtonGroup, with a bold white label over a dark shadow. It draws a
 * black divider strip along its left edge unless it is the first segment. Its index is fixed at
 * construction and is what the click listener reports as the selection.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.Button;

import meridian.layout.LayoutHelper;

public final class SegmentButton extends Button
{
	public SegmentButton(SegmentedButtonGroup smg, Context ctx, String label, int idx)
	{
		super(ctx);
		this.owner = smg;
		this.setText(label);
		this.setTypeface(this.getTypeface(), Typeface.BOLD);
		this.setTextColor(Color.WHITE);
		this.setShadowLayer(0.1f, 0f, -1f, 0x88000000);
		this.setTextSize(13);
		LayoutHelper layoutHelper = new LayoutHelper(smg.context);
		// Width of the divider strip, taken from LayoutHelper.toPixels(1) for the group's context.
		dividerWidth = layoutHelper.toPixels(1);
		index = idx;
		dividerPaint = new Paint();
		dividerPaint.setColor(Color.BLACK);
		dividerRect = new Rect();
	}
	
	private Rect dividerRect;
	private int dividerWidth;
	private Paint dividerPaint;
	private int index;
	final SegmentedButtonGroup owner;

	public final int getIndex()
	{
		return this.index;
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// divider line on the left edge of every segment but the first
		if (index > 0)
		{
			dividerRect.set(0, 0, dividerWidth, this.getHeight());
			canvas.drawRect(dividerRect, dividerPaint);
		}
	}
	
}
