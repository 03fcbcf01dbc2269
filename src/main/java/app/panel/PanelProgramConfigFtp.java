/*
 * Edits the FTP connection settings and the six server directories used by the imports and
 * exports. The constructor builds the form and fills the connection-type list. doShown copies the
 * stored values into the controls; doSave copies the controls back, saves params and then runs
 * apply. apply is static and reads only params, so after a save ApplicationMain.config holds the
 * values just written. It can also fill config from params without the panel being shown.
 */
package app.panel;

import app.ApplicationMain;
import app.resource.ResourceFtp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;

import tangram.library.TngParams;
import tangram.swing.TngCheckBox;
import tangram.swing.TngComboBox;
import tangram.swing.TngLabel;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;
import tangram.swing.textfield.TngPasswordField;
import tangram.swing.textfield.TngTextField;
import tangram.swing.textfield.TngTextFieldInteger;

/**
 * Settings panel for the FTP transfer. It shows and stores the Ftp_* keys in TngParams and copies
 * them into ApplicationMain.config.
 */
public class PanelProgramConfigFtp extends TngPanel
	{
	/**
	 * PanelProgramConfig passes the FTP sub-store of the database settings here.
	 */
	private TngParams params;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Switch for the whole FTP transfer, stored as Ftp_use and off by default.
	 */
	private TngCheckBox ftpUse = new TngCheckBox();
	private TngLabel jLabelHost = new TngLabel();
	private TngLabel jLabelPort = new TngLabel();
	private TngLabel jLabelUser = new TngLabel();
	private TngLabel jLabelPswd = new TngLabel();
	private TngLabel jLabelType = new TngLabel();
	private TngTextField ftpHost = new TngTextField();
	private TngTextFieldInteger ftpPort = new TngTextFieldInteger();
	private TngTextField ftpUser = new TngTextField();
	/**
	 * doSave reads this field with getPass and stores the result under Ftp_pswd, like the other
	 * strings.
	 */
	private TngPasswordField ftpPswd = new TngPasswordField();
	/**
	 * Gets its items only at the end of jbInit, from ResourceFtp.getFtpTypes.
	 */
	private TngComboBox ftpType = new TngComboBox();
	private TngCheckBox ftpPassive = new TngCheckBox();
	/**
	 * Stored as Ftp_delete_imported; off unless it was set.
	 */
	private TngCheckBox ftpDeleteImported = new TngCheckBox();
	private TngLabel jLabelDirImportCeny = new TngLabel();
	private TngLabel jLabelDirImportTovary = new TngLabel();
	private TngLabel jLabelDirImportStavZasob = new TngLabel();
	private TngLabel jLabelDirExportUcto = new TngLabel();
	private TngLabel jLabelDirExportSkladr = new TngLabel();
	private TngLabel jLabelDirExportPredaj = new TngLabel();
	/**
	 * Server directories: three import sources (prices, goods, stock) and three export targets
	 * (accounting documents, warehouse documents, sales), each under its own Ftp_dir_ key.
	 */
	private TngTextField ftpDirImportCeny = new TngTextField();
	private TngTextField ftpDirImportTovary = new TngTextField();
	private TngTextField ftpDirImportStavZasob = new TngTextField();
	private TngTextField ftpDirExportUcto = new TngTextField();
	private TngTextField ftpDirExportSkladr = new TngTextField();
	private TngTextField ftpDirExportPredaj = new TngTextField();


	public PanelProgramConfigFtp(TngParams params)
		{
		this.params = params;
		// jbInit runs here, so the type list already holds its items before doShown selects one.
		try { jbInit(); } catch(Exception e) { e.printStackTrace(); }
		}


	/**
	 * Reloads the stored values on every show, with the same defaults as apply.
	 */
	public void doShown()
		{
		ftpUse.setSelected(params.getBoolean("Ftp_use", false));
		ftpHost.setText(params.getString("Ftp_host", ""));
		// 21, the standard FTP control port, is used when no port was stored.
		ftpPort.setInteger(params.getInt("Ftp_port", 21));
		ftpUser.setText(params.getString("Ftp_user", ""));
		ftpPswd.setText(params.getString("Ftp_pswd", ""));
		// Without a stored type, FTP_CONNECTION is selected.
		ftpType.setSelectedItem(params.getString("Ftp_type", ResourceFtp.FTP_CONNECTION));
		ftpPassive.setSelected(params.getBoolean("Ftp_passive", false));
		ftpDeleteImported.setSelected(params.getBoolean("Ftp_delete_imported", false));
		ftpDirImportCeny.setText(params.getString("Ftp_dir_import_ceny", ""));
		ftpDirImportTovary.setText(params.getString("Ftp_dir_import_tovary", ""));
		ftpDirImportStavZasob.setText(params.getString("Ftp_dir_import_stav_zasob", ""));
		ftpDirExportUcto.setText(params.getString("Ftp_dir_export_ucto", ""));
		ftpDirExportSkladr.setText(params.getString("Ftp_dir_export_skladr", ""));
		ftpDirExportPredaj.setText(params.getString("Ftp_dir_export_predaj", ""));
		}

	public boolean doSave() throws Exception
		{
		// Every key is written on each save, including an empty host, user or directory.
		params.setBoolean("Ftp_use", ftpUse.isSelected());
		params.setString("Ftp_host", ftpHost.getText());
		params.setInt("Ftp_port", ftpPort.getInteger());
		params.setString("Ftp_user", ftpUser.getText());
		params.setString("Ftp_pswd", ftpPswd.getPass());
		params.setString("Ftp_type", (String)ftpType.getSelectedItem());
		params.setBoolean("Ftp_passive", ftpPassive.isSelected());
		params.setBoolean("Ftp_delete_imported", ftpDeleteImported.isSelected());
		params.setString("Ftp_dir_import_ceny", ftpDirImportCeny.getText());
		params.setString("Ftp_dir_import_tovary", ftpDirImportTovary.getText());
		params.setString("Ftp_dir_import_stav_zasob", ftpDirImportStavZasob.getText());
		params.setString("Ftp_dir_export_ucto", ftpDirExportUcto.getText());
		params.setString("Ftp_dir_export_skladr", ftpDirExportSkladr.getText());
		params.setString("Ftp_dir_export_predaj", ftpDirExportPredaj.getText());
		// params.save comes before apply, so config is only updated from values already written to
		// the store.
		params.save();
		apply(params);
		return true;
		}

	/**
	 * Fills the FTP settings of ApplicationMain.config. The connection type falls back to
	 * FTP_CONNECTION, so it is never null when the connection properties are built.
	 */
	public static void apply(TngParams params)
		{
		// The switches default to off, the port to 21 and every text to empty.
		ApplicationMain.config.ftpUse = params.getBoolean("Ftp_use", false);
		ApplicationMain.config.ftpHost = params.getString("Ftp_host", "");
		ApplicationMain.config.ftpPort = params.getInt("Ftp_port", 21);
		ApplicationMain.config.ftpUser = params.getString("Ftp_user", "");
		ApplicationMain.config.ftpPswd = params.getString("Ftp_pswd", "");
		ApplicationMain.config.ftpType = params.getString("Ftp_type", ResourceFtp.FTP_CONNECTION);
		ApplicationMain.config.ftpPassive = params.getBoolean("Ftp_passive", false);
		ApplicationMain.config.ftpDeleteImported = params.getBoolean("Ftp_delete_imported", false);
		// Each directory read has an empty default, so a missing key gives an empty string, never
		// null.
		ApplicationMain.config.ftpDirImportCeny = params.getString("Ftp_dir_import_ceny", "");
		ApplicationMain.config.ftpDirImportTovary = params.getString("Ftp_dir_import_tovary", "");
		ApplicationMain.config.ftpDirImportStavZasob = params.getString("Ftp_dir_import_stav_zasob", "");
		ApplicationMain.config.ftpDirExportUcto = params.getString("Ftp_dir_export_ucto", "");
		ApplicationMain.config.ftpDirExportSkladr = params.getString("Ftp_dir_export_skladr", "");
		ApplicationMain.config.ftpDirExportPredaj = params.getString("Ftp_dir_export_predaj", "");
		}

	private void jbInit() throws Exception
		{
		this.setSize(new Dimension(400, 400));
		this.setLayout(gridBagLayout1);
		this.setTitle("FTP nastavenia");
		ftpUse.setText("používať prenos súborov cez FTP");
		jLabelHost.setText("Host");
		jLabelPort.setText("Port");
		jLabelUser.setText("Prihl. meno");
		jLabelPswd.setText("Prihl. heslo");
		jLabelType.setText("Typ pripojenia");
		ftpPassive.setText("pasívny mód");
		ftpDeleteImported.setText("zmazať importovaný súbor na FTP serveri");
		jLabelDirImportCeny.setText("Adresár importu cien");
		jLabelDirImportTovary.setText("Adresár importu tovarov");
		jLabelDirImportStavZasob.setText("Adresár importu stavu zásob");
		jLabelDirExportUcto.setText("Adresár exportu účt. dokladov");
		jLabelDirExportSkladr.setText("Adresár exportu skl. dokladov");
		jLabelDirExportPredaj.setText("Adresár exportu predaja");
		// Check boxes sit in column 1 without labels, aligned with the inputs; labels fill column
		// 0 in rows 1 to 5.
		this.add(ftpUse, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jLabelHost, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelPort, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelUser, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelPswd, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelType, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(ftpHost, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		// The port does not stretch: it is anchored west with no fill and takes its width from the
		// eight columns set below.
		this.add(ftpPort, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpUser, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpPswd, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpType, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		// Rows 6 and 7 hold the passive-mode and delete-after-import switches.
		this.add(ftpPassive, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpDeleteImported, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		// The six server directories take rows 8 to 13, imports first.
		this.add(jLabelDirImportCeny, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelDirImportTovary, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelDirImportStavZasob, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelDirExportUcto, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelDirExportSkladr, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jLabelDirExportPredaj, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(ftpDirImportCeny, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpDirImportTovary, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpDirImportStavZasob, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpDirExportUcto, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpDirExportSkladr, new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(ftpDirExportPredaj, new GridBagConstraints(1, 13, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));

		// Only the types ftp4che knows can be chosen, so a stored value outside them is not shown.
		ftpType.setModel(new DefaultComboBoxModel<>(ResourceFtp.getFtpTypes()));
		// Eight columns give the port field a width that fits any port number up to 65535.
		ftpPort.setColumns(8);
		TngSwing.setOptimalHeight(this);
		}
	}
