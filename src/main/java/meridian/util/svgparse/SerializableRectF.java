package meridian.util.svgparse;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A RectF that is written with its four edges (RectF itself is not Serializable). */
public final class SerializableRectF extends RectF implements Serializable {
	/**
	 * RectF is not Serializable, so its edges are not written by default and go out by hand.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeFloat(left);
		out.writeFloat(top);
		out.writeFloat(right);
		out.writeFloat(bottom);
	}

	/**
	 * Deserializing runs RectF's no-arg constructor first; the edges are then read back in write
	 * order.
	 */
	private void readObject(ObjectInputStream in) throws IOException {
		set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
	}
}
