package meridian.gesture;

import android.graphics.PointF;
import android.os.SystemClock;

/**
 * Ring buffer of the last four motion samples; a new sample overwrites the oldest once all four
 * slots are filled.
 */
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
		// Wraps at capacity, so with four slots the writes go to indices 0, 1, 2, 3, 0, and so on.
		writeIndex = (writeIndex + 1) % capacity;
	}

	/**
	 * Needs all four slots to hold samples from the last 1000 ms, since count must exceed 3;
	 * otherwise returns null.
	 */
	public final PointF averagePosition() {
		PointF position = new PointF();
		long now = SystemClock.uptimeMillis() - 1000;
		int count = 0;
		for (int i = 0; i < samples.length; i++) {
			if (samples[i] != null && samples[i].timestamp >= now
					&& samples[i].position != null) {
				count += 1;
				position.set(position.x + samples[i].position.x, position.y
						+ samples[i].position.y);
			}
		}

		if (count > 0) {
			position.set(position.x / count, position.y / count);
		}

		if (count > 3) {
			return position;
		} else {
			return null;
		}
	}

	/**
	 * Averages only samples from the last 1000 ms and returns 0 unless at least three of them
	 * qualify.
	 */
	public final float averageVx() {
		long now = SystemClock.uptimeMillis() - 1000;
		float vx = 0;
		int count = 0;
		for (int i = 0; i < samples.length; i++) {
			if (samples[i] != null && samples[i].timestamp >= now) {
				count += 1;
				vx += samples[i].vx;
			}
		}

		if (count > 2) {
			vx /= count;
		} else {
			vx = 0;
		}

		return vx;
	}

	public final float averageVy() {
		long now = SystemClock.uptimeMillis() - 1000;
		float vy = 0;
		int count = 0;
		for (int i = 0; i < samples.length; i++) {
			if (samples[i] != null && samples[i].timestamp >= now) {
				count += 1;
				vy += samples[i].vy;
			}
		}

		if (count > 2) {
			vy /= count;
		} else {
			vy = 0;
		}

		return vy;
	}
}
