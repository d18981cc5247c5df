package meridian.gesture;

/**
 * Receives movement deltas during a gesture, then a fling velocity and an end call.
 */
public interface GestureListener {

	void onRotate(float dx, float dy);

	void onScale(float dx, float dy);

	void onDrag(float dx, float dy);

	void onFling(float vx, float vy);

	void onGestureEnd();

}
