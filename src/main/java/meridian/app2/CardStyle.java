/*
 * Display styles for a card; Card's JSON parsing assigns FAT, FLIGHTS, CALENDAR or DEFAULT.
 */
package meridian.app2;

public enum CardStyle {

	DEFAULT, FAT, GLASS, CALENDAR, FLIGHTS, SEARCH

}
