/*
 * Holds a 44 dp header above a ViewAnimator that switches between two maps with a 400 ms
 * cross-fade. Switcher child 0 is the image MapView with its help text inside it. Child 1 is a
 * FrameLayout with an SVGMapView and a help text laid over it. getImageSwitcherID and
 * getSVGSwitcherID return those child indices, so the order of addView calls must match the two
 * constants. setControlsVisible shows or hides the header and both help texts together, leaving
 * only the maps.
 */
package meridian.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import meridian.app2.AppConfig;
import meridian.ids.StringIds;
import meridian.view.HeaderView;
import meridian.view.MapView;
import meridian.view.SVGMapView;

/**
 * The container for the image and SVG map views.
 */
@SuppressWarnings("deprecation")
public final class MapSwitcherLayout
	extends LinearLayout {

	/**
	 * Constructor
	 */
	public MapSwitcherLayout(Context context)
	{
		super(context);
		LayoutHelper helper = new LayoutHelper(context);

		this.setBackgroundColor(0xff666666);
		this.setOrientation(LinearLayout.VERTICAL);

		this.header = new HeaderView(context, null);
		this.header.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				44,
				0
		));
		// Unlike the other layouts, the header tint is skipped when no AppConfig instance exists,
		// so this layout can be built without one.
		if (AppConfig.getInstance() != null)
		{
			this.header.setTint(AppConfig.getInstance());
		}
		addView(this.header);

		this.switcher = new ViewAnimator(context);
		this.switcher.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				0,
				1
		));
		// The first displayed child appears without a fade; only later switches animate.
		this.switcher.setAnimateFirstView(false);

		// The incoming child fades in over 400 ms while the outgoing one fades out over the same
		// time, giving a cross-fade.
		AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
		inAnimation.setDuration(400);
		this.switcher.setInAnimation(inAnimation);

		AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
		outAnimation.setDuration(400);
		this.switcher.setOutAnimation(outAnimation);

		this.imageMapView = new MapView(context, null);
		this.imageMapView
			.setLayoutParams(
				helper.createFrameParams(
					LayoutHelper.matchParent(),
					LayoutHelper.matchParent()
			));

		this.imageMapText = this.createHelpTextView();
		this.imageMapText
			.setLayoutParams(
				helper.createLinearParams(
					LayoutHelper.matchParent(),
					LayoutHelper.wrapContent(),
					0
			));
		// The help text goes inside the map view itself, so both sit together at switcher index 0.
		this.imageMapView.addView(this.imageMapText);
		this.switcher.addView(this.imageMapView);

		FrameLayout svgMapLayout = new FrameLayout(context);
		svgMapLayout
			.setLayoutParams(
				helper.createFrameParams(
					LayoutHelper.matchParent(),
					LayoutHelper.matchParent()
			));
		this.svgMapText = this.createHelpTextView();
		// The SVG help text gets a fixed 56 dp height on top of the minimum height set in
		// createHelpTextView.
		this.svgMapText.setHeight(helper.toPixels(56));
		this.svgMapText
			.setLayoutParams(
				helper.createFrameParams(
					LayoutHelper.matchParent(),
					LayoutHelper.wrapContent()
			));

		this.svgMapView = new SVGMapView(context, null);
		this.svgMapView
			.setLayoutParams(
				helper.createFrameParams(
					LayoutHelper.matchParent(),
					LayoutHelper.matchParent()
			));

		// The map is added before its help text, so the FrameLayout draws the text over the map.
		svgMapLayout.addView(this.svgMapView);
		svgMapLayout.addView(this.svgMapText);
		this.switcher.addView(svgMapLayout);

		this.addView(this.switcher);
	}

	/**
	 * The header View.
	 * @return the header
	 */
	public final HeaderView getHeader() {
		return this.header;
	}

	/**
	 * The MapView.
	 * @return The MapView
	 */
	public final MapView getImageMapView() {
		return this.imageMapView;
	}

	/**
	 * The switcher index of the image map view.
	 */
	public final int getImageSwitcherID()
	{
		// This value is the switcher's child index for the image map and must stay equal to the
		// position of the first addView on the switcher.
		return MapSwitcherLayout.IMAGE_MAP_SWITCHER_UID;
	}

	/**
	 * The SVGMapView.
	 * @return The SVGMapView
	 */
	public final SVGMapView getSVGMapView() {
		return this.svgMapView;
	}

	/**
	 * The switcher index of the SVG map view.
	 */
	public final int getSVGSwitcherID()
	{
		return MapSwitcherLayout.SVG_MAP_SWITCHER_UID;
	}

	/**
	 * The MapView / SVGMapView switcher.
	 */
	public final ViewAnimator getSwitcher()
	{
		return this.switcher;
	}

	/**
	 * Helper to create a common text view style
	 * @return A new TextView with common styles applied
	 */
	private TextView createHelpTextView()
	{
		// Each call builds a separate styled view: 10 dp horizontal and 7 dp vertical padding, a
		// half-transparent black background, up to three centred lines, a minimum height of 50
		// scaled pixels, and bold white 13 sp default directions text. It reads getContext(),
		// which is why the constructor calls it only after super(context).
		TextView retval = new TextView(this.getContext());
		LayoutHelper helper = new LayoutHelper(this.getContext());
		int margin = helper.toPixels(10);
		int padding = helper.toPixels(7);
		retval.setPadding(margin, padding, margin, padding);
		retval.setBackgroundColor(0x80000000);
		retval.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		retval.setGravity(Gravity.CENTER);
		retval.setLineSpacing(helper.toScaledPixels(2), 1.0f);
		retval.setMaxLines(3);
		retval.setMinHeight(helper.toScaledPixels(50));
		retval.setSingleLine(false);
		retval.setText(StringIds.mr_default_directions_text);
		retval.setTextColor(0xffffffff);
		retval.setTextSize(13);
		retval.setTypeface(Typeface.DEFAULT_BOLD);
		return retval;
	}

	public final void setControlsVisible(boolean isVisible)
	{
		// GONE removes the header and texts from layout, so the switcher, which has weight 1, then
		// takes the full height.
		int visibility = isVisible ? View.VISIBLE : View.GONE;
		this.svgMapText.setVisibility(visibility);
		this.imageMapText.setVisibility(visibility);
		this.header.setVisibility(visibility);
	}

	/**
	 * Sets or updates the ImageMapView help text.
	 * @param text The help text
	 */
	public final void setImageMapText(String text)
	{
		this.imageMapText.setText(text);
	}

	public final void setSVGMapText(String text)
	{
		// Setting the SVG text also clears any animation running on that view; setImageMapText
		// does not do this.
		this.svgMapText.setText(text);
		this.svgMapText.clearAnimation();
	}

	/*
	 * Private Members
	 */

	private static final int IMAGE_MAP_SWITCHER_UID = 0;

	/**
	 * Index of the SVG container in the switcher; it must match the second addView on the switcher
	 * in the constructor.
	 */
	private static final int SVG_MAP_SWITCHER_UID = 1;

	private HeaderView header;

	private MapView imageMapView;

	private TextView imageMapText;

	private SVGMapView svgMapView;

	private TextView svgMapText;

	/**
	 * The MapView / SVGMapView switcher.
	 */
	private ViewAnimator switcher;
}
