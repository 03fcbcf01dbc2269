package tangram.swing.table;

import javax.swing.ImageIcon;

/**
 * Turns a cell value into the text and icon shown in the table, with the column's horizontal
 * alignment (a SwingConstants value).
 */
public class TngVisualizer {

	private int alignment;

	public TngVisualizer(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	/**
	 * Null gives an empty text.
	 */
	public String getString(Object value) {
		if (value == null)
			return "";
		return value.toString();
	}

	public ImageIcon getIcon(Object value) {
		return null;
	}
}
