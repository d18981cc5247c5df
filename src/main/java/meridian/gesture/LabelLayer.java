/*
 * Keeps the overlay views placed on the zoomable image and answers which of them lies under a
 * touch point. addView measures each view against canvasSize, lays it out at its own origin and
 * turns on its drawing cache, so canvasSize should be set before views are added. The views list
 * holds every placed view in insertion order; pinnedViews and staleViews are subsets of it that
 * the removal methods treat differently. spatialIndex, hitFilter and sortedOverlays tie TileEntry
 * records to the index, the filter and the priority comparator.
 */
package meridian.gesture;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import meridian.AnchorPosition;
import meridian.AnchoredLayoutParams;
import meridian.util.DynamicAabbTree;
import meridian.util.RectFilter;

public final class LabelLayer
{
	/**
	 * Spatial index whose user data for each id is a TileEntry, the value that hitFilter reads.
	 */
	DynamicAabbTree spatialIndex = new DynamicAabbTree();
	RectFilter hitFilter = new TileRectFilter(this);

	ArrayList views = new ArrayList<View>();
	ArrayList pinnedViews = new ArrayList<View>();
	ArrayList staleViews = new ArrayList<View>();
	/**
	 * Sorted by TileDistanceComparator, so higher placemark priority comes first.
	 */
	TreeSet<TileEntry> sortedOverlays = new TreeSet<TileEntry>(new TileDistanceComparator(this));

	PointF canvasSize = new PointF();
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	RectF drawRect = new RectF(), mappedRect = new RectF();

	Matrix rotationMatrix = new Matrix();


	boolean needsRedraw = false;

	public boolean visible = false;

	/**
	 * Returns the first view in insertion order whose hit box contains (x, y), or null. Each box
	 * starts at the view's anchor in map units, is sized and shifted by its params, rotated by the
	 * map rotation, then replaced by its axis-aligned bounds.
	 */
	final View findViewAt(float x, float y, float scale, float minScale, float maxScale,
			float rotation)
	{
		RectF r = new RectF();
		Matrix m = new Matrix();

		if (views != null && views.size() > 0)
		{
			// Iterates a snapshot array, so changes to the list during the scan cannot break the
			// loop.
			for (Object obj : views.toArray())
				if (obj instanceof View)
				{
					View view = ((View)obj);
					AnchoredLayoutParams params = (AnchoredLayoutParams)view.getLayoutParams();
					// marginY works as an upper zoom limit and marginX as a lower one, each with
					// 5% slack; for example marginY 2 at scale 2.2 gives 2.09 > 2, so the view is
					// skipped.
					if (params.marginY > 0 && scale * 0.95f > params.marginY || params.marginX > 0 && scale * 1.05 < params.marginX)
						continue;
					r.set(params.anchorX, params.anchorY, params.anchorX + view.getWidth(), params.anchorY + view.getHeight());
					float dx, dy;
					if (!params.clipToBounds)
					{
						// Unclipped views keep a fixed screen size, so their pixel size and shift
						// shrink into map units; a 100px wide view at scale 2 covers 50 units.
						r.set(r.left, r.top, r.left + r.width() / scale, r.top + r.height() / scale);
						dx = params.shiftX / scale;
						dy = params.shiftY / scale;
					}
					else
					{
						dx = dy = 0;
						// Clipped views keep map size; FROM_MAX and FROM_MIN divide by maxScale or
						// minScale instead.
						switch (params.sizeMode)
						{
							case FROM_MAX:
								r.set(r.left, r.top, r.left + r.width() / maxScale, r.top + r.height() / maxScale);
								break;
							case FROM_MIN:
								r.set(r.left, r.top, r.left + r.width() / minScale, r.top + r.height() / minScale);
								break;
							default:
								break;
						}
					}
					m.reset();
					// Moves the box so the anchor lands at its named point; rotation is given in
					// radians and becomes negated degrees, so PI/2 turns into -90. Views with
					// wrapContent are not rotated.
					switch (params.anchor)
					{
						case CENTER:
							r.offset(-r.width() / 2.0f, -r.height() / 2.0f);
							if (!params.wrapContent)
								m.setRotate((float)(-180.0f * rotation / Math.PI), r.centerX(), r.centerY());
							break;
						case CENTER_BOTTOM:
							r.offset(-r.width() / 2.0f, -r.height());
							if (!params.wrapContent)
								m.setRotate((float)(-180.0f * rotation / Math.PI), r.centerX(), r.bottom);
							break;
						case CENTER_TOP:
							r.offset(-r.width() / 2.0f, 0.0f);
							if (!params.wrapContent)
								m.setRotate((float)(-180.0f * rotation / Math.PI), r.centerX(), r.top);
							break;
						case CENTER_POINT:
							r.offset(-dx, -dy);
							if (!params.wrapContent)
								m.setRotate((float)(-180.0f * rotation / Math.PI), r.left + dx, r.top + dy);
							break;
						default:
							break;
					}
					// mapRect keeps the bounding box of the rotated rectangle, so the hit area can
					// be larger than the drawn view.
					m.mapRect(r);
					if (r.contains(x, y))
						return view;
				}
		}
		return null;
	}

	public final synchronized void clearViews()
	{
		for (Object obj : views)
			((View)obj).destroyDrawingCache();

		pinnedViews.clear();
		views.clear();
		staleViews.clear();
	}

	/**
	 * The drawing cache is destroyed only when the view was in views; stale and pinned entries are
	 * removed either way.
	 */
	public final void removeView(View view)
	{
		if (view != null && views.remove(view))
			view.destroyDrawingCache();

		staleViews.remove(view);
		pinnedViews.remove(view);
	}

	/**
	 * Params are replaced by centered, wrap-content AnchoredLayoutParams when null, and by ones
	 * keeping only width and height when of another type; AnchoredLayoutParams are used as given.
	 */
	public final synchronized void addView(View view, ViewGroup.LayoutParams params, boolean isPinned)
	{
		int w = View.MeasureSpec.makeMeasureSpec((int)canvasSize.x, View.MeasureSpec.AT_MOST);
		int h = View.MeasureSpec.makeMeasureSpec((int)canvasSize.y, View.MeasureSpec.AT_MOST);

		// If no LayoutParams were given, or they were not our custom type, make new ones
		ViewGroup.LayoutParams src = params == null ? new AnchoredLayoutParams(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, AnchorPosition.CENTER, true) : params;
		AnchoredLayoutParams copy = !(src instanceof AnchoredLayoutParams) ? new AnchoredLayoutParams(0, 0, src.width, src.height, AnchorPosition.CENTER, true) : (AnchoredLayoutParams)src;

		view.measure(w, h);

		view.setLayoutParams(copy);

		int x0 = 0, y0 = 0;
		int x1 = copy.width, y1 = copy.height;

		// Resolves each dimension: MATCH_PARENT takes the canvas size, WRAP_CONTENT the measured
		// size, anything else stays in pixels; a canvas of 800x600 with MATCH_PARENT width and a
		// view measured 40 high lays out as (0, 0, 800, 40).
		if (x1 == ViewGroup.LayoutParams.MATCH_PARENT || x1 == ViewGroup.LayoutParams.FILL_PARENT)
			x1 = (int)canvasSize.x;
		if (x1 == ViewGroup.LayoutParams.WRAP_CONTENT)
			x1 = view.getMeasuredWidth();

		if (y1 == ViewGroup.LayoutParams.MATCH_PARENT || y1 == ViewGroup.LayoutParams.FILL_PARENT)
			y1 = (int)canvasSize.y;
		if (y1 == ViewGroup.LayoutParams.WRAP_CONTENT)
			y1 = view.getMeasuredHeight();

		view.layout(x0, y0, x1, y1);

		view.setDrawingCacheEnabled(true);

		views.add(view);
		if (isPinned)
			pinnedViews.add(view);
	}



	/**
	 * Keeps listed views by identity; stale views also stay in views, but pinned views survive
	 * only when listed, and an empty call drops every pinned view.
	 */
	public final synchronized void removeViewsExcept(View... views)
	{
		// Remove all drawn views not listed, unless they are in the stale views list
		for (Iterator i = this.views.iterator(); i.hasNext();)
		{
			View v = (View)i.next();
			if (staleViews.contains(v))
				continue;
			boolean hasView = false;
			for (View keeper : views)
				if (keeper == v)
				{
					hasView = true;
					break;
				}

			if (!hasView)
			{
				v.destroyDrawingCache();
				i.remove();
			}
		}

		// Drop pinned views that are not listed
		for (Iterator i = pinnedViews.iterator(); i.hasNext();)
		{
			View v = (View)i.next();
			boolean hasView = false;
			for (View keeper : views)
				if (keeper == v)
				{
					hasView = true;
					break;
				}

			if (!hasView)
				i.remove();
		}
	}
}
