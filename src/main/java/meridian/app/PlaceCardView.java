/*
 * Builds a place detail card. A bold title is pushed below a banner area, and a favorite toggle
 * sits top-right. A scrolling column holds a launch button, a framed static map with a pin, an
 * address label, and directions and phone buttons. The current Theme paints the banner in onDraw,
 * into a square that onSizeChanged centers horizontally. Scroll offsets arrive in onScrollChanged,
 * which fades in a shadow over the top of the scroll area. setTheme must run before the first
 * draw, and setLocation before the map view is sized, because the map URL is built only at that
 * point. The getters hand out the child views so other code can fill in text and attach handlers.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import meridian.app2.Theme;
import meridian.layout.LayoutHelper;
import meridian.layout.MaxWidthFrameLayout;
import meridian.support.ObservableScrollView;
import meridian.support.ScrollViewListener;
import meridian.util.BitmapListener;
import meridian.util.ColorUtil;
import meridian.view.BitmapTinter;
import meridian.view.UriImageView;

public final class PlaceCardView extends RelativeLayout implements ScrollViewListener, BitmapListener {
	/**
	 * Package-private so StaticMapImageView can read it when it is sized; null until setLocation
	 * runs.
	 */
	LatLng location;
	private LayoutHelper dimens;
	/**
	 * The 12 here is replaced by its pixel value in the constructor.
	 */
	private float bannerTop = 12.0F;
	/**
	 * Side of the square banner in dp; every use converts it with toPixels.
	 */
	private int frameSize = 60;
	private TextView titleView;
	private Button faveButton;
	private ImageView scrollShadowView;
	private ImageView pinView;
	private Button mapButton;
	private Button directionsButton;
	private Button phoneButton;
	private Button launchButton;
	private MaxWidthFrameLayout mapContainer;
	private StaticMapImageView mapImage;
	private TextView addressView;
	private RectF bannerRect;
	private Theme theme;

	// These are just arbitrary numeric IDs for referencing other views.
	private int titleId = 1;
	private int scrollId = 2;

	@SuppressLint("NewApi")
	public PlaceCardView(final Context context) {
		super(context);
		dimens = new LayoutHelper(context);
		// Must be in pixels before titleParams and bannerRect add it to pixel values.
		bannerTop = dimens.toPixels(12);

		Drawable backgroundDrawable = Theme.getInstance(
				context).getPageTextureDrawable();
		// The theme bitmap is wrapped in a new drawable, so the repeat tile mode is set only on
		// this card's copy of the drawable state. The cast needs the theme to return a
		// BitmapDrawable; anything else throws ClassCastException.
		BitmapDrawable textureDrawable = new BitmapDrawable(
				((BitmapDrawable) backgroundDrawable).getBitmap());
		textureDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			super.setBackgroundDrawable(textureDrawable);
		} else {
			setBackground(textureDrawable);
		}

		// Create the title label.
		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setShadowLayer(0.5F, 0, 2, Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setId(titleId);
		LayoutParams titleParams = dimens.createRelativeParams(
				LayoutHelper.matchParent(), LayoutHelper.wrapContent());
		// Example: if toPixels(60) is 120 and bannerTop is 24, the margin is 144, which is the
		// banner's bottom edge as computed in onSizeChanged. The title therefore starts right
		// under the banner.
		titleParams.topMargin = (int) (dimens.toPixels(frameSize) + bannerTop);
		titleView.setLayoutParams(titleParams);

		// The favorite button
		this.faveButton = new Button(context);
		Drawable faveDrawable = this
				.getResources()
				.getDrawable(
						R.drawable.location_favorite);
		Drawable unfaveDrawable = this
				.getResources()
				.getDrawable(R.drawable.location_unfavorite);
		// The favorite image shows while pressed or while the button is selected, so
		// setSelected(true) shows the favorited look. Every other state shows the unfavorite
		// image, which has to be added last.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(PRESSED_ENABLED_STATE_SET, faveDrawable);
		drawable.addState(ENABLED_SELECTED_STATE_SET, faveDrawable);
		drawable.addState(EMPTY_STATE_SET, unfaveDrawable);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.faveButton.setBackgroundDrawable(drawable);
		} else {
			this.faveButton.setBackground(drawable);
		}
		LayoutParams layoutParams = this.dimens.createRelativeParams(25F,
				24F);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// These margins are raw pixels, unlike the converted banner values.
		layoutParams.setMargins(0, 20, 20, 0);
		this.faveButton.setLayoutParams(layoutParams);

		// Scroll view
		ObservableScrollView scrollView = new ObservableScrollView(context);
		LayoutParams scrollParams = this.dimens.createRelativeParams(
				LayoutHelper.matchParent(), LayoutHelper.matchParent());
		// The BELOW rule only resolves because the title carries titleId. The scroll area then
		// fills the rest of the card, down to the bottom and out to both sides.
		scrollParams.addRule(RelativeLayout.BELOW, titleId);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		scrollParams.topMargin = 15;
		scrollView.setLayoutParams(scrollParams);
		scrollView.setId(scrollId);
		scrollView.setScrollViewListener(this);

		// Scroll shadow
		scrollShadowView = new ImageView(context);
		scrollShadowView.setImageDrawable(this.getResources().getDrawable(
				R.drawable.location_scroll_shadow));
		// Starts fully transparent, because the content starts unscrolled; onScrollChanged raises
		// it.
		scrollShadowView.setAlpha(0);
		LayoutParams scrollShadowParams = this.dimens
				.createRelativeParams(LayoutHelper.matchParent(),
						LayoutHelper.wrapContent());
		// ALIGN_TOP with scrollId and a -1 margin lays the shadow along the top edge of the scroll
		// area, one pixel higher. Because the shadow is added after the scroll view, it draws over
		// the content.
		scrollShadowParams.addRule(RelativeLayout.ALIGN_TOP, this.scrollId);
		scrollShadowParams.topMargin = -1;
		scrollShadowView.setLayoutParams(scrollShadowParams);

		// Create the root content layout.
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(20, 0, 20, 10);
		FrameLayout.LayoutParams boxParams = this.dimens.createFrameParams(
				LayoutHelper.matchParent(), LayoutHelper.matchParent());
		box.setLayoutParams(boxParams);

		// Create the "launch app" button.
		launchButton = new Button(context);
		launchButton.setText(R.string.launch_button_text);
		launchButton.setTextSize(18);
		launchButton.setTypeface(Typeface.DEFAULT_BOLD);
		launchButton.setTextColor(Theme.getInstance(context).primaryColor);
		launchButton.setShadowLayer(0.5F, 0, 2, Color.WHITE);
		Drawable launchDrawable = getResources().getDrawable(
				R.drawable.btn_select_location);
		LinearLayout.LayoutParams launchParams = dimens.createLinearParams(
				LayoutHelper.matchParent(), 58, 0F);
		launchParams.setMargins(0, 30, 0, 30);
		launchButton.setLayoutParams(launchParams);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			launchButton.setBackgroundDrawable(launchDrawable);
		} else {
			launchButton.setBackground(launchDrawable);
		}

		// Map container
		mapContainer = new MaxWidthFrameLayout(context);
		mapContainer.setMaxWidth(640);
		LinearLayout.LayoutParams mapContainerParams = this.dimens.createLinearParams(
				LayoutHelper.matchParent(), 150, 0F);
		mapContainerParams.setMargins(0, 0, 0, 10);
		mapContainerParams.gravity = Gravity.CENTER;
		mapContainer.setLayoutParams(mapContainerParams);

		// map button drawable
		mapButton = new Button(context);
		// The eight values are the x and y radius of each of the four corners. Radius 10 matches
		// the clip radius used in StaticMapImageView.showBitmap.
		float[] array = { 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F,
				10.0F };
		RoundRectShape shape = new RoundRectShape(array, null, null);
		ShapeDrawable mapPressedDrawable = new ShapeDrawable(shape);
		mapPressedDrawable.getPaint().setColor(ColorUtil.gray(0F, 0.2F));
		// There is no EMPTY_STATE_SET entry, so the button has no background when idle. Stacked
		// over the map image, it shows a rounded gray overlay only while pressed or selected.
		StateListDrawable mapButtonDrawable = new StateListDrawable();
		mapButtonDrawable.addState(PRESSED_ENABLED_STATE_SET, mapPressedDrawable);
		mapButtonDrawable.addState(ENABLED_SELECTED_STATE_SET, mapPressedDrawable);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mapButton.setBackgroundDrawable(mapButtonDrawable);
		} else {
			mapButton.setBackground(mapButtonDrawable);
		}
		FrameLayout.LayoutParams mapButtonParams = this.dimens.createFrameParams(
				LayoutHelper.matchParent(), LayoutHelper.matchParent());
		mapButton.setLayoutParams(mapButtonParams);

		// UriImageView containing the map image
		this.mapImage = new StaticMapImageView(this, context);
		FrameLayout.LayoutParams mapImageParams = this.dimens.createFrameParams(
				LayoutHelper.matchParent(), LayoutHelper.matchParent());
		this.dimens.applyDefaultMargins(mapImageParams);
		this.mapImage.setLayoutParams(mapImageParams);

		// Map pin drawable
		pinView = new ImageView(context);
		Drawable pinDrawable = this
				.getResources()
				.getDrawable(R.drawable.location_map_pin);
		FrameLayout.LayoutParams pinParams = this.dimens.createFrameParams(
				LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
		pinParams.gravity = Gravity.CENTER;
		// With CENTER gravity, a bottom margin moves the pin up by that amount. Half its height
		// puts the pin's bottom edge on the map center; for example, a 40-pixel pin moves up 20.
		pinParams.bottomMargin = pinDrawable.getIntrinsicHeight() / 2;
		pinView.setImageDrawable(pinDrawable);
		pinView.setLayoutParams(pinParams);

		// Map pin shadow drawable
		ImageView pinShadowView = new ImageView(context);
		pinShadowView.setImageDrawable(getResources().getDrawable(
				R.drawable.location_map_pin_shadow));
		FrameLayout.LayoutParams pinShadowParams = dimens.createFrameParams(
				LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
		pinShadowParams.gravity = Gravity.CENTER;
		// Under CENTER gravity these margins shift the pin shadow up 13dp and right 20dp from the
		// center.
		pinShadowParams.bottomMargin = dimens.toPixels(13);
		pinShadowParams.leftMargin = dimens.toPixels(20);
		pinShadowView.setLayoutParams(pinShadowParams);

		// Map frame view
		View frameView = new View(context);
		Drawable frameDrawable = getResources().getDrawable(
				R.drawable.location_map_frame);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			frameView.setBackgroundDrawable(frameDrawable);
		} else {
			frameView.setBackground(frameDrawable);
		}
		FrameLayout.LayoutParams frameParams = dimens.createFrameParams(
				LayoutHelper.matchParent(), LayoutHelper.matchParent());
		frameView.setLayoutParams(frameParams);

		// Assemble the map views
		mapContainer.addView(mapImage);
		mapContainer.addView(mapButton);
		mapContainer.addView(frameView);
		mapContainer.addView(pinShadowView);
		mapContainer.addView(pinView);

		// Address label
		addressView = new TextView(context);
		addressView.setTextSize(15);
		addressView.setTextColor(Color.BLACK);
		addressView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams locationParams = dimens.createLinearParams(
				LayoutHelper.matchParent(), LayoutHelper.wrapContent(),
				0F);
		locationParams.setMargins(0, dimens.toPixels(10), 0,
				dimens.toPixels(10));
		addressView.setLayoutParams(locationParams);

		// "Directions" button
		LinearLayout.LayoutParams directionsParams = dimens.createLinearParams(
				LayoutHelper.matchParent(), LayoutHelper.wrapContent(),
				0F);
		directionsParams.setMargins(0, dimens.toPixels(10), 0,
				dimens.toPixels(20));
		// The directions button and the phone button share this one LayoutParams object, so
		// changing its margins later affects both.
		directionsButton = new ActionButton(this, context);
		directionsButton.setLayoutParams(directionsParams);
		directionsButton.setText(R.string.place_driving_directions);
		Drawable directionsIconDrawable = Theme.getInstance(context)
				.getDirectionsIconDrawable();
		directionsButton.setCompoundDrawablesWithIntrinsicBounds(
				directionsIconDrawable, null, null, null);

		// "Call" button
		phoneButton = new ActionButton(this, context);
		phoneButton.setLayoutParams(directionsParams);
		Drawable phoneDrawable = Theme.getInstance(context)
				.getPhoneIconDrawable();
		phoneButton.setCompoundDrawablesWithIntrinsicBounds(phoneDrawable,
				null, null, null);

		// Assemble all this stuff
		box.addView(launchButton);
		box.addView(mapContainer);
		box.addView(addressView);
		box.addView(directionsButton);
		box.addView(phoneButton);
		scrollView.addView(box);
		// scrollShadowView is added after scrollView, so it draws above the scrolled content.
		this.addView(titleView);
		this.addView(this.faveButton);
		this.addView(scrollView);
		this.addView(scrollShadowView);
	}

	@Override
	public final void onLoadFailed() {
	}

	public final void setLocation(double latitude, double longitude) {
		// StaticMapImageView reads location only in onSizeChanged. A call made after layout has no
		// effect on the map until the next size change.
		location = new LatLng(latitude, longitude);
	}

	@Override
	public final void onScrollChanged(int i) {
		// Example: an offset of 5 gives alpha 50, and an offset of 26 gives 260, capped at 255.
		// The shadow is fully opaque from 26 pixels of scroll onward.
		if (i > 0) {
			float scaled = i * 10;
			float rounded = Math.round(scaled);
			int roundedAlpha = (int) rounded;
			int alpha = Math.min(roundedAlpha, 255);
			this.scrollShadowView.setAlpha(alpha);
		} else {
			this.scrollShadowView.setAlpha(0);
		}
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		this.invalidate();
	}

	public final TextView getAddressView() {
		return this.addressView;
	}

	public final Button getDirectionsButton() {
		return this.directionsButton;
	}

	public final Button getFaveButton() {
		return this.faveButton;
	}

	public final Button getLaunchButton() {
		return this.launchButton;
	}

	public final Button getMapButton() {
		return this.mapButton;
	}

	public final UriImageView getMapImage() {
		return this.mapImage;
	}

	public final Button getPhoneButton() {
		return this.phoneButton;
	}

	public final TextView getTitleView() {
		return this.titleView;
	}

	/**
	 * Setting a background in the constructor lets this layout run onDraw. The banner is painted
	 * over that background and beneath the children, which draw afterwards.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// theme is null until setTheme runs, so setTheme must be called before the first draw.
		// bannerRect is only set once onSizeChanged has run.
		this.theme.drawBanner(canvas, bannerRect, this);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: with w 400, dp 120 and bannerTop 24, cx is 200 and the offset is 60, giving the
		// rect (140, 24, 260, 144). Integer division drops half a pixel when w or dp is odd.
		int dp = dimens.toPixels(frameSize);
		float cx = w / 2;
		float centerOffset = dp / 2;
		float x0 = cx - centerOffset;
		float x1 = cx + centerOffset;
		float y0 = bannerTop;
		float y1 = dp + bannerTop;
		this.bannerRect = new RectF(x0, y0, x1, y1);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@SuppressLint("NewApi")
	public final void setTheme(Theme theme) {
		this.theme = theme;
		Resources r = getResources();
		int primaryColor = theme.primaryColor;
		// Replaces the constructor's pin image with one tinted in the theme color.
		// pinParams.bottomMargin stays as it was computed from the original drawable's height.
		Bitmap tinted = BitmapTinter.decodeTintedResource(r,
				R.drawable.location_map_pin, primaryColor);
		BitmapDrawable pinDrawable = new BitmapDrawable(getResources(), tinted);
		this.pinView.setImageDrawable(pinDrawable);
		// Redraws so the banner uses the new theme.
		this.invalidate();
	}

}
