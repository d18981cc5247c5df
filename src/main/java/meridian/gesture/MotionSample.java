package meridian.gesture;

import android.graphics.PointF;

/**
 * The position is copied into its own PointF, so later changes to the caller's point are not seen
 * here.
 */
public final class MotionSample {
	PointF position = new PointF();
	float vx;
	float vy;
	long timestamp;

	public MotionSample(PointF position, float vx, float vy, long timestamp) {
		this.position.set(position);
		this.vx = vx;
		this.vy = vy;
		this.timestamp = timestamp;
	}
}
