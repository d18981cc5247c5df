package meridian.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Functions to help encode layout values
 */
public final class LayoutHelper {

	/**
	 * Generate a positive ID below 2^24, wrapping back to 1 once that
	 * range is used up.
	 *
	 * @return A unique id
	 */
	public static int nextViewId()
	{
		// Compare-and-set loop: if another thread moves the counter first, the read is retried.
		// The old value is returned, so the first id is 1, and after 0xffffff (16777215) the next
		// id is 1 again.
		for(;;)
		{
			final int oldId = ID_COUNTER.get();
			// Wrap around after 24 bits.
			final int newId = oldId+1 > 0xffffff ? 1 : oldId+1;
			if(ID_COUNTER.compareAndSet(oldId, newId))
				return oldId;
		}
	}

	public LayoutHelper(Context context) {
		this.context = context;
	}

	/**
	 * Equal to ViewGroup.LayoutParams.MATCH_PARENT; negative, so toPixels passes it through
	 * unchanged.
	 */
	public static int matchParent()
	{
		return -1;
	}

	/**
	 * Equal to ViewGroup.LayoutParams.WRAP_CONTENT; negative, so toPixels passes it through
	 * unchanged.
	 */
	public static int wrapContent()
	{
		return -2;
	}

	/**
	 * Helper for converting XML integer values to pixels
	 *
	 * Since we are typically not accurate pixel placement this permits
	 * the common conversion of density-independent pixels to actual pixels
	 * without having to use floats for width and height parameters.
	 */
	public int toPixels(float value)
	{
		// If -1 (fill parent) or -2 (wrap content) were given then we just
		// leave is as-is.
		if(value < 0)
			return (int)value;
		else
		{
			final float scale = this.context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds to the nearest pixel; for example, 9 dp at density 1.5 gives 13.5
			// + 0.5, which becomes 14 px.
			return (int)(value * scale + 0.5f);
		}
	}
	
	public int toScaledPixels(float value)
	{
		// If -1 (fill parent) or -2 (wrap content) were given then we just
		// leave is as-is.
		if(value < 0)
			return (int) value;
		else
		{
			// scaledDensity also includes the user's font size setting, so this is meant for
			// text-related sizes.
			final float scale = this.context.getResources().getDisplayMetrics().scaledDensity;
			return (int)(value * scale + 0.5f);
		}
	}

	/**
	 * Convert without having to set or reset the context. We actually use
	 * this a lot during initialization.
	 */
	public static int toPixels(Context context, float value)
	{
		// If -1 (fill parent) or -2 (wrap content) were given then we just
		// leave is as-is.
		if(value < 0 || context == null)
			return (int)value;
		else
		{
			// With a null context the value is returned unconverted, so dp sizes are then treated
			// as raw pixels.
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int)(value * scale + 0.5f);
		}
	}

	public static FrameLayout.LayoutParams createFillFrameParams(Context context)
	{
		return new FrameLayout.LayoutParams(
			LayoutHelper.toPixels(context, -1),
			LayoutHelper.toPixels(context, -1)
		);
	}
	
	public FrameLayout.LayoutParams createFrameParams(
		float width,
		float height
	) {
		// Uses the static conversion, so a null context yields unscaled sizes instead of failing.
		return new FrameLayout.LayoutParams(
			this.toPixels(this.context, width),
			this.toPixels(this.context, height)
		);
	}

	public RelativeLayout.LayoutParams createRelativeParams(
		float width,
		float height
	) {
		return new RelativeLayout.LayoutParams(
			this.toPixels(this.context, width),
			this.toPixels(this.context, height)
		);
	}

	public FrameLayout.LayoutParams applyDefaultMargins(
		FrameLayout.LayoutParams params
	) {
		params.setMargins(
			this.toPixels(1),
			this.toPixels(8),
			this.toPixels(1),
			this.toPixels(10)
		);
		return params;
	}

	public LinearLayout.LayoutParams applyMargins(
		LinearLayout.LayoutParams params,
		int left,
		int top,
		int right,
		int bottom
	) {
		params.setMargins(
			this.toPixels(left),
			this.toPixels(top),
			this.toPixels(right),
			this.toPixels(bottom)
		);
		return params;
	}

	public RelativeLayout.LayoutParams applyRelativeMargins(
		RelativeLayout.LayoutParams params,
		int left,
		int top,
		int right
	) {
		// The bottom margin is always zero.
		params.setMargins(
			this.toPixels(left),
			this.toPixels(top),
			this.toPixels(right),
			this.toPixels(0)
		);
		return params;
	}

	public LinearLayout.LayoutParams createLinearParams(
		float width,
		float height,
		float weight
	) {
		return new LinearLayout.LayoutParams(
			this.toPixels(this.context, width),
			this.toPixels(this.context, height),
			weight
		);
	}

	public ViewGroup.LayoutParams createHeaderParams()
	{
		// The header is full width and a fixed 44 dp tall.
		return new ViewGroup.LayoutParams(
			this.toPixels(LayoutHelper.matchParent()),
			this.toPixels(44));
	}

	/**
	 * The owning context will be used for any conversions.
	 */
	private Context context;

	/**
	 * A global ID generator.
	 */
	private static final AtomicInteger ID_COUNTER = new AtomicInteger(1);
}
