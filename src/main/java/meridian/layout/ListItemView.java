/*
 * Builds one list row: a 60 dp image on the left, a vertical text column in the middle, and a 20
 * dp disclosure image on the right. The text column holds a title, a subtitle and a decorator. It
 * takes all width not used by the two fixed-size images because it is the only child with weight.
 * Nothing is filled in here; adapters set the text and images through the getters.
 */
package meridian.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import meridian.view.DecoratorView;
import meridian.view.UriImageView;

/**
 * The list item view.
 */
@SuppressWarnings("javadoc")
public final class ListItemView
	extends LinearLayout
{
	public ListItemView(Context context) {
		super(context);

		LayoutHelper helper = new LayoutHelper(context);

		// 5 dp of padding on each side, converted with density rounding, for example 10 px at
		// density 2.
		int paddingSize = helper.toPixels(5);
		this.setPadding(
			paddingSize,
			paddingSize,
			paddingSize,
			paddingSize
		);
		this.setOrientation(LinearLayout.HORIZONTAL);

		this.image = new UriImageView(context);
		this.image.setLayoutParams(
			helper.createLinearParams(
				60,
				60,
				0
		));

		LinearLayout container = new LinearLayout(context);
		// Width match-parent with weight 1 lets the column take the space between the image and
		// the disclosure icon. The 10 dp right margin keeps text off the icon, and the 42 dp
		// minimum height with centre gravity keeps short text vertically centred.
		LinearLayout.LayoutParams baseLayout = helper.createLinearParams(
			LayoutHelper.matchParent(),
			LayoutHelper.wrapContent(),
			1
		);
		baseLayout.setMargins(0, 0, helper.toPixels(10), 0);
		container.setLayoutParams(baseLayout);
		container.setMinimumHeight(helper.toPixels(42));
		container.setGravity(Gravity.CENTER);
		container.setOrientation(LinearLayout.VERTICAL);

		this.title = new TextView(context);
		this.title.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				LayoutHelper.wrapContent(),
				1
		));

		// The title is 18 sp, white and held to one line; MARQUEE ellipsizing with a fading edge
		// clips an overlong title with a faded edge instead of wrapping it.
		this.title.setGravity(Gravity.CENTER_VERTICAL);
		this.title.setTextSize(18);
		this.title.setTextColor(Color.WHITE);
		this.title.setLines(1);
		this.title.setSingleLine(true);
		this.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.title.setHorizontalFadingEdgeEnabled(true);

		this.subTitle = new TextView(context);
		this.subTitle.setLayoutParams(
			helper.createLinearParams(
				LayoutHelper.matchParent(),
				LayoutHelper.wrapContent(),
				1
		));
		// The subtitle uses the same single-line, fading-edge treatment as the title at a smaller
		// 14 sp.
		this.subTitle.setTextSize(14);
		this.subTitle.setTextColor(Color.WHITE);
		this.subTitle.setLines(1);
		this.subTitle.setSingleLine(true);
		this.subTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.subTitle.setHorizontalFadingEdgeEnabled(true);

		this.decorator = new DecoratorView(context, null);
		LinearLayout.LayoutParams decoratorParams = helper.createLinearParams(
			LayoutHelper.wrapContent(),
			LayoutHelper.wrapContent(),
			0
		);
		// The decorator sits at the left under the subtitle. Its 2-unit top margin uses
		// scaledDensity, so the gap grows with the user's font scale.
		decoratorParams.gravity = Gravity.LEFT;
		decoratorParams.setMargins(0, helper.toScaledPixels(2), 0, 0);
		this.decorator.setLayoutParams(decoratorParams);

		this.disclosure = new ImageView(context);
		baseLayout = helper.createLinearParams(
			20,
			20,
			0
		);
		// The disclosure icon is 20x20 dp with 8 dp margins on both sides and is centred
		// vertically in the row.
		int margins = helper.toPixels(8);
		baseLayout.setMargins(margins, 0, margins, 0);
		baseLayout.gravity = Gravity.CENTER;
		this.disclosure.setLayoutParams(baseLayout);

		// The order of addView sets the left-to-right order of image, text column and disclosure.
		this.addView(this.image);
		container.addView(this.title);
		container.addView(this.subTitle);
		container.addView(this.decorator);
		this.addView(container);
		this.addView(this.disclosure);
	}

    public DecoratorView getDecorator()
    {
		return this.decorator;
	}

    public ImageView getDisclosure()
    {
		return this.disclosure;
	}

    public UriImageView getImage()
    {
		return this.image;
	}

    public TextView getSubTitle()
    {
		return this.subTitle;
	}

    public TextView getTitle()
    {
		return this.title;
	}

	/*
	 * Private Members
	 */
	
	private UriImageView image;

	private TextView title;

	private TextView subTitle;

	private DecoratorView decorator;

	private ImageView disclosure;
}
