/*
 * Shows a black vertical stack: a header, a help message that starts hidden, and a ListView with
 * android.R.id.list. The help TextView takes no space until a caller makes it visible through
 * getSearchHelp, for example to explain an empty result. The layout gives itself FrameLayout
 * params that fill both dimensions.
 */
package meridian.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import meridian.view.HeaderView;

/**
 * The container for showing empty list message and list of results
 */
public final class SearchHelpListLayout
	extends LinearLayout
{

	public SearchHelpListLayout(Context context) {
		super(context);
		LayoutHelper helper = new LayoutHelper(context);
		this.setLayoutParams(
			helper.createFrameParams(
				LayoutHelper.matchParent(),
				LayoutHelper.matchParent()
		));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.BLACK);
		
		this.header = new HeaderView(context, null);
		// The header here wraps its content instead of using the fixed 44 dp height of the other
		// layouts.
		this.header.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				LayoutHelper.wrapContent(),
				0
		));
		this.addView(this.header);
		
		this.searchHelp = new TextView(context);
		LinearLayout.LayoutParams params = helper.createLinearParams(
			LayoutHelper.matchParent(),
			LayoutHelper.wrapContent(),
			0
		);
		// A 40 dp top margin separates the help message from the header when the message is shown.
		params.setMargins(
			0,
			helper.toPixels(40),
			0,
			0
		);
		this.searchHelp.setLayoutParams(params);
		int padding = helper.toPixels(7);
		this.searchHelp.setPadding(padding, padding, padding, padding);
		this.searchHelp.setGravity(Gravity.CENTER);
		this.searchHelp.setTextColor(Color.WHITE);
		this.searchHelp.setTypeface(Typeface.DEFAULT_BOLD);
		this.searchHelp.setTextSize(13);
		this.searchHelp.setLineSpacing(helper.toScaledPixels(2), 1.0f);
		this.searchHelp.setSingleLine(false);
		// Starting as GONE means the list sits directly under the header until the help text is
		// turned on.
		this.searchHelp.setVisibility(View.GONE);
		this.addView(this.searchHelp);
		
		this.list = new ListView(context);
		this.list.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				LayoutHelper.matchParent(),
				0
		));

		// The standard list id lets list-based hosts find this ListView by id.
		this.list.setId(android.R.id.list);
		this.addView(this.list);
	}
	
	/**
	 * The header view.
	 */
	public HeaderView getHeader() {
		return header;
	}

	/**
	 * The list container.
	 */
	public ListView getList() {
		return list;
	}
	
	/**
	 * The search help view.
	 */
	public TextView getSearchHelp() {
		return searchHelp;
	}

	/*
	 * Private Members
	 */

	private HeaderView header;

	private ListView list;
	
	private TextView searchHelp; 
}
