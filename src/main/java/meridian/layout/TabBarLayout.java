/*
 * Stacks a tinted 44 dp header, a SegmentedButtonGroup tab bar styled from the AppConfig theme,
 * and a FrameLayout content area on the page texture. AppConfig.getInstance() is called without a
 * null check, so it must return an instance before construction. Only the header and tab bar have
 * getters. The content frame carries android.R.id.list and is reached by that id.
 */
package meridian.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import meridian.app2.AppConfig;
import meridian.view.HeaderView;
import meridian.view.SegmentedButtonGroup;

/**
 * This is the graphical container for Meridian TabBar Activities.
 */
public final class TabBarLayout
	extends LinearLayout
{

	/*
	 * Private Members
	 */

	private HeaderView header;

	private SegmentedButtonGroup tabBar;

	private View content;

	private Context context;

	/**
	 * setBackground exists only from API 16 (JELLY_BEAN), so older versions fall back to
	 * setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	public TabBarLayout(Context context)
	{
		super(context);
		this.context = context;

		// setBackground is only available from API 16
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			this.setBackgroundDrawable(
				AppConfig.getInstance().theme.getPageTextureDrawable());
		else
			this.setBackground(
				AppConfig.getInstance().theme.getPageTextureDrawable());

		this.setOrientation(LinearLayout.VERTICAL);
		LayoutHelper helper = new LayoutHelper(this.context);
		// MATCH_PARENT is -1, and LayoutHelper returns negative values unchanged, so it is not
		// scaled as a density value.
		LinearLayout.LayoutParams baseLayout = helper.createLinearParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			44,
			0
		);

		this.header = new HeaderView(this.context, null);
		this.header.setLayoutParams(baseLayout);
		this.header.setTint(AppConfig.getInstance());

		baseLayout = helper.createLinearParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT,
			0
		);

		this.tabBar = new SegmentedButtonGroup(context, AppConfig.getInstance().theme);
		// View.setPadding takes raw pixels, so these 10s are not density-scaled, unlike the 44 dp
		// header height converted through LayoutHelper.
		this.tabBar.setPadding(10, 10, 10, 10);
		this.tabBar.setLayoutParams(baseLayout);

		baseLayout = helper.createLinearParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT,
			0
		);
		this.content = new FrameLayout(this.context);
		this.content.setLayoutParams(baseLayout);
		// Giving the content frame the standard list id lets callers find it with findViewById,
		// since it has no getter.
		this.content.setId(android.R.id.list);
		this.content.setBackgroundColor(Color.RED);

		// Children are added top to bottom: header, tab bar, then content, which fills the height
		// that remains.
		this.addView(this.header);
		this.addView(this.tabBar);
		this.addView(this.content);
	}

	/**
	 * Get the HeaderView.
	 * @return The HeaderView
	 */
	public HeaderView getHeader()
	{
		return this.header;
	}

	/**
	 * Get the TabBar
	 * @return The tab bar
	 */
	public SegmentedButtonGroup getTabBar()
	{
		return this.tabBar;
	}
}
