/*
 * Collects the filter of a penalty recalculation and publishes it through public fields. The
 * constructor only builds the form. doShown loads the last stored values, all defaulting to empty,
 * and only after that load does the isAuto confirmation run, so an automatic run uses the stored
 * filter. doSave reads the dates as Date objects and the rest as text, then writes everything back
 * to params. The public fields are null until doSave has run.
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
import java.util.Date;

import tangram.library.TngParams;
import tangram.swing.TngLabel;
import tangram.swing.TngSwing;
import tangram.swing.button.TngButtonCiselnik;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.textfield.TngTextFieldDate;
import tangram.swing.textfield.TngTextFieldUpperCase;

/**
 * Filter of the penalty recalculation: term dates from and to, firma, pobočka (picked from
 * FirmyLinkPanel) and document type. Every value may stay empty, which drops that filter. The
 * values are kept in params; with isAuto the dialog confirms itself.
 */
public class PanelObvhPenale extends TngPanel
	{
	/**
	 * Taken from the date field in doSave. params keep the field's text instead, not a Date.
	 */
	public Date dateFrom;
	public Date dateTo;
	public String firma;
	public String pobocka;
	/**
	 * An empty pobočka stays an empty string here, unlike the receipt import, which turns it into
	 * null.
	 */
	public String druhdok;

	private ApplicationConfig config;
	private TngParams params;
	private boolean isAuto;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelDateFrom = new TngLabel();
	private TngLabel jLabelDateTo = new TngLabel();
	private TngLabel jLabelFirma = new TngLabel();
	private TngLabel jLabelPobocka = new TngLabel();
	private TngLabel jLabelDruhdok = new TngLabel();
	private TngTextFieldDate jDateFrom = new TngTextFieldDate();
	private TngTextFieldDate jDateTo = new TngTextFieldDate();
	private TngTextFieldUpperCase jFirma = new TngTextFieldUpperCase();
	private TngTextFieldUpperCase jPobocka = new TngTextFieldUpperCase();
	private TngTextFieldUpperCase jDruhdok = new TngTextFieldUpperCase();
	private TngButtonCiselnik pbFirma = new TngButtonCiselnik();


	public PanelObvhPenale(ApplicationConfig config, TngParams params, boolean isAuto)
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
		// Dates come back as the text doSave stored, so a date returns exactly as it was entered.
		jDateFrom.setText(params.getString("DatumOd", ""));
		jDateTo.setText(params.getString("DatumDo", ""));
		jFirma.setText(params.getString("Firma", ""));
		jPobocka.setText(params.getString("Pobocka", ""));
		// The document type defaults to empty here, not to a configured type.
		jDruhdok.setText(params.getString("DruhDokladu", ""));
		if(isAuto && getTopLevelAncestor() instanceof TngDlg)
			((TngDlg)this.getTopLevelAncestor()).buttonOkAction();
		}

	public boolean doSave() throws Exception
		{
		// The caller gets Date values from getDate, while params below receive getText.
		dateFrom = jDateFrom.getDate();
		dateTo = jDateTo.getDate();
		firma = jFirma.getText();
		pobocka = jPobocka.getText();
		druhdok = jDruhdok.getText();
		// Storing the text keeps an empty date as an empty string, which doShown can put back
		// unchanged.
		params.setString("DatumOd", jDateFrom.getText());
		params.setString("DatumDo", jDateTo.getText());
		params.setString("Firma", firma);
		params.setString("Pobocka", pobocka);
		params.setString("DruhDokladu", druhdok);
		params.save();
		return true;
		}

	private void pbFirma_actionPerformed()
		{
		// Same firm picker as the receipt import. A cancelled pick leaves both fields as they
		// were.
		FirmyLinkPanel p = new FirmyLinkPanel(config);
		if(TngDlg.runModal(p))
			{
			jFirma.setText(p.getFirmy().firma);
			jPobocka.setText(p.getFirmy().pobocka);
			}
		}

	private void jbInit() throws Exception
		{
		this.setSize(new Dimension(350, 140));
		this.setLayout(gridBagLayout1);
		this.setTitle("Prepočet penálov vydaných objednávok");
		jLabelDateFrom.setText("Termín od");
		jLabelDateTo.setText("Termín do");
		jLabelFirma.setText("Firma");
		jLabelPobocka.setText("Pobočka");
		jLabelDruhdok.setText("Druh dokladu");
		pbFirma.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				pbFirma_actionPerformed();
				}
			});

		// The date fields in rows 0 and 1 are anchored west without fill, so they keep their
		// preferred width. Firma, pobočka and type stretch in rows 2 to 4, with the picker button
		// in column 2.
		this.add(jLabelDateFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jDateFrom, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelDateTo, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jDateTo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelFirma, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jFirma, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(pbFirma, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelPobocka, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jPobocka, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelDruhdok, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jDruhdok, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		TngSwing.setOptimalHeight(this);
		}
	}
