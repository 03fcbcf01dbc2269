package tangram.swing.mdi;

import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

/**
 * Main MDI frame whose content pane is the desktop of the TngMdiChild windows.
 */
public class TngMdiMain extends JFrame
  {
  // plocha dokumentovych okien
  private JDesktopPane desktop = new JDesktopPane();

  // konstruktor okna
  public TngMdiMain()
    {
    setContentPane(desktop);
    }

  // prida okno na plochu, zobrazi ho a vyberie
  public void addChild(TngMdiChild child)
    {
    // An unsized window gets its preferred size, cut to the desktop once the desktop has a size.
    if (child.getWidth() <= 0 || child.getHeight() <= 0)
      {
      child.pack();
      if (desktop.getWidth() > 0 && desktop.getHeight() > 0)
        child.setSize(Math.min(child.getWidth(), desktop.getWidth()),
                      Math.min(child.getHeight(), desktop.getHeight()));
      }
    // Each new window is cascaded 20 px below and right of the previous one.
    int n = desktop.getAllFrames().length;
    child.setLocation(20 * n, 20 * n);
    desktop.add(child);
    child.setVisible(true);
    try
      {
      child.setSelected(true);
      }
    catch (PropertyVetoException e)
      {
      TngUtilities.exceptionLog(e);
      }
    }

  // vytvori klon okna s prvym volnym id medzi oknami rovnakej triedy
  public TngMdiChild cloneChild(TngMdiChild child)
    {
    try
      {
      TngMdiChild c = child.createClone();
      int id = 0;
      boolean used = true;
      while (used)
        {
        id++;
        used = false;
        for (JInternalFrame f : desktop.getAllFrames())
          if (f.getClass() == c.getClass() && ((TngMdiChild)f).getCloneId() == id)
            used = true;
        }
      c.setCloneId(id);
      c.setTitle(child.getTitle() + " [" + id + "]");
      addChild(c);
      return c;
      }
    catch (Exception e)
      {
      TngSwing.exceptionShow(e);
      return null;
      }
    }
  }
