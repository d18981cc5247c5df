/*
 * Declares three mode constants, DISABLED, NODEFAULT and DEFAULT, with no further behavior.
 */
package meridian;

public enum DefaultMode {
    DISABLED,
    NODEFAULT,
    DEFAULT;
}
