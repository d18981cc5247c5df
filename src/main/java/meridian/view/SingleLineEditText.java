/*
 * Edit text limited to one line, with a fixed input type and the given hint.
 */
package meridian.view;

import android.content.Context;
import android.widget.EditText;

public final class SingleLineEditText extends EditText
{
	public SingleLineEditText(Context ctx, String hint)
	{
		super(ctx);
		this.setLines(1);
		this.setInputType(96);
		this.setHint(hint);
	}

}
