/*
 * Lays out a tinted 44 dp header above a frame that holds a ListView, on the page texture taken
 * from the AppConfig theme. AppConfig.getInstance() is used here without a null check, so it must
 * return an instance before this layout is built. The list draws no selector highlight and no
 * dividers. Callers reach the header, frame and list through the getters.
 */
package meridian.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import meridian.app2.AppConfig;
import meridian.view.HeaderView;

/**
 * This is the graphical container for Meridian fragments.
 */
public final class HeaderListLayout
	extends LinearLayout
{
	/**
	 * setBackground only exists from API 16 (JELLY_BEAN), so older devices use
	 * setBackgroundDrawable, and the lint warning for the newer call is suppressed.
	 */
	@SuppressLint("NewApi")
	public HeaderListLayout(Context context)
	{
		super(context);

		// setBackground is only available from API 16
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			this.setBackgroundDrawable(
				AppConfig.getInstance().theme.getPageTextureDrawable());
		else
			this.setBackground(
				AppConfig.getInstance().theme.getPageTextureDrawable());

		this.setOrientation(LinearLayout.VERTICAL);
		LayoutHelper helper = new LayoutHelper(context);
		LinearLayout.LayoutParams baseLayout = helper.createLinearParams(
			LayoutHelper.matchParent(),
			44,
			0
		);
		this.header = new HeaderView(context, null);
		this.header.setLayoutParams(baseLayout);
		this.header.setTint(AppConfig.getInstance());

		// Match-parent height with weight 0 makes the frame fill whatever height the header
		// leaves, because the header is measured first.
		baseLayout = helper.createLinearParams(
			LayoutHelper.matchParent(),
			LayoutHelper.matchParent(),
			0
		);
		this.frame = new FrameLayout(context);
		this.frame.setLayoutParams(baseLayout);

		baseLayout = helper.createLinearParams(
			LayoutHelper.matchParent(),
			LayoutHelper.matchParent(),
			0
		);
		this.list = new ListView(context);
		// A transparent selector and a divider height of 0 mean pressed rows show no highlight and
		// rows sit flush against each other.
		this.list.setSelector(android.R.color.transparent);
		this.list.setLayoutParams(baseLayout);
		this.list.setDividerHeight(0);

		this.addView(this.header);
		this.addView(this.frame);
		this.frame.addView(list);
	}

	/**
	 * The content frame.
	 * @return the frame
	 */
	public FrameLayout getFrame()
	{
		return this.frame;
	}

	/**
	 * @return the header
	 */
	public HeaderView getHeader() {
		return this.header;
	}

	/**
	 * @return the list
	 */
	public ListView getListView() {
		return this.list;
	}

	/*
	 * Private Members
	 */

	private HeaderView header;

	private FrameLayout frame;

	private ListView list;
}
