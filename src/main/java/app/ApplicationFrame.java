package app;

import javax.swing.JFrame;

/**
 * Main window of the program. It is never shown; it only owns every dialog, message and progress
 * window, because the whole program runs in modal dialogs.
 */
public class ApplicationFrame extends JFrame {

    public ApplicationFrame() {
        super(ApplicationMain.PROJECT + " " + ApplicationMain.VERSION);
    }
}
