/*
 * Vertical header with a rounded panel holding the logo and intro copy, followed by a
 * select-location button that callers reach through getSelectLocationButton. The background
 * texture and copy text colour come from the theme in AppConfig.
 */
package meridian.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import meridian.app2.AppConfig;
import meridian.app2.Tone;
import meridian.layout.LayoutHelper;
import meridian.view.RoundedFrameLayout;

public final class SelectLocationHeader extends LinearLayout {
	private SelectLocationButton selectLocationButton;

	public SelectLocationHeader(final Context context) {
		super(context);
		final LayoutHelper helper = new LayoutHelper(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundDrawable(AppConfig.getInstance().theme.getPageTextureDrawable());
		final RoundedFrameLayout headerPanel = new RoundedFrameLayout(context);
		final LinearLayout.LayoutParams params = helper.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f);
		// setMargins takes raw pixel values, unlike the sizes passed through LayoutHelper.
		params.setMargins(5, 30, 5, 30);
		headerPanel.setLayoutParams(params);
		// A dark primary tone gets white copy text; any other tone gets black.
		final boolean dark = AppConfig.getInstance().theme.primaryTone == Tone.DARK;
		final Resources res = this.getResources();
		final Drawable logo = res.getDrawable(R.drawable.meridian_logo);
		final ImageView logoView = new ImageView(context);
		logoView.setImageDrawable(logo);
		final TextView copyView = new TextView(context);
		// Copied from the panel params, so they inherit its match-parent width and wrap-content
		// height before the new margins replace the copied ones.
		final LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(params);
		copyParams.setMargins(0, 20, 0, 20);
		copyView.setLayoutParams(copyParams);
		copyView.setLineSpacing(0.0f, 1.2f);
		copyView.setTextColor(dark ? Color.WHITE : Color.BLACK);
		copyView.setText(R.string.meridian_tab_copy);
		this.selectLocationButton = new SelectLocationButton(context);
		// The height, 58, goes through createLinearParams with the width, while the margins below
		// are set as raw pixels.
		final LinearLayout.LayoutParams buttonParams = helper.createLinearParams(LayoutHelper.matchParent(), 58.0f, 0.0f);
		buttonParams.setMargins(15, 30, 15, 30);
		this.selectLocationButton.setLayoutParams(buttonParams);
		// Logo and copy go inside the panel; the button is this layout's second child, so it sits
		// below the panel.
		headerPanel.addView(logoView);
		headerPanel.addView(copyView);
		this.addView(headerPanel);
		this.addView(this.selectLocationButton);
	}

	public final SelectLocationButton getSelectLocationButton() {
		return this.selectLocationButton;
	}
}
