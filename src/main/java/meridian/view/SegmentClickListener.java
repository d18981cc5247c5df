/*
 * Click handler shared by every segment. It stores the clicked segment's index as the group's
 * selection, notifies the listener, then updates selected states.
 */
package meridian.view;

import android.view.View;

final class SegmentClickListener implements android.view.View.OnClickListener
{
	SegmentClickListener(SegmentedButtonGroup smg)
	{
		this.owner = smg;
	}
	
	final SegmentedButtonGroup owner;
	
	@Override public final void onClick(View v)
	{
		owner.selectedIndex = ((SegmentButton) v).getIndex();
		if (owner.selectionListener != null)
			owner.selectionListener.onIndexSelected(owner.selectedIndex);
		owner.refreshSelection();
	}
}
