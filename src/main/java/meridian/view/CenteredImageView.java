/*
 * Image view showing one fixed drawable resource at its intrinsic size. getX and getY return the
 * public posX and posY fields rather than the view's position, and the center getters return half
 * the layout size.
 */
package meridian.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import meridian.app2.Positioned;
import meridian.ids.DrawableResources;

public final class CenteredImageView extends ImageView implements Positioned
{
	public CenteredImageView(Context ctx)
	{
		super(ctx);
		Drawable mapCenterDrawable = this.getResources().getDrawable(DrawableResources.mr_location_off);
		this.setLayoutParams(new ViewGroup.LayoutParams(mapCenterDrawable.getIntrinsicWidth(), mapCenterDrawable.getIntrinsicHeight()));
		this.setImageDrawable(mapCenterDrawable);
		this.posY = 0;
		this.posX = 0;
	}

	public float posY;
	public float posX;
	
	@Override public final float getCenterX()
	{
		// Integer division runs before the float conversion, so a width of 25 gives 12.
		return this.getLayoutParams().width / 2;
	}

	@Override public final float getCenterY()
	{
		return this.getLayoutParams().height / 2;
	}
	
	@Override public final float getX()
	{
		return posX;
	}
	
	@Override public final float getY()
	{
		return posY;
	}
}
