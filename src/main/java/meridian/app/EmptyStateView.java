/*
 * Builds the placeholder for an empty list as a vertical stack: an image, then a bold 18sp title,
 * then a 14sp message. Both text lines are centered and share one text color and one shadow color.
 * The title and message views are public fields, so the owning list layout can set their text
 * directly.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import meridian.layout.LayoutHelper;
import meridian.util.ColorUtil;

final class EmptyStateView extends LinearLayout {
	public TextView titleView;
	public TextView messageView;
	/**
	 * Back-reference to the containing list layout; nothing in this class reads it.
	 */
	final ListWithEmptyView owner;

	public EmptyStateView(final ListWithEmptyView emptyView, Context context) {
		super(context);
		this.owner = emptyView;
		this.setOrientation(VERTICAL);
		LayoutHelper layoutHelper = new LayoutHelper(context);

		// Empty view image
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(this.getResources().getDrawable(
				R.drawable.empty_list));
		// Weight 0 lets each child take only its own height in the vertical stack instead of
		// sharing leftover space.
		LayoutParams imageParams = layoutHelper.createLinearParams(
				LayoutHelper.matchParent(), LayoutHelper.wrapContent(),
				0F);
		imageView.setLayoutParams(imageParams);
		// The title and message use these same two colors, so the two lines match.
		int textColor = ColorUtil.gray(0F, 0.2F);
		int shadowColor = ColorUtil.gray(1F, 1F);

		// Title
		this.titleView = new TextView(context);
		this.titleView.setTextSize(18F);
		this.titleView.setTextColor(textColor);
		this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
		// Radius 0.5 with a 2-pixel downward offset gives a sharp shadow just below each glyph.
		this.titleView.setShadowLayer(0.5F, 0, 2, shadowColor);
		this.titleView.setGravity(Gravity.CENTER);
		LayoutParams titleParams = layoutHelper.createLinearParams(
				LayoutHelper.matchParent(), LayoutHelper.wrapContent(),
				0F);
		// Margins are raw pixels: 20 on each side and 15 above the title. The message gets 30
		// above, so it sits further from the title.
		titleParams.setMargins(20, 15, 20, 0);
		this.titleView.setLayoutParams(titleParams);

		// Message
		this.messageView = new TextView(context);
		this.messageView.setTextSize(14F);
		this.messageView.setTextColor(textColor);
		this.messageView.setShadowLayer(0.5F, 0, 2, shadowColor);
		this.messageView.setGravity(Gravity.CENTER);
		LayoutParams messageParams = layoutHelper.createLinearParams(
				LayoutHelper.matchParent(), LayoutHelper.wrapContent(),
				0F);
		messageParams.setMargins(20, 30, 20, 0);
		this.messageView.setLayoutParams(messageParams);

		// Assemble
		this.addView(imageView);
		this.addView(this.titleView);
		this.addView(this.messageView);
	}
}
