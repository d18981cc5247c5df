/*
 * Button that shows the given string resource as 18 sp bold text in the theme's primary color,
 * with a white shadow. It uses the shared button drawable as its background.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;

import meridian.app2.Theme;
import meridian.ids.DrawableResources;

public final class StyledButton extends Button {

  @SuppressWarnings("deprecation")
  public StyledButton(Context context, int textId) {
    super(context);

    setText(textId);
    setTextSize(18);
    setTypeface(Typeface.DEFAULT_BOLD);
    setTextColor(Theme.getInstance(context).primaryColor);
    setShadowLayer(0.5f, 0, 2, Color.WHITE);

    Drawable drawable = getResources().getDrawable(DrawableResources.mr_btn);

    // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      setBackgroundDrawable(drawable);
    } else {
      setBackground(drawable);
    }
  }
}
