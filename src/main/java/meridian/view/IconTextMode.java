/*
 * Enumerates the ways an icon and a text label can be shown.
 */
package meridian.view;

public enum IconTextMode
{
	ICON_NO_TEXT,
	ICON_AND_TEXT,
	TEXT_NO_ICON,
	NONE;
}
