/*
 * Holds tunable gesture defaults for scaling, fling, inertia, rotation and tap timing. Only the
 * scale bounds have accessors, and their setters return the same instance so that calls can be
 * chained.
 */
package meridian.gesture;

public final class GestureConfig {

	protected float minScale = 0.5f;
	protected float maxScale = 2.0f;
	protected boolean scaleEnabled = true;

	protected boolean scaleBounceEnabled = false;
	protected boolean longPressEnabled = false;

	protected boolean bounceEnabled = true;
	protected float maxFlingVelocity = 3000.0f;
	protected float flingMinVelocity = 10;
	protected int animationDurationMs = 900;

	protected boolean scaleInertiaEnabled = false;
	protected float maxScaleVelocity = 500.0f;

	protected float minScaleVelocity = 5.0f;
	protected boolean rotationInertiaEnabled = false;

	/**
	 * The rotation velocity limits and the rotation threshold below are in radians.
	 */
	protected float maxRotationVelocity = (float) Math.PI;
	protected float minRotationVelocity = 0.34906584f;

	protected long tapIntervalMs = 20;
	protected long longPressMs = 200;
	protected long doubleTapMs = 200;

	protected long idleTimeoutMs = 1000;

	protected boolean inertiaEnabled = true;

	protected float rotationThreshold = (float) Math.toRadians(10);
	protected float scaleThreshold = 0.1f;

	public final float getMinScale() {
		return minScale;
	}

	/**
	 * Stores the value as given, with no comparison to maxScale; setMaxScale likewise does not
	 * compare with minScale.
	 */
	public final GestureConfig setMinScale(float min) {
		minScale = min;
		return this;
	}

	public final float getMaxScale() {
		return maxScale;
	}

	public final GestureConfig setMaxScale(float max) {
		maxScale = max;
		return this;
	}

}
