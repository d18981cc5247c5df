/*
 * Row of segment buttons with one selected index. Every addLabel discards all child views and
 * rebuilds one SegmentButton per stored label. Each gets a background that switches between a
 * normal and a selected Theme drawable chosen by position (left end, middle, right end), and the
 * selected segment is then marked again. Clicks go through one shared SegmentClickListener, which
 * updates selectedIndex and calls the listener.
 */
package meridian.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.Theme;
import meridian.layout.LayoutHelper;

public final class SegmentedButtonGroup extends LinearLayout
{
	public SegmentedButtonGroup(Context ctx, Theme theme)
	{
		super(ctx);
		this.context = ctx;
		this.drawables = theme;
		labels = new ArrayList<String>();
	}
	Context context;
	/**
	 * Starts at 0, so the first segment shows as selected before any click, and rebuilding does
	 * not reset it.
	 */
	int selectedIndex = 0;
	private Theme drawables;
	OnSegmentSelectedListener selectionListener;
	
	void refreshSelection()
	{
		for (int i=0; i<this.getChildCount(); i++)
		{
			View v = this.getChildAt(i);
			if (v instanceof SegmentButton)
			{
				if ((((SegmentButton) v).getIndex()) == selectedIndex)
					v.setSelected(true);
				else
					v.setSelected(false);
			}
		}
	}

	private View.OnClickListener clickListener = new SegmentClickListener(this);

	private List labels;
	
	public final void addLabel(String label)
	{
		labels.add(label);
		this.removeAllViews();
		int i = 0;
		for (String l: (List<String>) labels)
		{
			SegmentButton b = new SegmentButton(this, context, l, i);
			b.setOnClickListener(clickListener);
			LayoutHelper lh = new LayoutHelper(context);
			LayoutHelper.matchParent();
			b.setLayoutParams(lh.createLinearParams(-1, 36, 1));
			
			// first and last segments get rounded ends
			Drawable dNormal, dSelected;
			// A single label takes this branch, so it gets the left-end drawables; with two labels
			// the second is the right end.
			if (i == 0)
			{
				dNormal = drawables.getSegmentLeftDrawable();
				dSelected = drawables.getSegmentLeftSelectedDrawable();
			}
			else if (i == labels.size() - 1)
			{
				dNormal = drawables.getSegmentRightDrawable();
				dSelected = drawables.getSegmentRightSelectedDrawable();
			}
			else
			{
				dNormal = drawables.getSegmentCenterDrawable();
				dSelected = drawables.getSegmentCenterSelectedDrawable();
			}
			StateListDrawable sld = new StateListDrawable();
			// The first matching state wins, so pressed or selected shows dSelected and the empty
			// set is the fallback.
			sld.addState(PRESSED_ENABLED_STATE_SET, dSelected);
			sld.addState(ENABLED_SELECTED_STATE_SET, dSelected);
			sld.addState(EMPTY_STATE_SET, dNormal);
			if (Build.VERSION.SDK_INT < 16)
				b.setBackgroundDrawable(sld);
			else
				b.setBackground(sld);
			this.addView(b);
			i++;
		}
		this.refreshSelection();
	}
	
	public final void setListener(OnSegmentSelectedListener l)
	{
		this.selectionListener = l;
	}

}
