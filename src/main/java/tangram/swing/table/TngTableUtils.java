package tangram.swing.table;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TngTableUtils {

	// Maximálna šírka stľpca.
	private static int maxResizeColumn = 500;

	// Počet riadkov nad rámec viditeľných riadkov pri sezrovaní obsahu tabuľky.
	private static final int DEFAULT_ROWS_COUNT = 50;

	/**
	 * Automatické vyrovnanie šírky stĺpcov. Do úvahy sa berú riadky od prvého
	 * po posledný vrátane.
	 * @param table Spravovaná tabuľka
	 * @param canShrink Šírka stĺpcov sa môže meniť aj dole.
	 */
	public static void tableAutoresizeAll(final TngTableSql table, boolean canShrink) {
		int firstRow = 0; 
		int lastRow = table.getRowCount() - 1;
		tableAutoresize(table, canShrink, true, firstRow, lastRow);		
	}
	
	/**
	 * Automatické vyrovnanie šírky stĺpcov. Záleží aj na posuve (scrolle) tabuľky.
	 * @param table Spravovaná tabuľka
	 * @param canShrink Šírka stĺpcov sa môže meniť aj dole.
	 */
	public static void tableAutoresizeVisible(final TngTableSql table, boolean canShrink) {
		Rectangle vis = table.getVisibleRect(); // Viditeľná časť tabuľky
		int firstRow = table.rowAtPoint(new Point(0, vis.y)); // Prvý viditeľný riadok
		int lastRow = -1; // Posledný viditeľný riadok
		// An unsized table has no visible rows. With firstRow 0 in a 20-row table the fallback 0 +
		// 50 is clamped to 19.
		if (table.getHeight() > 0) {
			lastRow = table.rowAtPoint(new Point(0, vis.y + vis.height - 1));
		}
		if (lastRow < 0) {
			lastRow = firstRow + DEFAULT_ROWS_COUNT;
			if (lastRow >= table.getRowCount()) lastRow = table.getRowCount() - 1;
		}
		tableAutoresize(table, canShrink, true, firstRow, lastRow);
	}
	

	
	public static void tableAutoresizeVisibleLater(final TngTableSql table, final boolean canShrink) {
		Runnable runnable = new Runnable() {
			public void run() {
				tableAutoresizeVisible(table, canShrink);
			}
		};
		// This is deferred onto the event thread so it runs after pending layout.
		SwingUtilities.invokeLater(runnable);
	}
	
	/**
	 * Relatívne nastavenie šírky stĺpcov podľa šírky obsahu tabuľky.
	 * @param table Tabuľka
	 * @param withHeader Šírka stĺpcov sa nastavuje aj podľa hlavičky tabuľky.
	 */
	public static void tableAutoresize(final TngTableSql table, boolean canShrink, boolean withHeader, int firstRow, int lastRow) {
		int totalWidth = 30; // Súčet šírok stĺpcov
		DefaultTableColumnModel mc = (DefaultTableColumnModel)table.getColumnModel();
		int[] widths = new int[mc.getColumnCount()];
		for (int i = 0; i < widths.length; i++) {
			// With canShrink, widths start at 0 and can drop. Otherwise the current preferred
			// widths act as a floor, so columns only grow.
			if (canShrink) {
				widths[i] = 0;
			} else {
				widths[i] = mc.getColumn(i).getPreferredWidth();	
			}
			
		}		

		if (withHeader) {
			JTableHeader hdr = table.getTableHeader();			
			for (int i = 0; i < widths.length; i++) {
				TableColumn col = mc.getColumn(i);
				TableCellRenderer rend = col.getHeaderRenderer();
				if (rend == null) {
					rend = hdr.getDefaultRenderer();
				}
				Component c = rend.getTableCellRendererComponent(table,
						col.getHeaderValue(), 
						false, false, 0, i);
				if(c instanceof JLabel) {
					// Header text gets 20 px of padding, while cells get the column margin.
					int width = computeJLabelWidth((JLabel)c) + 20;
					width = Math.min(width, maxResizeColumn);
					widths[i] = Math.max(widths[i], width);
				}			
			}
		}

		// When there is no visible first row (-1), lastRow -2 keeps the row loop from running.
		if (firstRow < 0) lastRow = -2; // Bez platného prvého riadku sa riadky neprechádzajú
		int gap = mc.getColumnMargin();

		for (int r = firstRow; r <= lastRow; r++) {
			for (int i = 0; i < widths.length; i++) {
				Component c = table.prepareRenderer(table.getCellRenderer(r, i), r, i);
				if(c instanceof JLabel) {
					int width = computeJLabelWidth((JLabel)c) + gap; 
					width = Math.min(width, maxResizeColumn);
					widths[i] = Math.max(widths[i], width);
				}
			}
		}
		
		for (int i = 0; i < widths.length; i++) {
			// View column i is paired with model column i. Hidden columns get zero preferred,
			// minimum and maximum width, so they cannot be dragged open.
			TngColumn c = table.model.getColumns()[i];
			if (!c.isVisible()) {
				mc.getColumn(i).setPreferredWidth(0);				
				mc.getColumn(i).setMinWidth(0);				
				mc.getColumn(i).setMaxWidth(0);				
			} else {
				totalWidth += widths[i];
				// A column shown again loses the zero maximum it had while hidden.
				mc.getColumn(i).setMaxWidth(Integer.MAX_VALUE);
				mc.getColumn(i).setPreferredWidth(widths[i]);
			}
		}

	}

	/**
	 * Výpočet šírky riadku obsahujúceho nápis.
	 * @param component JLabel riadok.
	 * @return Šírka v počte pixlov.
	 */
    public static int computeJLabelWidth(JLabel component) {
		FontMetrics fm = component.getFontMetrics(component.getFont());
		int width = SwingUtilities.computeStringWidth(fm, component.getText());
		if (component.getBorder() != null) {
			Insets is = component.getBorder().getBorderInsets(component);
			width += is.left + is.right + 2;
		}

		if (component.getIcon() != null) {
			width += component.getIcon().getIconWidth() + component.getIconTextGap();
		}
		return width;
	}
    
    public static void toFirstRow(TngTableSql table) {
    	toRow(table, 0);
    }
    
	public static void toRow(TngTableSql table, int row) {
    	// Out-of-range rows are ignored, including -1 and any row of an empty table. Column -1
    	// still gives the row's vertical extent for scrolling.
    	if (row >= 0 && table.getRowCount() > row) {
    		table.setRowSelectionInterval(row, row);
    		table.scrollRectToVisible(table.getCellRect(row, -1, false));
    	}
	}    
}
