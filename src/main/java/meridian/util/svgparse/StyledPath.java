package meridian.util.svgparse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import meridian.app2.AppConfig;
import meridian.util.BitmapLoader;
import meridian.util.DebugFlags;

/**
 * A set of path objects, with a common set of styling attributes.
 */
public final class StyledPath implements Serializable {
	// Texture bitmap; not serialized, readObject loads it again
	transient Bitmap texture;

	// Texture shader
	transient BitmapShader shader;

	// The style this group of paths should be
	public StyleAttributes style;

	// The collection of paths and their bounds.
	public ArrayList paths;
	/**
	 * Union of all added path bounds; stays empty until a path with nonzero width and height is
	 * added.
	 */
	public SerializableRectF bounds;

	// Scale
	public float scale = 1;

	// Visibility
	public boolean visible = false;

	// Flags
	public int flags = 0;

	// Layer name
	private String layerName;

	public StyledPath() {
		this.style = new StyleAttributes();
		this.paths = new ArrayList();
		this.bounds = new SerializableRectF();
	}

	/**
	 * Create a paint object based on the style of this set of paths.
	 * 
	 * @return A paint specifying how to draw paths from this group.
	 */
	public final synchronized Paint createPaint(int LOD, float viewRange) {
		// Duplicate the paint
		Paint paint = new Paint(style);

		// If there is a shader, set it
		if (shader != null)
			paint.setShader(shader);

		// Normalize the LOD parameter
		LOD = Math.max(Math.min(LOD, 7), 0);

		// Adjust stroke paint width by view range
		if (viewRange < 1) {
			// Normalize stroke width with view range
			paint.setStrokeWidth((paint.getStrokeWidth() * DebugFlags.density)
					/ viewRange);

			// Shadow and stroke scaling apply only when zoomed in (view range below 1); otherwise
			// the paint keeps the style's values.
			if (style.shadow != null) {
				float radius = style.shadow[0];
				float dx = style.shadow[1];
				float dy = style.shadow[2];
				// The shadow array holds radius, dx and dy; all three scale like stroke width, and
				// radius is doubled. Radius 1, density 2 and view range 0.5 give 2 * 1 * 2 / 0.5 =
				// 8.
				paint.setShadowLayer(2 * radius * DebugFlags.density / viewRange, dx
						* DebugFlags.density / viewRange, dy * DebugFlags.density
						/ viewRange, Color.rgb((style.shadowColor >> 16) & 0xFF,
						(style.shadowColor >> 8) & 0xFF, (style.shadowColor) & 0xFF));
			}
		}

		// Level of Detail adjustments
		if (layerName != null && layerName.length() != 0) {
			// Fill base layers
			if (layerName.compareTo("floor") == 0
					|| layerName.compareTo("floors") == 0
					|| layerName.startsWith("base_")) {
				// Create the paint
				paint.set(style);
				// paint.set(style) undoes the view-range scaling above, so base layers keep the
				// style's stroke width and shader; setLayerName puts the shader on style.
				paint.clearShadowLayer();
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(255);

				// LOD specific modifications
				switch (LOD) {
				// Only LOD 0 keeps a shader for any layer, because the check after this chain
				// clears the shader whenever LOD is above 0.
				case 0:
				case 1:
					break;
				default:
					paint.setShader(null);
					break;
				}
			}
			// Accent layers
			else if (layerName.compareTo("concessions") == 0
					|| layerName.startsWith("accent_")) {
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(255);

				// LOD specific modifications
				switch (LOD) {
				case 0:
					break;
				case 1:
					break;
				default:
					paint.clearShadowLayer();
					paint.setShader(null);
					break;
				}
			}
			// Outline layers
			else if (layerName.compareTo("exterior-walls") == 0
					|| layerName.startsWith("outline_")) {
				paint.setStyle(Paint.Style.STROKE);

				// LOD specific modifications
				switch (LOD) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					paint.clearShadowLayer();
					break;
				case 4:
					paint.clearShadowLayer();
					break;
				case 5:
					paint.clearShadowLayer();
					paint.setAlpha(255);
					paint.setShader(null);
					break;
				case 6:
					paint.clearShadowLayer();
					paint.setAlpha(255);
					paint.setShader(null);
					break;
				case 7:
					paint.clearShadowLayer();
					paint.setAlpha(255);
					paint.setShader(null);
					break;
				default:
					paint.clearShadowLayer();
					paint.setAlpha(255);
					paint.setShader(null);
					break;
				}
			}
			// Secondary accent layers
			else if (layerName.compareTo("streets") == 0
					|| layerName.compareTo("restrooms") == 0
					|| layerName.compareTo("stairs-elevators") == 0
					|| layerName.compareTo("inaccessible") == 0
					|| layerName.compareTo("walkways") == 0
					|| layerName.compareTo("grass") == 0
					|| layerName.compareTo("concrete") == 0
					|| layerName.compareTo("water") == 0
					|| layerName.startsWith("secondaryaccent_")) {
				paint.setStyle(Paint.Style.FILL);

				// LOD specific modifications
				switch (LOD) {
				case 0:
					break;
				case 1:
					paint.setShader(null);
					break;
				case 2:
					paint.setShader(null);
					break;
				case 3:
					paint.setShader(null);
					break;
				case 4:
					paint.setShader(null);
					break;
				case 5:
					paint.setShader(null);
					break;
				default:
					paint.clearShadowLayer();
					paint.setShader(null);
					break;
				}
			}
			// Secondary outline layers
			else if (layerName.compareTo("interior-walls") == 0
					|| layerName.startsWith("secondaryoutline_")) {
				paint.setStyle(Paint.Style.STROKE);

				// LOD specific modifications
				switch (LOD) {
				case 0:
					break;
				case 1:
					paint.clearShadowLayer();
					paint.setAlpha(255);
					// From LOD 1 up these layers get no paint at all, and PathGroup.draw skips the
					// whole group when this returns null.
					paint = null;
					break;
				default:
					paint = null;
					break;
				}
			}

			/* If there is a paint and the LOD is higher than 0,
			 * drop its shader.
			 */
			if (paint != null && LOD > 0)
				paint.setShader(null);
		}
		// Null means the group is not drawn at this LOD.
		return paint;
	}

	/**
	 * The group's layer name, which is used for determining Level of Detail.
	 * 
	 * @param layerName The layer name of this path group.
	 */
	public final void setLayerName(String layerName) {
		// The name is copied before any texture work, so LOD handling applies even if loading
		// fails; a null name throws here.
		this.layerName = new String(layerName);
		Context context = AppConfig.getInstance().context;

		// Load the texture, if any
		if (style != null && style.textureName != null && style.textureName.length() != 0) {
			try {
				// Open the texture bitmap
				texture = BitmapLoader.loadBitmap(context, "texture_"
						+ style.textureName);

				if (texture != null) {
					Matrix transform = new Matrix();
					// The tiling matrix uses scale as it is now, so scale must be set before
					// setLayerName; later changes do not reach the shader.
					transform.setScale(scale, scale);

					// Assign the texture to the paint in a tiling bitmap
					// shader.
					shader = new BitmapShader(texture,
							Shader.TileMode.REPEAT,
							Shader.TileMode.REPEAT);
					shader.setLocalMatrix(transform);
					// Putting the shader on style makes every paint copied from style textured,
					// including the reset done for base layers.
					style.setShader(shader);
				}

			} catch (Exception e) {
				// A failed load is only printed; the group then draws without a new texture.
				e.printStackTrace();
			}
		}
	}

	/** After deserialization, loads the texture and shader again (bitmaps are not serialized). */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (layerName != null)
			setLayerName(layerName);
	}

	/**
	 * Add a (transformed) path to the path group and update bounds
	 * 
	 * @param path The path to add to the path group.
	 */
	public final void addPath(SerializablePath path) {
		paths.add(path);

		// Compute the bounds of this new path
		RectF bounds = new RectF();
		// With exact false the bounds cover the control points, so curved paths can get bounds
		// larger than what is drawn. RectF.union ignores rects of zero width or height, so a
		// straight horizontal or vertical path leaves the group bounds unchanged.
		path.computeBounds(bounds, false);

		// Union the path's bounding box with this group's
		this.bounds.union(bounds);
	}
}
