/*
 * Keeps the four newest motion samples in a ring buffer and averages those stamped within the past
 * second of uptime, giving a pan velocity, a span velocity and an angle velocity. Each average
 * needs enough recent samples, or it yields null or zero.
 */
package meridian.gesture;

import android.graphics.PointF;
import android.os.SystemClock;

public final class MotionSampler {
	private final int capacity = 4;
	private MotionSample[] samples = new MotionSample[capacity];
	private int writeIndex = 0;

	public MotionSampler() {
	}

	public final void clear() {
		for (int i = 0; i < samples.length; i++) {
			samples[i] = null;
		}
		writeIndex = 0;
	}

	public final void add(MotionSample sample) {
		samples[writeIndex] = sample;
		// Wraps modulo 4, so the fifth sample added overwrites slot 0.
		writeIndex = (writeIndex + 1) % capacity;
	}

	public final PointF averageVelocity() {
		PointF velocity = new PointF();
		// The cutoff is the uptime of one second ago; older samples are skipped.
		long now = SystemClock.uptimeMillis() - 1000;
		int count = 0;
		for (int i = 0; i < samples.length; i++) {
			if (samples[i] != null && samples[i].timestamp >= now
					&& samples[i].velocity != null) {
				count += 1;
				velocity.set(velocity.x + samples[i].velocity.x, velocity.y
						+ samples[i].velocity.y);
			}
		}

		if (count > 0) {
			velocity.set(velocity.x / count, velocity.y / count);
		}

		// All four slots must be recent. For example, x velocities of 4, 2, 6 and 0 average to 3,
		// but with three recent samples the result is null.
		if (count > 3) {
			return velocity;
		} else {
			return null;
		}
	}

	public final float averageSpanVelocity() {
		long now = SystemClock.uptimeMillis() - 1000;
		float spanVelocity = 0;
		int count = 0;
		for (int i = 0; i < samples.length; i++) {
			if (samples[i] != null && samples[i].timestamp >= now) {
				count += 1;
				spanVelocity += samples[i].spanVelocity;
			}
		}

		// Needs three or four recent samples; with two or fewer the result is 0.
		if (count > 2) {
			spanVelocity /= count;
		} else {
			spanVelocity = 0;
		}

		return spanVelocity;
	}

	public final float averageAngleVelocity() {
		long now = SystemClock.uptimeMillis() - 1000;
		float angleVelocity = 0;
		int count = 0;
		for (int i = 0; i < samples.length; i++) {
			if (samples[i] != null && samples[i].timestamp >= now) {
				count += 1;
				angleVelocity += samples[i].angleVelocity;
			}
		}

		if (count > 2) {
			angleVelocity /= count;
		} else {
			angleVelocity = 0;
		}

		return angleVelocity;
	}
}
