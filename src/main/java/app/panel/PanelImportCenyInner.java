/*
 * Collects the parameters of an inner-price import and hands them to the caller through getters.
 * The constructor fills the year list, selects the previous month and then builds the layout.
 * doShown loads the warehouses and groups last stored in params. doSave reads every control into
 * the private fields, writes the four stored keys back and saves params. The getters return null
 * until doSave has run, and neither the period nor the file path is restored between runs.
 */
package app.panel;

import app.ApplicationMain;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.GregorianCalendar;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import tangram.library.TngParams;
import tangram.swing.TngComboBox;
import tangram.swing.TngLabel;
import tangram.swing.TngSwing;
import tangram.swing.button.TngButtonCiselnik;
import tangram.swing.panel.TngPanel;
import tangram.swing.textfield.TngTextField;
import tangram.swing.textfield.TngTextFieldUpperCase;

/**
 * Dialog of the inner-price import: period, the two warehouses for columns G and H, the goods
 * groups to convert with their alternative group, and the XLS/XLSX file. The warehouses and groups
 * are kept in params.
 */
public class PanelImportCenyInner extends TngPanel
	{
	/**
	 * Settings store; only the keys Sklad1, Sklad2, TovaroveSkupiny and AlternativnaSkupina are
	 * read and written through it.
	 */
	private TngParams params;
	private String obdobieMesiac;
	private String obdobieRok;
	/**
	 * doSave builds this as a new two-element array, ordered like the two warehouse fields.
	 */
	private String[] sklady;
	/**
	 * Raw text of the groups field: per its tooltip, groups separated by commas. Nothing here
	 * splits or checks it.
	 */
	private String tovaroveSkupiny;
	private String alternativnaSkupina;
	private File file;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelObdobie = new TngLabel();
	private TngLabel jLabelSklad1 = new TngLabel();
	private TngLabel jLabelSklad2 = new TngLabel();
	private TngLabel jLabelSkupiny = new TngLabel();
	private TngLabel jLabelAlternativna = new TngLabel();
	private TngLabel jLabelSubor = new TngLabel();
	/**
	 * The list index is the zero-based month, the same numbering as GregorianCalendar.MONTH. That
	 * lets setCombos select by index and doSave add 1.
	 */
	private TngComboBox month = new TngComboBox(new String[] { "Január", "Február", "Marec", "Apríl", "Máj", "Jún", "Júl", "August", "September", "Október", "November", "December" });
	/**
	 * Holds Integer items added by setCombos; doSave turns the selected one into text with
	 * String.valueOf.
	 */
	private TngComboBox year = new TngComboBox();
	private TngTextFieldUpperCase jSklad1 = new TngTextFieldUpperCase(3);
	private TngTextFieldUpperCase jSklad2 = new TngTextFieldUpperCase(3);
	private TngTextField jSkupiny = new TngTextField();
	private TngTextField jAlternativna = new TngTextField();
	private TngTextField jSubor = new TngTextField();
	private TngButtonCiselnik pbSubor = new TngButtonCiselnik();
	private JFileChooser chooser = new JFileChooser();


	public PanelImportCenyInner(TngParams params)
		{
		this.params = params;
		try
			{
			// setCombos runs before jbInit, so both combos already hold their items and selection
			// when they are placed in the layout.
			setCombos();
			jbInit();
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}


	/**
	 * Defaults to the previous month. The day is set to 1 first, so a longer current month cannot
	 * roll the date forward.
	 */
	private void setCombos()
		{
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// Subtracting one relies on the lenient calendar. In January the month becomes -1, which
		// normalizes to December of the previous year, so the YEAR read below moves back too.
		cal.set(GregorianCalendar.MONTH, cal.get(GregorianCalendar.MONTH) - 1);

		// Twenty years around the default: for year Y the items run from Y-10 to Y+9. The bound is
		// recomputed on each pass from the unchanged calendar.
		for (int i = cal.get(GregorianCalendar.YEAR) - 10; i < cal.get(GregorianCalendar.YEAR) + 10; i++)
			year.addItem(i);

		month.setSelectedIndex(cal.get(GregorianCalendar.MONTH));
		// The autoboxed Integer equals the added item, so the matching year is selected.
		year.setSelectedItem(cal.get(GregorianCalendar.YEAR));
		}

	public void doShown()
		{
		// Each field gets empty text when its key was never stored. The period and the file field
		// are not touched here.
		jSklad1.setText(params.getString("Sklad1", ""));
		jSklad2.setText(params.getString("Sklad2", ""));
		jSkupiny.setText(params.getString("TovaroveSkupiny", ""));
		jAlternativna.setText(params.getString("AlternativnaSkupina", ""));
		}

	public boolean doSave() throws Exception
		{
		// Example: index 0 gives m 1 and "01", index 8 gives "09", index 11 gives "12".
		int m = month.getSelectedIndex() + 1;
		obdobieMesiac = m < 10 ? "0" + m : String.valueOf(m);
		obdobieRok = String.valueOf(year.getSelectedItem());
		sklady = new String[] { jSklad1.getText(), jSklad2.getText() };
		tovaroveSkupiny = jSkupiny.getText();
		alternativnaSkupina = jAlternativna.getText();
		// The path is taken exactly as it stands in jSubor, whether typed or set by the chooser.
		file = new File(jSubor.getText());

		// Only the warehouses and groups are persisted, so they prefill the next run while the
		// period falls back to the previous month.
		params.setString("Sklad1", sklady[0]);
		params.setString("Sklad2", sklady[1]);
		params.setString("TovaroveSkupiny", tovaroveSkupiny);
		params.setString("AlternativnaSkupina", alternativnaSkupina);
		params.save();
		return true;
		}

	/**
	 * Two-digit month, "01" to "12".
	 */
	public String getMonth()
		{
		return obdobieMesiac;
		}

	public String getYear()
		{
		return obdobieRok;
		}

	/**
	 * Index 0 is the warehouse of column G, index 1 that of column H.
	 */
	public String[] getSklady()
		{
		return sklady;
		}

	public String getTovaroveSkupiny()
		{
		return tovaroveSkupiny;
		}

	public String getAlternativnaSkupina()
		{
		return alternativnaSkupina;
		}

	public File getFile()
		{
		return file;
		}

	private void pbSubor_actionPerformed()
		{
		// On cancel the file field keeps its previous text.
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			jSubor.setText(chooser.getSelectedFile().getAbsolutePath());
		}

	private void jbInit() throws Exception
		{
		this.setSize(new Dimension(450, 200));
		this.setLayout(gridBagLayout1);
		this.setTitle("Import vnútropodnikových cien");
		jLabelObdobie.setText("Obdobie");
		jLabelSklad1.setText("Sklad (stĺpec G)");
		jLabelSklad2.setText("Sklad (stĺpec H)");
		jLabelSkupiny.setText("Prepočítavané tovarové skupiny");
		jLabelAlternativna.setText("Alternatívna skupina");
		jLabelSubor.setText("Súbor");
		jSkupiny.setToolTipText("Tovarové skupiny oddelené čiarkou");
		// The two warehouses and the file are marked not nullable; the group fields are not.
		jSklad1.setNullable(false);
		jSklad2.setNullable(false);
		jSubor.setNullable(false);

		// The chooser opens in the configured local import directory, accepts files only and
		// filters on the xls and xlsx extensions.
		chooser.setCurrentDirectory(new File(ApplicationMain.config.localDirImportCenyInner));
		chooser.setDialogTitle("Súbor na import");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileNameExtensionFilter("Excel súbory (*.xls, *.xlsx)", "xls", "xlsx"));
		pbSubor.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				pbSubor_actionPerformed();
				}
			});

		this.add(jLabelObdobie, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(month, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 30, 0));
		// Labels sit in column 0 and inputs in columns 1 to 3. The year takes 2 and 3; in the file
		// row the field takes 1 and 2 and the chooser button 3.
		this.add(year, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 30, 0));
		this.add(jLabelSklad1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jSklad1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelSklad2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jSklad2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelSkupiny, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		// The group and alternative-group fields span columns 1 to 3 and, with weight 1.0, take
		// the extra width.
		this.add(jSkupiny, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelAlternativna, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jAlternativna, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelSubor, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jSubor, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(pbSubor, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
		TngSwing.setOptimalHeight(this);
		}
	}
