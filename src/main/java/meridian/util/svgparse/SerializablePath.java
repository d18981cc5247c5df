/*
 * Records each supported Path mutation as an op code plus its float arguments, while also applying
 * it to the real Path, so that Java serialization can store the two lists. On read, the native
 * path cannot be restored directly, so readObject replays the recorded ops in order on a fresh,
 * empty Path. The floats are kept in one flat list with no per-op counts, so each recording method
 * must append exactly the values, in exactly the order, that the matching readObject case reads
 * through next(). The addPath overloads only log an error. Offset and transform calls with a
 * non-null destination are passed to Path without being recorded.
 */
package meridian.util.svgparse;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/** A Path that records the method calls made to it, together with their parameters,
 *  so the same setup can be stored alongside the object.
 *	Path itself does not implement Serializable.
 */
public final class SerializablePath extends Path implements Serializable {

	/**
	 * Each entry is one recorded call; how many floats it owns in values follows only from its op
	 * type.
	 */
	private ArrayList<BackStack> ops;	/* Which series of calls were made */
	private ArrayList<Float>   values;	/* What values were passed to them */
	/**
	 * Read cursor into values during replay; recording only appends and never moves it.
	 */
	private int opIndex;

	public SerializablePath() {
		ops = new ArrayList<BackStack>();
		values = new ArrayList<Float>();
		opIndex = 0;
	}

	/**
	 * When called with no extra arguments, such as addOp(CLOSE), vals is an empty array rather
	 * than null, so only the op is added.
	 */
	private void addOp(BackStack op, float... vals) {
		ops.add(op);
		if (vals != null) {
			for (float f : vals) {
				values.add(f);
			}
		}
	}

	/**
	 * Encodes CW as 0 and CCW as 1; direction() decodes 1 to CCW and any other value to CW.
	 */
	private static float directionFlag(Direction dir) {
		switch (dir) {
		default:
		case CW:
			return 0.0f;
		case CCW:
			return 1.0f;
		}
	}

	/**
	 * Path's native data is not serialized: after the recorded ops and values are read, they are
	 * replayed on the new, empty path. opIndex walks the values list.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores ops and values from the stream; this must happen before the replay loop, which
		// reads both lists.
		in.defaultReadObject();
		opIndex = 0;
		// Replay calls super methods, not this class's overrides, so nothing is re-recorded into
		// the ops list being iterated.
		for (BackStack op : ops) {
			switch (op) {
			case ADDARC:
				// Java evaluates arguments left to right, so these six next() calls read left,
				// top, right, bottom, startAngle, sweepAngle in the order addArc appended them.
				super.addArc(new RectF(next(), next(), next(), next()), next(), next());
				break;
			case ADDCIRCLE:
				super.addCircle(next(), next(), next(), direction(next()));
				break;
			case ADDOVAL:
				super.addOval(new RectF(next(), next(), next(), next()), direction(next()));
				break;
			case ADDRECT:
				super.addRect(next(), next(), next(), next(), direction(next()));
				break;
			case ADDRRECT: {
				// Consumes 13 values: four for the rect, eight radii, then the direction flag.
				RectF rect = new RectF(next(), next(), next(), next());
				float[] radii = new float[8];
				for (int i = 0; i < 8; i++)
					radii[i] = next();
				super.addRoundRect(rect, radii, direction(next()));
				break;
			}
			case ARCTO:
				// The seventh value is forceMoveTo, stored as 1 or 0; any nonzero value replays as
				// true.
				super.arcTo(new RectF(next(), next(), next(), next()), next(), next(), next() != 0f);
				break;
			case CLOSE:
				super.close();
				break;
			case CUBICTO:
				super.cubicTo(next(), next(), next(), next(), next(), next());
				break;
			case LASTPOINT:
				super.setLastPoint(next(), next());
				break;
			case LINETO:
				super.lineTo(next(), next());
				break;
			case MOVETO:
				super.moveTo(next(), next());
				break;
			case OFFSET:
				super.offset(next(), next());
				break;
			case QUADTO:
				super.quadTo(next(), next(), next(), next());
				break;
			case RESET:
				super.reset();
				break;
			case RLINETO:
				super.rLineTo(next(), next());
				break;
			case RMOVETO:
				super.rMoveTo(next(), next());
				break;
			case RQUADTO:
				super.rQuadTo(next(), next(), next(), next());
				break;
			case RQUBICTO:
				super.rCubicTo(next(), next(), next(), next(), next(), next());
				break;
			case SETFILL: {
				// Decodes the codes written by setFillType: 3 WINDING, 1 INVERSE_EVEN_ODD, 2
				// INVERSE_WINDING, anything else EVEN_ODD.
				int flag = (int) next();
				super.setFillType(flag == 3 ? FillType.WINDING : flag == 1 ? FillType.INVERSE_EVEN_ODD
						: flag == 2 ? FillType.INVERSE_WINDING : FillType.EVEN_ODD);
				break;
			}
			case TOGGLE:
				super.toggleInverseFillType();
				break;
			case TRANSFORM: {
				// Nine values in the order Matrix.getValues produced them in transform.
				float[] m = new float[9];
				for (int i = 0; i < 9; i++)
					m[i] = next();
				Matrix matrix = new Matrix();
				matrix.setValues(m);
				super.transform(matrix);
				break;
			}
			}
		}
	}

	private float next() {
		// Throws IndexOutOfBoundsException if the ops ask for more values than were stored.
		return values.get(opIndex++);
	}

	private static Direction direction(float flag) {
		return flag == 1.0f ? Direction.CCW : Direction.CW;
	}

	@Override
	public final void addArc(RectF oval, float startAngle, float sweepAngle) {
		super.addArc(oval, startAngle, sweepAngle);
		// The RectF's four fields are stored as plain floats, so later changes to the caller's
		// RectF do not alter the record.
		addOp(BackStack.ADDARC, oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle);
	}

	@Override
	public final void addCircle(float x, float y, float radius, Direction dir) {
		super.addCircle(x, y, radius, dir);
		addOp(BackStack.ADDCIRCLE, x, y, radius, directionFlag(dir));
	}

	@Override
	public final void addOval(RectF oval, Direction dir) {
		super.addOval(oval, dir);
		addOp(BackStack.ADDOVAL, oval.left, oval.top, oval.right, oval.bottom, directionFlag(dir));
	}

	@Override
	public final void addPath(Path src) {
		// Neither changes this path nor records anything.
		Log.e("SerializablePath", "addPath not supported!");
	}

	@Override
	public final void addPath(Path src, float dx, float dy) {
		Log.e("SerializablePath", "addPath not supported!");
	}

	@Override
	public final void addPath(Path src, Matrix matrix) {
		Log.e("SerializablePath", "addPath not supported!");
	}

	@Override
	public final void addRect(float left, float top, float right, float bottom, Direction dir) {
		super.addRect(left, top, right, bottom, dir);
		addOp(BackStack.ADDRECT, left, top, right, bottom, directionFlag(dir));
	}

	@Override
	public final void addRect(RectF rect, Direction dir) {
		super.addRect(rect, dir);
		addOp(BackStack.ADDRECT, rect.left, rect.top, rect.right, rect.bottom, directionFlag(dir));
	}

	@Override
	public final void addRoundRect(RectF rect, float rx, float ry, Direction dir) {
		super.addRoundRect(rect, rx, ry, dir);
		// A single rx, ry pair is expanded to the eight-radius form so replay needs only one
		// ADDRRECT layout; rx=4, ry=2 is stored as 4,2,4,2,4,2,4,2.
		addOp(BackStack.ADDRRECT, rect.left, rect.top, rect.right, rect.bottom,	rx, ry, rx, ry,	rx, ry, rx, ry,
				directionFlag(dir));
	}

	@Override
	public final void addRoundRect(RectF rect, float[] radii, Direction dir) {
		super.addRoundRect(rect, radii, dir);
		addOp(BackStack.ADDRRECT, rect.left, rect.top, rect.right, rect.bottom,
				radii[0], radii[1], radii[2], radii[3],
				radii[4], radii[5], radii[6], radii[7],
				directionFlag(dir));
	}

	@Override
	public final void arcTo(RectF oval, float startAngle, float sweepAngle) {
		// Delegates to the four-argument override so the call is recorded once, with forceMoveTo
		// false.
		arcTo(oval, startAngle, sweepAngle, false);
	}

	@Override
	public final void arcTo(RectF oval, float startAngle, float sweepAngle,	boolean forceMoveTo) {
		super.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
		addOp(BackStack.ARCTO, oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle, forceMoveTo?1f:0f);

	}

	@Override
	public final void close() {
		super.close();
		addOp(BackStack.CLOSE);
	}

	@Override
	public final void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		addOp(BackStack.CUBICTO, x1, y1, x2, y2, x3, y3);
		super.cubicTo(x1,y1, x2,y2, x3,y3);
	}

	@Override
	public final void lineTo(float x, float y) {
		addOp(BackStack.LINETO, x, y);
		super.lineTo(x, y);
	}

	@Override
	public final void moveTo(float x, float y) {
		addOp(BackStack.MOVETO, x, y);
		super.moveTo(x, y);
	}

	@Override
	public final void offset(float dx, float dy) {
		addOp(BackStack.OFFSET, dx, dy);
		super.offset(dx, dy);
	}

	@Override
	public final void offset(float dx, float dy, Path dst) {
		// A null dst means this path is offset in place, so the recording override is used.
		// Otherwise the result goes into dst and nothing is recorded here.
		if (dst == null) {
			this.offset(dx, dy);
		} else {
			super.offset(dx, dy, dst);
		}
	}

	@Override
	public final void quadTo(float x1, float y1, float x2, float y2) {
		addOp(BackStack.QUADTO,x1, y1, x2, y2);
		super.quadTo(x1, y1, x2, y2);
	}

	@Override
	public final void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		addOp(BackStack.RQUBICTO, x1, y1, x2, y2, x3, y3);
		super.rCubicTo(x1, y1, x2, y2, x3, y3);
	}

	@Override
	public final void rLineTo(float dx, float dy) {
		addOp(BackStack.RLINETO, dx, dy);
		super.rLineTo(dx, dy);
	}

	@Override
	public final void rMoveTo(float dx, float dy) {
		addOp(BackStack.RMOVETO, dx, dy);
		super.rMoveTo(dx, dy);
	}

	@Override
	public final void rQuadTo(float dx1, float dy1, float dx2, float dy2) {
		addOp(BackStack.RQUADTO, dx1, dy1, dx2, dy2);
		super.rQuadTo(dx1, dy1, dx2, dy2);
	}

	@Override
	public final void reset() {
		addOp(BackStack.RESET);
		super.reset();
	}

	@Override
	public final void rewind() {
		// Recorded as RESET, so a rewind replays as reset(); both leave the path with no contours.
		addOp(BackStack.RESET);
		super.rewind();
	}

	@Override
	public final void setFillType(FillType ft) {
		// Each fill type maps to a code that the SETFILL case in readObject decodes.
		float flag = 0f;
		switch (ft) {
		case WINDING:
			flag = 3f;
			break;
		case EVEN_ODD:
			flag = 0f;
			break;
		case INVERSE_EVEN_ODD:
			flag = 1f;
			break;
		case INVERSE_WINDING:
			flag = 2f;
			break;
		}
		addOp(BackStack.SETFILL, flag);
		super.setFillType(ft);
	}

	@Override
	public final void setLastPoint(float dx, float dy) {
		addOp(BackStack.LASTPOINT, dx, dy);
		super.setLastPoint(dx, dy);
	}

	@Override
	public final void toggleInverseFillType() {
		addOp(BackStack.TOGGLE);
		super.toggleInverseFillType();
	}

	@Override
	public final void transform(Matrix matrix) {
		// This local array hides the values field; the nine matrix entries are copied and appended
		// as TRANSFORM's arguments.
		float[] values = new float[9];
		matrix.getValues(values);
		addOp(BackStack.TRANSFORM,values);
		super.transform(matrix);
	}

	@Override
	public final void transform(Matrix matrix, Path dst) {
		if (dst == null) {
			// Same rule as offset: only an in-place transform changes this path and is recorded.
			this.transform(matrix);
		} else {
			super.transform(matrix, dst);
		}
	}
}
