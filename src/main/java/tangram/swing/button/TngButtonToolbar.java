package tangram.swing.button;

import java.awt.Dimension;
import java.awt.Insets;

/** Icon-only toolbar button of a fixed square size.
 * It takes no focus, so the window keeps its keys.
 */
public class TngButtonToolbar extends TngButton
{
    public TngButtonToolbar()
    {
        setText("");
        setMargin(new Insets(0, 0, 0, 0));

        // SIZE **********

        setSize(new Dimension(28, 28));
        setMinimumSize(new Dimension(28, 28));
        setMaximumSize(new Dimension(28, 28));
        setPreferredSize(new Dimension(28, 28));
        setFocusable(false);
    }
}
