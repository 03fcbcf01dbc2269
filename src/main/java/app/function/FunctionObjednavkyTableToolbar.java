package app.function;

import tangram.swing.table.Tableable;
import tangram.swing.table.TngTableToolbar;

/**
 * Table toolbar for objednávky with some of the standard actions hidden.
 */
public class FunctionObjednavkyTableToolbar extends TngTableToolbar {
	/**
	 * Creates a new instance of FunctionObjednavkyTableToolbar
	 * @param parent a tableable parent
	 */
	public FunctionObjednavkyTableToolbar(Tableable parent) {
		super(parent);

		// hide toolbar actions by their index
		setVisible(B_INSERT,false);
		setVisible(B_UPDATE,false);
		setVisible(B_COPY,false);
		setVisible(B_MARK_DEL,false);
		setVisible(B_DELETE,false);
		setVisible(B_FILE_WRITE,false);
		setVisible(B_MARK_SEL,false);
	}
}
