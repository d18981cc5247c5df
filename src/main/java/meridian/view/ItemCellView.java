/*
 * Draws one list row directly on a Canvas: the background, an optional square thumbnail, a bold
 * title with optional trailing text, then a subtitle, flight details or up to three lines of FAT
 * detail text, an accessory icon and dividers. setStyle fixes the row height for each CardStyle.
 * setItem copies the title, description and a sized image URI from a CellItem. onSizeChanged sizes
 * the rectangles and the FAT text layout, and onDraw reads all of this. Paints and rectangles are
 * static and shared by every instance, and thumbnails load asynchronously, with onBitmapLoaded
 * triggering the redraw.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import meridian.app2.AppConfig;
import meridian.app2.CardStyle;
import meridian.app2.CellItem;
import meridian.app2.ContentLink;
import meridian.app2.RouteMode;
import meridian.app2.Theme;
import meridian.app2.Tone;
import meridian.api.UrlBuilder;
import meridian.ids.DrawableResources;
import meridian.layout.LayoutHelper;
import meridian.util.BitmapListener;
import meridian.util.ColorUtil;
import meridian.util.DebugFlags;

public final class ItemCellView extends View implements BitmapListener {

	/**
	 * GLASS pressed-state image, decoded on the first pressed GLASS draw and then shared by all
	 * rows.
	 */
	private static Bitmap highlightBitmap;
	private static Bitmap directionsIcon;
	private static TextPaint titlePaint;
	private static TextPaint subtitlePaint;
	private static Paint fillPaint;
	private static Paint dividerPaint;
	private static Paint shadePaint;
	private static Paint iconTintPaint;
	/**
	 * Shared rectangles. onDraw sets the divider rects on every draw, but imageEdgeRect and
	 * imageBottomRect are set only in onSizeChanged, so they hold the geometry of the last row
	 * that was resized.
	 */
	private static Rect topDividerRect;
	private static Rect bottomDividerRect;
	private static Rect imageRect;
	private static Rect imageEdgeRect;
	private static Rect imageBottomRect;
	/**
	 * Row heights in dp, turned into pixels by LayoutHelper.toPixels in setStyle.
	 */
	public static int ROW_HEIGHT_DEFAULT = 44;
	public static int ROW_HEIGHT_FLIGHT = 55;
	public static int ROW_HEIGHT_FAT = 85;
	/**
	 * Left text inset in onDraw and the space on each side of the disclosure bitmap in
	 * reservedWidth.
	 */
	private static int PADDING = 8;
	/**
	 * onDraw skips the accessory only for RouteMode.NONE. A null value is not NONE, so the
	 * disclosure bitmap is drawn.
	 */
	public RouteMode accessory;
	public String subtitle;
	public boolean showImage = false;
	public boolean hideBottomDivider = false;
	private Context context;
	private String title = "";
	private CellItem item;
	private Uri imageUri;
	private CardStyle style;
	/**
	 * FAT detail text layout. setItem clears it when it replaces the detail text, and onDraw or
	 * onSizeChanged rebuilds it.
	 */
	private StaticLayout textLayout;
	/**
	 * Created on the first FAT draw and kept for the view's life; it limits detail text to three
	 * lines.
	 */
	private RectF textClip;
	/**
	 * View size mirrored by onSizeChanged; used as the target for pressed bitmaps and as the right
	 * edge for trailing text.
	 */
	private Rect bounds;
	public String trailingText;
	public String detailText;
	private LayoutHelper density;

	public ItemCellView(Context context) {
		super(context);
		this.context = context;
		this.density = new LayoutHelper(context);
		this.bounds = new Rect();
		// Each new cell replaces the shared rectangles, so earlier cells draw with these new ones
		// until their next size change.
		topDividerRect = new Rect();
		bottomDividerRect = new Rect();
		imageRect = new Rect();
		imageEdgeRect = new Rect();
		imageBottomRect = new Rect();
		// The first cell creates all paints; titlePaint being null is the only guard.
		if (ItemCellView.titlePaint == null) {
			ItemCellView.titlePaint = new TextPaint();
			ItemCellView.titlePaint.setStyle(Paint.Style.FILL);
			ItemCellView.titlePaint.setTextSize(16 * DebugFlags.density);
			ItemCellView.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
			ItemCellView.subtitlePaint = new TextPaint();
			ItemCellView.subtitlePaint.setStyle(Paint.Style.FILL);
			ItemCellView.subtitlePaint.setTextSize(13 * DebugFlags.density);
			ItemCellView.fillPaint = new Paint();
			ItemCellView.dividerPaint = new Paint();
			ItemCellView.shadePaint = new Paint();
			ItemCellView.shadePaint.setColor(ColorUtil.gray(0, 0.15f));
			ItemCellView.iconTintPaint = new Paint();
			// SRC_ATOP with white turns every opaque pixel of the accessory white while keeping
			// its alpha.
			ItemCellView.iconTintPaint.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP));
		}
		if (ItemCellView.directionsIcon == null) {
			ItemCellView.directionsIcon = BitmapFactory.decodeResource(this.context.getResources(), DrawableResources.mr_disclosure_directions);
		}
		// Also assigns AbsListView layout params with the default row height.
		this.setStyle(CardStyle.DEFAULT);
	}

	/**
	 * Right-hand space kept clear for the accessory: disclosure width plus PADDING on each side,
	 * so a 30 px bitmap gives 46. Needs an AppConfig instance.
	 */
	private static float reservedWidth() {
		return AppConfig.getInstance().theme.disclosureBitmap.getWidth() + ItemCellView.PADDING * 2;
	}

	@Override
	public final void onLoadFailed() {

	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		this.invalidate();
	}

	/**
	 * Clears per-item fields for reuse; accessory, textLayout and textClip keep their values.
	 */
	public final void reset() {
		this.title = "";
		this.subtitle = null;
		this.item = null;
		this.imageUri = null;
		this.style = CardStyle.DEFAULT;
		this.hideBottomDivider = false;
		this.showImage = false;
		this.detailText = null;
		this.trailingText = null;
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		// isPressed is read only in onDraw, so press changes need a redraw to update the
		// background and colours.
		this.invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Theme theme = AppConfig.getInstance().theme;
		boolean dark = theme.innerTone == Tone.DARK;
		boolean aglass = this.style == CardStyle.GLASS;
		boolean fat = this.style == CardStyle.FAT;
		boolean flight = this.style == CardStyle.FLIGHTS;
		boolean hasSubtitle = this.subtitle != null;
		boolean pressed = this.isPressed();
		// GLASS text starts flush left; other styles are inset PADDING px.
		float x = aglass ? 0 : ItemCellView.PADDING;
		// The baseline is 28 dp, or 20 dp for FAT, raised 12 px with a subtitle or 6 px for
		// flights. At density 2, a subtitled row gives 56 - 12 = 44.
		float y = this.density.toPixels(fat ? 20f : 28f);
		if (hasSubtitle) {
			y -= 12f;
		} else if (flight) {
			y -= 6f;
		}

		int textColor;
		int textShadowColor;
		if (aglass) {
			textColor = ColorUtil.gray(1, 0.9f);
			textShadowColor = 0xff000000;
		} else if (dark) {
			textColor = 0xffffffff;
			textShadowColor = ColorUtil.gray(0, pressed ? 0 : 1);
		} else {
			textColor = pressed ? 0xffffffff : theme.secondaryColor;
			textShadowColor = ColorUtil.gray(pressed ? 0 : 1, pressed ? 0 : 1);
		}
		int textShadowLine = 1;

		// GLASS paints a background only when pressed; other styles paint the selected bitmap when
		// pressed and fill the whole canvas with headerPaint otherwise.
		if (aglass) {
			if (pressed) {
				if (ItemCellView.highlightBitmap == null) {
					ItemCellView.highlightBitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableResources.mr_glass_cell_highlight);
				}
				canvas.drawBitmap(ItemCellView.highlightBitmap, null, this.bounds, null);
			}
		} else {
			if (pressed) {
				canvas.drawBitmap(theme.selectedItemBitmap, null, this.bounds, null);
			} else {
				canvas.drawPaint(theme.headerPaint);
			}
		}
		// Emptied each draw so the dividers start at x = 0 unless a thumbnail is drawn in this
		// pass.
		ItemCellView.imageRect.set(0, 0, 0, 0);

		if (this.showImage) {
			// Text moves right by the row height whether or not an image URI or bitmap exists.
			x += this.getHeight();
			if (this.imageUri != null) {
				Bitmap image = AppConfig.getUtil(this.getContext()).getCachedBitmap(this.imageUri);
				// On a cache miss or a recycled bitmap, an asynchronous load starts with this view
				// as listener, and onBitmapLoaded redraws.
				if (image == null || image.isRecycled()) {
					AppConfig.getUtil(this.getContext()).loadBitmap(this.imageUri, this);
				} else {
					// The thumbnail is scaled into a square as tall as the row, then shaded along
					// its right and bottom edges.
					ItemCellView.imageRect.set(0, 0, this.getHeight(), this.getHeight());
					canvas.drawBitmap(image, null, ItemCellView.imageRect, null);
					canvas.drawRect(ItemCellView.imageEdgeRect, ItemCellView.shadePaint);
					canvas.drawRect(ItemCellView.imageBottomRect, ItemCellView.shadePaint);
				}
			}
		}

		ItemCellView.titlePaint.setTextAlign(Paint.Align.LEFT);
		ItemCellView.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		ItemCellView.titlePaint.setColor(textColor);
		ItemCellView.titlePaint.setShadowLayer(textShadowLine, 0, dark ? -1 : 1, textShadowColor);
		float width = this.getWidth() - x - ItemCellView.reservedWidth();
		canvas.drawText((String) TextUtils.ellipsize(this.title, ItemCellView.titlePaint, width, TextUtils.TruncateAt.END), x, y, ItemCellView.titlePaint);

		// Right-aligned in regular weight so it ends at the left edge of the reserved area, on the
		// title baseline.
		if (this.trailingText != null) {
			ItemCellView.titlePaint.setTextAlign(Paint.Align.RIGHT);
			ItemCellView.titlePaint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(this.trailingText, this.bounds.width() - ItemCellView.reservedWidth(), y, ItemCellView.titlePaint);
		}
		ItemCellView.subtitlePaint.setColor(textColor);
		ItemCellView.subtitlePaint.setTextAlign(Paint.Align.LEFT);
		ItemCellView.subtitlePaint.setTypeface(Typeface.DEFAULT);
		if (flight) {
			// Flight details go 32 px below the title baseline.
			float lineY = y + 32;

			// Only items of exactly class ContentLink get flight details; subclasses and other
			// items draw nothing here.
			if (this.item.getClass().equals(ContentLink.class)) {
				ContentLink contentLink = (ContentLink) this.item;
				String flightName = contentLink.data.optString("flight", null);
				String status = contentLink.data.optString("status", null);
				String statusData = contentLink.data.optString("location", null);
				float statusTextWidth = 0;

				if (flightName != null) {
					canvas.drawText(flightName, x, lineY, ItemCellView.subtitlePaint);
				}
				ItemCellView.subtitlePaint.setTextAlign(Paint.Align.RIGHT);
				if (statusData != null) {
					String statusText = statusData;
					// With a status present, the location is shown as "at <location>".
					if (status != null) {
						statusText = String.format("at %s", statusData);
					}
					// Measured width plus a 3 px gap, used to place the status to the left of the
					// location.
					statusTextWidth = ItemCellView.subtitlePaint.measureText(statusText) + 3;
					canvas.drawText(statusText, this.bounds.width() - ItemCellView.reservedWidth(), lineY, ItemCellView.subtitlePaint);
				}
				if (status != null) {
					ItemCellView.subtitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
					// Exact "On Time" is green, text containing "Delayed" is amber and "Canceled"
					// is red; any other status keeps the row's text colour in bold.
					if (status.equals("On Time")) {
						ItemCellView.subtitlePaint.setColor(Color.parseColor("#30963c"));
					} else if (status.contains("Delayed")) {
						ItemCellView.subtitlePaint.setColor(Color.parseColor("#d99c1a"));
					} else if (status.contains("Canceled")) {
						ItemCellView.subtitlePaint.setColor(Color.parseColor("#d94434"));
					}

					// Ends just left of the location text; with no location, it ends at the
					// reserved area.
					canvas.drawText(status, this.bounds.width() - statusTextWidth - ItemCellView.reservedWidth(), lineY, ItemCellView.subtitlePaint);
				}

			}
		} else if (this.subtitle != null) {
			canvas.drawText(this.subtitle, x, 25 + y, ItemCellView.subtitlePaint);
		} else if (fat && this.detailText != null && this.detailText.length() > 0) {
			canvas.save();
			canvas.translate(x, 10 + y);
			// Width is the canvas width minus the FAT row height (the thumbnail), the disclosure
			// width and two paddings converted from dp.
			if (this.textLayout == null) {
				int textWidth = canvas.getWidth() - this.density.toPixels(ItemCellView.ROW_HEIGHT_FAT) - theme.disclosureBitmap.getWidth()
						- this.density.toPixels(ItemCellView.PADDING * 2);
				// HTML is reduced to plain text and laid out with 1.2x line spacing.
				this.textLayout = new StaticLayout(Html.fromHtml(this.detailText).toString(), ItemCellView.subtitlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL,
						1.2f, 0, false);
			}
			if (this.textClip == null) {
				// Height is font spacing x 1.2 x 3, which is three lines.
				this.textClip = new RectF(0, 0, this.textLayout.getWidth(), ItemCellView.subtitlePaint.getFontSpacing()
						* this.textLayout.getSpacingMultiplier() * 3f);
			}
			canvas.clipRect(this.textClip);
			this.textLayout.draw(canvas);
			canvas.restore();
		}
		// draw accessory
		if (this.accessory != RouteMode.NONE) {
			Paint paint = aglass ? ItemCellView.iconTintPaint : pressed ? theme.whitePaint : theme.tintPaint;
			Bitmap sourceBitmap = (this.accessory == RouteMode.DIRECTIONS) ? ItemCellView.directionsIcon : theme.disclosureBitmap;
			// The box always uses the disclosure bitmap's size, so the directions icon is scaled
			// into it.
			Bitmap mask = AppConfig.getInstance().theme.disclosureBitmap;
			int rightPad = aglass ? 0 : 10;
			// With width 320, a 30x30 mask and a non-GLASS row, x0 = 280 and x1 = 310, centred
			// vertically.
			float x0 = this.getWidth() - rightPad - mask.getWidth();
			float y0 = (this.getHeight() - mask.getHeight()) / 2;
			float x1 = x0 + mask.getWidth();
			float y1 = y0 + mask.getHeight();
			canvas.drawBitmap(sourceBitmap, null, new RectF(x0, y0, x1, y1), paint);
		}
		// draw separators
		ItemCellView.topDividerRect.set(ItemCellView.imageRect.right, 0, this.getWidth(), this.density.toPixels(1));
		ItemCellView.bottomDividerRect.set(ItemCellView.imageRect.right, this.getHeight() - this.density.toPixels(1), this.getWidth(), this.getHeight());
		// GLASS draws only the bottom divider, and only it honours hideBottomDivider; other styles
		// draw both dividers, but only when not pressed.
		if (aglass) {
			ItemCellView.dividerPaint.setColor(ColorUtil.gray(1, 0.4f));
			if (!this.hideBottomDivider) {
				canvas.drawRect(ItemCellView.bottomDividerRect, ItemCellView.dividerPaint);
			}
		} else {
			if (!pressed) {
				ItemCellView.fillPaint.setColor(ColorUtil.gray(1, dark ? 0.15f : 1));
				ItemCellView.dividerPaint.setColor(ColorUtil.gray(0, dark ? 0.25f : 0.075f));
				canvas.drawRect(ItemCellView.topDividerRect, ItemCellView.fillPaint);
				canvas.drawRect(ItemCellView.bottomDividerRect, ItemCellView.dividerPaint);
			}
		}
	}

	@Override
	protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		this.bounds.set(0, 0, width, height);
		// 1 dp shade strips on the right and bottom edges of the height x height thumbnail square.
		ItemCellView.imageEdgeRect.set(height - this.density.toPixels(1), 0, height, height);
		ItemCellView.imageBottomRect.set(0, height - this.density.toPixels(1), height, height);
		if (this.style == CardStyle.FAT) {
			Theme theme = AppConfig.getInstance().theme;
			int textWidth = width - this.density.toPixels(ItemCellView.ROW_HEIGHT_FAT) - theme.disclosureBitmap.getWidth()
					- this.density.toPixels(ItemCellView.PADDING * 2);
			this.textLayout = new StaticLayout(Html.fromHtml(this.detailText).toString(), ItemCellView.subtitlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL,
					1.2f, 0, false);
		}
	}

	public final void setItem(CellItem item) {
		AppConfig.getUtil(this.getContext()).cancelImageRequest(this.imageUri);
		this.item = item;
		this.title = item.getTitle();
		// Detail text and layout are replaced only when no detail text is held or it equals the
		// new description; otherwise a reused cell keeps the old text unless reset cleared it.
		if (this.detailText == null || this.detailText.equals(item.getDescription())) {
			this.textLayout = null;
			this.detailText = item.getDescription();
		}
		if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
			// The image size follows the current style, so setStyle must come before setItem;
			// FLIGHTS requests the default 44.
			int sizeFactor = this.style == CardStyle.FAT ? ItemCellView.ROW_HEIGHT_FAT : ItemCellView.ROW_HEIGHT_DEFAULT;
			this.imageUri = UrlBuilder.sizedImageUrl(item.getImageUrl(), sizeFactor);
		} else {
			this.imageUri = null;
		}
	}

	public final void setStyle(CardStyle style) {
		this.style = style;
		int rowHeight;
		if (style == CardStyle.FAT) {
			rowHeight = ItemCellView.ROW_HEIGHT_FAT;
		} else if (style == CardStyle.FLIGHTS) {
			rowHeight = ItemCellView.ROW_HEIGHT_FLIGHT;
		} else {
			rowHeight = ItemCellView.ROW_HEIGHT_DEFAULT;
		}
		// Width matches the parent; the height is the style's row height converted to pixels.
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.density.toPixels(rowHeight)));
	}

}
