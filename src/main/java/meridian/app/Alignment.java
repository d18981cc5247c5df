/*
 * Alignment values for a place tile; EdgeShadowView draws its right-edge line only for LEFT.
 */
package meridian.app;

public enum Alignment
{
    LEFT,

    RIGHT,

    FULL;
}
