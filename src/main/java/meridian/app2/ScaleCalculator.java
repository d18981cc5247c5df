/*
 * Puts scales on one linear level axis, where a value below 1 becomes -1/s + 2, so 0.5 gives 0 and
 * 0.25 gives -2; computeScale maps a level back to a scale.
 */
package meridian.app2;

/**
 * Converts map scales into label levels.
 */
final class ScaleCalculator {
	public float range;
	float offset;

	public ScaleCalculator(float smallest, float largest) {
		if (smallest < 1.0f) {
			smallest = (-1.0f / smallest) + 2.0f;
		}

		if (largest < 1.0f) {
			range = (-1.0f / largest) + 2.0f - smallest;
		} else {
			range = largest - smallest;
		}

		offset = 1.0f - smallest;
	}

	/**
	 * With scales from 0.5 to 4, offset is 1 and range is 4: level 0 returns 0.5, level 1 returns
	 * 1, and level 4 returns 4.
	 */
	public final float computeScale(float scale) {
		scale = offset - scale;

		if (scale > 0.0f) {
			return 1.0f / (scale + 1.0f);
		} else {
			return (-scale) + 1.0f;
		}
	}
}
