package meridian.util.svgparse;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The paint of a StyledPath with what SVG styles add to it: shadow {radius, dx, dy}, shadow color
 * and texture name. Paint is not Serializable, so its drawing values are written by hand.
 */
public final class StyleAttributes extends Paint implements Serializable {
	public float[] shadow;
	public int shadowColor;
	public String textureName;

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writes the three declared fields first; the Paint values follow in a fixed order that
		// readObject must repeat.
		out.defaultWriteObject();
		out.writeInt(getColor());
		out.writeFloat(getStrokeWidth());
		// Enums are stored as ordinals, so stored data depends on the order of Paint's enum
		// constants.
		out.writeInt(getStyle().ordinal());
		out.writeInt(getStrokeCap().ordinal());
		out.writeInt(getStrokeJoin().ordinal());
		out.writeFloat(getStrokeMiter());
		out.writeBoolean(isAntiAlias());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Paint's no-arg constructor has already run, so anything not written here, such as
		// typeface or shader, comes back at Paint's defaults.
		in.defaultReadObject();
		setColor(in.readInt());
		setStrokeWidth(in.readFloat());
		setStyle(Style.values()[in.readInt()]);
		setStrokeCap(Cap.values()[in.readInt()]);
		setStrokeJoin(Join.values()[in.readInt()]);
		setStrokeMiter(in.readFloat());
		setAntiAlias(in.readBoolean());
	}
}
