package tangram.swing.table;

import tangram.swing.panel.TngPanel;

/**
 * Dialog panel that inserts, updates or copies one row of a TngTableSql. After OK, editId holds
 * the condition that finds the row, so the table can read it again.
 */
public abstract class TngMask extends TngPanel {

	/** Operácia: 0 - pridanie, 1 - oprava, 2 - kopírovanie. */
	public int type;

	/** Podmienka riadku, napr. OBVH.XX='abc'. */
	public String editId;

	/**
	 * The value is an already quoted literal. Without a column or value (an insert) editId is null.
	 */
	public void setEditId(String keyColumn, String keyValue) {
		if (keyColumn == null || keyValue == null)
			editId = null;
		else
			editId = keyColumn + "=" + keyValue;
	}

	/**
	 * Loads the row found by editId into the mask's fields before an update or copy.
	 */
	public void setData() {
	}
}
