package meridian.gesture;

/**
 * Receives a finger going down and the taps, at points in content coordinates, and each change of
 * the view matrix.
 */
public interface GestureListener {

	void onTwoFingerTap(float x, float y);

	void onSingleTap(float x, float y);

	void onTouchDown(float x, float y);

	void onDoubleTap(float x, float y);

	void onMatrixChanged();

}
