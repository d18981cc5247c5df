/*
 * Lightness of a theme's colors, chosen from parsed colors or style strings.
 */
package meridian.app2;

public enum Tone {
    LIGHT, DARK;
}
