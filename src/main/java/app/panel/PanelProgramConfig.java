package app.panel;

import app.ApplicationMain;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;

import tangram.library.TngParams;
import tangram.swing.TngCheckBox;
import tangram.swing.TngLabel;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;
import tangram.swing.textfield.TngTextFieldUpperCase;

/**
 * Program settings kept in the database: the mail switch, the default document types of orders
 * and receipts, and the embedded FTP and SMTP panels, which save their own keys first.
 */
public class PanelProgramConfig extends TngPanel
	{
	private TngParams params;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngCheckBox smtpUse = new TngCheckBox();
	private TngLabel jLabelDruhObjednavky = new TngLabel();
	private TngLabel jLabelDruhPrijemky = new TngLabel();
	private TngTextFieldUpperCase druhObjednavky = new TngTextFieldUpperCase();
	private TngTextFieldUpperCase druhPrijemky = new TngTextFieldUpperCase();
	private PanelProgramConfigFtp panelFtp = new PanelProgramConfigFtp(ApplicationMain.config.paramsDb.getSubParams(ApplicationMain.PARAMS_PROGRAM_FTP));
	private PanelProgramConfigSmtp panelSmtp = new PanelProgramConfigSmtp(ApplicationMain.config.paramsDb.getSubParams(ApplicationMain.PARAMS_PROGRAM_SMTP));


	public PanelProgramConfig(TngParams params)
		{
		this.params = params;
		try { jbInit(); } catch(Exception e) { e.printStackTrace(); }
		}


	/**
	 * Reloads the stored values on every show, with the same defaults as apply.
	 */
	public void doShown()
		{
		smtpUse.setSelected(params.getBoolean("Smtp_use", false));
		druhObjednavky.setText(params.getString("Druh_objednavky", null));
		druhPrijemky.setText(params.getString("Druh_prijemky", null));
		}

	/**
	 * Runs after the FTP and SMTP panels have saved, because TngPanel.saveAll saves children first.
	 */
	public boolean doSave() throws Exception
		{
		params.setBoolean("Smtp_use", smtpUse.isSelected());
		params.setString("Druh_objednavky", druhObjednavky.getText());
		params.setString("Druh_prijemky", druhPrijemky.getText());
		params.save();
		apply(params);
		return true;
		}

	/**
	 * Fills the settings of ApplicationMain.config that neither the FTP nor the SMTP panel sets.
	 */
	public static void apply(TngParams params)
		{
		ApplicationMain.config.smtpUse = params.getBoolean("Smtp_use", false);
		ApplicationMain.config.druhObjednavky = params.getString("Druh_objednavky", null);
		ApplicationMain.config.druhPrijemky = params.getString("Druh_prijemky", null);
		}

	private void jbInit() throws Exception
		{
		this.setLayout(gridBagLayout1);
		this.setTitle("Konfigurácia programu");
		smtpUse.setText("odosielať oznámenia e-mailom (SMTP)");
		jLabelDruhObjednavky.setText("Druh objednávky");
		jLabelDruhPrijemky.setText("Druh príjemky");
		panelFtp.setBorder(BorderFactory.createTitledBorder(panelFtp.getTitle()));
		panelSmtp.setBorder(BorderFactory.createTitledBorder(panelSmtp.getTitle()));
		this.add(jLabelDruhObjednavky, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelDruhPrijemky, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(druhObjednavky, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(druhPrijemky, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(smtpUse, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		// The FTP panel takes the right column; the SMTP panel sits under the mail switch it serves.
		this.add(panelFtp, new GridBagConstraints(2, 0, 1, 4, 1.0, 1.0
			,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 0), 0, 0));
		this.add(panelSmtp, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
			,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
		// The whole preferred size is taken, so the two panels show their texts uncut.
		TngSwing.setOptimalSize(this);
		}
	}
