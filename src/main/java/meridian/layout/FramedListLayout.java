/*
 * Stacks a 44 dp header on top of a frame that takes all the remaining height, with a ListView
 * filling that frame, all on a black background. The list carries android.R.id.list so a host that
 * looks up that id can find it. Getters expose the header, frame and list to be filled by callers.
 */
package meridian.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import meridian.view.HeaderView;

/**
 * A Layout for Framed Activities. This is the graphical container for
 * Meridian framed Activities.
 */
public final class FramedListLayout
	extends LinearLayout
{

	public FramedListLayout(Context context) {
		super(context);
		LayoutHelper helper = new LayoutHelper(context);
		this.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				LayoutHelper.matchParent(),
				0
		));
		this.setOrientation(LinearLayout.VERTICAL);

		// Through LayoutHelper, 44 becomes (int)(44*density+0.5) pixels; for example, 66 px at
		// density 1.5.
		this.header = new HeaderView(context, null);
		this.header.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				44,
				0
		));

		// A height of 0 with weight 1 gives the frame all the height left below the fixed header.
		this.frame = new FrameLayout(context);
		this.frame.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				0,
				1
		));

		this.list = new ListView(context);
		this.list.setLayoutParams(
			helper.createFrameParams(
				LayoutHelper.matchParent(),
				LayoutHelper.matchParent()
		));
		this.list.setDrawSelectorOnTop(false);

		// This standard list id lets list-based hosts find the view with findViewById.
		this.list.setId(android.R.id.list);
		this.setBackgroundColor(Color.BLACK);

		this.addView(this.header);
		this.frame.addView(this.list);
		this.addView(this.frame);
	}
	
    /**
     * The content frame.
     */
    public FrameLayout getFrame() {
		return frame;
	}

    /**
     * The header view.
     */
    public HeaderView getHeader() {
		return header;
	}

    /**
     * Get the ListView.
     * @return The ListView
     */
	public ListView getList() {
		return list;
	}


	/*
	 * Private Members
	 */

	private FrameLayout frame;

	private HeaderView header;

	private ListView list;
}
