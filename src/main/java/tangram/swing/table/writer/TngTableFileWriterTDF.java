/*
 * Exports the rows of a database query to a text file: a column list line, one layout line per
 * column, then comma-separated data lines. write runs writeHeader and then writeRows on a worker
 * thread, and stops as soon as either returns false. writeHeader executes the select only for its
 * metadata and fills colCount and colTypes, which writeRows then reads, so the order must hold. On
 * an error or cancellation, each step reports it, ends the progress display, closes the output and
 * returns false.
 */
package tangram.swing.table.writer;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import tangram.library.TngException;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

//---------------------------------------------------------------------------
public class TngTableFileWriterTDF extends TngTableFileWriter {
  
  //-------------------------------------------------------------------------
public void write() {
    prg.setTitle("Čakajte, prosím...");
    
    // The export runs on its own thread so the progress display can update and be polled for
    // cancellation; the success message and final close happen only when both steps return true.
    Runnable runnable = new Runnable() {
      public void run() {
        
        prg.start("Export údajov do TDF súboru");
        
        prg.setStatus("Zápis hlavičky tabuľky");
        if (!writeHeader()) {
          return;
        }
        
        prg.setStatus("Zápis riadkov tabuľky");
        if (!writeRows()) {
          return;
        }
        
        prg.end();
        TngSwing.msgOK("Export údajov do TDF súboru prebehol úspešne");
        closeOutputStream();
      }
    };
    
    Thread thread = new Thread(runnable, "TDF Export");
    // A non-daemon thread, so the JVM waits for the export to finish before it exits.
    thread.setDaemon(false);
    prg.setThread(thread);
    thread.start();
  }
  
  //---------------------------------------------------------------------------
  private static String prepareString(String colName, String colType, String colLen) {
    String retString;
    retString = ";";
    
    for (int i = colName.length(); i < 30; i++) {
      colName = colName + " ";
    }
    retString = retString + colName;
    
    for (int i = colType.length(); i < 15; i++) {
      colType = colType + " ";
    }
    retString = retString + colType;
    
    retString = retString + colLen;
    
    return retString;
  }
  
  //-------------------------------------------------------------------------
  private int colCount = 0;
  
  //---------------------------------------------------------------------------
  private boolean writeHeader() {
    Statement st  = null;
    ResultSet rs  = null;
    
    try {
      fileWriter.write(";");
      
      st = sqlConnection.execStatement(st, createSqlSelect());
      rs = st.getResultSet();
      ResultSetMetaData meta = rs.getMetaData();
      colCount = meta.getColumnCount();
      
      prg.setMax(colCount);
      
      // The first line lists the upper-cased column names separated by commas, with no comma after
      // the last one.
      for (int i = 1; i <= colCount; i++) {
        fileWriter.write(meta.getColumnName(i).toUpperCase());
        if (i != colCount) {
          fileWriter.write(",");
        }
      }
      fileWriter.newLine();
      
      String colName = "";
      String colType = "";
      String colLen = "";
      
      colTypes = new int[colCount];
      
      for (int i = 1; i <= colCount; i++) {
        prg.setProgress(i);
        if (prg.isCanceled()) {
          throw new TngException("Operácia prerušená používateľom");
        }
        
        colName = "";
        colType = "";
        colLen = "";
        
        colName = meta.getColumnName(i).toUpperCase();
        colType = meta.getColumnTypeName(i).toUpperCase();
        
        // VARCHAR2 takes its precision as the length and NUMBER takes "precision,scale". A type
        // not listed keeps its upper-cased database name and an empty length, and gets code 0 from
        // the array default.
        if (colType.equals("VARCHAR2")) {
          colType = "Char";
          colLen = meta.getPrecision(i) + "";
          colTypes[i-1] = 0;
        }
        else if (colType.equals("LONG")) {
          colType = "Longvar";
          colTypes[i-1] = 1;
        }
        else if (colType.equals("NUMBER")) {
          colType = "Number";
          colLen = meta.getPrecision(i) + "," + meta.getScale(i);
          colTypes[i-1] = 2;
        }
        else if (colType.equals("DATE")) {
          colType = "Stamp";
          colTypes[i-1] = 3;
        }
        
        fileWriter.write(prepareString(colName, colType, colLen));
        fileWriter.newLine();
      }
      
    }
    catch (Exception e) {
      if (e instanceof TngException) {
        TngSwing.msgWarning(e.getMessage());
      }
      else {
        TngSwing.exceptionShow("Chyba pri zápise riadkov tabuľky", e);
      }
      
      prg.end();
      closeOutputStream();
      return false;
    }
    finally {
      sqlConnection.close(rs);
      sqlConnection.close(st);
    }
    return true;
  }
  
  //-------------------------------------------------------------------------
  int[] colTypes;
  
  //-------------------------------------------------------------------------
  private boolean writeRows() {
    Statement st = null;
    ResultSet rs = null;
    
    try {
      // The count only sets the progress range. The select runs again here because writeHeader
      // closed its own result set.
      int rowsCount = sqlConnection.queryInt(createSqlCount());
      prg.setMax(rowsCount);
      
      String line = "";
      Object dat = null;
      int pc = 0;
      
      st = sqlConnection.execStatement(st, createSqlSelect());
      rs = st.getResultSet();
      
      while (rs.next()) {
        prg.setProgress(pc++);
        if (prg.isCanceled()) {
          throw new TngException("Operácia prerušená používateľom");
        }
        
        line = "";
        for (int j = 0; j < colCount; j++) {
          dat = rs.getObject(j+1);
          
          // DATE values are reread as timestamps and written as a date alone at exactly midnight,
          // otherwise as date and time. A null timestamp throws on getHours, the exception is
          // swallowed, and dat stays null, so the field is left empty.
          if (colTypes[j] == 3) {
            dat = rs.getTimestamp(j+1);
            try {
            java.util.Date t = (java.util.Date)dat;
            if ( (t.getHours() == 0) && (t.getMinutes() == 0) && (t.getSeconds() == 0) ) {
              dat = TngUtilities.dateToStr(t);
            }
            else {
              dat = TngUtilities.dateTimeToStr(t);
            }
            }
            catch (Exception e) {}
          }
          
          if (dat != null) {
            // Commas become spaces so each line keeps colCount fields; values 7, null and "a,b"
            // give the line "7,,a b".
            dat = dat.toString().replace(',', ' ');
            line = line + dat;
          }
          
          if (j != (colCount - 1)) {
            line = line + ",";
          }
        }
        
        fileWriter.write(line);
        fileWriter.newLine();
      }
    }
    catch (Exception e) {
      if (e instanceof TngException) {
        TngSwing.msgWarning(e.getMessage());
      }
      else {
        TngSwing.exceptionShow("Chyba pri zápise riadkov tabuľky", e);
      }
      
      prg.end();
      closeOutputStream();
      return false;
    }
    finally {
      sqlConnection.close(rs);
      sqlConnection.close(st);
    }
    return true;
  }
  
  //---------------------------------------------------------------------------
}
