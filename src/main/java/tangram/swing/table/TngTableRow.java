package tangram.swing.table;

import java.util.Arrays;

/**
 * One row of a TngTableModel: its internal index, edit state and loaded values.
 */
public class TngTableRow {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_INSERTED = 1;
	public static final int STATUS_UPDATED = 2;
	public static final int STATUS_ERASED = 3;

	/** Interný index riadku, podľa neho sa vedú značky. */
	public int irow;

	/** Podmienka, ktorou sa znovu načíta pridaný alebo opravený riadok. */
	public Object editId;

	/** Hodnoty stĺpcov, null ak ešte neboli načítané. */
	public Object[] values;

	int editedStatus = STATUS_NONE;

	public TngTableRow(int irow) {
		this.irow = irow;
	}

	/**
	 * The array stays allocated, so the row still counts as loaded.
	 */
	public void clearValues() {
		Arrays.fill(values, null);
	}

	/**
	 * 0 none, 1 inserted, 2 updated, 3 erased.
	 */
	public int getMainEditedStatus() {
		return editedStatus;
	}
}
