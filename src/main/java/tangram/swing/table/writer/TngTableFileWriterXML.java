/*
 * Exports the rows of a database query to an indented UTF-8 XML file through a SAX ContentHandler
 * backed by a serializer. write runs writeHeader and then writeRows on a daemon worker thread.
 * writeHeader opens the file, opens a root element named after the upper-cased sqlTables value and
 * writes a STRUCTURE element that describes the columns. writeRows adds a DATA element with one
 * DATA_ROW per record, then closes the root, the document and the stream. The handler, the stream
 * and the column count and names are held in fields, and the root element stays open between the
 * two steps, so their order matters.
 */
package tangram.swing.table.writer;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

import tangram.library.TngException;
import tangram.swing.TngSwing;

//---------------------------------------------------------------------------
public class TngTableFileWriterXML extends TngTableFileWriter {
  
  //-------------------------------------------------------------------------
public void write() {
    prg.setTitle("Čakajte, prosím...");
    
    Runnable runnable = new Runnable() {
      public void run() {
        
        prg.start("Export údajov do XML súboru");
        
        prg.setStatus("Zápis hlavičky tabuľky");
        if (!writeHeader()) {
          return;
        }
        
        prg.setStatus("Zápis riadkov tabuľky");
        if (!writeRows()) {
          return;
        }
        
        prg.end();
        TngSwing.msgOK("Export údajov do XML súboru prebehol úspešne");
        closeOutputStream();
      }
    };
    
    Thread thread = new Thread(runnable, "XML Export");
    thread.setDaemon(true);
    prg.setThread(thread);
    thread.start();
  }
  
  //-------------------------------------------------------------------------
  ContentHandler hd;
  int colCount;
  
  //-------------------------------------------------------------------------
  FileOutputStream fos;
  
  //---------------------------------------------------------------------------
  private boolean writeHeader() {
    Statement st  = null;
    ResultSet rs  = null;
    
    try {
      st = sqlConnection.execStatement(st, createSqlSelect());
      rs = st.getResultSet();
      ResultSetMetaData meta = rs.getMetaData();
      colCount = meta.getColumnCount();
      
      prg.setMax(colCount);
      
      fos = new FileOutputStream(fileToWrite);
      
      OutputFormat of = new OutputFormat("XML","UTF-8",true);
      of.setIndent(1);
      of.setIndenting(true);
      
      XMLSerializer serializer = new XMLSerializer(fos,of);
      
      hd = serializer.asContentHandler();
      hd.startDocument();
      
      AttributesImpl  atts = new AttributesImpl();      
      // atts is still empty here, so the root and STRUCTURE elements have no attributes.
      hd.startElement("", "", sqlTables.toUpperCase(), atts);
      hd.startElement("", "", "STRUCTURE", atts);
      
      String colName = "";
      String colType = "";
      String colLen = "";
      
      int[] colTypes = new int[colCount];
      colNames = new String[colCount];
      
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
        colNames[i-1] = colName;
        
        // VARCHAR2 maps to Char with its precision as the length, LONG to Longvar, NUMBER to
        // Number with "precision,scale", and DATE to Stamp. Other types keep their upper-cased
        // database name and get an empty LENGTH.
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
        
        // atts is shared, so it is cleared for each column. Each column becomes a content-free
        // element named after it, such as PRICE with TYPE "Number" and LENGTH "10,2".
        atts.clear();
        atts.addAttribute("", "", "TYPE", "CDATA", colType);
        atts.addAttribute("", "", "LENGTH", "CDATA", colLen);
        
        hd.startElement("", "", colName, atts);        
        hd.endElement("", "", colName);
      }
      hd.endElement("", "", "STRUCTURE");
    }
    catch (Exception e) {
      if (e instanceof TngException) {
        TngSwing.msgWarning(e.getMessage());
      }
      else {
        TngSwing.exceptionShow("Chyba pri zápise riadkov tabuľky", e);
      }
      
      prg.end();
      closeFos();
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
  String[] colNames;
  
  //-------------------------------------------------------------------------
  private boolean writeRows() {
    Statement st = null;
    ResultSet rs = null;
    
    try {
      // This atts is never filled, so DATA, DATA_ROW and the column elements have no attributes.
      AttributesImpl  atts = new AttributesImpl();
      hd.startElement("", "", "DATA", atts);
      
      int rowsCount = sqlConnection.queryInt(createSqlCount());
      prg.setMax(rowsCount);
      
      Object dat = null;
      int pc = 0;
      
      st = sqlConnection.execStatement(st, createSqlSelect());
      rs = st.getResultSet();
      
      while (rs.next()) {
        prg.setProgress(pc++);
        if (prg.isCanceled()) {
          throw new TngException("Operácia prerušená používateľom");
        }
        hd.startElement("", "", "DATA_ROW", atts);
        
        for (int j = 0; j < colCount; j++) {
          dat = rs.getObject(j+1);
          
          if (dat != null) {
            // Double quotes in values are replaced by spaces before the text is written.
            dat = dat.toString().replace('"', ' ');
          }
                    
          hd.startElement("", "", colNames[j], atts);          
          if (dat != null) {
            hd.characters(dat.toString().toCharArray(), 0, dat.toString().length());
          }
          else {
            // A null value still produces an element for its column, with no text.
            hd.characters("".toCharArray(), 0, 0);
          }
          hd.endElement("", "", colNames[j]);
        }
        hd.endElement("", "", "DATA_ROW");
      }
            
      hd.endElement("", "", "DATA");
      hd.endElement("", "", sqlTables.toUpperCase());      
      hd.endDocument();
      
      // The stream is closed only after the root element and the document are ended.
      fos.close();
    }
    catch (Exception e) {
      if (e instanceof TngException) {
        TngSwing.msgWarning(e.getMessage());
      }
      else {
        TngSwing.exceptionShow("Chyba pri zápise riadkov tabuľky", e);
      }
      
      prg.end();
      closeFos();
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
  private void closeFos() {
    // The null check covers a failure before writeHeader opened the stream. A close error is
    // ignored so the error already shown stays the one reported.
    if (fos == null) {
      return;
    }
    try {
      fos.close();
    }
    catch (IOException ie) {
    }    
  }
}
