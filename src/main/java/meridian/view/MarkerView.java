/*
 * Map marker that shows a destination's image inside a popup-pointer background, or a placeholder
 * built in the constructor. The constructor makes the placeholder by tinting a generic icon with
 * the theme gradient over the title colour, and sets a 73x85 dp size with extra bottom padding for
 * the pointer. setDestination chooses the image source. getX and getY report the destination's
 * coordinates, and getCenterX and getCenterY the fixed anchor offset. onDraw clips the image to
 * the padded area over grey and outlines it.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import meridian.app2.AppConfig;
import meridian.app2.Placemark;
import meridian.app2.Positioned;
import meridian.app2.Theme;
import meridian.api.UrlBuilder;
import meridian.ids.DrawableResources;
import meridian.util.BitmapLoader;
import meridian.util.DebugFlags;

public final class MarkerView extends UriImageView implements Positioned {

	private Placemark destination;
	public boolean showPlaceholder;
	private PointF center;
	public Drawable placeholder;
	private Paint borderPaint;
	private Rect clipRect;

	public MarkerView(Context context) {
		super(context, null);
		this.showPlaceholder = true;
		this.placeholder = null;
		this.setLayoutParams(new ViewGroup.LayoutParams(DebugFlags.dpToPx(73), DebugFlags.dpToPx(85)));
		this.setBackgroundResource(DrawableResources.mr_popup_pointer_button);

		Bitmap source = BitmapLoader.loadIconBitmap(this.getContext(), "generic");
		Theme t = AppConfig.getInstance().theme;
		int w = source.getWidth();
		int h = source.getHeight();
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Bitmap keyed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas resultCanvas = new Canvas(result);
		Canvas keyedCanvas = new Canvas(keyed);
		// draw shadow
		resultCanvas.drawColor(t.titleColor);
		// First pass: the icon with a black shadow 2 px down goes into keyed, and keyed is copied
		// onto the result.
		p.setShadowLayer(1.0f, 0, 2.0f, 0xff000000);
		keyedCanvas.drawBitmap(source, 0, 0, p);
		p.setShadowLayer(0, 0, 0, 0);
		resultCanvas.drawBitmap(keyed, 0, 0, p);

		// draw keyed image
		keyedCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		keyedCanvas.drawBitmap(source, 0, 0, p);
		// SRC_IN keeps the diagonal primary-to-secondary gradient only where the icon is opaque.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		p.setShader(new LinearGradient(0, 0, w, h, t.primaryColor, t.secondaryColor, Shader.TileMode.CLAMP));
		p.setAntiAlias(true);
		keyedCanvas.drawRect(0, 0, w, h, p);
		// The tinted icon covers the shadowed copy; keyed is then recycled because only result is
		// kept.
		resultCanvas.drawBitmap(keyed, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		keyed.recycle();

		placeholder = new BitmapDrawable(this.getResources(), result);
		// The 22 dp bottom padding, against 8 dp on the other sides, keeps the image above the
		// pointer.
		this.setPadding(DebugFlags.dpToPx(8), DebugFlags.dpToPx(8), DebugFlags.dpToPx(8), DebugFlags.dpToPx(22));
		this.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.setFocusable(true);
		this.setClickable(true);
		// trianglePoint
		if (this.center == null) {
			// The anchor is centred horizontally and 101 dp down, which is 16 dp below the 85 dp
			// view height.
			this.center = new PointF(DebugFlags.dpToPx(73) / 2, DebugFlags.dpToPx(101));
		}
		this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.borderPaint.setColor(0x32000000);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setStrokeWidth(DebugFlags.density);
		this.clipRect = new Rect();

	}

	@Override
	public final float getCenterX() {
		return this.center.x;
	}

	@Override
	public final float getCenterY() {
		return this.center.y;
	}

	public final Placemark getDestination() {
		return this.destination;
	}

	@Override
	public final float getX() {
		// Returns 0 while no destination is set.
		return this.destination != null ? this.destination.x : 0f;
	}

	@Override
	public final float getY() {
		return this.destination != null ? this.destination.y : 0f;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The padded content area in local coordinates; right minus left is the view width.
		this.clipRect.set(this.getPaddingLeft(), this.getPaddingTop(), this.getRight() - this.getLeft() - this.getPaddingRight(), this.getBottom()
				- this.getTop() - this.getPaddingBottom());
		canvas.save();
		canvas.clipRect(this.clipRect);
		// The grey shows wherever the image does not cover the area.
		canvas.drawColor(0xffcccccc);
		super.onDraw(canvas);
		canvas.drawRect(this.clipRect, this.borderPaint);
		canvas.restore();
	}

	public final void setDestination(Placemark destination) {
		this.destination = destination;
		if (destination != null && destination.imageUrl != null && destination.imageUrl.length() > 0) {
			// The size comes from the current height, which is 0 before the view is laid out.
			this.setImageURI(UrlBuilder.sizedImageUrl(destination.imageUrl, this.getHeight(), false));
		} else if (this.showPlaceholder) {
			this.setImageDrawable(this.placeholder);
		} else {
			this.setImageDrawable(null);
		}
	}

}
