/*
 * Draws one list row, 50dp tall, for a Site entirely in onDraw. The background is the selected
 * bitmap while pressed and the header paint otherwise. Then come the site theme's banner in a
 * square on the left, the name ellipsized to fit, a distance line in NEARBY style, a disclosure
 * bitmap on the right, and thin top and bottom dividers when not pressed. Paints and the distance
 * format are static, shared by every row, and created lazily. onSizeChanged fixes the row bounds
 * and the disclosure position, and setPlace must run before the first draw.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import java.text.DecimalFormat;

import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.app2.Theme;
import meridian.layout.LayoutHelper;
import meridian.api.UrlBuilder;
import meridian.util.BitmapListener;
import meridian.util.ColorUtil;
import meridian.util.DebugFlags;

public final class PlaceRowView extends View implements BitmapListener {
	/**
	 * Static members are shared across rows. Colors and shadows are set again on every draw, so
	 * one row's pressed state does not carry over to the next row.
	 */
	private static DecimalFormat distanceFormat;
	private static int padding = 8;
	private RectF thumbRect;
	private static TextPaint distancePaint;
	private static TextPaint titlePaint;
	private static Paint fillPaint;
	private static Paint dividerPaint;
	private Site place;
	private Rect bounds;
	private LayoutHelper dimens;
	private PlaceStyle style = PlaceStyle.DEFAULT;
	private Rect topDividerRect;
	private Rect bottomDividerRect;
	private RectF imageRect;
	private Uri imageUri;

	public PlaceRowView(Context context) {
		super(context);
		this.thumbRect = new RectF();
		this.imageRect = new RectF();
		this.bounds = new Rect();
		this.topDividerRect = new Rect();
		this.bottomDividerRect = new Rect();
		if (distanceFormat == null) {
			// At most one decimal: 1.25 becomes "1.2 mi" under DecimalFormat's default half-even
			// rounding, and 3.0 becomes "3 mi".
			distanceFormat = new DecimalFormat("#.# mi");
		}
		this.dimens = new LayoutHelper(context);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, this.dimens.toPixels(50));
		this.setLayoutParams(layoutParams);
	}

	@Override
	public final void onLoadFailed() {
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		this.invalidate();
	}

	@Override
	protected final void drawableStateChanged() {
		// The pressed look is painted in onDraw rather than through drawables, so a change in
		// state needs a redraw.
		super.drawableStateChanged();
		this.invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Theme theme = Theme.getInstance(this.getContext());
		if (titlePaint == null) {
			titlePaint = new TextPaint();
			titlePaint.setTextSize(DebugFlags.density * 16);
			titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
			distancePaint = new TextPaint();
			distancePaint.setTextSize(DebugFlags.density * 14);
			fillPaint = new Paint();
			dividerPaint = new Paint();
		}

		boolean pressed = this.isPressed();
		int halfPadding = padding / 2;
		// Example: with height 100, halfPadding is 4, so the thumbnail is the square from 4 to 96,
		// its width is 92, and the text starts at 112.
		this.thumbRect.set(halfPadding, halfPadding, this.getHeight() - halfPadding,
				this.getHeight() - halfPadding);
		// ascent is negative and descent positive, so this gives ascent's size minus descent. For
		// example, -15 and 4 give 11. Half of that centers the title baseline; getHeight()/2 is
		// integer division.
		float textHeight = Math.abs((titlePaint.getFontMetrics()).descent
				+ (titlePaint.getFontMetrics()).ascent);
		float textLeft = this.thumbRect.width() + 20;
		float titleBaseline = this.getHeight() / 2 + textHeight / 2F;
		float disclosureSpace = padding * 2
				+ theme.disclosureBitmap.getWidth();
		// Only NEARBY lifts the title one text height to make room for the distance line.
		// NEARBYCURRENT and DEFAULT draw a single line.
		if (this.style == PlaceStyle.NEARBY) {
			titleBaseline -= textHeight;
		}
		if (pressed) {
			// bounds comes from onSizeChanged, and the selected bitmap is stretched to fill the
			// whole row.
			canvas.drawBitmap(theme.selectedItemBitmap,
					null, this.bounds, null);
		} else {
			canvas.drawPaint(theme.headerPaint);
		}
		// The banner comes from the site's own theme, not the app theme; a row drawn before
		// setPlace fails here.
		this.place.theme.drawBanner(canvas, this.thumbRect, this);
		int titleColor;
		if (pressed) {
			titleColor = Color.WHITE;
		} else {
			titleColor = Color.parseColor("#596C7C");
		}
		int shadowColor;
		if (pressed) {
			shadowColor = Color.BLACK;
		} else {
			shadowColor = Color.WHITE;
		}
		titlePaint.setColor(titleColor);
		float dy = pressed ? -1 : 1;
		titlePaint.setShadowLayer(1, 0.0f, dy, shadowColor);
		// The width excludes the thumbnail and the disclosure area, so a long name ends in an
		// ellipsis before the arrow.
		float outputWidth = this.getWidth() - textLeft - disclosureSpace;
		String text = (String) TextUtils.ellipsize(this.place.name,
				titlePaint, outputWidth, TextUtils.TruncateAt.END);
		canvas.drawText(text, textLeft, titleBaseline, titlePaint);
		if (this.style == PlaceStyle.NEARBY) {
			// The distance line sits one text height plus 18 pixels below the title baseline.
			float distanceBaseline = titleBaseline + (textHeight + 18);
			int distanceColor;
			if (pressed) {
				distanceColor = Color.WHITE;
			} else {
				distanceColor = Color.BLACK;
			}
			distancePaint.setColor(distanceColor);
			float distanceDy = pressed ? -1 : 1;
			distancePaint.setShadowLayer(1, 0.0f, distanceDy, shadowColor);
			distancePaint.setTypeface(Typeface.DEFAULT_BOLD);
			String distanceString = distanceFormat
					.format(this.place.distance * 0.000621371192);
			canvas.drawText(distanceString, textLeft, distanceBaseline, distancePaint);
		}
		Bitmap imageBitmap = theme.disclosureBitmap;
		Paint paint;
		if (pressed) {
			paint = theme.whitePaint;
		} else {
			paint = theme.tintPaint;
		}
		// imageRect comes from onSizeChanged. The arrow uses the white paint while pressed and the
		// tint paint otherwise.
		canvas.drawBitmap(imageBitmap, null, this.imageRect, paint);
		this.topDividerRect.set(0, 0, this.getWidth(),
				this.dimens.toPixels(1));
		this.bottomDividerRect.set(0,
				this.getHeight() - this.dimens.toPixels(1), this.getWidth(),
				this.getHeight());
		// No dividers while pressed, so the selected bitmap reaches both edges.
		if (!pressed) {
			fillPaint.setColor(ColorUtil.gray(1, 1));
			dividerPaint.setColor(ColorUtil.gray(0, 0.075f));
			canvas.drawRect(this.topDividerRect, fillPaint);
			canvas.drawRect(this.bottomDividerRect, PlaceRowView.dividerPaint);
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.bounds.set(0, 0, w, h);
		Bitmap disclosureBitmap = Theme.getInstance(this.getContext()).disclosureBitmap;
		// Right-aligns the arrow 10 pixels from the edge and centers it vertically. For example, w
		// 480, h 100 and a 20x30 bitmap give left 450 and top 35.
		float left = w - 10 - disclosureBitmap.getWidth();
		float top = (h - disclosureBitmap.getHeight()) / 2;
		float right = left + disclosureBitmap.getWidth();
		float bottom = top + disclosureBitmap.getHeight();
		this.imageRect.set(left, top, right, bottom);
	}

	public final void setPlace(Site place) {
		// Cancels the request tied to the previous imageUri before the place and URI are replaced.
		AppConfig.getUtil(this.getContext()).cancelImageRequest(imageUri);
		this.place = place;
		String logoUrl = place.theme.logoUrl;
		// A null or empty logo URL clears imageUri; otherwise the URL is sized to 200.
		if ((logoUrl != null) && (logoUrl.length() > 0)) {
			imageUri = UrlBuilder.sizedImageUrl(logoUrl, 200);
		} else {
			imageUri = null;
		}
	}

	/**
	 * Nothing is invalidated here, so the new style shows on the next draw.
	 */
	public final void setStyle(PlaceStyle placeStyle) {
		this.style = placeStyle;
	}

}
