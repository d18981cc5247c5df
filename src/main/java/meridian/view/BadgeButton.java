/*
 * Draws an inbox icon on a button with no background, with an optional red round badge holding
 * text at its top right. setStyle picks the icon from the style number and theme, and sizes the
 * layout params to the icon plus 30% of its larger side. It then rebuilds the badge through
 * setBadgeText. onDraw paints the icon lowered by that same 30%, then the outlined badge circle
 * and its text if a badge layout exists. onDraw reads icon without a null check, so setStyle must
 * run before the first draw, and setStyle expects layout params to be assigned already.
 */
package meridian.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.Button;

import meridian.app2.AppConfig;
import meridian.app2.Theme;
import meridian.ids.DrawableResources;

public final class BadgeButton extends Button {

	/**
	 * One Paint shared by every instance; onDraw sets its colour, stroke width and style before
	 * each use.
	 */
	private static final Paint sharedPaint;
	static {
		sharedPaint = new Paint();
	}
	/**
	 * Badge text layout; null means no badge is drawn.
	 */
	private DynamicLayout badgeLayout;
	private Drawable icon;
	/**
	 * Last text given to setBadgeText, or null if it was empty; setStyle passes it back in to
	 * rebuild the badge for the new icon.
	 */
	String badgeText;
	Theme theme;
	int badgeStyle;

	public BadgeButton(Context context) {
		super(context);
		this.badgeText = null;
		// Falls back to a new Theme when no AppConfig instance exists.
		this.theme = AppConfig.getInstance() != null ? AppConfig.getInstance().theme : new Theme();
		this.badgeStyle = 2;
		this.setBackground(null);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Lowers the icon by 30% of its larger side, rounded up, leaving room for the badge above
		// it; a 40x48 icon gives ceil(14.4) = 15 px.
		canvas.translate(0, (int) Math.ceil(Math.max(this.icon.getMinimumWidth(), this.icon.getMinimumHeight()) * 0.3));
		this.icon.setBounds(0, 0, this.icon.getMinimumWidth(), this.icon.getMinimumHeight());
		this.icon.draw(canvas);
		canvas.restore();

		if (this.badgeLayout != null) {
			// A layout built with width 0 (icon minimum width 0) is widened on first draw to 30%
			// of the view width.
			if (this.badgeLayout.getWidth() == 0) {
				this.badgeLayout.increaseWidthTo((int) Math.ceil(this.getWidth() * 0.3));
			}
			sharedPaint.setColor(this.theme.isDark() ? 0xffffffff : 0xff000000);
			sharedPaint.setStrokeWidth(4);
			sharedPaint.setStyle(Paint.Style.STROKE);
			// Radius is half the larger layout side plus 2, using integer division; a 12x17 layout
			// gives 17/2 + 2 = 10.
			int radius = Math.max(this.badgeLayout.getHeight(), this.badgeLayout.getWidth()) / 2 + 2;
			// Outline circle at radius-1 with a 4 px stroke, white on dark themes and black
			// otherwise.
			canvas.drawCircle(this.getWidth() - this.badgeLayout.getWidth() / 2 - 4, this.badgeLayout.getHeight() / 2 + 4, radius - 1, sharedPaint);
			sharedPaint.setColor(0xffff0000);
			sharedPaint.setStyle(Paint.Style.FILL);
			// Red fill drawn over the outline, one pixel larger and shifted 1 px left and down, so
			// only part of the stroke stays visible.
			canvas.drawCircle(this.getWidth() - this.badgeLayout.getWidth() / 2 - 5, this.badgeLayout.getHeight() / 2 + 5, radius, sharedPaint);
			canvas.save();
			// Moves to the circle's centre x; the text paint is centre-aligned, so each line is
			// drawn centred on that x.
			canvas.translate(this.getWidth() - this.badgeLayout.getWidth() / 2 - 4, 4);
			this.badgeLayout.draw(canvas);
			canvas.restore();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void setBackground(Drawable background) {
		// View.setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackgroundDrawable(background);
		} else {
			super.setBackground(background);
		}
	}

	public final void setBadgeText(String text) {
		this.badgeText = (text == null || text.length() <= 0) ? null : text;
		// Before setStyle the icon is null, so the badge stays hidden until setStyle calls this
		// again with the stored text.
		if (this.badgeText != null && this.theme != null && this.icon != null) {
			TextPaint p = new TextPaint();
			p.setColor(0xffffffff);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(14f);
			p.setStrokeWidth(4);
			p.setFakeBoldText(true);
			// Layout width is 30% of the icon's minimum width, rounded up; if that is 0, onDraw
			// widens it.
			this.badgeLayout = new DynamicLayout(this.badgeText, p, (int) Math.ceil(this.icon.getMinimumWidth() * 0.3), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0,
					false);
		} else {
			this.badgeLayout = null;
		}
		this.invalidate();
	}

	public final void setStyle(int style) {
		this.theme = AppConfig.getInstance() != null ? AppConfig.getInstance().theme : new Theme();
		this.icon = null;
		Resources res = this.getResources();
		int iconId;
		// Styles 3 and 4 select fixed icons; any other value selects the light icon on dark themes
		// and the dark icon otherwise.
		switch (style) {
		case 3:
			iconId = DrawableResources.mr_inbox_frosted;
			break;
		case 4:
			iconId = DrawableResources.mr_inbox_smoky;
			break;
		default:
			iconId = this.theme.isDark() ? DrawableResources.mr_inbox_light : DrawableResources.mr_inbox_dark;
			break;
		}

		this.icon = res.getDrawable(iconId);
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// A 40x48 icon gives ceil(14.4) = 15, so the button becomes 55x63.
		int bubbleOversize = (int) Math.ceil(Math.max(this.icon.getMinimumWidth(), this.icon.getMinimumHeight()) * 0.3);
		lp.width = icon.getMinimumWidth() + bubbleOversize;
		lp.height = bubbleOversize + icon.getMinimumHeight();
		this.setLayoutParams(lp);
		this.setBadgeText(this.badgeText);
	}
}
