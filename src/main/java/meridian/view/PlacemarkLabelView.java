/*
 * Draws a placemark's icon with its title beneath, drawing the title twice: first a translucent
 * white outline offset by one pixel, then dark bold text. The constructor sizes the view as twice
 * the icon's intrinsic width by the icon height plus the wrapped title height. onMeasure clamps
 * this size to the parent's limits. When it clamps, it rebuilds both text layouts with a size
 * derived from the height and refits the icon above them.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import meridian.app2.Placemark;
import meridian.util.DebugFlags;

public final class PlacemarkLabelView extends View {

  private Drawable icon;
  private StaticLayout outlineLayout;
  public Placemark placemark;
  private StaticLayout titleLayout;
  private TextPaint titlePaint;
  private TextPaint strokePaint;
  private int width;
  private int height;
  private boolean truncated = false;
  private Rect bounds = new Rect();

  public PlacemarkLabelView(Context context, Placemark placemark, Drawable icon) {
    super(context);

    this.icon = icon;
    this.placemark = placemark;

    this.titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    this.titlePaint.setColor(0xff333333);
    this.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);

    this.strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    this.strokePaint.setColor(0xaaffffff);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setStrokeWidth(DebugFlags.density);
    this.strokePaint.setTypeface(Typeface.DEFAULT_BOLD);

    this.titlePaint.setTextSize(12 * DebugFlags.density);
    this.strokePaint.setTextSize(12 * DebugFlags.density);

    // The width is twice the icon width: a 32 px icon gives a 64 px label width.
    width = this.icon.getIntrinsicWidth() * 2;
    // Both layouts wrap and ellipsize at the label width. placemark.title must be non-null here,
    // since its length is read.
    titleLayout = new StaticLayout(this.placemark.title, 0, this.placemark.title.length(),
        titlePaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, TextUtils.TruncateAt.END, width);

    outlineLayout = new StaticLayout(this.placemark.title, 0, this.placemark.title.length(),
        strokePaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, TextUtils.TruncateAt.END, width);

    height = this.icon.getIntrinsicHeight() + titleLayout.getHeight();

    // The icon fills the middle half horizontally: with a width of 64 it spans 16 to 48.
    bounds.set(width / 4, 0, width - width / 4, this.icon.getIntrinsicHeight());
    this.icon.setBounds(bounds);
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    icon.draw(canvas);

    if (titleLayout != null) {
      canvas.save();

      // The text starts at the bottom of the icon.
      canvas.translate(0, bounds.bottom);

      // The outline is shifted one pixel right and down, so it shows as a halo behind the title
      // drawn next.
      canvas.translate(1, 1);
      outlineLayout.draw(canvas);
      canvas.translate(-1, -1);

      titleLayout.draw(canvas);
      canvas.restore();
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mode = MeasureSpec.getMode(widthMeasureSpec);
    int suggest = MeasureSpec.getSize(widthMeasureSpec);

    switch (mode) {
      case MeasureSpec.AT_MOST:
        // AT_MOST only shrinks the stored width. A smaller natural width is reported as it is.
        if (this.width > suggest) {
          this.width = suggest;
          truncated = true;
        } else {
          suggest = (int) Math.ceil(this.width);
        }
        break;
      case MeasureSpec.EXACTLY:
        // EXACTLY always marks the view truncated, even when the size matches.
        this.width = suggest;
        truncated = true;
        break;
      case MeasureSpec.UNSPECIFIED:
        suggest = (int) Math.ceil(this.width);
        break;
    }

    mode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSuggest = MeasureSpec.getSize(heightMeasureSpec);

    switch (mode) {
      case MeasureSpec.AT_MOST:
        if (this.height > heightSuggest) {
          this.height = heightSuggest;
          truncated = true;
        } else {
          heightSuggest = (int) Math.ceil(this.height);
        }
        break;
      case MeasureSpec.EXACTLY:
        this.height = heightSuggest;
        truncated = true;
        break;
      case MeasureSpec.UNSPECIFIED:
        heightSuggest = (int) Math.ceil(this.height);
        break;
    }

    // truncated is never reset, so once set, every later measure rebuilds the layouts.
    if (truncated) {
      int heightRemain = heightSuggest;
      if (placemark.title != null && placemark.title.length() > 0) {
        // The text size is density times one sixth of the height: with density 2 and height 60,
        // that is 20 px.
        titlePaint.setTextSize(DebugFlags.density * heightSuggest / 6.0f);
        strokePaint.setTextSize(DebugFlags.density * heightSuggest / 6.0f);
        titleLayout = new StaticLayout(placemark.title, 0, placemark.title.length(), titlePaint,
            suggest, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, TextUtils.TruncateAt.END, suggest);
        outlineLayout = new StaticLayout(placemark.title, 0, placemark.title.length(), strokePaint,
            suggest, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, TextUtils.TruncateAt.END, suggest);
        // The icon keeps whatever height the title leaves. A 24 px title in a 60 px height leaves
        // 36 px.
        heightRemain -= titleLayout.getHeight();
      }
      bounds.set(suggest / 4, 0, suggest - suggest / 4, heightRemain);
      icon.setBounds(bounds);
    }

    setMeasuredDimension(suggest, heightSuggest);
  }
}
