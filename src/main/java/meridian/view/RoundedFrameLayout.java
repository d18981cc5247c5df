/*
 * Vertical LinearLayout that paints a themed rounded frame behind its children. It draws the frame
 * once straight and once rotated 2 degrees about its center. The constructor uses the theme's
 * inner tone to choose dark or light paint colors. onDraw reads the tone again on each draw to
 * choose which drawing steps run.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

import meridian.app2.AppConfig;
import meridian.app2.Theme;
import meridian.app2.Tone;

public final class RoundedFrameLayout extends LinearLayout {

  private Paint backgroundPaint;
  private Paint highlightPaint;
  private Paint outlinePaint;
  private Paint innerStrokePaint;

  public RoundedFrameLayout(Context context) {
    super(context);
    // Without this, the layout would skip onDraw and no frame would be drawn.
    this.setWillNotDraw(false);
    setOrientation(LinearLayout.VERTICAL);

    // Padding in raw pixels keeps the children inside the frame, which is itself inset 15 px.
    final int paddingHorizontal = Math.round(30);
    final int paddingVertical = Math.round(40);
    setPadding(paddingHorizontal, paddingVertical, paddingHorizontal,
        paddingVertical);

    setClipToPadding(false);

    Theme theme = AppConfig.getInstance().theme;
    final boolean showDark = theme.innerTone == Tone.DARK;

    this.backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setStyle(Paint.Style.FILL);

    if (showDark) {
      backgroundPaint.setColor(Color.BLACK);
      // An alpha of 102 is 40% opacity; the light case's 13 is about 5%.
      backgroundPaint.setAlpha(102);
    } else {
      backgroundPaint.setColor(theme.secondaryColor);
      backgroundPaint.setAlpha(13);
    }

    this.highlightPaint = new Paint();
    highlightPaint.setAntiAlias(true);
    highlightPaint.setStyle(Paint.Style.FILL);
    highlightPaint.setColor(Color.WHITE);

    this.outlinePaint = new Paint();
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setAntiAlias(true);
    if (showDark) {
      outlinePaint.setColor(Color.BLACK);
    } else {
      // This is black at an alpha of 51, about 20% opacity.
      outlinePaint.setColor(Color.argb(51, 0, 0, 0));
    }

    this.innerStrokePaint = new Paint();
    innerStrokePaint.setStyle(Paint.Style.STROKE);
    innerStrokePaint.setAntiAlias(true);
    innerStrokePaint.setColor(Color.parseColor("#61ffffff"));
  }

  private void drawFrame(Canvas canvas, boolean showDark) {
    final float corners = 15f;
    final RectF rect = new RectF(0, 0, getWidth(), getHeight());
    // The inset equals the corner radius: a 200×100 view gives a rectangle from (15,15) to
    // (185,85).
    rect.inset(corners, corners);

    // In the light tone, a white highlight is drawn first, half a pixel inside, under the outline
    // and the translucent fill.
    if (!showDark) {
      final RectF highlightBounds = new RectF(rect);
      highlightBounds.inset(0.5f, 0.5f);
      canvas.drawRoundRect(highlightBounds, corners, corners, highlightPaint);
    }
    canvas.drawRoundRect(rect, corners, corners, outlinePaint);
    canvas.drawRoundRect(rect, corners, corners, backgroundPaint);

    if (showDark) {
      // In the dark tone, an inner light stroke sits 1.5 px inside, with a radius reduced by one.
      rect.inset(1.5f, 1.5f);
      canvas.drawRoundRect(rect, corners - 1, corners - 1, innerStrokePaint);
    }
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    final Theme theme = AppConfig.getInstance().theme;

    final boolean showDark = theme.innerTone == Tone.DARK;

    drawFrame(canvas, showDark);
    canvas.save();
    // The second frame is rotated 2 degrees about the center and drawn over the first. restore
    // undoes the rotation before the children draw.
    canvas.rotate(2, getWidth() / 2, getHeight() / 2);
    drawFrame(canvas, showDark);
    canvas.restore();
  }
}
