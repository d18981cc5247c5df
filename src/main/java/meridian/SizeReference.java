package meridian;

/** Reference behavior for a view's width and height. */
public enum SizeReference {

    /**
     * Used by AnchoredLayoutParams when no size mode is given.
     */
    FROM_NATURAL,

    FROM_MIN,

    FROM_MAX;
}
