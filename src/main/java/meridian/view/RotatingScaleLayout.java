/*
 * Frame layout that draws its children rotated and scaled about its own center. It maps touch
 * points back through the inverse transform, so the first child receives events in its unrotated
 * coordinates. setRotation, setScale and size changes only mark the matrix dirty, and updateMatrix
 * rebuilds it and its inverse on the next draw or getMatrix call.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class RotatingScaleLayout extends FrameLayout
{
	public RotatingScaleLayout(Context context)
	{
		super(context, null, 0);
	}
	
	private void updateMatrix()
	{
		if (matrixDirty)
		{
			camera.save();
			camera.rotateZ(rotationDegrees);
			camera.getMatrix(transformMatrix);
			camera.restore();
			// rotate and scale around the view center
			int cX = getWidth() / 2;
			int cY = getHeight() / 2;
			transformMatrix.postScale(scaleFactor, scaleFactor);
			transformMatrix.preTranslate(-cX, -cY);
			// The result is T(c)*S*R*T(-c). With size 200x100, scale 2 and no rotation, point
			// (150,50) goes to (50,0), then (100,0), then (200,50).
			transformMatrix.postTranslate(cX, cY);
			transformMatrix.invert(inverseMatrix);
			matrixDirty = false;
		}
	}
	
	@Override protected final void dispatchDraw(Canvas canvas)
	{
		updateMatrix();
		canvas.save();
		canvas.concat(transformMatrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	@Override public final boolean dispatchTouchEvent(MotionEvent ev)
	{
		float[] ev_pts = touchPoint;
		ev_pts[0] = ev.getX();
		ev_pts[1] = ev.getY();
		// Uses the inverse from the last rebuild, since nothing rebuilds it here; events reach
		// only the first child when there is one.
		inverseMatrix.mapPoints(ev_pts);
		ev.setLocation(ev_pts[0], ev_pts[1]);
		return this.getChildCount() > 0 ? this.getChildAt(0).dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
	}
	
	@Override public final Matrix getMatrix()
	{
		updateMatrix();
		return transformMatrix;
	}
	
	@Override public final void setRotation(float rotation)
	{
		// Takes radians and negates them, so pi/2 gives -90 degrees.
		this.rotationDegrees = (float) -Math.toDegrees(rotation);
		matrixDirty = true;
		invalidate();
	}
	
	@Override protected final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The center moves with the size, so the matrix is rebuilt around the new one.
		matrixDirty = true;
	}
	
	public final void setScale(float scale)
	{
		this.scaleFactor = scale;
		matrixDirty = true;
		invalidate();
	}
	
	private float rotationDegrees;
	private float scaleFactor = 1;
	private boolean matrixDirty;
	private Matrix transformMatrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	private Camera camera = new Camera();
	private float[] touchPoint = new float[2];
}
