/*
 * Tracking states: no finger down, one finger, or several fingers.
 */
package meridian.gesture;

enum GestureState {
	NONE, MULTI_FINGER, ONE_FINGER
}
