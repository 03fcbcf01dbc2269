package tangram.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import tangram.library.TngUtilities;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelException;
import tangram.swing.panel.TngPanelText;

/**
 * Spoločné nastavenia a pomocné metódy pre swing komponenty.
 */
public final class TngSwing {

    /**
     * This is the background that TngComboBox uses while its check() reports an error.
     */
    public static final Color focusColorError = new Color(255, 192, 192);

    /**
     * Nastavená farba pozadia komponentu pri získaní focus-u.
     */
    public static final Color focusColor = new Color(198, 226, 255);

    public static Color colorNotCanNull = new Color(181, 255, 181);

    public static Color colorNotEditable = new Color(235, 235, 235);

    public static Color colorErrorMark = new Color(255, 99, 99);

    public static Color colorErrorPopupBackground = new Color(255, 99, 99);

    public static Color colorErrorPopupForeground = new Color(0, 0, 0);

    public static final Color colorDesignInfo = new Color(158, 33, 255);

    /**
     * Pri stlačeni Enter je focus transferovaný do ďalších komponentov cez transferFocus().
     */
    public static boolean enterFocusTransfer = true;

    public static JFrame mainWindow = null;

    public static boolean designMode = true;

    private TngSwing() {}

    private static final String nimbusClassName = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

    public static void initialize(String application,String[] applicationArgs)
    {
        // Utilities are initialized first, since exceptionShow below relies on TngUtilities for
        // logging.
        TngUtilities.initialize(application,applicationArgs);

        // Nastavenie Nimbus look and feel.
        try {

            // This is cleared before the look-and-feel attempt, so it is false even when Nimbus
            // fails to load.
            designMode = false;

            UIManager.setLookAndFeel(nimbusClassName);

            // Antializovanie textu
            System.setProperty("swing.aatext", "true");

            // Speed up painting by obviating the system to repeatedly paint background
            System.setProperty("sun.awt.noerasebackground","true");

            // This replaces the file chooser's cancel button caption with the Slovak "Zrušiť".
            UIManager.put("FileChooser.cancelButtonText", "Zrušiť");
        }
        catch (Exception e) {
            exceptionShow("Look&Feel Nimbus nebol aktivovaný.",e);
        }

    }

    /**
     * Show the window in the center of the screen.
     *
     * @param frame Frame to be centered.
     */
    public static void windowCenter(JDialog frame) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // Centering is relative to the screen, not the main window. A 800x600 dialog on a
        // 1920x1080 screen lands at (560,240), and an oversized window gets negative coordinates.
        frame.setLocation(
                (screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Show the window in the center of the screen.
     *
     * @param frame Frame to be centered.
     */
    public static void windowCenter(JFrame frame) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        frame.setLocation(
                (screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Set the wait cursor for the component.
     *
     * @param c Component.
     */
    public static void waitCursorOn(Component c) {
        if (c != null)  c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Reset the wait cursor for the component.
     *
     * @param c Component.
     */
    public static void waitCursorOff(Component c) {
        if (c != null) c.setCursor(Cursor.getDefaultCursor());
    }

    // ---------------------------- MESSAGES -------------------------------

    public static void exceptionShow(Throwable e) {
        exceptionShow(null,e);
    }

    public static void exceptionShow(String title,Throwable e) {
        // A null exception is ignored silently: nothing is logged or shown.
        if (e == null) return;

        // The exception is logged before the modal dialog blocks.
        TngUtilities.exceptionLog(title,e);

        TngPanelException p = new TngPanelException();
        p.setData(title,e);
        TngDlg.runModal(p, TngDlg.FLAG_CANCEL);
    }

    /**
     * Chybový dialóg
     *
     * @param text   Message to display.
     */
    public static void msgError(String text) {
        // When mainWindow is null, JOptionPane uses its shared default frame as the parent.
        JOptionPane.showMessageDialog(mainWindow, text, "Chyba", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Informacny dialog warning
     *
     * @param text   Message to display.
     */
    public static void msgWarning(String text) {
        JOptionPane.showMessageDialog(mainWindow, text, "Pozor", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Pop up message containing text in the middle of the main window.
     *
     * @param text Text to display.
     */
    public static void msgOK(String text) {
        JOptionPane.showMessageDialog(mainWindow, text, "OK", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Pop up message containing text in the middle of the main window.
     *
     * @param text Text to display.
     */
    public static void msgNovalid(String text) {
        msgNovalid(text,null);
    }

    /**
     * Pop up message containing text in the middle of the main window.
     *
     * @param text Text to display.
     *
     * @param focus One focus component, can be null.
     */
    public static void msgNovalid(String text,Component focus) {
        // Focus is requested before the modal dialog opens.
        if (focus != null) focus.requestFocus();
        JOptionPane.showMessageDialog(mainWindow, text, "Nesprávna hodnota", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Ask user for confirmation.
     *
     * @param msg Question to be asked
     */
    public static boolean msgAsk(String msg) {
        return msgAsk(TngUtilities.application,msg);
    }

    /**
     * Ask user for confirmation.
     *
     * @param title Dialog title
     * @param msg Question to be asked
     */
    public static boolean msgAsk(String title,String msg) {
        String[] options = {"Áno","Nie"};
        int r = JOptionPane.showOptionDialog (mainWindow, msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);
        // Index 0 is "Áno". Closing the dialog returns -1, which counts as "no".
        return r == 0;
    }

    /**
     * Zobrazi text, napr. SQL s nutnym rolovanim.
     * @param title
     * @param text
     */
    public static void textShow(String title,String text) {

        if (text == null) return;

        TngPanelText p = new TngPanelText();
        p.setTitle(title);
        p.setData(text);
        TngDlg.runModal(p, TngDlg.FLAG_CANCEL);
    }

    public static void setOptimalHeightMax(JPanel panel, int maxHeight) {

        // Without a layout manager, the panel size is left unchanged.
        if (panel.getLayout() == null) return;

        Dimension sizeW = panel.getSize();
        panel.setSize(new Dimension(sizeW.width, -1));
        // The layout's preferred height, but no more than maxHeight; the current width is kept.
        Dimension sizeH = panel.getLayout().preferredLayoutSize(panel);
        panel.setSize(new Dimension(sizeW.width, Math.min(sizeH.height, maxHeight)));
    }

    /**
     * Zarovna optimalnu vyskou komponentu podla layoutu.
     * @param panel
     */
    public static void setOptimalHeight(JPanel panel) {

        if (panel.getLayout() == null) return;

        Dimension sizeW = panel.getSize();
        panel.setSize(new Dimension(sizeW.width, -1));
        // Only the height is taken from the layout; the current width is kept.
        Dimension sizeH = panel.getLayout().preferredLayoutSize(panel);
        panel.setSize(new Dimension(sizeW.width, sizeH.height));
    }

    /**
     * Nastavi optimalnu velkost komponentu podla layoutu.
     * @param panel
     */
    public static void setOptimalSize(JPanel panel) {

        if (panel.getLayout() == null) return;

        // Both dimensions are replaced by the layout's preferred size.
        panel.setSize(new Dimension(-1, -1));
        Dimension size = panel.getLayout().preferredLayoutSize(panel);
        panel.setSize(new Dimension(size));
    }

    public static Icon iconToGrayscale(Icon icon) {
        return iconCreate(icon,new TngImageFilterGrayscale());
    }

    public static Icon iconToMonochrome(Icon icon,Color base) {
        return iconCreate(icon,new TngImageFilterMonochrome(base));
    }

    public static Icon iconCreate(Icon icon,ImageFilter filter) {

        Icon gray = icon;

        // Icons that are not ImageIcon are returned unchanged, without filtering.
        if (icon instanceof ImageIcon) {
            Image image = ((ImageIcon)icon).getImage();
            // The filter runs per pixel through the producer, and the result is a new image; the
            // source icon is not modified.
            ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
            image = Toolkit.getDefaultToolkit().createImage(producer);
            gray = new ImageIcon(image);
        }

        return gray;
    }

    public static Image imageToGrayscale(Image image) {
        return imageCreate(image,new TngImageFilterGrayscale());
    }

    public static Image imageToMonochrome(Image image,Color base) {
        return imageCreate(image,new TngImageFilterMonochrome(base));
    }

    public static Image imageCreate(Image image,ImageFilter filter) {
        ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(producer);
    }

}
