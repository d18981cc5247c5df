package meridian.util;

import android.graphics.Color;

public final class ColorUtil {
  /** A gray of the given whiteness (0 black, 1 white) and alpha, both 0 to 1. */
  public static int gray(float white, float alpha) {
    // 0.5 gives 128 (127.5 rounded up).
    int w = Math.round(white * 255);
    return Color.argb(Math.round(alpha * 255), w, w, w);
  }

  /** The color with each channel multiplied by the tint's; the color's alpha is kept. */
  public static int applyTint(int color, int tint) {
    // Multiply, then integer divide: 200 tinted by 128 gives 25600 / 255, which is 100.
    return Color.argb(Color.alpha(color),
        Color.red(color) * Color.red(tint) / 255,
        Color.green(color) * Color.green(tint) / 255,
        Color.blue(color) * Color.blue(tint) / 255);
  }
}
