/*
 * Exports the rows of a database query to an Excel workbook built with Apache POI and saves it to
 * fileToWrite. write runs writeHeader and then writeRows on a daemon worker thread. writeHeader
 * creates the workbook and executes the select only to record each column's name and type code in
 * fields. writeRows runs a count query, runs the select again, fills one or more sheets and writes
 * the file, so the two steps must run in that order. On an error or cancellation, either step
 * reports it, ends the progress display, closes the output and returns false, which stops the run.
 */
package tangram.swing.table.writer;

import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import tangram.library.TngException;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

//---------------------------------------------------------------------------
public class TngTableFileWriterXLS extends TngTableFileWriter {
  
  //-------------------------------------------------------------------------
public void write() {
    prg.setTitle("Čakajte, prosím...");
    
    Runnable runnable = new Runnable() {
      public void run() {
        
        prg.start("Export údajov do XLS súboru");
        
        prg.setStatus("Zápis hlavičky tabuľky");
        if (!writeHeader()) {
          return;
        }
        
        prg.setStatus("Zápis riadkov tabuľky");
        if (!writeRows()) {
          return;
        }
        
        prg.end();
        TngSwing.msgOK("Export údajov do XLS súboru prebehol úspešne");
        closeOutputStream();
      }
    };
    
    Thread thread = new Thread(runnable, "XLS Export");
    // A daemon thread, so the JVM does not wait for a running export before it exits.
    thread.setDaemon(true);
    prg.setThread(thread);
    thread.start();
  }
  
  //---------------------------------------------------------------------------
  HSSFWorkbook workbook;
  
  //-------------------------------------------------------------------------
  private boolean writeHeader() {
    Statement st  = null;
    ResultSet rs  = null;
    
    try {
      workbook = new HSSFWorkbook();
      
      st = sqlConnection.execStatement(st, createSqlSelect());
      rs = st.getResultSet();
      ResultSetMetaData meta = rs.getMetaData();
      
      colCount = meta.getColumnCount();
      prg.setMax(colCount);
      
      colTypes = new int[colCount];
      colNames = new String[colCount];
      String colType = "";
      
      for (int i = 1; i <= colCount; i++) {
        prg.setProgress(i);
        if (prg.isCanceled()) {
          throw new TngException("Operácia prerušená používateľom");
        }
        
        // Only code 3 (DATE) changes how a value is written. Any type not listed maps to 0, the
        // same as VARCHAR2.
        colType = meta.getColumnTypeName(i).toUpperCase();
        if (colType.equals("VARCHAR2")) {
          colTypes[i-1] = 0;
        }
        else if (colType.equals("LONG")) {
          colTypes[i-1] = 1;
        }
        else if (colType.equals("NUMBER")) {
          colTypes[i-1] = 2;
        }
        else if (colType.equals("DATE")) {
          colTypes[i-1] = 3;
        }
        else {
          colTypes[i-1] = 0;
        }
        // Names keep the case the driver returns and become the header cells of every sheet.
        colNames[i-1] = meta.getColumnName(i);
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
  int colCount;
  int[] colTypes;
  String[] colNames;
  
  private boolean writeRows() {
    Statement st = null;
    ResultSet rs = null;
    Object dat = null;
    
    try {
      // The count sets the progress range and decides how many sheets are created.
      int rowsCount = sqlConnection.queryInt(createSqlCount());
      prg.setMax(rowsCount);
      
      st = sqlConnection.execStatement(st, createSqlSelect());
      rs = st.getResultSet();
      
      // The header style is 16 pt Courier New with medium borders. dataStyle, used for data cells,
      // has thin borders and the default font.
      HSSFFont font = workbook.createFont();
      font.setFontHeightInPoints((short)16); 
      font.setFontName("Courier New");
      
      HSSFCellStyle headerStyle = workbook.createCellStyle();
      headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      headerStyle.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
      headerStyle.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
      headerStyle.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
      headerStyle.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
      headerStyle.setFont(font);
      
      HSSFCellStyle dataStyle = workbook.createCellStyle();
      dataStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      dataStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      dataStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      dataStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      dataStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      
      // each sheet holds at most 32700 data rows
      for (int dataSheet = 0; dataSheet < Math.ceil(rowsCount/32700.0); dataSheet++) {
        // Sheets are named Data1, Data2 and so on; 70000 rows give ceil(70000/32700.0) = 3 sheets,
        // holding 32700, 32700 and 4600 rows. Row 0 stays empty and the header goes in row 1.
        HSSFSheet sheet = workbook.createSheet("Data" + (dataSheet+1));
        HSSFRow row = sheet.createRow(1);
        
        for (int i = 0; i < colCount; i++) {
          HSSFCell cell = row.createCell(i);
          cell.setCellStyle(headerStyle);
          cell.setCellValue(colNames[i]);
        }
        
        // The row limit is tested before rs.next(), so a full sheet does not advance the cursor
        // and lose a row. Indexes reach at most 32701.
        for (int i = 2; (i < 32700+2) && (rs.next()); i++) {
          prg.setProgress(i+dataSheet*32700);
          if (prg.isCanceled()) {
            throw new TngException("Operácia prerušená používateľom");
          }
    
          row = sheet.createRow(i);
          
          for (int j = 0; j < colCount; j++) {
            dat = rs.getObject(j+1);
            
            if (colTypes[j] == 3) {
              // Dates at exactly midnight become date-only text, others date and time. A null
              // timestamp throws inside the try, the exception is ignored, and dat stays null, so
              // the cell gets an empty string.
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
              catch (Exception e) {
              }
            }
            
            // Every value is stored as a text cell through toString, so numbers do not become
            // numeric cells.
            HSSFCell cell = row.createCell(j);
            
            cell.setCellStyle(dataStyle);
            if (dat == null) {
              cell.setCellValue("");
            }
            else {
              cell.setCellValue(dat.toString());
            }
          }
        }
        // The columns are sized once the header and the data are in.
        for (int i = 0; i < colCount; i++) {
          sheet.autoSizeColumn(i);
        }
      }
      
      prg.setStatus("Zápis do súboru");
      prg.setMax(-1);
      // The file is written only after every sheet is filled. The finally block closes the stream
      // even if the write throws, and the exception still reaches the catch below.
      FileOutputStream out = new FileOutputStream(fileToWrite);
      try {
        workbook.write(out);
      }
      finally {
        out.close();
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
