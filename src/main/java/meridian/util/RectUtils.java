package meridian.util;

import android.graphics.RectF;

public final class RectUtils {
  /** A width x height rect centered in outer. */
  public static RectF centeredRect(RectF outer, float width, float height) {
    // A width or height larger than outer's gives a rect overflowing it equally on both sides.
    float left = outer.centerX() - width / 2;
    float top = outer.centerY() - height / 2;
    return new RectF(left, top, left + width, top + height);
  }

  /** Scales r in place, keeping its aspect ratio, to fit target, and moves it to target's origin. */
  public static void scaleToFit(RectF r, RectF target) {
    // An empty r would divide by zero below, so it is left unchanged.
    if (r.width() <= 0 || r.height() <= 0) {
      return;
    }
    // The smaller ratio keeps both sides inside target: 200×100 into 100×100 gives scale 0.5 and a
    // 100×50 rect.
    float scale = Math.min(target.width() / r.width(), target.height() / r.height());
    r.set(target.left, target.top, target.left + r.width() * scale, target.top + r.height() * scale);
  }
}
