package tangram.swing.button;

import tangram.swing.Icons;

/** OK button of the dialog bar.
 */
public class TngButtonOK extends TngButton
{
    public TngButtonOK()
    {
        setIcon(Icons.getIcon(Icons.OK));
        setText("OK");
    }
}
