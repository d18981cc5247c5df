/*
 * Shows a large image as square tiles at several levels of detail on a SurfaceView, with overlay
 * views drawn on top. initCache and computeLevels split the scale range between minimum and
 * maximum into TileGrid levels, and number every tile across all levels so one LRU cache can key
 * them by index. start launches two threads: run, which finds the missing tiles around the screen
 * center and hands them to up to four async render tasks, and a RenderLoop. drawFrame paints
 * whatever is cached through the gesture matrix, then the overlays from the LabelLayer. Surface
 * callbacks decide when start may run, and setters only take effect inside onPreInit.
 */
package meridian.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.LinkedBlockingQueue;

import meridian.AnchoredLayoutParams;
import meridian.app2.Placemark;
import meridian.util.DebugFlags;

public abstract class TiledImageView extends SurfaceView implements SurfaceHolder.Callback, Runnable,
		GestureListener {

	/**
	 * Static, so all instances share it; bitmap filtering smooths tiles drawn at scales between
	 * their level's bounds.
	 */
	static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Keyed by boxed tile index; index -1 holds the base tile that drawFrame uses as a last
	 * resort. It stays null until initCache runs with a positive base size.
	 */
	TileLruCache cache;
	/**
	 * False only while onPreInit runs inside initCache; the protected setters check it and ignore
	 * calls at any other time.
	 */
	private volatile boolean initializing;
	/**
	 * Image size in tiled-image units; the level grids and the initial view rectangle are built
	 * from it.
	 */
	PointF baseSize;
	int backgroundColor;
	/**
	 * Cleared by stop; the run loop checks it once per pass and exits when it is false.
	 */
	volatile boolean running;
	/**
	 * Total number of levels to split between scales below 1 and above 1; rounding up can make the
	 * actual count one larger.
	 */
	private int levelsOfDetail;
	int tileSize;
	private int cacheSize;
	protected boolean touchEnabled;
	/**
	 * Width of each lower level's scale band, from the minimum scale up to 1, and how many such
	 * levels there are.
	 */
	private float lowerScaleStep;
	private int lowerLevels;
	/**
	 * Width of each upper level's scale band, from 1 up to the maximum scale, and how many such
	 * levels there are.
	 */
	private float upperScaleStep;
	private int upperLevels;
	private boolean surfaceReady;
	/**
	 * Set when start is called before the surface exists or before the base size is known;
	 * surfaceCreated and surfaceChanged use it to start later.
	 */
	private boolean startPending;
	/**
	 * Fixed 30-slot buffer reused by every frame, so a frame draws at most 30 tiles.
	 */
	Tile visibleTiles[];
	private RectF surfaceRect;
	RectF visibleRect;
	/**
	 * Per-frame scratch: holds the part of the screen not yet covered by a tile.
	 */
	Region clipRegion;
	private Thread renderThread;
	private Thread decodeThread;
	private View pressedView;
	/**
	 * Ordered from smallest to largest scale; each level's tile indexes start where the previous
	 * level's end, so indexes are unique across levels.
	 */
	TileGrid levels[];
	RectF imageRect;
	GestureTransform imageState;
	GestureConfig touchOptions;
	LabelLayer overlays;
	SurfaceHolder surfaceHolder;

	public TiledImageView(Context context) {
		super(context, null, 0);
		running = false;
		initializing = false;
		backgroundColor = Color.TRANSPARENT;
		// The view is not laid out yet in the constructor, so this is normally 0 by 0 and
		// initCache builds nothing unless onPreInit sets a base size.
		baseSize = new PointF(getWidth(), getHeight());
		levelsOfDetail = 10;
		tileSize = 128;
		cacheSize = 6 * 1024 * 1024;
		touchEnabled = true;
		lowerScaleStep = 0F;
		lowerLevels = 0;
		upperScaleStep = 0F;
		upperLevels = 0;
		surfaceReady = false;
		startPending = false;
		visibleTiles = new Tile[30];
		visibleRect = new RectF();
		clipRegion = new Region();
		imageState = new GestureTransform(this);
		touchOptions = imageState.config;
		overlays = new LabelLayer();
		// Runs onPreInit, so subclasses get their one chance to call the setters here.
		initCache();
		surfaceHolder = getHolder();
		// The callbacks registered here drive start, reinitialize and stop as the surface is
		// created, resized and destroyed.
		if (surfaceHolder != null)
			surfaceHolder.addCallback(this);
	}

	/**
	 * The run loop builds its queue from tiles returned here and then tests hasNoBitmap, so a tile
	 * can come back before its bitmap is decoded.
	 */
	private Tile getTile(int index) {
		return (Tile) cache.get(Integer.valueOf(index), true);
	}

	// Finds the level whose tile index range contains the given tile index.
	static TileGrid getLevelForIndex(TiledImageView view, int index) {
		if (view.levels != null && view.levels.length > 0 && index >= 0) {
			for (TileGrid level : view.levels) {
				// Levels hold contiguous ranges in ascending order, so the first level whose end
				// passes the index owns it. With tile counts 4 and 16 at first indexes 0 and 4,
				// index 7 fails the first level (end 4) and matches the second (end 20).
				if (level.firstIndex + level.tileCount > index) {
					return level;
				}
			}
			// Reached when the index is past the last level's range; a negative index such as the
			// base tile's -1 also gets null.
			return null;
		}
		return null;
	}

	static void putTile(TiledImageView view, Tile tile) {
		// Sizes are divided by 1048576 so the log shows megabytes.
		DebugFlags.log("MapCache putting tile size=%fmb (%fmb)", Float.valueOf((float) tile.getByteSize() / 1048576F),
				Float.valueOf((float) view.cache.size() / 1048576F));
		view.cache.put(Integer.valueOf(tile.index), tile);
	}

	/**
	 * Returns only the tiles the cache yields, packed with no gaps, or null when the input is
	 * empty or no tile was found.
	 */
	private Tile[] getTiles(int indexes[]) {
		if (indexes == null || indexes.length <= 0) {
			return null;
		}
		Tile results[] = new Tile[indexes.length];
		int count = 0;
		for (int i : indexes) {
			Tile tile = getTile(i);
			if (tile != null) {
				results[count++] = tile;
			}
		}

		if (count <= 0) {
			return null;
		}
		if (count == results.length) {
			return results;
		} else {
			Tile out[] = new Tile[count];
			System.arraycopy(results, 0, out, 0, count);
			return out;
		}
	}

	/**
	 * Worked numbers with min 0.25, max 4 and 10 levels: 5 lower levels of step 0.15 and 5 upper
	 * levels of step 0.6. Scale 0.5 gives floor(0.25/0.15)=1, so levels[1]. Scale 2.0 gives
	 * floor(1/0.6)=1, so levels[5+1-1]=levels[5]. Scale 1.0 gives levels[4].
	 */
	private TileGrid getLevelForScale(float scale) {
		if (levels == null || levels.length == 0)
			return null;
		if (scale <= touchOptions.getMinScale())
			return levels[0];
		if (scale >= touchOptions.getMaxScale())
			return levels[upperLevels + lowerLevels - 1];
		if (scale < 1.0F) {
			int level = (int) Math.floor((scale - touchOptions.getMinScale()) / lowerScaleStep);
			return levels[level];
		} else {
			int level = (int) Math.floor((scale - 1.0F) / upperScaleStep);
			return levels[Math.max(0, lowerLevels + level - 1)];
		}
	}

	// Draws the cached tiles, falling back to coarser levels until the screen is covered,
	// then the extras and the overlay views.
	static void drawFrame(TiledImageView view) {
		// Draws nothing when there is no holder, no level for the current scale, or lockCanvas
		// returns null because the surface is not available.
		if (view.surfaceHolder != null) {
			float scale = view.imageState.scale;
			float rotation = view.imageState.rotation;
			float minScale = view.touchOptions.getMinScale();
			float maxScale = view.touchOptions.getMaxScale();
			TileGrid level = view.getLevelForScale(scale);
			if (level != null) {
				Canvas canvas = view.surfaceHolder.lockCanvas();
				if (canvas != null) {
					// SRC mode replaces every pixel, alpha included, so a transparent background
					// still wipes the previous frame.
					canvas.drawColor(view.backgroundColor, PorterDuff.Mode.SRC);
					canvas.save();
					// Everything drawn from here on is in tiled-image coordinates; the save above
					// is paired with the restore before the canvas is posted.
					canvas.setMatrix(view.getTiledImageToViewMatrix());
					int tileCount = 0;
					// Clears the shared buffer so tiles from the previous frame are not drawn
					// again.
					for (int i = 0; i < view.visibleTiles.length; i++) {
						view.visibleTiles[i] = null;
					}
					RectF screenRect = view.getScreenRectInTiledImage();
					screenRect.intersect(view.imageRect);
					// The region starts as the visible part of the image, truncated to whole
					// units, and shrinks as tiles cover it.
					view.clipRegion.set((int) screenRect.left, (int) screenRect.top,
							(int) screenRect.right, (int) screenRect.bottom);
					// Walks from the current level down to coarser ones. Each cached tile with a
					// bitmap removes its pixelRect from the region, and the walk stops once op
					// reports an empty region or the buffer is full.
					for (int levelIndex = level.level; levelIndex >= 0; levelIndex--) {
						// Each level is queried with a fresh copy of the screen rectangle.
						view.visibleRect.set(screenRect);
						int[] indexes = view.levels[levelIndex].indicesIn(view.visibleRect);
						if (indexes == null)
							continue;
						for (int index : indexes) {
							Tile tile = (Tile) view.cache.get(Integer.valueOf(index), false);
							if (tile != null && !tile.hasNoBitmap()) {
								view.visibleTiles[tileCount++] = tile;
								if (!view.clipRegion.op(tile.pixelRect, Region.Op.DIFFERENCE)
										|| tileCount >= view.visibleTiles.length) {
									break;
								}
							}
						}
						if (view.clipRegion.isEmpty() || tileCount >= view.visibleTiles.length) {
							break;
						}
					}
					// If gaps remain and a slot is free, the whole-image base tile fills in behind
					// everything else.
					if (!view.clipRegion.isEmpty() && tileCount < view.visibleTiles.length) {
						Tile baseTile = view.getTile(-1);
						if (baseTile != null && !baseTile.hasNoBitmap()) {
							view.visibleTiles[tileCount] = baseTile;
							tileCount++;
						}
					}
					if (tileCount > 0) {
						// Tiles were collected finest first, so drawing backwards puts the base
						// tile and coarse levels underneath and the current level on top.
						for (int i = tileCount - 1; i >= 0; i--) {
							view.visibleTiles[i].draw(canvas, paint);
						}
					}
					// A fresh rectangle is passed because screenRect was cut down to the image
					// bounds above.
					view.drawExtras(canvas, scale, view.getScreenRectInTiledImage());
					LabelLayer overlays = view.overlays;
					// While visible is set, overlays with a pivot are gathered here and drawn
					// later with the collision check instead of in this pass.
					if (overlays.visible) {
						overlays.sortedOverlays.clear();
					}
					if (overlays.views != null && overlays.views.size() > 0) {
						try {
							// Iterates over a snapshot array rather than the live collection.
							Object[] items = overlays.views.toArray();
							for (Object item : items) {
								View overlayView = (View) item;
								// While needsRedraw is set only views in staleViews are drawn;
								// pinned views are skipped here and drawn in the last pass.
								if (overlayView != null
										&& (!overlays.needsRedraw || overlays.staleViews.contains(overlayView))
										&& !overlays.pinnedViews.contains(overlayView)) {
									AnchoredLayoutParams params = (AnchoredLayoutParams) overlayView.getLayoutParams();
									// A positive marginY hides the view above that scale with 5%
									// slack, and a positive marginX hides it below. With marginY
									// 2, scale 2.1 gives 1.995 and the view shows, while scale 2.2
									// gives 2.09 and it is hidden.
									if ((!(params.marginY > 0.0F) || !(scale * 0.95 > params.marginY))
											&& (!(params.marginX > 0.0F) || !(scale * 1.05 < params.marginX))) {
										if (overlays.visible && params.pivot != null) {
											overlays.sortedOverlays.add(new TileEntry(overlays, overlayView, params,
													(Placemark) params.pivot));
										} else {
											// Starts at the anchor in image units with the view's
											// pixel size.
											overlays.drawRect.set(params.anchorX, params.anchorY, params.anchorX + overlayView.getWidth(),
													params.anchorY + overlayView.getHeight());
											float anchorX = 0.0F;
											float anchorY = 0.0F;
											// Dividing by the current scale keeps the view at its
											// pixel size on screen: 100 px at scale 2 becomes 50
											// units, which is drawn as 100 px again. The shifts
											// are divided the same way.
											if (!params.clipToBounds) {
												overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
														overlays.drawRect.left + overlays.drawRect.width() / scale,
														overlays.drawRect.top + overlays.drawRect.height() / scale);
												anchorX = params.shiftX / scale;
												anchorY = params.shiftY / scale;
											} else {
												// FROM_MAX divides by the maximum scale, so the view
												// reaches its pixel size only at full zoom; FROM_MIN
												// does the same for the minimum scale. Other modes
												// keep one image unit per pixel.
												switch (params.sizeMode) {
													case FROM_MAX:
														overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
																overlays.drawRect.left + overlays.drawRect.width() / maxScale,
																overlays.drawRect.top + overlays.drawRect.height() / maxScale);
														break;
													case FROM_MIN:
														overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
																overlays.drawRect.left + overlays.drawRect.width() / minScale,
																overlays.drawRect.top + overlays.drawRect.height() / minScale);
														break;
													default:
														break;
												}
											}
											// Each view's rotation is undone by the matching
											// restore, so rotations never build up from one view
											// to the next.
											canvas.save();
											// Moves the rectangle so the anchor lands on the
											// chosen point. Unless wrapContent is set, the canvas
											// turns by the negated rotation, converted from
											// radians to degrees, around that point: a rotation of
											// PI/2 becomes -90 degrees.
											switch (params.anchor) {
												case CENTER:
													overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F,
															-overlays.drawRect.height() / 2.0F);
													if (!params.wrapContent) {
														canvas.rotate((float) (-180.0F * rotation / Math.PI),
																overlays.drawRect.centerX(), overlays.drawRect.centerY());
													}
													break;
												case CENTER_BOTTOM:
													overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F,
															-overlays.drawRect.height());
													if (!params.wrapContent) {
														canvas.rotate((float) (-180.0F * rotation / Math.PI),
																overlays.drawRect.centerX(), overlays.drawRect.bottom);
													}
													break;
												case CENTER_TOP:
													overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F, 0.0F);
													if (!params.wrapContent) {
														canvas.rotate((float) (-180.0F * rotation / Math.PI),
																overlays.drawRect.centerX(), overlays.drawRect.top);
													}
													break;
												case CENTER_POINT:
													overlays.drawRect.offset(-anchorX, -anchorY);
													if (!params.wrapContent) {
														canvas.rotate((float) (-180.0F * rotation / Math.PI),
																anchorX + overlays.drawRect.left, anchorY + overlays.drawRect.top);
													}
													break;
												default:
													break;
											}
											// Skips views whose rectangle falls entirely outside
											// the clip.
											if (!canvas.quickReject(overlays.drawRect, Canvas.EdgeType.BW)) {
												// Draws the view's drawing cache stretched into the
												// rectangle; a view with no cache or a recycled one
												// is skipped.
												Bitmap drawingCache = overlayView.getDrawingCache();
												if (drawingCache != null && !drawingCache.isRecycled()) {
													canvas.drawBitmap(drawingCache, null, overlays.drawRect, overlays.paint);
												}
											}
											canvas.restore();
										}
									}
								}
							}
							// Rebuilt every frame, so collisions are only checked among entries
							// drawn in this frame.
							overlays.spatialIndex.clear();
							// Entries are drawn in list order, so earlier ones win any overlap.
							for (TileEntry entry : overlays.sortedOverlays) {
								View entryView = entry.view;
								AnchoredLayoutParams params = entry.params;
								overlays.drawRect.set(params.anchorX, params.anchorY, params.anchorX + entryView.getWidth(),
										params.anchorY + entryView.getHeight());
								float anchorX = 0.0F;
								float anchorY = 0.0F;
								if (!params.clipToBounds) {
									overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
											overlays.drawRect.left + overlays.drawRect.width() / scale,
											overlays.drawRect.top + overlays.drawRect.height() / scale);
									anchorX = params.shiftX / scale;
									anchorY = params.shiftY / scale;
								} else {
									switch (params.sizeMode) {
										case FROM_MAX:
											overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
													overlays.drawRect.left + overlays.drawRect.width() / maxScale,
													overlays.drawRect.top + overlays.drawRect.height() / maxScale);
											break;
										case FROM_MIN:
											overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
													overlays.drawRect.left + overlays.drawRect.width() / minScale,
													overlays.drawRect.top + overlays.drawRect.height() / minScale);
											break;
										default:
											break;
									}
								}
								canvas.save();
								// Reset so wrapContent entries keep an identity transform.
								// Otherwise it mirrors the canvas rotation, so the mapped
								// rectangle is the on-screen footprint in canvas coordinates.
								overlays.rotationMatrix.reset();
								switch (params.anchor) {
									case CENTER:
										overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F,
												-overlays.drawRect.height() / 2.0F);
										if (!params.wrapContent) {
											canvas.rotate((float) (-180.0F * rotation / Math.PI),
													overlays.drawRect.centerX(), overlays.drawRect.centerY());
											overlays.rotationMatrix.setRotate((float) (-180.0F * rotation / Math.PI),
													overlays.drawRect.centerX(), overlays.drawRect.centerY());
										}
										break;
									case CENTER_BOTTOM:
										overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F,
												-overlays.drawRect.height());
										if (!params.wrapContent) {
											canvas.rotate((float) (-180.0F * rotation / Math.PI),
													overlays.drawRect.centerX(), overlays.drawRect.bottom);
											overlays.rotationMatrix.setRotate((float) (-180.0F * rotation / Math.PI),
													overlays.drawRect.centerX(), overlays.drawRect.bottom);
										}
										break;
									case CENTER_TOP:
										overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F, 0.0F);
										if (!params.wrapContent) {
											canvas.rotate((float) (-180.0F * rotation / Math.PI),
													overlays.drawRect.centerX(), overlays.drawRect.top);
											overlays.rotationMatrix.setRotate((float) (-180.0F * rotation / Math.PI),
													overlays.drawRect.centerX(), overlays.drawRect.top);
										}
										break;
									case CENTER_POINT:
										overlays.drawRect.offset(-anchorX, -anchorY);
										if (!params.wrapContent) {
											canvas.rotate((float) (-180.0F * rotation / Math.PI),
													overlays.drawRect.left + anchorX, overlays.drawRect.top + anchorY);
											overlays.rotationMatrix.setRotate((float) (-180.0F * rotation / Math.PI),
													anchorX + overlays.drawRect.left, anchorY + overlays.drawRect.top);
										}
										break;
									default:
										break;
								}
								if (!canvas.quickReject(overlays.drawRect, Canvas.EdgeType.BW)) {
									overlays.mappedRect.set(overlays.drawRect);
									overlays.rotationMatrix.mapRect(overlays.mappedRect);
									// The entry's bounds are updated even when the collision check
									// below then skips it.
									entry.bounds.set(overlays.mappedRect);
									// Only draw entries that do not overlap one already drawn
									if (!overlays.spatialIndex.query(overlays.hitFilter, overlays.mappedRect)) {
										// Inserted before drawing, so every later entry is tested
										// against it.
										overlays.spatialIndex.insert(entry.bounds, entry);
										Bitmap drawingCache = entryView.getDrawingCache();
										if (drawingCache != null && !drawingCache.isRecycled()) {
											canvas.drawBitmap(drawingCache, null, overlays.drawRect, overlays.paint);
										}
									}
								}
								canvas.restore();
							}
							// Top views are drawn last and outside the collision check, so they appear above
							// both the ordinary and the collision-checked overlays.
							Object[] topItems = overlays.pinnedViews.toArray();
							// Same filtering and placement as the first pass, except pinned views
							// are never excluded.
							for (Object item : topItems) {
								View overlayView = (View) item;
								if (overlayView != null
										&& (!overlays.needsRedraw || overlays.staleViews.contains(overlayView))) {
									AnchoredLayoutParams params = (AnchoredLayoutParams) overlayView.getLayoutParams();
									if ((!(params.marginY > 0.0F) || !(scale * 0.95 > params.marginY))
											&& (!(params.marginX > 0.0F) || !(scale * 1.05 < params.marginX))) {
										overlays.drawRect.set(params.anchorX, params.anchorY, params.anchorX + overlayView.getWidth(),
												params.anchorY + overlayView.getHeight());
										float anchorX = 0.0F;
										float anchorY = 0.0F;
										if (!params.clipToBounds) {
											overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
													overlays.drawRect.left + overlays.drawRect.width() / scale,
													overlays.drawRect.top + overlays.drawRect.height() / scale);
											anchorX = params.shiftX / scale;
											anchorY = params.shiftY / scale;
										} else {
											switch (params.sizeMode) {
												case FROM_MAX:
													overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
															overlays.drawRect.left + overlays.drawRect.width() / maxScale,
															overlays.drawRect.top + overlays.drawRect.height() / maxScale);
													break;
												case FROM_MIN:
													overlays.drawRect.set(overlays.drawRect.left, overlays.drawRect.top,
															overlays.drawRect.left + overlays.drawRect.width() / minScale,
															overlays.drawRect.top + overlays.drawRect.height() / minScale);
													break;
												default:
													break;
											}
										}
										canvas.save();
										switch (params.anchor) {
											case CENTER:
												overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F,
														-overlays.drawRect.height() / 2.0F);
												if (!params.wrapContent) {
													canvas.rotate((float) (-180.0F * rotation / Math.PI),
															overlays.drawRect.centerX(), overlays.drawRect.centerY());
												}
												break;
											case CENTER_BOTTOM:
												overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F,
														-overlays.drawRect.height());
												if (!params.wrapContent) {
													canvas.rotate((float) (-180.0F * rotation / Math.PI),
															overlays.drawRect.centerX(), overlays.drawRect.bottom);
												}
												break;
											case CENTER_TOP:
												overlays.drawRect.offset(-overlays.drawRect.width() / 2.0F, 0.0F);
												if (!params.wrapContent) {
													canvas.rotate((float) (-180.0F * rotation / Math.PI),
															overlays.drawRect.centerX(), overlays.drawRect.top);
												}
												break;
											case CENTER_POINT:
												overlays.drawRect.offset(-anchorX, -anchorY);
												if (!params.wrapContent) {
													canvas.rotate((float) (-180.0F * rotation / Math.PI),
															anchorX + overlays.drawRect.left, anchorY + overlays.drawRect.top);
												}
												break;
											default:
												break;
										}
										if (!canvas.quickReject(overlays.drawRect, Canvas.EdgeType.BW)) {
											Bitmap drawingCache = overlayView.getDrawingCache();
											if (drawingCache != null && !drawingCache.isRecycled()) {
												canvas.drawBitmap(drawingCache, null, overlays.drawRect, overlays.paint);
											}
										}
										canvas.restore();
									}
								}
							}
						} catch (Exception error) {
							error.printStackTrace();
						}
					}
					canvas.restore();
					// Posts the frame and releases the lock taken by lockCanvas; the restore
					// before it pairs with the save at the top.
					view.surfaceHolder.unlockCanvasAndPost(canvas);
					return;
				}
			}
		}
	}

	/**
	 * Maps the center of the visible area to a tile index at the current level, or -1 when that
	 * level number is out of range.
	 */
	private int getScreenCenterIndex() {
		RectF screenRect = getScreenRectInTiledImage();
		float centerX = screenRect.centerX();
		float centerY = screenRect.centerY();
		int level = getLevelForScale(getCurrentScale()).level;
		return levels != null && levels.length > level && level >= 0
				? levels[level].indexAt(new PointF(centerX, centerY)) : -1;
	}

	/**
	 * mapRect returns axis-aligned bounds, so under rotation the result covers more than the
	 * visible area. A new rectangle is returned on each call, so callers may change it.
	 */
	final RectF getScreenRectInTiledImage() {
		RectF screenRect = new RectF(surfaceRect);
		Matrix matrix = getViewToTiledImageMatrix();
		matrix.mapRect(screenRect);
		return screenRect;
	}

	/**
	 * Android's invert leaves the target untouched and returns false when the matrix has no
	 * inverse, so this then returns identity.
	 */
	private Matrix getViewToTiledImageMatrix() {
		Matrix matrix = new Matrix();
		imageState.matrix.invert(matrix);
		return matrix;
	}

	/**
	 * Calls onPreInit while initializing is false so its setters apply, then locks them. With a
	 * non-positive base size it returns before any level or cache is built, and the old cache
	 * stays in place.
	 */
	private void initCache() {
		initializing = false;
		onPreInit();
		initializing = true;
		if (baseSize.x <= 0.0F || baseSize.y <= 0.0F) {
			return;
		} else {
			overlays.canvasSize.set(baseSize.x, baseSize.y);
			imageState.viewRect.set(new RectF(0.0F, 0.0F, baseSize.x, baseSize.y));
			// viewRect holds the image size and baseRect the view size; reinitialize compares the
			// two to save and restore zoom.
			imageState.baseRect.set(new RectF(0, 0, getWidth(), getHeight()));
			computeLevels();
			clearCache();
			DebugFlags.log("MapCache created with limit=%fmb", Float.valueOf((float) cacheSize / 1048576F));
			// Replaces any earlier cache; cacheSize is logged as a limit in megabytes after
			// dividing by 1048576.
			cache = new TileLruCache(this, cacheSize);
			return;
		}
	}

	private void computeLevels() {
		// Needs a laid-out view; the cache is cleared because tile numbering changes when the
		// levels are rebuilt.
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		clearCache();
		if (surfaceRect == null)
			surfaceRect = new RectF();
		surfaceRect.set(surfaceHolder.getSurfaceFrame());
		if (imageRect == null)
			imageRect = new RectF();
		imageRect.set(0.0F, 0.0F, baseSize.x, baseSize.y);
		float minScale = touchOptions.getMinScale();
		float maxScale = touchOptions.getMaxScale();
		// A non-positive minimum means the minimum is derived: the larger ratio, so the image
		// fills the surface both ways. For a 1080 by 1920 surface and a 4000 by 3000 image the
		// ratios are 0.27 and 0.64, giving 0.64.
		if (minScale <= 0.0F) {
			float fitWidthScale = (float) getWidth() / baseSize.x;
			float fitHeightScale = surfaceRect.bottom / baseSize.y;
			minScale = Math.max(fitWidthScale, fitHeightScale);
			touchOptions.setMinScale(minScale);
		}
		// rs and rb measure the zoom range below and above 1, and the levels are split in
		// proportion. With rs 1, rb 2 and 10 levels, rounding up gives 4 + 7 = 11. If both are 0,
		// the divisions give NaN, the int casts give 0, and no levels are built.
		float rs = minScale >= 1.0F ? 0.0F : 1.0F / minScale - 1.0F;
		float rb = maxScale >= 1.0F ? maxScale - 1.0F : 0.0F;
		lowerLevels = (int) Math.ceil((float) levelsOfDetail * rs / (rs + rb));
		upperLevels = (int) Math.ceil((float) levelsOfDetail * rb / (rb + rs));
		lowerScaleStep = lowerLevels <= 0 ? 0.0F : (1.0F - minScale) / (float) lowerLevels;
		upperScaleStep = upperLevels <= 0 ? 0.0F : (maxScale - 1.0F) / (float) upperLevels;
		levels = new TileGrid[lowerLevels + upperLevels];
		int currentLevel = 0;
		int tileStartIndex = 0;
		// Each lower level covers one equal band from the minimum scale to 1, and its first index
		// follows the tiles of the level before.
		for (int i = 0; i < lowerLevels; i++) {
			TileGrid map = new TileGrid(this, baseSize, minScale + lowerScaleStep * (float) i,
					minScale + lowerScaleStep * (float) (i + 1), tileStartIndex, tileSize,
					currentLevel);
			levels[currentLevel++] = map;
			tileStartIndex += map.tileCount;
		}

		// Each upper level covers one equal band from 1 to the maximum scale, and numbering
		// continues after the lower levels.
		for (int i = 0; i < upperLevels; i++) {
			TileGrid map = new TileGrid(this, baseSize, 1.0F + upperScaleStep * (float) i, 1.0F
					+ upperScaleStep * (float) (i + 1), tileStartIndex, tileSize, currentLevel);
			levels[currentLevel++] = map;
			tileStartIndex += map.tileCount;
		}
	}

	public final void start() {
		// Stops running threads first so a second call never leaves duplicate loops.
		stop();
		if (!surfaceReady || baseSize.x <= 0.0F || baseSize.y <= 0.0F) {
			startPending = true;
			return;
		} else {
			running = true;
			// run schedules the tile decodes; the second thread runs a RenderLoop; the posted
			// refresher runs on the UI thread.
			renderThread = new Thread(this);
			renderThread.start();
			decodeThread = new Thread(new RenderLoop(this));
			decodeThread.start();
			startPending = false;

			post(new TileLayerRefresher(this));

			return;
		}
	}

	public final void setScale(float scale) {
		imageState.setScaleWithDuration(scale, touchOptions.animationDurationMs);
	}

	@Override
	public final void onTouchDown(float x, float y) {
		// Remembers the overlay under the finger, or null, for onSingleTap; it is replaced on
		// every touch-down.
		View hitTest = overlays.findViewAt(x, y, getCurrentScale(), touchOptions.getMinScale(),
				touchOptions.getMaxScale(), getCurrentRotation());
		if (hitTest != null) {
			pressedView = hitTest;
		} else {
			pressedView = null;
		}
	}

	public final void zoomTo(float scale, int duration) {
		imageState.setScaleWithDuration(scale, duration);
	}

	protected void drawExtras(Canvas c, float scale, RectF screenRect) {
	}

	public final void centerOn(PointF center, int duration) {
		imageState.panTo(center, duration);
	}

	protected void drawBackground(RectF currentPosition, float scale, Canvas canvas) {
	}

	public final void reinitialize(boolean start) {
		stop();
		if (imageRect != null) {
			// Remember rotation, visible proportion and center so they survive the rebuild
			GestureTransform state = imageState;
			// Saves the rotation, the zoom relative to the view's shorter side, and the center in
			// image coordinates. Image width 2000, scale 0.5 and portrait view width 1000 give a
			// savedZoom of 1.0; after rebuilding with width 800 the scale becomes 800 × 1.0 / 2000
			// = 0.4.
			state.savedRotation = state.rotation;
			RectF imageBounds = new RectF();
			RectF viewBounds = new RectF();
			state.getViewRect(imageBounds);
			state.getBaseRect(viewBounds);
			if (viewBounds.width() <= viewBounds.height()) {
				state.savedZoom = imageBounds.width() * state.scale / viewBounds.width();
			} else {
				state.savedZoom = imageBounds.height() * state.scale / viewBounds.height();
			}
			// The view center is mapped back through the inverse matrix so the same image point
			// can be re-centered after the rebuild.
			float[] center = { state.baseRect.centerX(), state.baseRect.centerY() };
			state.getInverseMatrix().mapPoints(center);
			state.savedCenter.set(center[0], center[1]);
		}
		initCache();
		if (imageRect != null) {
			GestureTransform state = imageState;
			// A non-positive savedZoom means nothing was saved; the restore applies only when both
			// rectangles have a positive size.
			if (!(state.savedZoom <= 0.0F)) {
				RectF imageBounds = new RectF();
				RectF viewBounds = new RectF();
				state.getViewRect(imageBounds);
				state.getBaseRect(viewBounds);
				if (!(viewBounds.width() <= 0.0F) && !(viewBounds.height() <= 0.0F)
						&& !(imageBounds.width() <= 0.0F) && !(imageBounds.height() <= 0.0F)) {
					state.setRotationAnimated(state.savedRotation, false);
					if (viewBounds.width() <= viewBounds.height()) {
						state.setScale(viewBounds.width() * state.savedZoom / imageBounds.width());
					} else {
						state.setScale(viewBounds.height() * state.savedZoom / imageBounds.height());
					}
					state.panTo(state.savedCenter, 0);
					// Cleared after use so a later rebuild with no image rectangle cannot apply
					// stale values.
					state.savedZoom = -1.0F;
					state.savedRotation = 0.0F;
					state.savedCenter.set(0.0F, 0.0F);
				}
			}
		}
		if (start)
			start();
	}

	public final void stop() {
		// Joins each thread, so the caller blocks until both loops have seen running become false.
		// If interrupted, the reference is kept and the thread may still be alive.
		if (renderThread != null) {
			try {
				running = false;
				renderThread.join();
				renderThread = null;
			} catch (InterruptedException ignore) {
			}

		}
		if (decodeThread != null) {
			try {
				running = false;
				decodeThread.join();
				decodeThread = null;
			} catch (InterruptedException ignore) {
			}
		}
		// Called on every stop, even when no thread was running.
		onStopped();
	}

	@Override
	public final void onSingleTap(float x, float y) {
		// A view hit at touch-down wins; otherwise the tap point is hit-tested again, and
		// onTapOutside runs only when nothing is there.
		if (pressedView != null) {
			onBeforeClick();
			pressedView.performClick();
			return;
		}
		View hitTest = overlays.findViewAt(x, y, getCurrentScale(), touchOptions.getMinScale(),
				touchOptions.getMaxScale(), getCurrentRotation());
		if (hitTest != null) {
			onBeforeClick();
			hitTest.performClick();
		} else {
			onTapOutside(x, y);
		}
	}

	public final void rotateTo(float angle, int duration) {
		imageState.setRotation(angle, duration);
	}

	@Override
	public final void onTwoFingerTap(float x, float y) {
		if (touchEnabled) {
			// Zooms out by a factor of 0.6 and re-centers, both over 800 ms; the double tap below
			// uses a factor of 1.6.
			zoomTo(getCurrentScale() * 0.6F, 800);
			centerOn(new PointF(x, y), 800);
		}
	}

	public final boolean isDecoding() {
		// surfaceChanged uses this to decide whether a rebuild should restart the threads.
		return decodeThread != null && decodeThread.isAlive();
	}

	protected void onPreInit() {
	}

	public void onTapOutside(float x, float y) {
	}

	protected void onPrepareDraw() {

	}

	@Override
	public final void onDoubleTap(float x, float y) {
		if (touchEnabled) {
			zoomTo(getCurrentScale() * 1.6F, 800);
			centerOn(new PointF(x, y), 800);
		}
	}

	protected void onStopped() {
	}

	public final PointF getBaseSize() {
		return baseSize;
	}

	public final int getCacheSize() {
		// The log lines treat this value as bytes.
		return cache.size();
	}

	public final float getCurrentRotation() {
		return imageState.rotation;
	}

	public final float getCurrentScale() {
		return imageState.scale;
	}

	public final int getLevelsOfDetail() {
		return levelsOfDetail;
	}

	public LabelLayer getOverlayManager() {
		return overlays;
	}

	public final int getTileSize() {
		return tileSize;
	}

	public final Matrix getTiledImageToViewMatrix() {
		return imageState.matrix;
	}

	public final GestureConfig getTouchOptions() {
		return touchOptions;
	}

	public final void clearCache() {
		// After clearing, it asks the runtime for a garbage collection so the bitmaps of released
		// tiles can be reclaimed.
		if (cache != null && cache.size() > 0) {
			DebugFlags.log("MapCache clearing (%fmb)", Float.valueOf((float) cache.size() / 1048576F));
			cache.clear();
			DebugFlags.log("MapCache cleared (%fmb)", Float.valueOf((float) cache.size() / 1048576F));
			System.gc();
		}
	}

	public final void resetView() {
		// Back to minimum scale, the image center and no rotation, all applied without animation.
		if (imageRect != null) {
			imageState.setScale(touchOptions.getMinScale());
			imageState.panTo(new PointF(imageRect.centerX(), imageRect.centerY()), 0);
			imageState.setRotationAnimated(0.0F, false);
		}
	}

	public void onBeforeClick() {
	}

	@Override
	public void onMatrixChanged() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so the view takes every touch stream; touchEnabled is passed on to
		// decide whether gestures apply.
		imageState.onTouchEvent(event, touchEnabled);
		return true;
	}

	@Override
	public final void run() {
		// A level change drops the queue and cancels unfinished tasks; cancel(true) may interrupt
		// a task already running.
		TileGrid previousLevel = null;
		TileRenderTask tasks[] = new TileRenderTask[4];
		LinkedBlockingQueue<Tile> pendingTiles = new LinkedBlockingQueue<Tile>();
		do {
			if (!running)
				break;
			TileGrid level = getLevelForScale(imageState.scale);
			// No levels exist yet, so the loop waits 200 ms and tries again.
			if (level == null)
				try {
					Thread.sleep(200L);
					continue;
				} catch (InterruptedException ignore) {
					continue;
				}
			if (previousLevel == null || previousLevel.level != level.level) {
				pendingTiles.clear();
				for (int i = 0; i < tasks.length; i++)
					if (tasks[i] != null && tasks[i].getStatus() != AsyncTask.Status.FINISHED) {
						tasks[i].cancel(true);
						tasks[i] = null;
					}

			} else {
				// Same level number as the previous pass, so the earlier object keeps its origin
				// and cursor.
				level = previousLevel;
			}
			int centerIndex = getScreenCenterIndex();
			// When the center tile moves, the spiral origin jumps to it and the queue restarts, so
			// the newly centered tiles decode first.
			if (centerIndex != level.indexOf(level.origin)) {
				Point centerPoint = level.pointOf(centerIndex);
				if (centerPoint != null)
					level.origin.set(centerPoint.x, centerPoint.y);
				level.cursor = 0;
				pendingTiles.clear();
			}
			// Refilled only after the queue has drained. Missing corners default to the first and
			// last tile: corners (2,3) and (5,6) give 4 × 4 = 16 tiles.
			if (pendingTiles.isEmpty()) {
				RectF screenRect = new RectF(surfaceRect);
				Matrix matrix = getViewToTiledImageMatrix();
				matrix.mapRect(screenRect);
				int screenTiles = 0;
				if (screenRect.width() <= 0.0F || screenRect.height() <= 0.0F) {
					screenTiles = 0;
				} else {
					Point topLeftTile = level.pointAt(new PointF(screenRect.left, screenRect.top));
					if (topLeftTile == null)
						topLeftTile = new Point(0, 0);
					Point bottomRightTile = level.pointAt(new PointF(screenRect.right,
							screenRect.bottom));
					if (bottomRightTile == null)
						bottomRightTile = new Point(level.columns, level.rows);
					int columns = bottomRightTile.x - topLeftTile.x + 1;
					int rows = bottomRightTile.y - topLeftTile.y + 1;
					screenTiles = columns * rows;
				}
				level.cursor = 0;
				// Takes that many indexes spiralling out from the origin; only tiles still without
				// a bitmap are queued.
				int indexes[] = level.nextSpiralIndices(screenTiles);
				if (indexes != null) {
					for (Tile tile : getTiles(indexes)) {
						if (tile != null && tile.hasNoBitmap())
							pendingTiles.offer(tile);
					}

				}
				// Then any visible tile the spiral missed; the contains check keeps each tile
				// queued at most once.
				indexes = level.indicesIn(getScreenRectInTiledImage());
				if (indexes != null) {
					Tile tiles[] = getTiles(indexes);
					if (tiles != null && tiles.length > 0) {
						for (Tile tile : tiles) {
							if (tile != null && tile.hasNoBitmap() && !pendingTiles.contains(tile))
								pendingTiles.offer(tile);
						}

					}
				}
			}
			int index = 0;
			do {
				// Fills each empty or finished slot of the four with the next queued tile.
				// executeOnExecutor, available from API level 11, puts the tasks on the shared
				// pool so they can run in parallel.
				if (index >= tasks.length)
					break;
				if (tasks[index] == null || tasks[index].getStatus() == AsyncTask.Status.FINISHED) {
					Tile tile = pendingTiles.poll();
					if (tile != null) {
						if (android.os.Build.VERSION.SDK_INT >= 11)
							tasks[index] = (TileRenderTask) (new TileRenderTask(this)).executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									(new Tile[] { tile }));
						else
							tasks[index] = (TileRenderTask) (new TileRenderTask(this)).execute(
									(new Tile[] { tile }));
					}
				}
				index++;
			} while (true);
			try {
				// Paces the loop at about 350 ms a pass; an interrupt is ignored, so only running
				// ends the loop.
				Thread.sleep(350L);
			} catch (InterruptedException ignore) {
			}
			previousLevel = level;
		} while (true);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Only stores the color, which fills the surface in drawFrame and in the surface
		// callbacks; the View's own background is left as it was.
		backgroundColor = color;
	}

	/**
	 * Like the setters below, this applies only during onPreInit; calls made at any other time are
	 * ignored.
	 */
	protected final void setBaseSize(PointF size) {
		if (!initializing)
			baseSize = size;
	}

	protected final void setCacheSize(int howMany) {
		if (!initializing)
			cacheSize = howMany;
	}

	protected final void setLevelsOfDetail(int levels) {
		if (!initializing)
			levelsOfDetail = levels;
	}

	protected final void setTileSize(int px) {
		if (!initializing)
			tileSize = px;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Returns early when the size is unchanged, so the levels are not rebuilt needlessly.
		if (surfaceRect != null && (int) surfaceRect.width() == width
				&& (int) surfaceRect.height() == height)
			return;
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(backgroundColor, PorterDuff.Mode.SRC);
			holder.unlockCanvasAndPost(canvas);
			if (getWidth() > 0 && getHeight() > 0 && baseSize.x > 0.0F && baseSize.y > 0.0F) {
				// Read before reinitialize stops the threads; a restart follows only if decoding
				// was running or a start was waiting.
				boolean start = isDecoding() || startPending;
				reinitialize(start);
			}
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Paints the background before any tile exists and marks the surface ready, so a deferred
		// start can proceed.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(backgroundColor, PorterDuff.Mode.SRC);
			holder.unlockCanvasAndPost(canvas);
			surfaceReady = true;
			if (startPending) {
				// start() clears startPending when it succeeds and keeps it when it defers again.
				start();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before stopping, so a start during teardown is deferred instead of drawing on a
		// dying surface.
		surfaceReady = false;
		stop();
	}

	protected static void onSetup() {
	}
}
