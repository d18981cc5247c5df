/*
 * Layout variants for PlaceRowView; only NEARBY changes how it draws.
 */
package meridian.app;

public enum PlaceStyle {
	DEFAULT, NEARBY, NEARBYCURRENT
}
