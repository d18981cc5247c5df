/*
 * A button whose look is chosen once, at construction, from the app theme's primary tone. A DARK
 * tone gets the dark background, the light icon and white text with a black shadow one pixel up.
 * Any other tone gets the light background, the dark icon and grey text with a white shadow one
 * pixel down. Both share the text, size, bold typeface, left icon and padding.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import meridian.app2.AppConfig;
import meridian.app2.Tone;

public class SelectLocationButton extends Button
{
    public SelectLocationButton(Context ctx)
    {
        // Delegates with no attributes, so both constructors run the same styling.
        this(ctx, null);
    }

    @SuppressLint("NewApi")
    public SelectLocationButton(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);

        int textColor;
        int bgId;
        int iconId;
        int shadowColor;
        float dy;

        if (AppConfig.getInstance().theme.primaryTone == Tone.DARK)
        {
            bgId = R.drawable.btn_select_location_dark;
            iconId = R.drawable.mr_header_icon_meridian_light;

            textColor = Color.WHITE;
            shadowColor = Color.BLACK;
            dy = -1;
        }
        else
        {
            bgId = R.drawable.btn_select_location;
            iconId = R.drawable.mr_header_icon_meridian_dark;

            textColor = Color.rgb(85, 85, 85);
            shadowColor = Color.WHITE;
            dy = 1;
        }

        Drawable bgDrawable = getResources().getDrawable(bgId);
        // setBackground exists only from Jelly Bean, so older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            setBackgroundDrawable(bgDrawable);
        else
            setBackground(bgDrawable);

        Drawable iconDrawable = getResources().getDrawable(iconId);
        // The icon goes on the left at its intrinsic size.
        setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);

        setText(R.string.select_location_button_text);
        // TextView.setTextSize(float) treats the value as scaled pixels.
        setTextSize(16);
        setTypeface(null, Typeface.BOLD);
        setTextColor(textColor);
        setShadowLayer(0.1f, 0, dy, shadowColor);

        int padding = 10;
        // 10 × 10 = 100 pixels on each side and 10 pixels top and bottom, unscaled by density.
        int hpadding = 10 * 10;

        setPadding(hpadding, padding, hpadding, padding);
    }
}
