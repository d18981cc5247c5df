/*
 * Map marker for one placemark. It reports the placemark's map coordinates and a fixed anchor as
 * its Positioned values, so AnnotationLayer puts the anchor on the map point. It draws an outlined
 * square at the anchor and the placemark title below it. The anchor and paints are static, created
 * once and shared by every marker. setPlacemark must be called before the marker is laid out or
 * drawn.
 */
package meridian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import meridian.app2.Placemark;
import meridian.app2.Positioned;
import meridian.util.DebugFlags;

/**
 * Marker view that draws a small square at the placemark's anchor and the
 * placemark's name below it.
 */
public final class PlacemarkMarkerView extends View implements Positioned
{

  /**
   * The anchor is centered on the 86 dp width and 4 dp down. It uses the density at the first
   * construction.
   */
  private static PointF anchor;

  /**
   * The marker view that last received a touch event.
   */
  public static PlacemarkMarkerView lastTouched;

  static TextPaint labelOutlinePaint;
  static TextPaint labelPaint;

  private Placemark placemark;

  public PlacemarkMarkerView(Context context)
  {
    super(context);

    // The fixed 86×60 dp size is what AnnotationLayer uses when laying out the view.
    this.setLayoutParams(new ViewGroup.LayoutParams((int) (DebugFlags.density * 86), (int) (DebugFlags.density * 60)));

    if (anchor == null)
    {
      anchor = new PointF((DebugFlags.density * 86 / 2), 4 * DebugFlags.density);
    }
  }

  @Override
  public final float getCenterX()
  {
    return anchor.x;
  }

  @Override
  public final float getCenterY()
  {
    return anchor.y;
  }

  public final Placemark getPlacemark()
  {
    return placemark;
  }

  @Override
  public final float getX()
  {
    return placemark.x;
  }

  @Override
  public final float getY()
  {
    return placemark.y;
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    if (labelPaint == null)
    {
      labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      labelPaint.setColor(0xff333333);
      labelPaint.setTextSize(12 * DebugFlags.density);
      labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

      labelOutlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      labelOutlinePaint.setColor(0xaaffffff);
      labelOutlinePaint.setTextSize(12 * DebugFlags.density);
      labelOutlinePaint.setStyle(Paint.Style.STROKE);
      labelOutlinePaint.setStrokeWidth(3 * DebugFlags.density);
      labelOutlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    float width = this.getWidth();
    float size = 3 * DebugFlags.density;

    // This is a 6 dp square at the anchor: a 3 dp white stroke first, then the dark fill on top.
    canvas.drawRect(anchor.x - size, anchor.y - size, anchor.x + size, anchor.y + size, labelOutlinePaint);
    canvas.drawRect(anchor.x - size, anchor.y - size, anchor.x + size, anchor.y + size, labelPaint);

    // The title is cut to three view widths, and the layout below wraps it at one width, giving
    // roughly three lines.
    CharSequence name = TextUtils.ellipsize(placemark.title, labelPaint, width * 3, TextUtils.TruncateAt.END);

    canvas.save();
    // The text starts 10 dp down, below the square, whose bottom is at 7 dp.
    canvas.translate(0, 10 * DebugFlags.density);

    // A new layout is built on every draw. The outline is drawn first so the dark text sits on its
    // white halo.
    new StaticLayout(name, labelOutlinePaint, (int) width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false).draw(canvas);
    new StaticLayout(name, labelPaint, (int) width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false).draw(canvas);

    canvas.restore();
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    // Any touch records this marker in the shared static field before the default handling runs.
    lastTouched = this;
    return super.onTouchEvent(event);
  }

  public final void setPlacemark(Placemark placemark)
  {
    this.placemark = placemark;
  }
}
