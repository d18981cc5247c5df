package meridian.util.svgparse;

/** The Path calls SerializablePath records, in the order they were made. */
enum BackStack {
	/**
	 * A new kind of recorded Path call needs its own constant here.
	 */
	ADDARC, ADDCIRCLE, ADDOVAL, ADDRECT, ADDRRECT, ARCTO, CLOSE, CUBICTO, LASTPOINT, LINETO, MOVETO, OFFSET,
	QUADTO, RESET, RLINETO, RMOVETO, RQUADTO, RQUBICTO, SETFILL, TOGGLE, TRANSFORM
}
