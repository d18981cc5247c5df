/*
 * Builds a tree of placemark groups for map labels, where each group is either rooted at an area
 * placemark or is a rootless box bounded by its contents, and holds point members plus nested sub
 * groups. Construction sorts the placemarks and adds areas before points. Each new area group is
 * merged into the tree by containment, so points are filed into the sub groups that hold them.
 * limitGroupSize then caps each group's direct children. showLabels walks the tree through
 * assignLabels to give each placemark id one layout params entry carrying scale values, then adds
 * a marker view per visible label.
 */
package meridian.app2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import meridian.AnchoredLayoutParams;
import meridian.AnchorPosition;
import meridian.gesture.LabelLayer;
import meridian.util.BitmapLoader;
import meridian.view.MapCallbacks;
import meridian.view.MarkerLabelView;

public final class PlacemarkGroup {
	public Placemark root = null;
	public ArrayList subGroups = new ArrayList();
	/**
	 * Point placemarks held directly by this group. A point can also sit in other groups, because
	 * members are offered to newly added or overlapping groups without being removed here.
	 */
	public ArrayList members = new ArrayList();
	/**
	 * Union of the member bounds when the group is built from a list; otherwise getBounds lazily
	 * takes it from root.bounds. It may stay null.
	 */
	private RectF bounds = null;
	public float priority = -1;
	/**
	 * Set to 1.1 on the first addPlacemark to a rootless group and multiplied by 1.1 on each later
	 * one, so after three adds it is about 1.331.
	 */
	private float scaleFactor = -1; // initially represents the unadjusted scale
	// factor
	private int lastIndex = -1;
	/**
	 * Created on first use in showLabels; it maps a placemark type to its prepared white icon, so
	 * each type's bitmap is processed once per group.
	 */
	private HashMap iconCache;

	/**
	 * Bounds must exist before addPlacemarks runs, because the rootless path drops any placemark
	 * whose bounds miss this group's bounds. The size limit runs last, on the finished tree.
	 */
	private PlacemarkGroup(List placemarks) {
		computeBounds(placemarks);
		addPlacemarks(placemarks);
		limitGroupSize(30);
	}

	public PlacemarkGroup(MapData data) {
		// placemarks are sorted before they are grouped
		this(sortedPlacemarks(data.getPlacemarks()));
	}

	private static List sortedPlacemarks(List placemarks) {
		Collections.sort(placemarks, Placemark.GROUP_ORDER);
		return placemarks;
	}

	/**
	 * Starts an empty group for one area. The area's sortKey is raised by a factor of 1.1 here and
	 * again for each placemark added later. A non-area throws, so callers check isArea first.
	 */
	private PlacemarkGroup(Placemark rootArea) {
		if (!rootArea.isArea()) {
			throw new RuntimeException("Placemark " + rootArea.id
					+ " is not an area, it can not be the root of a group.");
		}
		root = rootArea; // root MUST be an area.
		root.sortKey *= 1.1;
		addPlacemarks(null);
		limitGroupSize(30);
	}

	/**
	 * Splits a group when its direct children exceed maxGroupSize + 1 while the sub groups alone
	 * still leave room. For example, with a limit of 30, 45 members and no sub groups, the members
	 * are sorted by MEMBER_ORDER, the first 30 stay, and 15 move into a new rootless sub group,
	 * giving 31 children. Every sub group, the new one included, is then limited the same way.
	 */
	private void limitGroupSize(int maxGroupSize) {
		if ((subGroups.size() + members.size()) > maxGroupSize + 1
				&& subGroups.size() < maxGroupSize + 1) {
			Collections.sort(members, Placemark.MEMBER_ORDER);
			int childCount = maxGroupSize - subGroups.size();

			// extras is a view of the old list. members is replaced by a copy rather than cut
			// down, so that view stays valid for the new group's constructor. The new group then
			// shares this group's RectF instance in place of its own computed bounds.
			List extras = members.subList(childCount, members.size());
			members = new ArrayList(members.subList(0, childCount));

			PlacemarkGroup newGroup = new PlacemarkGroup(extras);
			newGroup.bounds = bounds;
			subGroups.add(newGroup);
		}

		final Iterator subGroupIt = subGroups.iterator();
		while (subGroupIt.hasNext()) {
			((PlacemarkGroup) subGroupIt.next())
					.limitGroupSize(maxGroupSize);
		}
	}

	private void addPlacemarks(List placemarks) {
		if (placemarks == null) {
			return;
		}

		ArrayList subAreas = new ArrayList();
		ArrayList points = new ArrayList();

		if (root != null) {
			final Iterator pmIt = placemarks.iterator();
			Placemark placemark;
			while (pmIt.hasNext()) {
				placemark = (Placemark) pmIt.next();
				if (root.overlaps(placemark)) {
					if (!placemark.isArea()) {
						if (root.containsPoint(placemark.getPosition())) {
							points.add(placemark);
						}
					} else {
						if (root.matchesArea(placemark)
								|| root.containsPoint(placemark.outline
										.get(0))) {
							continue;
						}
						subAreas.add(placemark);
					}
				}
			}
		} else {
			final Iterator pmIt = placemarks.iterator();
			Placemark placemark;
			while (pmIt.hasNext()) {
				placemark = (Placemark) pmIt.next();
				if (!Placemark.intersects(getBounds(), placemark.bounds)) {
					continue;
				}

				if (placemark.isArea()) {
					subAreas.add(placemark);
				} else {
					points.add(placemark);
				}
			}
		}

		// areas are added before points, in area order
		Collections.sort(subAreas, Placemark.AREA_ORDER);

		// Areas go first so that their sub groups already exist when points arrive; addPlacemark
		// files a point into a matching sub group only if that group is present, and otherwise
		// keeps it as a direct member.
		final Iterator areaIt = subAreas.iterator();
		while (areaIt.hasNext()) {
			addPlacemark((Placemark) areaIt.next());
		}

		final Iterator pointIt = points.iterator();
		while (pointIt.hasNext()) {
			addPlacemark((Placemark) pointIt.next());
		}
	}

	/**
	 * Recursively fills labels with one AnchoredLayoutParams per placemark id, setting marginY and
	 * marginX to scales from computeScale rather than to pixels. labelHeight and labelWidth are
	 * levels on the calculator's axis. An existing entry is reused with its margins overwritten,
	 * so a placemark reached through several groups keeps the values from the last visit.
	 */
	private void assignLabels(PlacemarkGroup group,
			Hashtable labels, float labelHeight,
			float labelWidth, float boundsArea,
			ScaleCalculator scaleCalculator) {
		Placemark groupRoot = group.root;
		float boxWidth = labelWidth;

		if (groupRoot != null) {
			// The area ratio is mapped the way ScaleCalculator maps scales: 0.5 gives -1/0.5 + 2 =
			// 0, 0.25 gives -2, and ratios of 1 or more stay unchanged. A resulting negative level
			// falls back to 95% of the range.
			float normalized = groupRoot.area / boundsArea;
			if (normalized < 1) {
				normalized = (-1.0f / normalized) + 2.0f;
			}

			boxWidth = normalized + scaleCalculator.offset;

			if (boxWidth < 0) {
				boxWidth = scaleCalculator.range * 0.95f; // largest
			}

			// a group without members and sub groups uses labelWidth
			if ((group.members.size() + group.subGroups.size()) <= 0) {
				boxWidth = labelWidth;
			}

			AnchoredLayoutParams lp = (AnchoredLayoutParams) labels
					.get(groupRoot.id);

			if (lp == null) {
				lp = new AnchoredLayoutParams(
						Math.round(groupRoot.x),
						Math.round(groupRoot.y), 0, 0,
						AnchorPosition.CENTER, false);
				lp.pivot = groupRoot;
				labels.put(groupRoot.id, lp);
			}
			lp.marginY = scaleCalculator.computeScale(boxWidth);
			lp.marginX = scaleCalculator.computeScale(labelHeight);
		}

		if (groupRoot != null) {
			labelHeight = boxWidth * 0.95f;
			if (labelHeight > (scaleCalculator.range * 0.95f)) {
				labelHeight = scaleCalculator.range * 0.95f;
			}
		}

		// members always use labelWidth
		final Iterator pmIt = group.members.iterator();
		while (pmIt.hasNext()) {
			Placemark pm = (Placemark) pmIt.next();
			AnchoredLayoutParams lp = (AnchoredLayoutParams) labels
					.get(pm.id);
			if (lp == null) {
				lp = new AnchoredLayoutParams(
						Math.round(pm.x),
						Math.round(pm.y), 0, 0,
						AnchorPosition.CENTER, true);
				lp.pivot = pm;
				labels.put(pm.id, lp);
			}
			lp.marginY = scaleCalculator.computeScale(labelWidth);
			lp.marginX = scaleCalculator.computeScale(labelHeight);
		}

		// descend
		final Iterator subIt = group.subGroups.iterator();
		while (subIt.hasNext()) {
			PlacemarkGroup subGroup = (PlacemarkGroup) subIt
					.next();
			float nextHeight = subGroup.root != null ? labelHeight
					: labelWidth * 0.95f;
			assignLabels(subGroup, labels, nextHeight, labelWidth,
					boundsArea, scaleCalculator);
		}
	}

	/**
	 * Places otherGroup into this tree by containment: inside a sub group that holds it, around
	 * sub groups it holds, or beside them as a new sub group that is then offered this group's
	 * members. Always returns true.
	 */
	private boolean mergeGroup(PlacemarkGroup otherGroup) {
		// invalidate the last index
		lastIndex = -1;

		final Iterator contain = subGroups.iterator();

		// check if we are being appended to a sub group
		while (contain.hasNext()) {
			PlacemarkGroup subGroup = (PlacemarkGroup) contain
					.next();
			if (subGroup.root == otherGroup.root) {
				// the same root, or the same bounds without a root, is
				// already present
				if ((subGroup.root != null)
						|| otherGroup.getBounds().equals(
								subGroup.getBounds())) {
					return true;
				}
			}
		}

		// whether otherGroup still has to be added to this group
		boolean addGroup = true;

		// cleared once a sub group has been moved into otherGroup
		boolean highestBounds = true;

		final Iterator checkBounds = subGroups.iterator();
		while (checkBounds.hasNext()) {
			final PlacemarkGroup subGroup = (PlacemarkGroup) checkBounds
					.next();

			if (!Placemark.intersects(subGroup.getBounds(),
					otherGroup.getBounds())) {
				// no collision, no action needed
				continue;
			}

			if (subGroup.root == null) {
				if (highestBounds
						&& subGroup.getBounds().contains(
								otherGroup.getBounds())) {
					// recurse and finish
					subGroup.mergeGroup(otherGroup);
					addGroup = false;
				} else if ((otherGroup.root != null)
						&& otherGroup.root.containsRect(subGroup.getBounds())) {
					// move subGroup into otherGroup
					checkBounds.remove();
					// The removal goes through the iterator; calling subGroups.remove inside this
					// loop would make the next call to next throw ConcurrentModificationException.
					otherGroup.mergeGroup(subGroup);
					highestBounds = false;
				} else if ((otherGroup.root == null)
						&& otherGroup.getBounds().contains(
								subGroup.getBounds())) {
					checkBounds.remove();
					// add subGroup to otherGroup
					otherGroup.mergeGroup(subGroup);
					highestBounds = false;
				} else {
					// partial overlap
					subGroup.absorbGroup(otherGroup);
				}
			} else {
				if (highestBounds
						&& // otherGroup lies inside the root area of subGroup
						((((otherGroup.root != null) && subGroup.root
								.containsPoints(otherGroup.root.outline)) || ((otherGroup.root == null) && subGroup.root
								.containsRect(otherGroup.getBounds()))))) {
					subGroup.mergeGroup(otherGroup);
					addGroup = false;
				} else if ((otherGroup.root != null)
						&& otherGroup.root.containsPoints(subGroup.root.outline)) {
					// move subGroup into otherGroup
					checkBounds.remove();
					otherGroup.mergeGroup(subGroup);
					highestBounds = false;
				} else if ((otherGroup.root == null)
						&& otherGroup.getBounds().contains(subGroup.getBounds())) {
					// move subGroup into otherGroup
					checkBounds.remove();
					otherGroup.mergeGroup(subGroup);
					highestBounds = false;
				} else {
					// partial overlap
					subGroup.absorbGroup(otherGroup);
				}
			}
		}

		if (addGroup) {
			subGroups.add(otherGroup);
			// offer the members of this group to the added group
			for (Placemark member : (ArrayList<Placemark>) members) {
				otherGroup.addPlacemark(member);
			}
		}
		return true;
	}

	/**
	 * Handles partial overlap: this group's members are offered to otherGroup, sub groups lying
	 * inside otherGroup are merged into it, and partly overlapping ones recurse. Nothing is
	 * removed here, so those members and sub groups stay referenced from this group as well.
	 * Always returns true.
	 */
	private boolean absorbGroup(PlacemarkGroup otherGroup) {
		// offer all of our members to the other group
		for (Placemark member : (ArrayList<Placemark>) members) {
			otherGroup.addPlacemark(member);
		}

		// for each sub group, check if they intersect
		final Iterator checkRoots = subGroups.iterator();
		while (checkRoots.hasNext()) {
			final PlacemarkGroup subGroup = (PlacemarkGroup) checkRoots
					.next();

			if (Placemark.intersects(subGroup.getBounds(),
					otherGroup.getBounds())) {
				// there must be an overlap
				if (subGroup.root == null) {
					if ((otherGroup.root != null)
							&& otherGroup.root.containsRect(subGroup
									.getBounds())) {
						// sub group lies inside the other root area
						otherGroup.mergeGroup(subGroup);
					} else if ((otherGroup.root == null)
							&& otherGroup.getBounds().contains(
									subGroup.getBounds())) {
						// sub group is bound by other group
						otherGroup.mergeGroup(subGroup);
					} else {
						subGroup.absorbGroup(otherGroup);
					}
				} else {
					if ((otherGroup.root != null)
							&& otherGroup.root.containsPoints(subGroup.root.outline)) {
						// sub group root lies inside the other root area
						otherGroup.mergeGroup(subGroup);
					} else if ((otherGroup.root == null)
							&& otherGroup.getBounds().contains(
									subGroup.getBounds())) {
						// sub group is bound by other group
						otherGroup.mergeGroup(subGroup);
					} else {
						subGroup.absorbGroup(otherGroup);
					}
				}
			}
		}
		return true;
	}

	/**
	 * An area becomes its own group and is merged into the tree. A point goes to each sub group
	 * that holds it, or becomes a member when none does. Always returns true.
	 */
	private boolean addPlacemark(Placemark placemark) {
		// every added placemark raises the scale of this group
		if (root != null) {
			root.sortKey *= 1.1f;
		} else {
			scaleFactor = scaleFactor != -1 ? scaleFactor * 1.1f : 1.1f;
		}

		if (placemark.isArea()) {
			return mergeGroup(new PlacemarkGroup(placemark));
		} else {
			if (members.contains(placemark)) {
				// we already added this one
				return true;
			}

			// points are too small to create sub containers for, if inside
			// an area, place in that area
			boolean addedToContainer = false;
			// The loop has no break, so a point inside several overlapping sub groups is added to
			// each of them, and rooted ones also require the point to lie inside their outline.
			final Iterator contains = subGroups.iterator();

			// check if the point is inside a sub area. If it is inside a sub
			// area, add it to that sub area
			while (contains.hasNext()) {
				final PlacemarkGroup areaSub = (PlacemarkGroup) contains
						.next();

				if (areaSub.getBounds().contains(placemark.x,
						placemark.y)) {
					if (areaSub.root == null) {
						// generic boxes only require a bounds check
						areaSub.addPlacemark(placemark);
						addedToContainer = true;
					} else if (areaSub.root.containsPoint(placemark.getPosition())) {
						areaSub.addPlacemark(placemark);
						addedToContainer = true;
					} // else point was not in container
				} // else point not in area
			}

			if (!addedToContainer) {
				// no sub area managed the placemark, add to our set of members
				members.add(placemark);
			}
			return true;
		}
	}

	/**
	 * Unions the non-null bounds; the first is copied so that widening never changes a placemark's
	 * own RectF. For example, (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10). An empty list or
	 * all-null bounds leaves bounds null.
	 */
	private void computeBounds(List placemarks) {
		final Iterator it = placemarks.iterator();

		while (it.hasNext()) {
			Placemark pm = (Placemark) it.next();
			RectF placemarkBounds = pm.bounds;
			if ((bounds == null) && (placemarkBounds != null)) {
				bounds = new RectF(placemarkBounds);
			} else if ((bounds != null) && (placemarkBounds != null)) {
				bounds.left = Math.min(bounds.left, placemarkBounds.left);
				bounds.top = Math.min(bounds.top, placemarkBounds.top);
				bounds.right = Math.max(bounds.right,
						placemarkBounds.right);
				bounds.bottom = Math.max(bounds.bottom,
						placemarkBounds.bottom);
			}
		}
	}

	public final RectF getBounds() {
		if (bounds == null) {
			if ((root != null) && root.bounds != null) {
				bounds = root.bounds;
			}
		}

		return bounds;
	}

	/**
	 * Returns this group when placemark is its root or a direct member; otherwise it returns the
	 * first sub group, searched depth first in list order, that finds it, or null.
	 */
	public final PlacemarkGroup findGroup(Placemark placemark) {
		PlacemarkGroup g = this;
		if (root == null || placemark != root) {
			if (!members.contains(placemark)) {
				g = null; // didn't find it in groups, this group, or sub groups
				final Iterator groupIt = subGroups.iterator();
				while (groupIt.hasNext() && g == null) {
					g = ((PlacemarkGroup) groupIt.next())
							.findGroup(placemark);
				}
			}
		}

		return g;
	}

	/**
	 * boundsArea is the square of the world's longer side divided by minScale: 1000 by 500 at
	 * minScale 0.5 gives 2000 squared, or 4,000,000. Labels start at level 0 with width equal to
	 * the full range, and entries come out of the Hashtable in no fixed order.
	 */
	public final void showLabels(LabelLayer layer, Context context,
			RectF worldBounds, float maxScale, float minScale,
			View.OnClickListener listener, MapCallbacks callbacks) {
		layer.visible = true;

		ScaleCalculator scaleCalculator = new ScaleCalculator(minScale, maxScale);

		Hashtable placemarks = new Hashtable(
				members.size() + subGroups.size() + 1);
		assignLabels(this, placemarks, 0.0f, scaleCalculator.range,
				(float) Math.pow(Math.max(worldBounds.width(),
						worldBounds.height()) / minScale, 2.0),
				scaleCalculator);

		Iterator placemarkIt = placemarks.entrySet()
				.iterator();

		while (placemarkIt.hasNext()) {
			Map.Entry entry = (Map.Entry) placemarkIt
					.next();
			AnchoredLayoutParams lp = (AnchoredLayoutParams) entry
					.getValue();

			if (lp.pivot != null) {
				Placemark placemark = (Placemark) lp.pivot;
				if (!placemark.hideLabel) {

					String iconName = placemark.type;
					if (iconCache == null) {
						iconCache = new HashMap();
					}

					Drawable d = (Drawable) iconCache.get(iconName);
					// If neither the type's bitmap nor the generic one loads, d stays null and
					// nothing is cached, so the view gets no icon and the load is retried on the
					// next call.
					if (d == null) {
						Bitmap bm = BitmapLoader.loadBitmap(context, iconName);

						if (bm == null) {
							bm = BitmapLoader.loadBitmap(context, "generic");
						}
						if (bm != null) {
							// Builds a white icon. shadow gets the bitmap drawn 1 pixel lower at
							// alpha 166, and temp gets it at full alpha; SRC_IN with opaque white
							// then keeps each pixel's alpha but turns it white. Drawing temp over
							// shadow leaves a white silhouette with a translucent white fringe
							// along its bottom.
							Bitmap shadow = Bitmap.createBitmap(
									bm.getWidth(), bm.getHeight(),
									Bitmap.Config.ARGB_8888);
							Bitmap temp = Bitmap.createBitmap(
									bm.getWidth(), bm.getHeight(),
									Bitmap.Config.ARGB_8888);
							Canvas tempCanvas = new Canvas(shadow);
							Canvas bmCanvas = new Canvas(temp);

							Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
							shadowPaint.setAlpha(166);

							Paint plainPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

							tempCanvas.drawBitmap(bm, 0f, 1f, shadowPaint);
							tempCanvas.drawColor(0xFFFFFFFF,
									PorterDuff.Mode.SRC_IN);

							bmCanvas.drawBitmap(bm, 0f, 0f, plainPaint);
							bmCanvas.drawColor(0xFFFFFFFF,
									PorterDuff.Mode.SRC_IN);

							tempCanvas.drawBitmap(temp, 0f, 0f, plainPaint);

							d = new BitmapDrawable(context.getResources(), shadow);

							bm.recycle();
							temp.recycle();

							iconCache.put(iconName, d);
						}
					}

					int color = AppConfig.getInstance().theme.primaryColor;
					String title = (placemark.name != null) ? placemark.name : placemark.type;

					View mlv = new MarkerLabelView(context, title, d, color);
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

					lp.clipToBounds = false;

					mlv.setOnClickListener(listener);

					View calloutContent = callbacks != null ? callbacks.createCallout(mlv) : mlv;
					if (calloutContent == null) {
						calloutContent = mlv;
					}

					layer.addView(calloutContent, lp, false);
				}
			}
		}
	}
}
