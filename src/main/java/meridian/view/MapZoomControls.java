/*
 * Extends the platform zoom-button controller with its own zoom-in and zoom-out image buttons, a
 * compass button, a location button and a one-line message label. Clicks on these buttons go to
 * three optional listeners. The constructor restyles the built-in zoom container and adds a 70 dp
 * overlay strip holding the compass, location and message views. setMode and setCompassMode decide
 * which buttons show and which drawables they use, and onClick routes each click by button
 * identity. reset drops every listener and hides the controller.
 */
package meridian.view;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButton;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;
import meridian.app2.AppConfig;
import meridian.ids.DrawableResources;
import meridian.util.DebugFlags;

public final class MapZoomControls extends ZoomButtonsController implements
		View.OnClickListener {

	private ImageButton zoomOutButton;
	private ImageButton zoomInButton;
	private ImageButton compassButton;
	private ImageButton locationButton;
	private meridian.view.OnZoomListener zoomListener;
	private OnCompassClickListener compassListener;

	private OnLocationClickListener locationListener;
	private FrameLayout overlayLayout;
	private TextView messageView;

	public MapZoomControls(View owner) {
		super(owner);

		// Without auto-dismiss the controls stay up until they are hidden explicitly, as reset
		// does with setVisible(false).
		setAutoDismissed(false);

		// change default layout params for ZoomButton container
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) getZoomControls()
				.getLayoutParams();
		params.gravity = Gravity.RIGHT;
		params.height = LayoutParams.WRAP_CONTENT;
		getZoomControls().setPadding(0, 0, 0, 0);

		// get our zoom buttons and anchor their container to the bottom right
		ZoomControls zoomControls = (ZoomControls) getZoomControls();
		// Children 0 and 1 are the platform zoom-out and zoom-in buttons. They must be read before
		// the custom buttons are inserted at those indices below.
		ZoomButton zoomOut = (ZoomButton) zoomControls.getChildAt(0);
		ZoomButton zoomIn = (ZoomButton) zoomControls.getChildAt(1);
		// Copying the existing params keeps their size fields while the gravity is replaced.
		FrameLayout.LayoutParams containerparams = new FrameLayout.LayoutParams(
				zoomControls.getLayoutParams());
		containerparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		zoomControls.setLayoutParams(containerparams);

		// crop zoom button padding
		zoomIn.setPadding(zoomIn.getPaddingLeft(), zoomIn.getPaddingTop(),
				zoomIn.getPaddingRight(), 0);
		zoomOut.setBackgroundResource(DrawableResources.mr_btn_zoom_down);
		zoomIn.setBackgroundResource(DrawableResources.mr_btn_zoom_up);

		zoomOutButton = new ImageButton(owner.getContext());
		zoomInButton = new ImageButton(owner.getContext());
		compassButton = new ImageButton(owner.getContext());
		locationButton = new ImageButton(owner.getContext());
		// Only the location button gets its drawable here; the other three get theirs from setMode
		// and setCompassMode at the end of the constructor.
		locationButton.setBackgroundResource(DrawableResources.mr_btn_location);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.rightMargin = DebugFlags.dpToPx(16);
		zoomInButton.setLayoutParams(buttonParams);

		// A fresh params object is needed, since reusing the first one would also give the
		// zoom-out button the 16 dp right margin.
		buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		buttonParams.leftMargin = DebugFlags.dpToPx(5);
		zoomOutButton.setLayoutParams(buttonParams);

		overlayLayout = new FrameLayout(owner.getContext());
		overlayLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, DebugFlags.dpToPx(70)));
		// Index 0 puts the overlay strip first among the container's children.
		getContainer().addView(overlayLayout, 0);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.leftMargin = DebugFlags.dpToPx(1);
		lp.bottomMargin = DebugFlags.dpToPx(1);

		// The compass and location buttons share one params object and the same bottom-left spot.
		// setCompassMode never shows both at once.
		compassButton.setLayoutParams(lp);
		locationButton.setLayoutParams(lp);

		overlayLayout.addView(compassButton);
		overlayLayout.addView(locationButton);

		// These go in before the platform pair, so the ZoomControls now holds custom zoom-out,
		// custom zoom-in, then the two platform buttons.
		zoomControls.addView(zoomOutButton, 0);
		zoomControls.addView(zoomInButton, 1);

		messageView = new TextView(owner.getContext());
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		messageView.setLayoutParams(lp);
		messageView.setTextSize(DebugFlags.defaultTextSize());
		// The label has a translucent white backing (alpha 0xC0) behind dark grey bold text.
		messageView.setBackgroundColor(0xC0FFFFFF);
		messageView.setTextColor(0xFF333333);
		messageView.setTypeface(Typeface.DEFAULT_BOLD);
		messageView.setPadding(DebugFlags.dpToPx(7), DebugFlags.dpToPx(3),
				DebugFlags.dpToPx(7), DebugFlags.dpToPx(3));

		// Long messages stay on a single line and end in an ellipsis.
		messageView.setSingleLine();
		messageView.setMaxLines(1);
		messageView.setEllipsize(TextUtils.TruncateAt.END);

		overlayLayout.addView(messageView);

		// setup initial selected state for the zoom image
		setMode(0);
		// Mode 0 hides the compass and shows the location button if the app is navigable.
		setCompassMode(0);
		// Passing false here attaches this object as the click listener; see
		// setClickListenersDisabled.
		setClickListenersDisabled(false);
		// The label starts hidden.
		setMessage(null);
	}

	public final void hide() {
		// Only the overlay strip is hidden; the zoom container is left alone, and no method of
		// this class makes the strip visible again.
		overlayLayout.setVisibility(View.GONE);
	}

	/**
	 * Mode 0 hides both custom zoom buttons. Mode 2 shows them with previous/next drawables, and
	 * any other value shows them with down/up drawables.
	 */
	public final void setMode(int mode) {
		zoomOutButton.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
		zoomInButton.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
		zoomOutButton
				.setBackgroundResource(mode == 2 ? DrawableResources.mr_btn_prev_down
						: DrawableResources.mr_btn_down);
		zoomInButton
				.setBackgroundResource(mode == 2 ? DrawableResources.mr_btn_next_up
						: DrawableResources.mr_btn_up);
	}

	/**
	 * Null hides the label; any other string, including an empty one, shows it.
	 */
	public final void setMessage(String message) {
		if (message != null) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
	}

	public final void setCompassListener(OnCompassClickListener listener) {
		compassListener = listener;
	}

	public final void setLocationListener(OnLocationClickListener listener) {
		locationListener = listener;
	}

	public final void setZoomListener(meridian.view.OnZoomListener listener) {
		zoomListener = listener;
	}

	/**
	 * This affects only the custom zoom-out button, not the platform one.
	 */
	public final void setZoomOutEnabled(boolean enabled) {
		zoomOutButton.setEnabled(enabled);
	}

	public final void reset() {
		// Clears the platform controller's own listener as well as the three custom ones.
		setOnZoomListener(null);
		compassListener = null;
		locationListener = null;
		zoomListener = null;
		setVisible(false);
	}

	public final void setZoomInEnabled(boolean enabled) {
		zoomInButton.setEnabled(enabled);
	}

	/**
	 * Mode 0 hides the compass, 1 shows the plain compass drawable, and any other value shows the
	 * tilt drawable.
	 */
	public final void setCompassMode(int mode) {
		compassButton.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
		compassButton
				.setBackgroundResource(mode == 1 ? DrawableResources.mr_btn_compass
						: DrawableResources.mr_btn_compass_tilt);

        // The location button appears only when the app config is navigable and the compass mode
        // is 0, so it never shows together with the compass.
        if (AppConfig.getInstance().isNavigable()) {
            locationButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
	}

	public final void setClickListenersDisabled(boolean disabled) {
		// True removes this object as listener and false attaches it, for all four buttons.
		zoomOutButton.setOnClickListener(disabled ? null : this);
		zoomInButton.setOnClickListener(disabled ? null : this);
		compassButton.setOnClickListener(disabled ? null : this);
		locationButton.setOnClickListener(!disabled ? this : null);
	}

	@Override
	public final void onClick(View v) {
		// Zoom buttons are matched first, and zoomIn is true only for zoomInButton. A click whose
		// listener is null matches no branch and is ignored. The platform zoom buttons never reach
		// this method, because only the four custom buttons get this listener.
		if (zoomListener != null && (v == zoomInButton || v == zoomOutButton))
			zoomListener.onZoom(v == zoomInButton);
		else if (compassListener != null && v == compassButton)
			compassListener.onCompassClick();
		else if (locationListener != null && v == locationButton)
			locationListener.onLocationClick();
	}

}
