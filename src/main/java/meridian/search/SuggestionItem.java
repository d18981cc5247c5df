package meridian.search;

import android.database.MatrixCursor;

import java.util.ArrayList;

/**
 * Rows of search suggestions; besides the text columns each row keeps the objects it was built
 * from, read back with getObject.
 */
public final class SuggestionItem extends MatrixCursor {

	private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

	public SuggestionItem(String[] columnNames) {
		super(columnNames);
	}

	@Override
	public void addRow(Object[] columnValues) {
		super.addRow(columnValues);
		// Kept in step with the cursor's rows so that getObject can index them by cursor position.
		rows.add(columnValues);
	}

	public Object getObject(int column) {
		// Throws when the cursor is before the first row or after the last.
		return rows.get(getPosition())[column];
	}
}
