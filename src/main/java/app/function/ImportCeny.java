/*
 * Imports monthly price lists from tab-separated TXT files into the TOVCENY table, one file per
 * location. doFileImport reads the location code and validity month from the file name and maps
 * the location to a company and branch. It parses each data line into a StructImportCeny record
 * and logs the records. A SwingWorker then inserts a new price row for each record, or updates the
 * existing one. prepareStatements must run before any record reaches analyzeData, and
 * closeStatements releases the statements. The resolved location is kept in the prev field and is
 * read by every later database step.
 */
package app.function;

import app.ApplicationMain;
import app.struct.StructImportCeny;
import app.struct.StructPrevadzka;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingWorker;

import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

/**
 * Each database helper catches its own exceptions and reports them through
 * ApplicationMain.catchException, so a database error on one record does not stop the loop over
 * the rest.
 */
public class ImportCeny extends ImportAbstract
{
  /**
   * The select and insert fix CENSKUP to '*' plus config.currency and TYPCENY to 'F', so the
   * lookup never matches rows of another price group or type.
   */
  PreparedStatement stmtSelectCena = null;
  PreparedStatement stmtInsertCena = null;
  PreparedStatement stmtUpdateCena = null;
  /**
   * Reads the VAT rate as a percentage, which insertCena and updateCena turn into a multiplier.
   */
  PreparedStatement stmtSelectDph = null;

  @Override
  public void prepareStatements() throws Exception
  {
    config.logFile.write("IMPORT cien:");
    
    // The eleven placeholders follow the column list from XX onward; the leading columns are
    // fixed, with XC starting at 1 and XIO marking the row as created by this import.
    stmtInsertCena = config.db_sys.prepareStatement("insert into TOVCENY (XC,XIO,XID,ZL_TYP,ZAOKRBD,ZAOKRSD,CENSKUP,TYPCENY,XX,KOD,DATUM_OD,DATUM_DO,FIRMA,POBOCKA,CM_BDPH,CM_SDPH,CMBAL_BDPH,CMBAL_SDPH,SADZBA_DPH) values (1,'FILE_IMPORT',sysdate,'A','X','X','*"+config.currency+"','F',?,?,?,?,?,?,?,?,?,?,?)");
    stmtSelectCena = config.db_sys.prepareStatement("select XX,CM_BDPH from TOVCENY where CENSKUP='*"+config.currency+"' AND TYPCENY='F' AND KOD=? AND DATUM_OD=? AND DATUM_DO=? AND FIRMA=? AND POBOCKA=?");
    // XC=XC+1 raises the row's counter on every update, while XUO and XUD record the updating
    // source and time, as XIO and XID do on insert.
    stmtUpdateCena = config.db_sys.prepareStatement("update TOVCENY set CM_BDPH=?,CM_SDPH=?,CMBAL_BDPH=?,CMBAL_SDPH=?,SADZBA_DPH=?,XUO='FILE_IMPORT',XUD=sysdate,XC=XC+1 where XX=?");
    stmtSelectDph = config.db_sys.prepareStatement("select SADZBA_DPH from TOVARY where XX=?");
  }

  @Override
  public void closeStatements()
  {
    config.db_sys.close(stmtInsertCena);
    config.db_sys.close(stmtSelectCena);
    config.db_sys.close(stmtUpdateCena);
    config.db_sys.close(stmtSelectDph);
  }

  @Override
  public boolean readFtp() throws Exception
  {
    return readFtp(config.ftpDirImportCeny, config.localDirImportCeny, null, "TXT");
  }

  @Override
  public File[] getSourceFiles()
  {
    return getSourceFiles(config.localDirImportCeny, null, "TXT");
  }

  @Override
  public void sendMail() throws Exception
  {
    sendMail("Import cien");
  }
    
  /**
   * Location resolved from the current file's name; doFileImport sets it before the worker starts,
   * and analyzeData, cenaExists, insertCena and updateCena read it on the worker thread.
   */
  private StructPrevadzka prev = null;
  
  /**
   * Returns false only when the user confirms cancelling during the database phase; every skip,
   * warning or error path returns true.
   */
  @Override
  public boolean doFileImport(File file)
  {
    FileInputStream fis = createFileInputStream(file);        
    if (fis == null)
    {
      return true;
    }
      
    // The first four characters of the file name are the location code; a shorter name gives null
    // and the file is skipped with a warning.
    String prevadzka = getFilePrevadzka(file);
    if ((prevadzka == null) || (prevadzka.length() == 0))
    {
      config.logFile.write("- WARN: názov súboru '"+file.getName()+"' neobsahuje na prvých 4 pozíciách názov prevádzky");
      status.append("\nWARN: názov súboru '"+file.getName()+"' neobsahuje na prvých 4 pozíciách názov prevádzky");
      TngUtilities.streamCloseSafe(fis);
      return true;
    }
    
    prev = StructPrevadzka.find(prevadzka);
    if (prev == null)
    {
      config.logFile.write("- WARN: prevádzka '"+prevadzka+"' nebola nájdená v prevodovej tabuľke prevádzka->firma_pobočka");
      status.append("\nWARN: prevádzka '"+prevadzka+"' nebola nájdená v prevodovej tabuľke prevádzka->firma_pobočka");
      TngUtilities.streamCloseSafe(fis);
      return true;
    }
    
    // Characters five to ten must parse as month plus four-digit year; the parsed date falls on
    // the first day of that month and becomes DATUM_OD.
    Date datumz = getFileDatum(file);
    if (datumz == null)
    {
      config.logFile.write("- WARN: názov súboru '"+file.getName()+"' neobsahuje na 5-10 pozícii dátum platnosti cien v tvare MMyyyy");
      status.append("\nWARN: názov súboru '"+file.getName()+"' neobsahuje na 5-10 pozícii dátum platnosti cien v tvare MMyyyy");
      TngUtilities.streamCloseSafe(fis);
      return true;
    }
    
    // DATUM_DO comes from TngUtilities.dateMonthEnd applied to the start date; together the two
    // dates form part of the key used to find an existing price.
    Date datumk = TngUtilities.dateMonthEnd(datumz);

    String line;  
    // -1 means the header line has not been read yet. After the header it is 0, so the first data
    // line gets 1, and blank or rejected lines still advance it, keeping warnings aligned with
    // data line numbers.
    long pc = -1;
    
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new InputStreamReader(fis));
    }
    catch(Exception e)
    {
      config.logFile.write("  - chyba pri otváraní súboru '"+file.getName()+"'.");
      status.append("\nWARN: chyba pri otváraní súboru '"+file.getName()+"'");
      ApplicationMain.catchException(e);
      return true;
    }
    
    // logujem výpis súboru
    doTxtFileInfoLog(file);
    
    try
    {
      ArrayList<StructImportCeny> datas = new ArrayList<>();
      while ((line = reader.readLine()) != null)
      {
        // skipujem title riadok
        if (pc == -1)
        {
          pc++;
          continue;
        }

        pc++;

        if ((line == null) || (line.trim().length() == 0))
          continue;

        // String.split drops trailing empty fields, so a line such as "A1\t5\t" yields two fields
        // and is rejected here rather than parsed.
        String[] data = line.split("\t");
        if ((data == null) || (data.length != 3))
        {
          config.logFile.write("- WARN: nesprávna štruktúra záznamu na riadku "+pc);
          status.append("\nWARN: nesprávna štruktúra záznamu na riadku "+pc);
          continue;
        }

        // Only the code is checked for presence; the other two columns go to setPrice as raw
        // strings.
        if ((data[0] == null) || (data[0].length() == 0))
        {
          config.logFile.write("- WARN: nezadaný kód tovaru na riadku "+pc);
          status.append("\nWARN: nezadané kód tovaru na riadku "+pc);
          continue;
        }
        
        StructImportCeny d = new StructImportCeny();
        d.setPc(pc);
        d.setPrevadzka(prevadzka);
        d.setDatumz(datumz);
        d.setDatumk(datumk);
        d.setKod(data[0]);
        d.setPrice(data[1], data[2]);

        // The record is kept even when the coefficient is empty; the warning below only reports
        // it.
        datas.add(d);
        
        if ((data[1] == null) || (data[1].length() == 0))
        {
          config.logFile.write("- WARN: nezadaný koeficient na riadku "+pc+", používam DEFAULT hodnotu 1");
          status.append("\nWARN: nezadaný koeficient na riadku "+pc+", používam DEFAULT hodnotu 1");
          continue;
        }
      }
      
      // All parsed records are logged before any database work, so the log lists them even if the
      // user cancels later.
      writeData(datas);

      fis.close();
                  
      return useSwingWorker(datas);
    }
    catch(Exception e)
    {
      ApplicationMain.catchException(e);
      TngUtilities.streamCloseSafe(fis);
      return true;
    }
  }

  /**
   * Returns null for a null file or a name shorter than four characters; otherwise the raw first
   * four characters, untrimmed.
   */
  private String getFilePrevadzka(File file)
  {
    if (file == null)
      return null;
    String fName = file.getName();
    if ((fName != null) && (fName.length() >= 4))
    {
      return fName.substring(0,4);
    }
    return null;
  }
  
  private Date getFileDatum(File file)
  {
    if (file == null)
      return null;
    
    String fName = file.getName();
    if ((fName != null) && (fName.length() >= 10))
    {
      try
      {
        // Non-lenient parsing rejects a month of 13 instead of rolling it into the next year; a
        // parse failure returns null, which makes doFileImport skip the file.
        SimpleDateFormat fmtDate = new SimpleDateFormat("MMyyyy");
        fmtDate.setLenient(false);
        return fmtDate.parse(fName.substring(4, 10));
      }
      catch(Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }
  
  /**
   * Runs analyzeData for every record on a SwingWorker while a progress window is shown, and
   * blocks in worker.get() until the worker ends. The worker's result is non-null only after a
   * confirmed cancel, and that makes this method return false.
   */
  private boolean useSwingWorker(final ArrayList<StructImportCeny> datas) throws Exception
  {
    config.logFile.write("  - AKCIE:");
    
    progress.start("Import záznamov");
    progress.setMax(datas.size());

    SwingWorker worker = new SwingWorker()
    {
      @Override
      protected Object doInBackground()
      {
        int pc = 1;
        try
        {
          for (StructImportCeny data : datas)
          {
            progress.setStatus(pc+"/"+datas.size());
            
            // A true result from setProgress is treated as a cancel request; if the user declines,
            // discancel is called and the loop goes on with the same record.
            if (progress.setProgress(pc))
            {
              if (TngSwing.msgAsk("Naozaj si želáte prerušiť import údajov?"))
              {
                return true;
              }
              else
                progress.discancel();
            }

            analyzeData(data);
            pc++;
          }
        }
        catch(Exception e)
        {
          // An exception escaping analyzeData ends the loop early, yet the worker still returns
          // null, so the caller sees success.
          ApplicationMain.catchException(e);
        }
        finally
        {
          // Closes the progress window on every exit path, including cancel and error.
          progress.end();
        }

        return null;
      }
    };
        
    worker.execute();

    if (worker.get() != null)
      return false;
    
    return true;
  }

  private void writeData(ArrayList<StructImportCeny> datas)
  {
    StringBuilder h1 = new StringBuilder();
    h1.append("  - DATA: ");
    h1.append(TngUtilities.strPadLeft("PC", 7));
    h1.append("||" + TngUtilities.strPadLeft("PREV", 4));
    h1.append("||" + TngUtilities.strPadLeft("DATUMZ", 10));
    h1.append("||" + TngUtilities.strPadLeft("DATUMK", 10));
    h1.append("||" + TngUtilities.strPadLeft("MATERIAL", 20));
    h1.append("||" + "PRICE");
    config.logFile.write(h1.toString());

    int pc = 1;
    for (StructImportCeny data : datas)
    {
      StringBuilder h = new StringBuilder();
      h.append("    - [" + TngUtilities.strPadRight(String.valueOf(pc++), 5, '0') + "]    ");
      h.append(data.toString());
      config.logFile.write(h.toString());
    }
  }
  
  /**
   * cenaExists both finds an existing row and updates it when the price changed, so only the
   * not-found case is handled here. A record without a price never creates a row, and where a row
   * already exists it is logged as unchanged.
   */
  private void analyzeData(StructImportCeny data) throws Exception
  {
    // zistím či pre daný materiál existuje cena
    boolean found = cenaExists(data);
    
    if (found == false)
    {
      if (data.price == null)
      {
        String h = "    - [" + TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
        h += " Ignorovaná cena: [KOD="+data.kod+"] [FIRMA="+prev.firma+"] [POBOCKA="+prev.pobocka+"] [DATUM_OD="+TngUtilities.dateToStr(data.datumz)+"] [DATUM_DO="+TngUtilities.dateToStr(data.datumk)+"] [CMBDPH=nezadané]";
        config.logFile.write(h);
      }
      else
      {
        // vytvorím novú cenu
        insertCena(data);
        
        String h = "    - [" + TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
        h += " Nová cena: [KOD="+data.kod+"] [FIRMA="+prev.firma+"] [POBOCKA="+prev.pobocka+"] [DATUM_OD="+TngUtilities.dateToStr(data.datumz)+"] [DATUM_DO="+TngUtilities.dateToStr(data.datumk)+"] [CMBDPH="+data.price+"]";
        config.logFile.write(h);
      }
    }
  }
      
  // zistím či pre daný tovar existuje cena
  private boolean cenaExists(StructImportCeny data)
  {    
    // Returns false both when no row matches and when the lookup throws; returns true once a
    // matching row has been handled.
    ResultSet rs = null;
    try
    {
      stmtSelectCena.setString(1, data.kod);
      stmtSelectCena.setString(2, TngUtilities.dateToStr(data.datumz));
      stmtSelectCena.setString(3, TngUtilities.dateToStr(data.datumk));
      stmtSelectCena.setString(4, prev.firma);
      stmtSelectCena.setString(5, prev.pobocka);
      rs = stmtSelectCena.executeQuery();

      // Only the first matching row is considered.
      if (rs.next() == false)
        return false;
      
      // prebieha update
      String changes = "";
      
      // Column 1 is XX, the row key passed to updateCena.
      String oldXx = rs.getString(1);
      BigDecimal oldPrice = rs.getBigDecimal(2);
      
      // A null imported price leaves changes empty, so the row is kept. Otherwise, for an old
      // price of 10.00 and a new price of 10.50, changes becomes "[CMBDPH 10.00->10.50] " and the
      // row is updated.
      if ((data.price != null) && (equalsBigDecimal(oldPrice, data.price) == false))
        changes += "[CMBDPH "+oldPrice+"->"+data.price+"] ";

      if ((changes == null) || (changes.length() == 0))
      {
        // cena je bez zmeny
        String h = "    - [" + TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
        h += " Cena bezo zmeny: [MATERIAL "+oldXx+"] [CMBDPH "+oldPrice+"]";
        config.logFile.write(h);
      }
      else
      {
        // updatnem novú cenu
        updateCena(oldXx, data);
        
        String h = "    - [" + TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
        h += " Zmenená cena: [MATERIAL "+oldXx+"] "+changes;
        config.logFile.write(h);
      }

      return true;
    }
    catch(Exception e)
    {
      ApplicationMain.catchException(e);
      return false;
    }
    finally
    {
      config.db_sys.close(rs);
    }
  }
  
  // vytvorí novú cenu za daný tovar
  private void insertCena(StructImportCeny data)
  {
    try
    {
      BigDecimal dph = getDph(data.kod);
      if (dph == null)
        dph = BigDecimal.ZERO;
      // For a rate of 20, the multiplier is 1 + 20/100 = 1.2, so a net price of 10.00 becomes
      // 12.000. Dividing by 100 always terminates, so divide without a rounding mode cannot throw
      // here.
      BigDecimal dphMult = BigDecimal.ONE.add(dph.divide(new BigDecimal(100)));
      BigDecimal priceWithDph = data.price.multiply(dphMult);
      
      stmtInsertCena.setString(1, TngConnection.getNewXx());  // XX
      stmtInsertCena.setString(2, data.kod);                  // KOD
      stmtInsertCena.setString(3, TngUtilities.dateToStr(data.datumz)); // DATUM_OD
      stmtInsertCena.setString(4, TngUtilities.dateToStr(data.datumk)); // DATUM_DO
      stmtInsertCena.setString(5, prev.firma);                // FIRMA
      stmtInsertCena.setString(6, prev.pobocka);              // POBOCKA
      stmtInsertCena.setBigDecimal(7, data.price);            // CM_BDPH
      stmtInsertCena.setBigDecimal(8, priceWithDph);          // CM_SDPH
      stmtInsertCena.setBigDecimal(9, data.price);            // CMBAL_BDPH
      stmtInsertCena.setBigDecimal(10, priceWithDph);         // CMBAL_SDPH
      stmtInsertCena.setBigDecimal(11, dph);                  // SADZBA_DPH

      // Exceptions are reported but not rethrown, so analyzeData writes its "new price" log line
      // whether or not the insert succeeded.
      stmtInsertCena.execute();
    }
    catch(Exception e)
    {
      ApplicationMain.catchException(e);
    }
  }
    
  // updatnem novú cenu za daný tovar
  private void updateCena(String oldXx, StructImportCeny data)
  {
    try
    {
      // Uses the same VAT computation as insertCena; the net and balance columns receive identical
      // values, and the row is addressed only by the XX read in cenaExists.
      BigDecimal dph = getDph(data.kod);
      if (dph == null)
        dph = BigDecimal.ZERO;
      BigDecimal dphMult = BigDecimal.ONE.add(dph.divide(new BigDecimal(100)));
      BigDecimal priceWithDph = data.price.multiply(dphMult);
      
      stmtUpdateCena.setBigDecimal(1, data.price);            // CM_BDPH
      stmtUpdateCena.setBigDecimal(2, priceWithDph);          // CM_SDPH
      stmtUpdateCena.setBigDecimal(3, data.price);            // CMBAL_BDPH
      stmtUpdateCena.setBigDecimal(4, priceWithDph);          // CMBAL_SDPH
      stmtUpdateCena.setBigDecimal(5, dph);                   // SADZBA_DPH
      stmtUpdateCena.setString(6, oldXx);                     // XX

      stmtUpdateCena.execute();
    }
    catch(Exception e)
    {
      ApplicationMain.catchException(e);
    }
  }

  // vráti sadzbu dane z pridanej hodnoty pre materiál
  private BigDecimal getDph(String kodTovaru)
  {
    // Starting at zero means a missing TOVARY row, a null rate or a query error all yield a zero
    // rate, never null.
    BigDecimal dph = BigDecimal.ZERO;
    ResultSet rs = null;
    try
    {
      stmtSelectDph.setString(1, kodTovaru);
      rs = stmtSelectDph.executeQuery();
      
      // The material code is bound to the XX column of TOVARY, and only the first row is read.
      if (rs.next())
      {
        dph = rs.getBigDecimal(1);
        if (dph == null)
          dph = BigDecimal.ZERO;
      }
    }
    catch(Exception e)
    {
      ApplicationMain.catchException(e);
    }
    finally
    {
      config.db_sys.close(rs);
    }
    
    return dph;
  }
  
}
