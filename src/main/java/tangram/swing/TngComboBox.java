package tangram.swing;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;

/**
 * Rozšírenie o nastavenie focus farby, povinnosti položky, tooltipu s chybou
 */
public class TngComboBox extends JComboBox {

    protected boolean nullable = true;
    protected boolean focusColored = true;
    /**
     * The global default is read once at construction. Later changes to
     * TngSwing.enterFocusTransfer do not affect existing boxes.
     */
    protected boolean enterFocusTransfer = TngSwing.enterFocusTransfer;
    protected int maxLength;
    protected String error;
    protected String toolTip;
    protected Color background;

    public TngComboBox() {
        super();
        addListeners();
    }

    public TngComboBox(Object[] items) {
        super(items);
        addListeners();
    }

    private void addListeners() {

        addFocusListener(
                new FocusListener() {
                    public void focusGained(FocusEvent e) {
                        resolveBackground();
                    }
                    // Leaving the box reruns check(), and the result recolours the background and
                    // rebuilds the tooltip.
                    public void focusLost(FocusEvent e) {
                        getError(true);
                    }
                }
        );

        addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.VK_ENTER && enterFocusTransfer) {
                            transferFocus();
                        }
                    }
                }
        );

    }

    /**
     * Pri získaní focusu je pozadie komponentu zafarbené špeciálnou farbou.
     *
     * @return príznak či je alebo nie je nastavené zafarbenie pri získaní focusu
     */
    public boolean getFocusColored() {
        return focusColored;
    }

    /**
     * Nastav zafarbenie pozadia komponentu pri získaní focusu.
     *
     * @param focusColored povoliť či zakázať zafarbenie
     */
    public void setFocusColored(boolean focusColored) {
        this.focusColored = focusColored;
        resolveBackground();
    }

    /**
     * Pri stlačeni Enter je focus transferovaný do ďalších komponentov cez transferFocus().
     *
     * @return nastavene či sa pri enter-e transferuje focus cez transferFocus()
     */
    public boolean getEnterFocusTransfer() {

        return enterFocusTransfer;
    }

    /**
     * Pri stlačeni Enter je focus transferovaný do ďalších komponentov cez transferFocus().
     *
     * @param enterFocusTransfer či sa pri enter-e transferuje focus cez transferFocus()
     */
    public void setEnterFocusTransfer(boolean enterFocusTransfer) {

        this.enterFocusTransfer = enterFocusTransfer;
    }

    /**
     * Vráti či je text v komponente prázdny t.j. dlzka = 0.
     */
    protected boolean isEmpty() {

        return getText().length() == 0;
    }

    /**
     * Určí či prázdny text je definovaný ako platny alebo nie.
     * (t.j. či je položka povinná).
     *
     * @return True ak je obsah komponenty volitelný.
     */
    public boolean getNullable() {

        return nullable;
    }

    /**
     * Určí či prázdny text je definovaný ako platny alebo nie.
     * (t.j. či je položka povinná).
     *
     * @param nullable True is pre komponent obsah volitelný.
     */
    public void setNullable(boolean nullable) {

        this.nullable = nullable;
    }

    /**
     * This returns the caller's plain text, while the component itself shows the composed HTML
     * that includes any error.
     */
    @Override
    public String getToolTipText() {

        return toolTip;
    }

    @Override
    public void setToolTipText(String toolTip) {

        this.toolTip = toolTip;
        resolveToolTip();
    }

    protected void resolveToolTip() {

        String h = toolTip;

        if (error != null) {
            String e = "<div color=RED><b>" + error + "</b></div>";
            // For example, toolTip "Kód" and error "X" give "<html>Kód<br><div
            // color=RED><b>X</b></div></html>". With no error, the plain text is used unchanged.
            h = "<html>" + (toolTip == null ? "" : toolTip + "<br>") + e + "</html>";
        }

        super.setToolTipText(h);
    }

    /**
     * The requested colour is stored so it can be restored after the focus or error colouring
     * ends.
     */
    @Override
    public void setBackground(Color background) {

        this.background = background;
        resolveBackground();
    }

    protected void resolveBackground() {

        // An error colour overrides the focus colour, even while the box has focus.
        Color b = focusColored && isFocusOwner() ? TngSwing.focusColor : background;

        if (error != null)
            b = TngSwing.focusColorError;

        super.setBackground(b);
    }

    /**
     * With revalidate false, the last stored result is returned without running check() again.
     */
    public String getError(boolean revalidate) {

        if (!revalidate) return error;

        try {
            // Anything thrown by check() becomes the error text, so a failing check cannot escape
            // from the focus listener.
            error = check();
        } catch(Throwable e) {
            error = e.toString();
        }

        resolveBackground();
        resolveToolTip();

        return error;
    }

    /**
     * This method is supposed to validate that
     * the combo box has received valid value.
     *
     * If child class  wants to rewrite default functionality,
     * should override this method and call super.check()
     *
     * @return String with detailed error report that should be displayed
     *             to user. Or null if the value of the combo box is valid.
     */
    protected String check() {

        // A nullable box never fails here. An empty text means nothing is selected, as getText
        // returns "".
        if (!getNullable() && isEmpty())
            return "Položka nesmie byť prázdna.";

        return null;
    }

    /**
     * Vráti text vybranej položky alebo prázdny reťazec, ak nie je nič vybrané.
     */
    public String getText() {
        Object o = getSelectedItem();
        if(o == null)
            return "";
        else
            return o.toString();
    }

}
