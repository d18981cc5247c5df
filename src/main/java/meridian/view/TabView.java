/*
 * A header tab whose background is a StateListDrawable: the owner's selected background for
 * selected, pressed or focused states, and the normal background otherwise. The title's colour and
 * shadow follow whichever background is current, and they are recomputed on every drawable state
 * change.
 */
package meridian.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import meridian.ids.IdResources;
import meridian.ids.LayoutResources;

final class TabView extends LinearLayout {

	final HeaderView owner;
	TextView titleView;

	@SuppressWarnings("deprecation")
	public TabView(HeaderView owner, Context context, CharSequence title) {
		super(context);
		this.owner = owner;
		LayoutInflater.from(context).inflate(LayoutResources.mr_header_tab, this);

		StateListDrawable stl = new StateListDrawable();
		stl.addState(SELECTED_STATE_SET, owner.selectedBackground);
		stl.addState(PRESSED_ENABLED_STATE_SET, owner.selectedBackground);
		stl.addState(FOCUSED_STATE_SET, owner.selectedBackground);
		stl.addState(EMPTY_STATE_SET, owner.normalBackground);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			this.setBackgroundDrawable(stl);
		else
			this.setBackground(stl);

		this.titleView = (TextView) this.findViewById(IdResources.mr_title);
		this.titleView.setText(title);

		updateTextColors();

	}

	@SuppressWarnings("deprecation")
	private void updateTextColors() {
		// Counts as selected when the current drawable is the owner's selectedBackground, which
		// includes pressed and focused. The cast relies on the background still being the
		// StateListDrawable set in the constructor.
		boolean selected = this.getBackground() != null && ((StateListDrawable) this.getBackground()).getCurrent() == owner.selectedBackground;
		if (selected) {
			this.titleView.setShadowLayer(owner.shadowRadius, 0, owner.shadowOffset, owner.shadowColor);
			this.titleView.setTextColor(owner.textColor);
		} else {
			// When unselected, the shadow offset is forced upward with a negative absolute value
			// and uses shadowDark.
			this.titleView.setShadowLayer(owner.shadowRadius, 0, -Math.abs(owner.shadowOffset), owner.shadowDark);
			this.titleView.setTextColor(owner.titleLight);
		}
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs after super so the state list has already switched its current drawable.
		updateTextColors();
	}

}
