package tangram.swing.table;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * One column of a TngTableModel. The model loads a cell's value into renderValue, calls
 * prepareRender and hands the column itself to the cell renderer.
 */
public class TngColumn {

	/** Popis stĺpca v záhlaví tabuľky. */
	public String title;

	/** Meno stĺpca, podľa ktorého sa usporiadava (SQL výraz). */
	public String name;

	protected TngVisualizer visualizer;

	/** Systémový stĺpec sa načítava, ale nezobrazuje. */
	private boolean hiddenSys = false;

	/** Hodnota práve kreslenej bunky. */
	public Object renderValue;

	/** Text a ikona práve kreslenej bunky. */
	public String renderString;
	public Icon renderIcon;

	/**
	 * Without a visualizer the value's text is shown left-aligned.
	 */
	public TngColumn(String title, String name, TngVisualizer visualizer) {
		this.title = title;
		this.name = name;
		this.visualizer = visualizer != null ? visualizer : new TngVisualizer(SwingConstants.LEFT);
	}

	public TngColumn setHiddenSys() {
		hiddenSys = true;
		return this;
	}

	public boolean isVisible() {
		return !hiddenSys;
	}

	public int getAlignment() {
		return visualizer.getAlignment();
	}

	public void prepareRender() {
		renderString = visualizer.getString(renderValue);
		renderIcon = visualizer.getIcon(renderValue);
	}
}
