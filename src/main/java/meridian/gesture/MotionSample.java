package meridian.gesture;

import android.graphics.PointF;

/**
 * The velocity is copied into its own PointF, so later changes to the caller's point are not seen
 * here.
 */
public final class MotionSample {
	PointF velocity = new PointF();
	float spanVelocity;
	float angleVelocity;
	long timestamp;

	public MotionSample(PointF velocity, float spanVelocity, float angleVelocity, long timestamp) {
		this.velocity.set(velocity);
		this.spanVelocity = spanVelocity;
		this.angleVelocity = angleVelocity;
		this.timestamp = timestamp;
	}
}
