package tangram.swing.mdi;

import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

import tangram.library.TngUtilities;
import tangram.swing.Icons;
import tangram.swing.TngSwing;

/**
 * Trieda dokumentoveho okna
 */
public class TngMdiChild extends JInternalFrame
  {
  // id klonu
  private int cloneId = 0;
  
  // konstruktor okna
  public TngMdiChild()
  {
    // Empty title. The frame can be resized, closed, maximized and iconified.
    super("", true, true, true, true);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      // Init errors are shown, not thrown, so the frame is still created, maybe without its icon.
      TngSwing.exceptionShow(e);
    }
  }
  //Component initialization
  private ImageIcon tangramIcon;
  private void jbInit() throws Exception
  {
    tangramIcon = Icons.getIcon("tangram");
    this.setFrameIcon(tangramIcon);
  }
  
  // vrati true ak je mozne zavriet okno
  public boolean canClose()
    {
    return true;
    }
  
  // zavrie okno
  public boolean close()
    {
    // Subclasses override canClose to refuse closing.
    if (!canClose())
      return false;
    try
      {
      setClosed(true);
      }
    catch(Exception e)
      {
      // A failed or vetoed setClosed is logged, and the window stays open.
      TngUtilities.exceptionLog(e);
      return false;
      }
    return true;
    }

  // vrati hlavne okno mdi a ak nie je tak null
  public TngMdiMain getMdiMain()
    {
    Container c = this.getTopLevelAncestor();
    if (c instanceof TngMdiMain) 
      return (TngMdiMain)c;
    return null;
    }
  
  // vytvori klon okna
  public TngMdiChild cloneChild()
    {
    TngMdiMain mdi = getMdiMain();
    // There is no clone unless the top-level ancestor is a TngMdiMain.
    if (mdi == null) return null;
    return mdi.cloneChild(this);
    }
    
  // vrati id klonu
  public int getCloneId()
    {
    return cloneId;
    }

  // nastavi id klonu
  public void setCloneId(int cloneId)
    {
    this.cloneId = cloneId;
    }

  // vytvori novu instanciu rovnakej triedy ako klon
  protected TngMdiChild createClone() throws Exception
    {
    // The runtime class needs an accessible no-argument constructor.
    return this.getClass().newInstance();
    }
  }
