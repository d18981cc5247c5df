/*
 * Pairs a ListView that has no dividers with an EmptyStateView, on a background taken from the
 * theme's header paint color. The two children carry the platform ids android.R.id.list and
 * android.R.id.empty. The text setters use the empty id to find the placeholder again and change
 * its title or message.
 */
package meridian.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;

import meridian.app2.Theme;
import meridian.layout.LayoutHelper;

public final class ListWithEmptyView extends LinearLayout {
	private ListView listView;

	public ListWithEmptyView(final Context context) {
		super(context);
		Theme theme = Theme.getInstance(context);
		int rootBgColor = theme.headerPaint.getColor();
		this.setBackgroundColor(rootBgColor);
		LayoutHelper dimens = new LayoutHelper(context);

		// The list view
		this.listView = new ListView(context);
		this.listView.setId(android.R.id.list);
		this.listView.setDividerHeight(0);
		this.listView.setLayoutParams(dimens
				.createLinearParams(LayoutHelper.matchParent(),
						LayoutHelper.matchParent(), 0F));

		// Empty state
		EmptyStateView emptyView = new EmptyStateView(this, context);
		emptyView.setId(android.R.id.empty);
		LayoutParams emptyParams = dimens.createLinearParams(
				LayoutHelper.matchParent(), LayoutHelper.wrapContent(),
				0F);
		// Orientation is left at the LinearLayout default, which is horizontal. In that row,
		// CENTER_VERTICAL centers the empty view vertically.
		emptyParams.gravity = Gravity.CENTER_VERTICAL;
		emptyView.setLayoutParams(emptyParams);

		// Assemble
		this.addView(this.listView);
		this.addView(emptyView);
	}

	public final ListView getListView() {
		return this.listView;
	}

	/**
	 * Looks the placeholder up by its id instead of keeping a field. The cast relies on the first
	 * view found with that id being the EmptyStateView added in the constructor.
	 */
	public final void setEmptyMessage(String message) {
		EmptyStateView emptyView = (EmptyStateView) this
				.findViewById(android.R.id.empty);
		emptyView.messageView.setText(message);
	}

	public final void setEmptyTitle(String title) {
		EmptyStateView emptyView = (EmptyStateView) this
				.findViewById(android.R.id.empty);
		emptyView.titleView.setText(title);
	}
}
