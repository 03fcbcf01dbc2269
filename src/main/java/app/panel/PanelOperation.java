/*
 * Shows a grid of fifteen buttons from which the user picks one task, and is meant to sit inside a
 * TngDlg whose OK or Cancel action the buttons drive. Eleven task buttons store an OPERATION_
 * constant in the operation field and then trigger the dialog's OK action, so the caller reads
 * getOperation after the dialog closes to learn which task to run. The bExit button triggers the
 * dialog's Cancel action, and doCancel asks the user for confirmation. The three configuration
 * buttons instead open their own modal dialogs on top of this one and leave operation unchanged.
 */
package app.panel;

import app.ApplicationMain;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import tangram.library.TngUtilities;
import tangram.swing.Icons;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;

public class PanelOperation extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * One button per menu cell; where each appears is set by the add calls at the end of jbInit,
     * not by the order of these fields.
     */
    private PanelOperationButton bImportCeny = new PanelOperationButton();
    private PanelOperationButton bImportTovary = new PanelOperationButton();
    private PanelOperationButton bImportStavZasob = new PanelOperationButton();
    private PanelOperationButton bImportCenyInner = new PanelOperationButton();
    private PanelOperationButton bImportPrijemky = new PanelOperationButton();
    private PanelOperationButton bExportUcto = new PanelOperationButton();
    private PanelOperationButton bExportSkladr = new PanelOperationButton();
    private PanelOperationButton bExportPredaj = new PanelOperationButton();
    private PanelOperationButton bExportVyskrabne = new PanelOperationButton();
    private PanelOperationButton bExportObjednavky = new PanelOperationButton();
    private PanelOperationButton bObvhPenale = new PanelOperationButton();
    private PanelOperationButton bConfigLocal = new PanelOperationButton();
    private PanelOperationButton bConfig = new PanelOperationButton();
    private PanelOperationButton bConfigPrevadzky = new PanelOperationButton();
    private PanelOperationButton bExit = new PanelOperationButton();
    /**
     * Icons are loaded once per panel instance as the fields initialise. Several buttons share one
     * icon object, and iImportPrijemky and iExportObjednavky load the same paths as iImportTovary
     * and iExportUcto.
     */
    private javax.swing.Icon iImportCeny = Icons.getIconByPath("import-ceny-icon");
    private javax.swing.Icon iImportTovary = Icons.getIconByPath("import-tovary-icon");
    private javax.swing.Icon iImportPrijemky = Icons.getIconByPath("import-tovary-icon");
    private javax.swing.Icon iExportUcto = Icons.getIconByPath("export-icon");
    private javax.swing.Icon iExportSkladr = Icons.getIconByPath("export-icon-skladr");
    private javax.swing.Icon iExportVyskrabne = Icons.getIconByPath("export-icon-vyskrabne");
    private javax.swing.Icon iObvhPenale = Icons.getIconByPath("obvh-penale-icon");
    private javax.swing.Icon iExportObjednavky = Icons.getIconByPath("export-icon");
    private javax.swing.Icon iExit = Icons.getIconByPath("close-icon");
    private javax.swing.Icon iConfig = Icons.getIconByPath("config-icon");
    private javax.swing.Icon iConfigPrevadzky = Icons.getIconByPath("branch-icon");

    /**
     * Any exception from jbInit is only printed, so construction never fails, but the panel can be
     * left partly built, for example with buttons that have no listener or were never added to the
     * grid.
     */
    public PanelOperation() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // A starting size only; setOptimalSize is called at the end of jbInit, after all buttons
        // are in place.
        this.setSize(new Dimension(392, 150));
        this.setLayout(gridBagLayout1);
        this.setTitle(TngUtilities.application + " - voľba operácie");
        // Each button gets an icon, a tooltip and a label whose <br> markers are passed unchanged
        // to PanelOperationButton.setText, and its listener forwards the click to a private
        // handler.
        bImportCeny.setIcon(iImportCeny);
        bImportCeny.setToolTipText("Import cien");
        bImportCeny.setText("IMPORT<br>CIEN");
        bImportCeny.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bImportCeny_actionPerformed();
            }
        });

        bImportTovary.setIcon(iImportTovary);
        bImportTovary.setToolTipText("Import tovarov");
        bImportTovary.setText("IMPORT<br>TOVAROV");
        bImportTovary.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bImportTovary_actionPerformed();
            }
        });

        // Reuses iImportTovary, so this button shows the same icon as bImportTovary.
        bImportStavZasob.setIcon(iImportTovary);
        bImportStavZasob.setToolTipText("Import stavu zásob");
        bImportStavZasob.setText("IMPORT<br>STAVU ZÁSOB");
        bImportStavZasob.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bImportStavZasob_actionPerformed();
            }
        });

        // Reuses iImportCeny, the same icon as bImportCeny.
        bImportCenyInner.setIcon(iImportCeny);
        bImportCenyInner.setToolTipText("Import vnútropodnikových cien");
        bImportCenyInner.setText("IMPORT CIEN<br>(VNÚTROPODNIK.)");
        bImportCenyInner.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bImportCenyInner_actionPerformed();
            }
        });

        bImportPrijemky.setIcon(iImportPrijemky);
        bImportPrijemky.setToolTipText("Import príjemok");
        bImportPrijemky.setText("IMPORT PRÍJEMOK");
        bImportPrijemky.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bImportPrijemky_actionPerformed();
            }
        });

        bExportUcto.setIcon(iExportUcto);
        bExportUcto.setToolTipText("Export účtovných dokladov");
        bExportUcto.setText("EXPORT<br>ÚČT. DOKLADOV");
        bExportUcto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bExportUcto_actionPerformed();
            }
        });

        bExportSkladr.setIcon(iExportSkladr);
        bExportSkladr.setToolTipText("Export skladových dokladov");
        bExportSkladr.setText("EXPORT<br>SKL. DOKLADOV");
        bExportSkladr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bExportSkladr_actionPerformed();
            }
        });

        // Reuses iExportSkladr, the same icon as bExportSkladr.
        bExportPredaj.setIcon(iExportSkladr);
        bExportPredaj.setToolTipText("Export predaja");
        bExportPredaj.setText("EXPORT<br>PREDAJA");
        bExportPredaj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bExportPredaj_actionPerformed();
            }
        });

        bExportVyskrabne.setIcon(iExportVyskrabne);
        bExportVyskrabne.setToolTipText("Export odpisu výškrabného");
        bExportVyskrabne.setText("EXPORT ODPISU<br>VÝŠKRABNÉHO");
        bExportVyskrabne.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bExportVyskrabne_actionPerformed();
            }
        });

        bExportObjednavky.setIcon(iExportObjednavky);
        bExportObjednavky.setToolTipText("Export objednávok");
        bExportObjednavky.setText("EXPORT OBJEDNÁVOK");
        bExportObjednavky.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bExportObjednavky_actionPerformed();
            }
        });

        bObvhPenale.setIcon(iObvhPenale);
        bObvhPenale.setToolTipText("Výpočet penálov vydaných objednávok");
        bObvhPenale.setText("PENÁLE<br>VYDANÝCH OBJ.");
        bObvhPenale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bObvhPenale_actionPerformed();
            }
        });

        bExit.setIcon(iExit);
        bExit.setToolTipText("Ukončenie programu");
        bExit.setText("UKONČENIE<br>PROGRAMU");
        // This is the only listener that passes the event on, and the handler does not use it.
        bExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bExit_actionPerformed(e);
            }
        });

        // Shares iConfig with bConfig, so the two configuration buttons differ only by label and
        // tooltip.
        bConfigLocal.setIcon(iConfig);
        bConfigLocal.setText("KONFIGURÁCIA<br>STANICE");
        bConfigLocal.setToolTipText("Konfigurácia pracovnej programu");
        bConfigLocal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bConfigLocal_actionPerformed();
            }
        });

        bConfig.setIcon(iConfig);
        bConfig.setText("KONFIGURÁCIA<br>PROGRAMU");
        bConfig.setToolTipText("Konfigurácia programu");
        bConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bConfig_actionPerformed();
            }
        });

        bConfigPrevadzky.setIcon(iConfigPrevadzky);
        bConfigPrevadzky.setText("KONFIGURÁCIA<br>PREVÁDZOK");
        bConfigPrevadzky.setToolTipText("Konfigurácia prevádzok");
        bConfigPrevadzky.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bConfigPrevadzky_actionPerformed();
            }
        });

        // The buttons fill a 5-by-3 grid. Row 0 holds the five bImport buttons and row 1 the five
        // bExport buttons. Row 2 holds bObvhPenale, the three configuration buttons, and bExit in
        // column 4. Every cell has weight 1.0 and fill BOTH, so extra space is split evenly, each
        // button stretches to its cell, and there is a 10-pixel gap on every side.
        this.add(bImportCeny, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bImportTovary, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bImportStavZasob, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bImportCenyInner, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bImportPrijemky, new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bExportUcto, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bExportSkladr, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bExportPredaj, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bExportVyskrabne, new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bExportObjednavky, new GridBagConstraints(4, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bObvhPenale, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bConfigLocal, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bConfig, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bConfigPrevadzky, new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bExit, new GridBagConstraints(4, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        // Called after every add, so all fifteen buttons are already in the panel when the size is
        // set.
        TngSwing.setOptimalSize(this);
    }

    /**
     * Nothing needs storing, because the choice is already held in operation before OK is
     * triggered, so OK is always accepted.
     */
    public boolean doSave() {
        return true;
    }

    /**
     * Unlike doSave, the result depends on the user's answer to a yes/no question built from the
     * application name, and a negative answer is returned as false.
     */
    public boolean doCancel() {
        return TngSwing.msgAsk("Ukončenie programu", "Naozaj si želáte ukončiť aplikáciu " + TngUtilities.application + "?");
    }

    /**
     * Acts only when the panel's top-level window is a TngDlg; shown any other way, the click does
     * nothing. It does not touch operation.
     */
    private void bExit_actionPerformed(ActionEvent e) {
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonCancelAction();
        }
    }

    /**
     * Stays 0 until a task button is clicked. No OPERATION_ constant uses 0, so a caller reading 0
     * knows no task was picked, for example after Cancel or when only the configuration buttons
     * were used.
     */
    private int operation = 0;

    /**
     * All eleven task handlers share this shape. The assignment comes first, so operation already
     * holds the choice when the dialog's OK handling runs. Outside a TngDlg the value is still
     * recorded, but nothing closes.
     */
    private void bImportCeny_actionPerformed() {
        operation = OPERATION_IMPORT_CENY;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bImportTovary_actionPerformed() {
        operation = OPERATION_IMPORT_TOVARY;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bImportStavZasob_actionPerformed() {
        operation = OPERATION_IMPORT_STAV_ZASOB;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bImportCenyInner_actionPerformed() {
        operation = OPERATION_IMPORT_CENY_INNER;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bImportPrijemky_actionPerformed() {
        operation = OPERATION_IMPORT_PRIJEMKY;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bExportUcto_actionPerformed() {
        operation = OPERATION_EXPORT_UCTO;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bExportSkladr_actionPerformed() {
        operation = OPERATION_EXPORT_SKLADR;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bExportPredaj_actionPerformed() {
        operation = OPERATION_EXPORT_PREDAJ;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bExportVyskrabne_actionPerformed() {
        operation = OPERATION_EXPORT_VYSKRABNE;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bExportObjednavky_actionPerformed() {
        operation = OPERATION_EXPORT_OBJEDNAVKY;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    private void bObvhPenale_actionPerformed() {
        operation = OPERATION_OBVH_PENALE;
        if (this.getTopLevelAncestor() instanceof TngDlg) {
            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
        }
    }

    /**
     * Read by the code that opened the dialog; it holds the last task button clicked, or 0.
     */
    public int getOperation() {
        return operation;
    }

    /**
     * Values 1 to 11 map one-to-one onto the eleven task buttons, leaving 0 for none chosen.
     * Changing a value affects every caller that compares getOperation against these constants.
     */
    public static final int OPERATION_IMPORT_CENY = 1;
    public static final int OPERATION_IMPORT_TOVARY = 2;
    public static final int OPERATION_IMPORT_STAV_ZASOB = 3;
    public static final int OPERATION_IMPORT_CENY_INNER = 4;
    public static final int OPERATION_IMPORT_PRIJEMKY = 5;
    public static final int OPERATION_EXPORT_UCTO = 6;
    public static final int OPERATION_EXPORT_SKLADR = 7;
    public static final int OPERATION_EXPORT_PREDAJ = 8;
    public static final int OPERATION_EXPORT_VYSKRABNE = 9;
    public static final int OPERATION_EXPORT_OBJEDNAVKY = 10;
    public static final int OPERATION_OBVH_PENALE = 11;

    /**
     * Builds the editor from ApplicationMain.config and the PARAMS_PROGRAM section of paramsFile.
     * The runModal result is ignored, so nothing is logged here, unlike the two handlers below.
     */
    private void bConfigLocal_actionPerformed() {
        PanelProgramConfigLocal settings = new PanelProgramConfigLocal(ApplicationMain.config, ApplicationMain.config.paramsFile.getSubParams(ApplicationMain.PARAMS_PROGRAM));
        TngDlg.runModal(settings);
    }

    /**
     * Edits the PARAMS_PROGRAM section of paramsDb rather than paramsFile. The whole config is
     * written to the log through its toString only when runModal returns true.
     */
    private void bConfig_actionPerformed() {
        PanelProgramConfig settings = new PanelProgramConfig(ApplicationMain.config.paramsDb.getSubParams(ApplicationMain.PARAMS_PROGRAM));
        if (TngDlg.runModal(settings)) {
            ApplicationMain.config.logFile.write("- načítaná konfigurácia programu: " + ApplicationMain.config.toString());
        }
    }

    /**
     * Uses the PARAMS_PROGRAM_PREVADZKY section of paramsDb and passes TngDlg.FLAG_OK to runModal.
     * On a true result the log line uses the editor panel's toString, not that of config.
     */
    private void bConfigPrevadzky_actionPerformed() {
        PanelPrevadzkaConfig settings = new PanelPrevadzkaConfig(ApplicationMain.config.paramsDb.getSubParams(ApplicationMain.PARAMS_PROGRAM_PREVADZKY));
        if (TngDlg.runModal(settings, TngDlg.FLAG_OK)) {
            ApplicationMain.config.logFile.write("- načítaná konfigurácia prevádzok: " + settings.toString());
        }
    }
}
