/*
 * Asks for the supplier firma, pobočka and document type of a receipt import and publishes them in
 * public fields for the caller. doShown loads the last stored values, falling back to the
 * configured receipt type for the document type. doSave copies the controls into firma, pobocka
 * and druhdok and writes them back to params. The public fields stay null until doSave has run.
 */
package app.panel;

import app.ApplicationConfig;
import app.panel.link.FirmyLinkPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tangram.library.TngParams;
import tangram.swing.TngLabel;
import tangram.swing.TngSwing;
import tangram.swing.button.TngButtonCiselnik;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.textfield.TngTextFieldUpperCase;

/**
 * Dialog of the receipt import: firma and pobočka of the supplier (picked from FirmyLinkPanel) and
 * the document type. The values are kept in params; with isAuto the dialog confirms itself.
 */
public class PanelImportPrijemky extends TngPanel
	{
	public String firma;
	public String pobocka;
	public String druhdok;

	private ApplicationConfig config;
	private TngParams params;
	/**
	 * Read only in doShown. The automatic OK needs the panel to sit inside a TngDlg; otherwise the
	 * dialog waits for the user as usual.
	 */
	private boolean isAuto;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelFirma = new TngLabel();
	private TngLabel jLabelPobocka = new TngLabel();
	private TngLabel jLabelDruhdok = new TngLabel();
	private TngTextFieldUpperCase jFirma = new TngTextFieldUpperCase();
	private TngTextFieldUpperCase jPobocka = new TngTextFieldUpperCase();
	private TngTextFieldUpperCase jDruhdok = new TngTextFieldUpperCase();
	private TngButtonCiselnik pbFirma = new TngButtonCiselnik();


	public PanelImportPrijemky(ApplicationConfig config, TngParams params, boolean isAuto)
		{
		this.config = config;
		this.params = params;
		this.isAuto = isAuto;
		try
			{
			jbInit();
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}


	public void doShown()
		{
		jFirma.setText(params.getString("Firma", ""));
		jPobocka.setText(params.getString("Pobocka", ""));
		// A stored document type wins; config.druhPrijemky is used only as the default when the
		// key is absent.
		jDruhdok.setText(params.getString("DruhDokladu", config.druhPrijemky));
		// The fields are filled before OK is pressed, so the automatic confirmation saves exactly
		// the values stored last time.
		if(isAuto && getTopLevelAncestor() instanceof TngDlg)
			((TngDlg)this.getTopLevelAncestor()).buttonOkAction();
		}

	/**
	 * An empty pobočka is handed on as null, so the FIRMY lookup matches the row without a branch.
	 */
	public boolean doSave() throws Exception
		{
		firma = jFirma.getText();
		pobocka = jPobocka.getText().length() == 0 ? null : jPobocka.getText();
		druhdok = jDruhdok.getText();
		params.setString("Firma", firma);
		params.setString("Pobocka", pobocka);
		params.setString("DruhDokladu", druhdok);
		params.save();
		return true;
		}

	private void pbFirma_actionPerformed()
		{
		FirmyLinkPanel p = new FirmyLinkPanel(config);
		// Only a confirmed pick overwrites the fields; after a cancel they keep their text.
		if(TngDlg.runModal(p))
			{
			// Both values come from the same chosen row, so firma and pobočka stay a matching
			// pair.
			jFirma.setText(p.getFirmy().firma);
			jPobocka.setText(p.getFirmy().pobocka);
			jFirma.getError(true);
			jPobocka.getError(true);
			}
		}

	private void jbInit() throws Exception
		{
		this.setSize(new Dimension(350, 100));
		this.setLayout(gridBagLayout1);
		this.setTitle("Import príjemok");
		jLabelFirma.setText("Firma");
		jLabelPobocka.setText("Pobočka");
		jLabelDruhdok.setText("Druh dokladu");
		// Firma and document type are marked not nullable; pobočka may stay empty.
		jFirma.setNullable(false);
		jDruhdok.setNullable(false);
		pbFirma.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				pbFirma_actionPerformed();
				}
			});

		// Three rows: labels in column 0, inputs in column 1 taking the extra width, and the
		// picker button beside firma in column 2.
		this.add(jLabelFirma, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jFirma, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(pbFirma, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelPobocka, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jPobocka, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelDruhdok, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jDruhdok, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		TngSwing.setOptimalHeight(this);
		}
	}
