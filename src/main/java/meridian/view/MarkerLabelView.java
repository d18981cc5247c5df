/*
 * Draws a label made of an optional icon above optional text, each on its own tinted, rounded,
 * gradient background. onMeasure computes the size and fills iconBounds and textBounds, and onDraw
 * paints into those rectangles. A draw therefore relies on a prior measure. The mode comes from
 * which of icon and title are non-null, and it chooses both the geometry and the drawing steps.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import meridian.util.ColorUtil;
import meridian.util.DebugFlags;

/**
 * Displays a text label with an optional icon, each drawn on a tinted rounded
 * background.
 */
public final class MarkerLabelView extends View {

  // INSTANCE STATE
  private String title = null;
  private Drawable icon = null;
  private Paint strokePaint;
  private TextPaint textPaint;
  private Paint fillPaint;
  /**
   * A tint of 0 is never stored, because setTint replaces it with opaque black.
   */
  private int tint = 0;

  // STATE CACHE
  private int cachedWidth = 0;
  private int cachedHeight = 0;
  /**
   * These rectangles are written only by onMeasure and read by onDraw. Before the first measure
   * they are empty.
   */
  private RectF iconBounds = new RectF();
  private RectF textBounds = new RectF();

  public MarkerLabelView(Context context, String title, Drawable icon, int color) {
    super(context);

    // An empty title is stored as null, so getMode treats it as having no text.
    this.title = (title != null && title.length() > 0) ? title : null;
    this.textPaint = new TextPaint();
    this.strokePaint = new Paint();
    this.fillPaint = new Paint();
    this.icon = icon;

    // The paints must exist before these setters run, since each setter writes to them.
    setFontSize(DebugFlags.defaultFontSize());
    setFontColor(0xffffffff);
    setTint(color);
    refreshMode();
  }

  /**
   * Re-evaluates the display mode once a size has been cached.
   */
  private void refreshMode() {
    int w = cachedWidth;
    int h = cachedHeight;

    if (w != 0 && h != 0) {
      cachedWidth = w;
      cachedHeight = h;

      switch (getMode()) {
        case NONE:
          break;
        case TEXT_NO_ICON:
          break;
        case ICON_NO_TEXT:
          break;
        case ICON_AND_TEXT:
          break;
      }
    }
  }

  /**
   * Fills a vertical gradient between two tinted grays from top to bottom, rounded to whole pixels
   * with a corner radius of 5. The outline is then stroked one pixel inside the fill.
   */
  private void drawBackground(RectF bounds, Canvas canvas) {
    int color1 = ColorUtil.applyTint(0xff949494, tint);
    int color2 = ColorUtil.applyTint(0xff707070, tint);

    LinearGradient backgroundGradient = new LinearGradient(0, bounds.top, 0, bounds.bottom,
        color1, color2, Shader.TileMode.CLAMP);

    fillPaint.setShader(backgroundGradient);
    bounds.round(tempRect);

    roundRect.set(tempRect);
    canvas.drawRoundRect(roundRect, 5, 5, fillPaint);

    roundRect.inset(1, 1);
    canvas.drawRoundRect(roundRect, 5, 5, strokePaint);
  }

  private void drawTitle(RectF bounds, Canvas canvas) {
    // ascent() is negative, so subtracting it sets the baseline one text ascent below a 6 px
    // inset. With ascent -11, the baseline lands at top + 17.
    canvas.drawText(title, bounds.left + 6, bounds.top + 6 - textPaint.ascent(), textPaint);
  }

  /**
   * These are scratch objects reused by the draw helpers on every frame.
   */
  Rect tempRect = new Rect();
  RectF roundRect = new RectF();

  private void drawIcon(RectF bounds, Canvas canvas) {
    bounds.round(tempRect);
    // The icon is drawn 4 px inside its background on each side.
    tempRect.inset(4, 4);
    icon.setBounds(tempRect);
    icon.draw(canvas);
  }

  /**
   * Both null gives NONE and both set gives ICON_AND_TEXT. Otherwise the mode depends on whether
   * the icon is present.
   */
  private IconTextMode getMode() {
    return (icon == null && title == null) ? IconTextMode.NONE :
        (icon != null && title != null) ? IconTextMode.ICON_AND_TEXT :
            (icon != null) ? IconTextMode.ICON_NO_TEXT : IconTextMode.TEXT_NO_ICON;
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Backgrounds are drawn before their content so the icon and text sit on top. NONE draws
    // nothing.
    switch (getMode()) {
      case ICON_AND_TEXT:
        drawBackground(iconBounds, canvas);
        drawBackground(textBounds, canvas);
        drawIcon(iconBounds, canvas);
        drawTitle(textBounds, canvas);
        break;
      case TEXT_NO_ICON:
        drawBackground(textBounds, canvas);
        drawTitle(textBounds, canvas);
        break;
      case ICON_NO_TEXT:
        drawBackground(iconBounds, canvas);
        drawIcon(iconBounds, canvas);
        break;
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int measuredWidth = 0;
    int measuredHeight = 0;

    int iconWidth = 0;
    int iconHeight = 0;

    // The parent's measure specs are read but not applied, so the size depends only on the
    // content.
    int wm = MeasureSpec.getMode(widthMeasureSpec);
    int ws = MeasureSpec.getSize(widthMeasureSpec);
    int hm = MeasureSpec.getMode(heightMeasureSpec);
    int hs = MeasureSpec.getSize(heightMeasureSpec);

    if (icon != null) {
      // The icon area is 1.5 times the intrinsic size, rounded up: a 20×20 icon gets a 30×30 area.
      iconHeight = (int) Math.ceil(1.5 * icon.getIntrinsicHeight());
      iconWidth = (int) Math.ceil(1.5 * icon.getIntrinsicWidth());
    }

    // This is a gap of 20% of the icon height between icon and text, for example 6 px for a 30 px
    // icon area.
    float textLift = iconHeight * 0.2f;

    switch (getMode()) {
      case ICON_AND_TEXT:
        // The width is the larger of the icon width plus 4 and the text width plus the stroke on
        // both sides plus 12. For text of 50 px, a stroke of 1 and an icon of 30, max(34, 64)
        // gives 64.
        measuredWidth = (int) Math.ceil(Math.max(iconWidth + 4,
                textPaint.measureText(title) + strokePaint.getStrokeWidth() * 2 + 12));

        // The height stacks a 4 px top gap, the icon and its lift, the text ascent, 10 px and two
        // strokes. With icon 30, lift 6, ascent -11 and stroke 1, that is 4+36+11+10+2 = 63.
        measuredHeight = (int) Math.ceil(4 + (iconHeight + textLift) - textPaint.ascent() + 10 +
            strokePaint.getStrokeWidth() * 2);

        // The text box fills the width below the icon region, and the icon is centered
        // horizontally at the top.
        textBounds.set(0, 4 + (iconHeight + textLift),
            measuredWidth, measuredHeight);
        iconBounds.set((measuredWidth - iconWidth) / 2, 0,
            (measuredWidth - iconWidth) / 2 + iconWidth, iconHeight);
        break;
      case NONE:
        break;
      case ICON_NO_TEXT:
        measuredWidth = (int) Math.ceil(iconWidth + strokePaint.getStrokeWidth() * 0.5 + 4);
        measuredHeight = (int) Math.ceil(iconHeight + strokePaint.getStrokeWidth() * 0.5 + 4);
        iconBounds.set(0, 0, measuredWidth, measuredHeight);
        textBounds.set(0, 0, 0, 0);
        break;
      case TEXT_NO_ICON:
        measuredWidth = (int) Math.ceil(textPaint.measureText(title) + strokePaint.getStrokeWidth() * 2 + 12);
        // iconHeight is 0 here because the icon is null, so only the text terms count.
        measuredHeight = (int) Math.ceil(iconHeight - textPaint.ascent() + 10
            + strokePaint.getStrokeWidth() * 2);
        textBounds.set(0, 0, measuredWidth, measuredHeight);
        iconBounds.set(0, 0, 0, 0);
        break;
    }

    // Two extra pixels on each axis lie outside the drawn bounds, giving the stroke and shadow
    // room.
    measuredWidth += 2;
    measuredHeight += 2;

    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  /**
   * Sets the color of the label text.
   */
  public final void setFontColor(int color) {
    textPaint.setColor(color);
  }

  /**
   * Sets the size of the label text.
   */
  public final void setFontSize(float size) {
    textPaint.setTextSize(size);
    refreshMode();
  }

  /**
   * Sets the icon displayed above the label text.
   */
  public final void setIcon(Drawable newIcon) {
    this.icon = newIcon;
    refreshMode();
  }

  /**
   * Tints the label displayed.
   */
  public final void setTint(int tint) {
    // A tint of 0 is mapped to opaque black before the derived colors are computed.
    this.tint = (tint == 0) ? 0xff000000 : tint;

    int textOutline = ColorUtil.applyTint(0xff3d3d3d, this.tint);
    strokePaint.setColor(textOutline);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(1);
    // A 1 px shadow, offset one pixel down, uses the same tinted gray as the outline.
    strokePaint.setShadowLayer(1, 0, 1, ColorUtil.applyTint(0xff3d3d3d, this.tint));

    // The bold typeface is set on every call to setTint.
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
  }

  /**
   * Sets the title text label.
   */
  public final void setTitle(String title) {
    this.title = title;
    refreshMode();
  }
}
