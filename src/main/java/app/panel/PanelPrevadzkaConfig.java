/*
 * Shows the shared static list StructPrevadzka.prevadzky in a table and lets the user add, edit
 * and delete entries. Each of these actions changes the list at once and then rebuilds the table
 * from it through refresh. doSave writes the list to params, while doCancel and the static apply
 * rebuild it from params. Because the list is static, apply can fill it without this panel ever
 * being shown.
 */
package app.panel;

import app.struct.StructPrevadzka;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import tangram.library.TngParams;
import tangram.library.TngUtilities;
import tangram.swing.button.TngButton;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;

/**
 * List of the configured prevádzky. It edits StructPrevadzka.prevadzky through PanelPrevadzka and
 * stores it in params as Count plus Prevadzka_1 to Prevadzka_N, each a StructPrevadzka.getSaveParam.
 */
public class PanelPrevadzkaConfig extends TngPanel
	{
	private TngParams params;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Cells are read-only, so changes go only through the edit dialog and the table never drifts
	 * from the list.
	 */
	private DefaultTableModel model = new DefaultTableModel(new Object[] { "Prevádzka", "Firma", "Pobočka", "Sklad" }, 0)
		{
		public boolean isCellEditable(int row, int column)
			{
			return false;
			}
		};
	/**
	 * No row sorter is set, so a table row index is also the list index used by edit and delete.
	 */
	private JTable table = new JTable(model);
	private JScrollPane jScrollPane = new JScrollPane(table);
	private TngButton bAdd = new TngButton();
	private TngButton bEdit = new TngButton();
	private TngButton bDelete = new TngButton();


	public PanelPrevadzkaConfig(TngParams params)
		{
		this.params = params;
		try { jbInit(); } catch(Exception e) { e.printStackTrace(); }
		}


	public void doShown()
		{
		refresh();
		}

	public boolean doSave() throws Exception
		{
		// Count always comes from the current size. Keys beyond it, left over from a longer
		// earlier list, are not removed, but apply reads only up to Count.
		params.setInt("Count", StructPrevadzka.prevadzky.size());
		for (int i = 0; i < StructPrevadzka.prevadzky.size(); i++)
			params.setString("Prevadzka_" + (i + 1), StructPrevadzka.prevadzky.get(i).getSaveParam());
		params.save();
		return true;
		}

	/**
	 * The list is edited in place, so closing the window without OK reloads it from params.
	 */
	public boolean doCancel() throws Exception
		{
		apply(params);
		return true;
		}

	/**
	 * Rebuilds StructPrevadzka.prevadzky from params. The list is cleared first, because
	 * StructPrevadzka.analyze only appends; empty entries are skipped.
	 */
	public static void apply(TngParams params)
		{
		StructPrevadzka.prevadzky.clear();
		int count = params.getInt("Count", 0);
		// Example: Count 3 reads Prevadzka_1 to Prevadzka_3. With Count missing, the default 0
		// leaves the list empty.
		for (int i = 1; i <= count; i++)
			{
			String value = params.getString("Prevadzka_" + i, "");
			if (!TngUtilities.isEmpty(value))
				StructPrevadzka.analyze(value);
			}
		}

	/**
	 * One line per prevádzka, for the log.
	 */
	public String toString()
		{
		StringBuilder b = new StringBuilder();
		for (StructPrevadzka p : StructPrevadzka.prevadzky)
			b.append("\n  - ").append(p);
		return b.toString();
		}

	private void refresh()
		{
		// Clearing first keeps rows from earlier refreshes out, so the table holds one row per
		// list item, in list order.
		model.setRowCount(0);
		for (StructPrevadzka p : StructPrevadzka.prevadzky)
			model.addRow(p.getRowData());
		}

	private void bAdd_actionPerformed()
		{
		PanelPrevadzka p = new PanelPrevadzka();
		if (TngDlg.runModal(p))
			{
			// The new item is appended, so it lands at the end of both the list and the table.
			StructPrevadzka.prevadzky.add(p.getPrevadzka());
			refresh();
			}
		}

	private void bEdit_actionPerformed()
		{
		int row = table.getSelectedRow();
		// Without a selected row nothing happens.
		if (row < 0) return;
		PanelPrevadzka p = new PanelPrevadzka();
		// The dialog starts from the selected item and, on OK, its result replaces that item at
		// the same index.
		p.setData(StructPrevadzka.prevadzky.get(row));
		if (TngDlg.runModal(p))
			{
			StructPrevadzka.prevadzky.set(row, p.getPrevadzka());
			refresh();
			}
		}

	private void bDelete_actionPerformed()
		{
		int row = table.getSelectedRow();
		if (row < 0) return;
		// The item leaves the shared list at once; only doCancel restores it if the window is
		// closed without OK.
		StructPrevadzka.prevadzky.remove(row);
		refresh();
		}

	private void jbInit() throws Exception
		{
		this.setSize(new Dimension(520, 260));
		this.setLayout(gridBagLayout1);
		this.setTitle("Konfigurácia prevádzok");
		// Single selection gives edit and delete exactly one row to act on.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		bAdd.setText("Pridať");
		bEdit.setText("Opraviť");
		bDelete.setText("Zmazať");
		bAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bAdd_actionPerformed();
			}
		});
		bEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bEdit_actionPerformed();
			}
		});
		bDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bDelete_actionPerformed();
			}
		});
		// The table fills column 0 over all rows; the buttons stack at the top of column 1.
		this.add(jScrollPane, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 6), 0, 0));
		this.add(bAdd, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(bEdit, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(bDelete, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		}
	}
