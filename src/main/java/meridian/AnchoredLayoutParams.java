package meridian;

import android.view.ViewGroup;

/** Layout parameters that place a view relative to an anchor point and an anchor position.
 *  Use setShift(x,y) to store a pixel offset for the view.
 */
public final class AnchoredLayoutParams extends ViewGroup.LayoutParams {
	/** horizontal anchor point */
	public float anchorX = 0;
	/** vertical anchor point */
	public float anchorY = 0;
	/** horizontal padding around anchor point */
	public float marginX = 0;
	/** vertical padding around anchor point */
	public float marginY = 0;
	/** anchor position relative to anchorX/Y */
	public AnchorPosition anchor;
    /**
     * Defaults to true here, but both constructors set it to false.
     */
    public boolean wrapContent = true;
    public boolean clipToBounds = true;
	/** width and height reference behavior */
	public SizeReference sizeMode = SizeReference.FROM_NATURAL;
	/**
	 * Pixel offset set through setShift; stays zero until then.
	 */
	public float shiftX = 0;
	public float shiftY = 0;
	/** the placemark this view stands for */
	public Object pivot = null;

	/** 
	 * Creates a new set of layout parameters with the specified values.
	 * 
	 * @param anchorX	location of anchor point
	 * @param anchorY	location of anchor point
	 * @param width		layout parameter
	 * @param height	layout parameter
	 * @param anchor	anchor position relative to the anchor point
	 * @param clipToBounds	clipping flag
	 */
	public AnchoredLayoutParams(int anchorX, int anchorY, int width, int height, 
			AnchorPosition anchor, boolean clipToBounds) {
		// Uses FROM_NATURAL, the same value as the sizeMode field default.
		this(anchorX, anchorY, width, height, anchor, clipToBounds, SizeReference.FROM_NATURAL);
	}

	/** 
	 * Creates a new set of layout parameters with the specified values.
	 * 
	 * @param anchorX	location of anchor point
	 * @param anchorY	location of anchor point
	 * @param width		layout parameter
	 * @param height	layout parameter
	 * @param anchor	anchor position relative to the anchor point
	 * @param clipToBounds	clipping flag
	 * @param sizeMode	width and height reference behavior
	 */
	public AnchoredLayoutParams(int anchorX, int anchorY, int width, int height, 
			AnchorPosition anchor, boolean clipToBounds, SizeReference sizeMode) {
		// Width and height go to ViewGroup.LayoutParams; the int anchor values are stored as
		// floats.
		super(width, height);
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.anchor = anchor;
		this.clipToBounds = clipToBounds;
		// do not wrap content by default
		this.wrapContent = false;
		this.sizeMode = sizeMode;
		// Margins always start at zero; callers assign them after construction.
		marginX = 0;
		marginY = 0;
	}
	
	/** Sets the shift offsets stored in shiftX and shiftY. */
	final public void setShift(float x, float y) {
		shiftX = x;
		shiftY = y;
	}
	
}
