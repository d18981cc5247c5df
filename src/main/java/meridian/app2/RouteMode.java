/*
 * Lists the three route modes: default, directions and none.
 */
package meridian.app2;

public enum RouteMode {

	DEFAULT, DIRECTIONS, NONE

}
