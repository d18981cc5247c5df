/*
 * Button showing the given text aligned to the left.
 */
package meridian.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public final class LeftAlignedButton extends Button
{
	public LeftAlignedButton(Context ctx, String text)
	{
		super(ctx);
		// Text alignment only exists from API 17, and gravity covers older versions.
		if (Build.VERSION.SDK_INT >= 17)
			this.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		this.setGravity(Gravity.LEFT);
		this.setText(text);
	}
}
