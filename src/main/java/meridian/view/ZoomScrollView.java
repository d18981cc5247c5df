/*
 * Frame layout that pans and zooms its children over a content area whose unscaled size the caller
 * sets. Children draw through drawMatrix, which scales by zoom and centers content smaller than
 * the view. Panning is the view's scroll, set through scrollToClamped, which keeps a float copy
 * and limits it to the scaled content minus the padded view size. One finger pans, two fingers
 * pinch-zoom about their midpoint, and release flings through a Scroller that computeScroll steps.
 * zoomByStep and zoomToRect animate to a computed target with ZoomAnimation.
 */
package meridian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public final class ZoomScrollView extends FrameLayout
{
	public static boolean debug = false;
	
	public ZoomScrollView(Context context)
	{
		super(context, null, 0);
		ViewConfiguration vc = ViewConfiguration.get(context);
		this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		this.touchSlop = vc.getScaledTouchSlop();
	}
	
	private float clampZoom(float scale)
	{
		// Checks minZoom first; with the default limits of 1 and 1, every zoom becomes 1.
		return scale < minZoom ? minZoom : (scale > maxZoom ? maxZoom : scale);
	}
	
	@Override public final void computeScroll()
	{
		// Active only during a fling. Going through scrollToClamped keeps the float offsets in
		// step, and postInvalidate requests the next step.
		if (scroller.computeScrollOffset())
		{
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			if (oldX != x || oldY != y)
				scrollToClamped(x, y);
			this.postInvalidate();
		}
	}
	
	@Override protected final void dispatchDraw(Canvas canvas)
	{
		this.rebuildMatrix();
		canvas.save();
		canvas.concat(this.drawMatrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	public final float getContentHeight()
	{
		return this.contentHeight;
	}
	
	public final float getContentWidth()
	{
		return this.contentWidth;
	}
	
	public final float getMaxZoom()
	{
		return this.maxZoom;
	}
	
	public final float getMinZoom()
	{
		return this.minZoom;
	}
	
	private final int getScrollRangeX()
	{
		// Example: content width 1000 at zoom 1.5 is 1500 pixels, so in a 480-pixel view without
		// padding the range is 1020. Content that fits gives 0.
		return Math.max(0, (int) (this.contentWidth * this.zoom) - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}
	
	private final int getScrollRangeY()
	{
		return Math.max(0, (int) (this.contentHeight * this.zoom) - (getHeight() - getPaddingBottom() - getPaddingTop()));
	}
	
	public final ScrollZoomListener getScrollZoomViewListener()
	{
		return scrollZoomListener;
	}
	
	public final float getZoom()
	{
		return this.zoom;
	}
	
	public final void mapPointsToScreen(float[] values)
	{
		rebuildMatrix();
		// Every pair goes through the matrix, but only the first pair has the scroll subtracted to
		// give on-screen coordinates.
		this.drawMatrix.mapPoints(values);
		values[0] -= getScrollX();
		values[1] -= getScrollY();
	}
	
	@Override protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
		{
			if (debug)
				System.out.println("SCROLLVIEW LAYOUT at " + (right - left));
			// The centering offsets depend on the view size.
			this.matrixDirty = true;
		}
	}
	
	@Override protected final void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Marks the matrix for rebuild and tells the listener on every scroll change, whether from
		// touch, fling or animation.
		this.matrixDirty = true;
		if (this.scrollZoomListener != null)
			this.scrollZoomListener.onScrolled();
	}
	
	@SuppressLint("NewApi")
	@Override public final boolean onTouchEvent(MotionEvent event)
	{
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			hasMoved = false;
			if (!scroller.isFinished())
				scroller.abortAnimation();
			primaryPointerId = event.getPointerId(0);
			if (downEvent != null)
				downEvent.recycle();
			// A copy of the down event is kept for the touch slop test, and the previous copy is
			// recycled first.
			downEvent = MotionEvent.obtain(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the first extra finger becomes the secondary, and marking hasMoved means a
			// pinch never counts as a tap.
			if (dragging && secondaryPointerId == -1)
			{
				secondaryPointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				hasMoved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging)
			{
				// Deltas are previous minus current position, so a finger moving from x 100 to 90
				// gives +10 and the content follows the finger.
				float scrollX = pointerDeltaX(event, primaryPointerId);
				float scrollY = pointerDeltaY(event, primaryPointerId);
				
				if (secondaryPointerId != -1)
				{
					// two fingers: average the pan and zoom around the pinch midpoint
					scrollX = (scrollX + pointerDeltaX(event, secondaryPointerId)) / 2;
					scrollY = (scrollY + pointerDeltaY(event, secondaryPointerId)) / 2;
					float curDist = pointerSpan(event);
					float evtDist = pointerSpan(previousEvent);
					// Spans of 10 pixels or less leave zoom unchanged. Example: a span going from
					// 100 to 120 at zoom 1 gives 1.2 within limits. With midpoint x 300 in
					// scrolled content pixels, the scroll grows by 300*1.2 - 300 = 60, so that
					// point stays under the fingers.
					if (curDist > 10)
					{
						float prevScale = this.zoom;
						this.zoom = clampZoom(this.zoom * (curDist / evtDist));
						float zoomChange = this.zoom / prevScale;
						float midX = (event.getX(event.findPointerIndex(primaryPointerId)) + event.getX(event.findPointerIndex(secondaryPointerId))) / 2 + scrollOffsetX;
						float midY = (event.getY(event.findPointerIndex(primaryPointerId)) + event.getY(event.findPointerIndex(secondaryPointerId))) / 2 + scrollOffsetY;
						scrollX += midX * zoomChange - midX;
						scrollY += midY * zoomChange - midY;
						// The zoom changes the matrix even when the clamped scroll stays put.
						this.matrixDirty = true;
						if (this.scrollZoomListener != null)
							this.scrollZoomListener.onZoomChanged();
						invalidate();
					}
				}
				
				// Until the finger passes touchSlop from the down point on either axis, deltas are
				// dropped. With slop 16, moves of 10 then 10 scroll only the second 10.
				if (!hasMoved)
					if (Math.abs(downEvent.getX() - event.getX()) > touchSlop || Math.abs(downEvent.getY() - event.getY()) > touchSlop)
						hasMoved = true;
				if (hasMoved)
					scrollToClamped(scrollOffsetX + scrollX, scrollOffsetY + scrollY);
			}
			break;
		// When the primary finger lifts, the secondary is promoted (or, with none, another remaining
		// finger) and any other remaining finger, other than the lifting one, becomes the new secondary.
		case MotionEvent.ACTION_POINTER_UP:
			if (dragging)
			{
				int i = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				// Lifting the secondary finger only clears it, so the pinch ends and the primary
				// keeps panning.
				if (event.getPointerId(i) == primaryPointerId)
				{
					primaryPointerId = secondaryPointerId;
					secondaryPointerId = -1;
					for (int j=0; j<event.getPointerCount(); j++)
					{
						int p = event.getPointerId(j);
						if (primaryPointerId == -1 && j != i)
							primaryPointerId = p;
						else if (p != primaryPointerId && j != i)
						{
							secondaryPointerId = p;
							break;
						}
					}
				}
				else if (event.getPointerId(i) == secondaryPointerId)
					secondaryPointerId = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging)
			{
				// Velocity is in pixels per second, capped at maxFlingVelocity. It is negated
				// below because scrolling runs opposite to the finger, and the fling stays between
				// 0 and the current ranges.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity(primaryPointerId);
				int velocityY = (int) velocityTracker.getYVelocity(primaryPointerId);
				if (Math.abs(velocityX) > minFlingVelocity || Math.abs(velocityY) > minFlingVelocity)
				{
					velocityX = -velocityX;
					velocityY = -velocityY;
					scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getScrollRangeX(), 0, getScrollRangeY());
					invalidate();
				}
				// onTouchUp fires only for a touch that never passed the slop or added a second
				// finger.
				if (this.scrollZoomListener != null && !hasMoved)
					this.scrollZoomListener.onTouchUp();
				secondaryPointerId = -1;
				primaryPointerId = -1;
				hasMoved = false;
				dragging = false;
				if (velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
			{
				// Cancel resets the pointers without a fling or onTouchUp, and hasMoved is reset
				// by the next down.
				secondaryPointerId = -1;
				primaryPointerId = -1;
				dragging = false;
				if (velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			break;
		}
		// Each event is kept as previousEvent for the next move's deltas and span, and returning
		// true claims the whole gesture.
		if (previousEvent != null)
			previousEvent.recycle();
		previousEvent = MotionEvent.obtain(event);
		return true;
	}
	
	private final float pointerDeltaX(MotionEvent mev, int pid)
	{
		return previousEvent.getX(previousEvent.findPointerIndex(pid)) - mev.getX(mev.findPointerIndex(pid));
	}
	
	private final float pointerDeltaY(MotionEvent mev, int pid)
	{
		return previousEvent.getY(previousEvent.findPointerIndex(pid)) - mev.getY(mev.findPointerIndex(pid));
	}
	
	private final float pointerSpan(MotionEvent mev)
	{
		int pi1 = mev.findPointerIndex(primaryPointerId);
		int pi2 = mev.findPointerIndex(secondaryPointerId);
		float dx = mev.getX(pi1) - mev.getX(pi2);
		float dy = mev.getY(pi1) - mev.getY(pi2);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	private void rebuildMatrix()
	{
		if (this.matrixDirty)
		{
			if (debug)
				System.out.println("REBUILD MATRIX at " + getWidth());
			drawMatrix.setScale(this.zoom, this.zoom);
			// center the content when it is smaller than the view
			float xOff = Math.max(0, (getWidth() - this.contentWidth * this.zoom) / 2);
			float yOff = Math.max(0, (getHeight() - this.contentHeight * this.zoom) / 2);
			drawMatrix.postTranslate(xOff, yOff);
			drawMatrix.invert(inverseMatrix);
			matrixDirty = false;
		}
	}
	
	/**
	 * The float offsets are kept separately so that sub-pixel motion is not lost to the int
	 * scrollTo.
	 */
	public final void scrollToClamped(float x, float y)
	{
		// Uses the range at the current zoom. Example: with range 1020, x -5 gives 0 and 1030.7
		// gives 1020, while 12.6 is stored as 12.6 but scrolls to 12.
		int maxX = getScrollRangeX();
		int maxY = getScrollRangeY();
		if (x < 0)
			x = 0;
		else if (x > maxX)
			x = maxX;
		if (y < 0)
			y = 0;
		else if (y > maxY)
			y = maxY;
		scrollOffsetX = x;
		scrollOffsetY = y;
		scrollTo((int) x, (int) y);		
	}
	
	public final void setContentHeight(float contentHeight)
	{
		this.contentHeight = contentHeight;
		this.matrixDirty = true;
		requestLayout();
	}
	
	public final void setContentWidth(float contentWidth)
	{
		this.contentWidth = contentWidth;
		this.matrixDirty = true;
		requestLayout();
	}
	
	public final void setMaxZoom(float maxZoom)
	{
		// Negative limits become 0. Re-applying the zoom clamps the current zoom and scroll to the
		// new limits and notifies the listener.
		this.maxZoom = Math.max(maxZoom, 0);
		setZoom(zoom);
	}
	
	public final void setMinZoom(float minZoom)
	{
		this.minZoom = Math.max(minZoom, 0);
		setZoom(zoom);
	}
	
	public final void setScrollZoomViewListener(ScrollZoomListener scrollZoomViewListener)
	{
		this.scrollZoomListener = scrollZoomViewListener;
	}
	
	public final void setZoom(float scale)
	{
		this.zoom = clampZoom(scale);
		// Keeps the same scroll offsets, only clamped again to the new zoom's range; zoomByStep
		// instead adjusts the scroll to hold the view center.
		scrollToClamped(scrollOffsetX, scrollOffsetY);
		this.matrixDirty = true;
		this.invalidate();
		if (this.scrollZoomListener != null)
			this.scrollZoomListener.onZoomChanged();
	}

	public final void zoomByStep(boolean in)
	{
		float prevZoom = this.zoom;
		float sX = this.scrollOffsetX;
		float sY = this.scrollOffsetY;
		float scale = in ? zoomStep : (1f / zoomStep);

		float oldZoom = this.zoom;
		// The step is applied directly to read back the clamped target, then undone below.
		// Example: zoom 1 stepping in gives 1.5. In a 480-wide view at scroll 0, midX 240 gives a
		// target scroll of 240*1.5 - 240 = 120 if the range allows.
		this.zoom = clampZoom(scale * oldZoom);

		float zoomChange = this.zoom / oldZoom;
		
		float midX = getWidth() / 2 + this.scrollOffsetX;
		float midY = getHeight() / 2 + this.scrollOffsetY;
		
		scrollToClamped(midX * zoomChange - midX + this.scrollOffsetX, midY * zoomChange - midY + this.scrollOffsetY);
		
		float targetZoom = this.zoom;
		float targetX = this.scrollOffsetX;
		float targetY = this.scrollOffsetY;
		
		// restore the start state and animate towards the target
		this.zoom = prevZoom;		
		scrollToClamped(sX, sY);
		
		this.clearAnimation();
		ZoomAnimation za = new ZoomAnimation(this);
		za.startZoom = prevZoom;
		za.endZoom = targetZoom;
		za.startScrollX = sX;
		za.startScrollY = sY;
		za.endScrollX = targetX;
		za.endScrollY = targetY;
		za.setDuration(333);
		this.startAnimation(za);
	}
	
	public final void zoomToRect(RectF rect, boolean animate, int viewWidth, int viewHeight)
	{
		float prevZoom = this.zoom;
		float prevX = this.scrollOffsetX, prevY = this.scrollOffsetY;
		
		// The caller's rect is narrowed in place to the content bounds; if they do not overlap, it
		// is left as is.
		rect.intersect(0, 0, this.contentWidth, this.contentHeight);
		// Takes the smaller fit ratio so the whole rect fits in viewWidth by viewHeight, and
		// setZoom clamps it. Example: a 200x100 rect in 400x400 gives min(2, 4) = 2.
		this.setZoom(Math.min(viewWidth / rect.width(), viewHeight / rect.height()));
		rect = new RectF(rect.left * this.zoom, rect.top * this.zoom, rect.right * this.zoom, rect.bottom * this.zoom);
		// Centering uses the view's own size. A 400x200 scaled rect in a 400x400 view gives yOff
		// -100, which the clamp stops at 0.
		float xOff = (rect.width() - getWidth()) / 2;
		float yOff = (rect.height() - getHeight()) / 2;
		this.scrollToClamped(rect.left + xOff, rect.top + yOff);
		
		if (animate)
		{
			float targetZoom = this.zoom;
			float targetX = this.scrollOffsetX;
			float targetY = this.scrollOffsetY;
			
			this.zoom = prevZoom;		
			this.scrollToClamped(prevX, prevY);
			
			this.clearAnimation();
			ZoomAnimation za = new ZoomAnimation(this);
			za.startZoom = prevZoom;
			za.endZoom = targetZoom;
			za.startScrollX = prevX;
			za.startScrollY = prevY;
			za.endScrollX = targetX;
			za.endScrollY = targetY;
			za.setDuration(333);
			this.startAnimation(za);
		}
	}
	
	private static float zoomStep = 1.5f;
	
	private float minZoom = 1, maxZoom = 1;
	private float zoom = 1;
	private float contentWidth, contentHeight;
	private float scrollOffsetX, scrollOffsetY;
	
	private Matrix drawMatrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	private boolean matrixDirty;
	
	private int minFlingVelocity, maxFlingVelocity;
	private int touchSlop;
	private int primaryPointerId = -1;
	private int secondaryPointerId = -1;
	@SuppressLint("NewApi")
	private VelocityTracker velocityTracker;
	private Scroller scroller = new Scroller(getContext());
	
	private boolean dragging, hasMoved;
	private MotionEvent previousEvent;
	private MotionEvent downEvent;
	
	private ScrollZoomListener scrollZoomListener;
}
