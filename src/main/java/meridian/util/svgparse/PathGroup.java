package meridian.util.svgparse;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stores a collection of {@link StyledPath} objects and draws them.
 */
public final class PathGroup implements Serializable {
	// All paths in the map
	private ArrayList groups;

	// The bounding box of all paths
	public SerializableRectF bounds = new SerializableRectF();

	// The picture drawn based on the current collection of paths
	private transient Picture picture;

	/**
	 * Create a new drawable path group.
	 * 
	 * @param styledPaths
	 *            A list of {@link StyledPath} objects.
	 * @param bounds
	 *            The bounding box of all paths.
	 */
	public PathGroup(ArrayList styledPaths, RectF bounds) {
		// The list is kept, not copied, so recycle also empties the caller's list.
		this.groups = styledPaths;
		this.bounds.set(bounds);
	}

	/**
	 * Cleanup data we no longer need.
	 */
	public final void recycle() {
		if (groups != null) {
			int len = groups.size();
			for (int i = 0; i < len; i++) {
				StyledPath group = (StyledPath) groups.get(i);
				// The shader is detached from style and the group before the bitmap is recycled,
				// so paints created later never hold the recycled bitmap.
				if (group.style != null)
					group.style.setShader(null);
				group.shader = null;

				// Recycle the texture
				if (group.texture != null && !group.texture.isRecycled())
					group.texture.recycle();
			}

			groups.clear();
		}

		// Bounds is null after recycle; the group cannot be drawn or measured again.
		bounds = null;
		picture = null;
	}

	/**
	 * Draw the collection of paths within their paint style attributes to the
	 * given canvas.
	 * 
	 * @param clipRect
	 *            The current clipping rectangle.
	 * @param LOD
	 *            Level of Detail, which is used to control shaders and
	 *            shadows on a per layer basis.
	 * @param scale
	 *            The current view range.
	 * @param c
	 *            Canvas to draw on.
	 */
	public final void draw(RectF clipRect, int LOD, float scale, Canvas c) {
		Paint paint;
		RectF bounds;

		// After recycle the list is empty, so this loop draws nothing.
		Iterator iterator = groups.iterator();
		while (iterator.hasNext()) {
			StyledPath group = (StyledPath) iterator.next();

			// Only draw these paths if they intersect the
			// clipping rectangle
			if (RectF.intersects(clipRect, group.bounds)) {
				// One rect is reused for every path in the group; computeBounds overwrites it each
				// time, so no reset is needed.
				bounds = new RectF();
				paint = group.createPaint(LOD, scale);

				if (paint != null) {
					// Textured paint
					if (paint.getShader() != null) {
						// Textured groups are drawn while holding the style's lock.
						synchronized (group.style) {
							// Draw all paths in this group
							Iterator pathsIterator = group.paths.iterator();
							while (pathsIterator.hasNext()) {
								SerializablePath path = (SerializablePath) pathsIterator
										.next();
								path.computeBounds(bounds, false);

								// Only draw paths intersecting the clipping
								// rect
								if (RectF.intersects(clipRect, bounds))
									c.drawPath(path, paint);
							}
						}
					}
					// Non textured paint
					else {
						// Anti-aliasing is forced only for untextured paints; textured paints keep
						// the style's setting.
						paint.setAntiAlias(true);

						// Draw all paths in this group
						Iterator pathsIterator = group.paths.iterator();
						while (pathsIterator.hasNext()) {
							SerializablePath path = (SerializablePath) pathsIterator
									.next();
							path.computeBounds(bounds, false);

							// Only draw paths intersecting the clipping
							// rect
							if (RectF.intersects(clipRect, bounds))
								c.drawPath(path, paint);
						}
					}
				}

				// Yield this thread's processor time
				Thread.yield();
			}
		}
	}
}
