package tangram.swing.button;

import tangram.swing.Icons;

/** Cancel button of the dialog bar.
 */
public class TngButtonCancel extends TngButton
{
    public TngButtonCancel()
    {
        setIcon(Icons.getIcon(Icons.CANCEL));
        setText("Zrušiť");
    }
}
