/*
 * Callback receiving the index of the segment a user clicked.
 */
package meridian.view;

public interface OnSegmentSelectedListener
{
	void onIndexSelected(int i);
}
