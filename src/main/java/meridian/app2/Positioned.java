/*
 * Read-only float accessors for an object's center and for its x and y coordinates.
 */
package meridian.app2;

public interface Positioned {
	float getCenterX();

	float getCenterY();

	float getX();

	float getY();
}
