/*
 * Builds a bold, 18sp, left-aligned button whose background and text color follow its press state:
 * the selected cell drawable with white text while pressed, otherwise the plain cell with the
 * theme's primary color. It keeps a reference to the card view that creates it.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;

import meridian.app2.Theme;

final class ActionButton extends Button {
	final PlaceCardView owner;

	@SuppressLint("NewApi")
	public ActionButton(final PlaceCardView infoView, Context context) {
		super(context);
		this.owner = infoView;
		Drawable unpressedDrawable = this
				.getResources()
				.getDrawable(R.drawable.mr_grouped_cell);
		Drawable pressedDrawable = this.getResources().getDrawable(
				R.drawable.mr_grouped_cell_selected);
		// StateListDrawable uses the first state set that matches, in the order added, so
		// EMPTY_STATE_SET must come last; added earlier, it would match every state and hide the
		// pressed look.
		StateListDrawable backgroundDrawable = new StateListDrawable();
		backgroundDrawable.addState(PRESSED_ENABLED_STATE_SET,
				pressedDrawable);
		backgroundDrawable.addState(ENABLED_SELECTED_STATE_SET,
				pressedDrawable);
		backgroundDrawable.addState(EMPTY_STATE_SET, unpressedDrawable);
		// setBackground only exists from JELLY_BEAN (API 16), so older devices fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackgroundDrawable(backgroundDrawable);
		} else {
			this.setBackground(backgroundDrawable);
		}
		// The ColorStateList also matches in order: pressed gives white, and the empty set catches
		// every other state.
		ColorStateList colorStateList = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { Color.WHITE,
						Theme.getInstance(context).primaryColor });
		this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		this.setPadding(10, 6, 10, 6);
		this.setTextSize(18F);
		this.setTypeface(Typeface.DEFAULT_BOLD);
		this.setTextColor(colorStateList);
	}
}
