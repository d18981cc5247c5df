/*
 * Names the ways a view can be placed relative to its anchor point.
 */
package meridian;

public enum AnchorPosition {
    NONE,
    CENTER,
    CENTER_TOP,
    CENTER_BOTTOM,
    CENTER_POINT;
}
