package tangram.swing.table;

/**
 * A window or panel that hosts a table panel and its toolbar.
 */
public interface Tableable {

	public TngTablePanel getPanelTable();

	public TngTableToolbar getToolbar();

	/**
	 * Closes the host, e.g. by cancelling its dialog.
	 */
	public boolean close();

}
