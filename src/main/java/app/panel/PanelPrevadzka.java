/*
 * Edits one StructPrevadzka record in four text fields and hands back a new record on save.
 * setData must come before the form is shown, so that doShown can fill the fields and isUnique
 * knows the original key. Without setData the form starts empty and every key entered must be new.
 * doSave checks the key and builds the result, doCancel clears it, and the caller then reads
 * getPrevadzka, which returns null after cancel.
 */
package app.panel;

import app.struct.StructPrevadzka;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import tangram.swing.TngLabel;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;
import tangram.swing.textfield.TngTextField;
import tangram.swing.textfield.TngTextFieldUpperCase;

public class PanelPrevadzka extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel2 = new TngLabel();
    private TngLabel jLabel3 = new TngLabel();
    private TngLabel jLabel4 = new TngLabel();
    private TngLabel jLabel5 = new TngLabel();
    private TngTextField jPrevadzka = new TngTextField();
    private TngTextFieldUpperCase jFirma = new TngTextFieldUpperCase();
    private TngTextFieldUpperCase jPobocka = new TngTextFieldUpperCase();
    private TngTextFieldUpperCase jSklad = new TngTextFieldUpperCase(3);

    public PanelPrevadzka() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(317, 203));
        this.setLayout(gridBagLayout1);
        this.setTitle("Prevádzka");
        jLabel2.setText("Firma");
        jLabel3.setText("Prevádzka");
        jLabel4.setText("Pobočka");
        jLabel5.setText("Sklad");
        // The key field may not be left empty; the other three fields get no such setting.
        jPrevadzka.setNullable(false);
        // Labels sit right-aligned in column 0 and pair by row with the fields in column 1: row 0
        // is jPrevadzka, row 1 jFirma, row 2 jPobocka and row 3 jSklad. Only the fields take extra
        // width.
        this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jLabel5, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jPrevadzka, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jFirma, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jPobocka, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jSklad, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        TngSwing.setOptimalHeight(this);
    }

    /**
     * Key of the record given to setData. While it is null, no existing key is accepted.
     */
    private String oldPrevadzka = null;
    private StructPrevadzka prevadzka;

    /**
     * xPrevadzka must not be null, because its key is read at once.
     */
    public void setData(StructPrevadzka xPrevadzka) {
        prevadzka = xPrevadzka;
        oldPrevadzka = xPrevadzka.prevadzka;
    }

    public void doShown() {
        if (prevadzka != null) {
            jPrevadzka.setText(prevadzka.prevadzka);
            jFirma.setText(prevadzka.firma);
            jPobocka.setText(prevadzka.pobocka);
            jSklad.setText(prevadzka.sklad);
        }
    }

    public boolean doSave() throws Exception {
        if (!isUnique()) {
            TngSwing.msgError("Pre prevádzku " + jPrevadzka.getText() + " už existuje zadaný záznam, zadajte, prosím, iný názov prevádzky.");
            return false;
        }

        // A fresh record is built instead of updating the one passed to setData, and only these
        // four values are filled in, so the caller must take the returned object from
        // getPrevadzka.
        prevadzka = new StructPrevadzka();
        prevadzka.prevadzka = jPrevadzka.getText();
        prevadzka.firma = jFirma.getText();
        prevadzka.pobocka = jPobocka.getText();
        prevadzka.sklad = jSklad.getText();

        return true;
    }

    public boolean doCancel() throws Exception {
        prevadzka = null;
        return true;
    }

    public StructPrevadzka getPrevadzka() {
        return prevadzka;
    }

    /**
     * Example: when editing key "A", leaving it as "A" passes with no lookup, while changing it to
     * "B" passes only if find("B") returns null. The comparison is exact, case included.
     */
    private boolean isUnique() {
        if ((oldPrevadzka != null) && jPrevadzka.getText().equals(oldPrevadzka)) {
            return true;
        }

        return StructPrevadzka.find(jPrevadzka.getText()) == null;
    }
}
