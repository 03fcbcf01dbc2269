/*
 * Imports monthly internal prices from the first sheet of an Excel workbook into the TOVCENY and
 * SKNCENY tables. getSourceFiles runs a dialog that sets the period, the two warehouses and the
 * product groups. doFileImport then reads each sheet row into a StructImportCenyInner, logs them
 * all, and hands the list to a SwingWorker. The worker calls analyzeData per row, which updates a
 * matching price record, inserts a new one, or logs the price as ignored. prepareStatements must
 * run before any row is analysed, because the six statement fields are shared by every insert,
 * select and update.
 */
package app.function;

import static tangram.library.TngUtilities.isEmpty;
import static tangram.library.TngUtilities.streamCloseSafe;
import static tangram.library.TngUtilities.strPadLeft;
import static tangram.library.TngUtilities.strPadRight;
import static tangram.swing.TngSwing.msgAsk;

import app.ApplicationMain;
import app.panel.PanelImportCenyInner;
import app.struct.StructImportCenyInner;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.SwingWorker;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import tangram.library.TngConnection;
import tangram.swing.panel.TngDlg;

public class ImportCenyInner extends ImportAbstract {

	/**
	 * The statements are created in prepareStatements and released in closeStatements; each stays
	 * null until prepareStatements has run.
	 */
	PreparedStatement stmtSelectTovcena = null;
	PreparedStatement stmtInsertTovcena = null;
	PreparedStatement stmtUpdateTovcena = null;
	
	PreparedStatement stmtSelectSkncena = null;
	PreparedStatement stmtInsertSkncena = null;
	PreparedStatement stmtUpdateSkncena = null;
	
	
	/**
	 * Index 0 is the warehouse for column G prices and index 1 the one for column H; analyzeData
	 * and the SKNCENY methods read both entries.
	 */
	private String[] sklady;
	/**
	 * The period fields are filled only by getSourceFiles and are read when each row is analysed,
	 * so the dialog must have run first.
	 */
	private String obdobieMesiac;
	private String obdobieRok;
	private String poslednyDenVMesiaci;
	private String tovaroveSkupiny;
	private String alternativnaSkupina;
	
	
	@Override
	public void prepareStatements() throws Exception {
		config.logFile.write("IMPORT vnútropodnikových cien:");
		
		// Only the six placeholders vary per row, in the order XX, KOD, DATUM_OD, CM_BDPH,
		// DATUM_DO, FIRMA that insertTovcena binds. The price group is the configured currency
		// with a leading asterisk.
		stmtInsertTovcena = config.db_sys.prepareStatement(
				"insert into TOVCENY (XC,XIO,XID,CENSKUP,TYPCENY,XX,KOD,DATUM_OD,CM_BDPH,DATUM_DO,FIRMA)"
				+" values (1,'FILE_IMPORT',sysdate,'*"+config.currency+"','"+config.innerTypCeny+"',?,?,?,?,?,?)");
		// The FIRMA filter is added only when innerFirma is non-empty. The insert still writes
		// innerFirma into FIRMA either way.
		stmtSelectTovcena = config.db_sys.prepareStatement(
				"select XX,CM_BDPH from TOVCENY"
				+" where CENSKUP='*"+config.currency+"' AND TYPCENY='"+config.innerTypCeny+"' AND KOD=? AND DATUM_OD=? AND DATUM_DO=?"
				+ (isEmpty(config.innerFirma)?"":" AND FIRMA='"+config.innerFirma+"'"));
		// Rows are updated by their XX key, taken from the preceding select. XC is incremented and
		// XUO/XUD record the importer and the time.
		stmtUpdateTovcena = config.db_sys.prepareStatement(
				"update TOVCENY set CM_BDPH=?,XUO='FILE_IMPORT',XUD=sysdate,XC=XC+1"
				+" where XX=?");
		
		stmtInsertSkncena = config.db_sys.prepareStatement(
				"insert into SKNCENY (XC,XIO,XID,XX,KOD,OBDOBIE,SKLAD,CENA)"
				+" values (1,'FILE_IMPORT',sysdate,?,?,?,?,?)");
		// SKNCENY is matched on product code, period (year followed by month) and warehouse, with
		// no currency or price-type filter.
		stmtSelectSkncena = config.db_sys.prepareStatement(
				"select XX,CENA from SKNCENY"
				+" where KOD=? AND OBDOBIE=? AND SKLAD=?");
		stmtUpdateSkncena = config.db_sys.prepareStatement(
				"update SKNCENY set CENA=?,XUO='FILE_IMPORT',XUD=sysdate,XC=XC+1"
				+" where XX=?");
		
	}
	

	@Override
	public void closeStatements() {
		config.db_sys.close(stmtInsertTovcena);
		config.db_sys.close(stmtSelectTovcena);
		config.db_sys.close(stmtUpdateTovcena);
		
		config.db_sys.close(stmtInsertSkncena);
		config.db_sys.close(stmtSelectSkncena);
		config.db_sys.close(stmtUpdateSkncena);
	}

	
	@Override
	public boolean readFtp() throws Exception {
		return true;
	}
	

	@Override
	public File[] getSourceFiles() {
		// The dialog is given the warehouse sub-parameters so it can offer the warehouses to
		// choose from.
		PanelImportCenyInner panel = new PanelImportCenyInner(config.paramsDb.getSubParams(ApplicationMain.PARAMS_PROGRAM_SKLADY));
		// A cancelled dialog returns null instead of a file array, with a warning left in the
		// status text.
		if (!TngDlg.runModal(panel)){
			status.append("\nWARN: nebol zvolený žiaden XLS súbor určený na import.");
			return null;
		}		
		obdobieMesiac = panel.getMonth();
		obdobieRok = panel.getYear();
		// Computed once per import so that every row uses the same period end date.
		poslednyDenVMesiaci = lastDayInMonthAndYear(obdobieMesiac, obdobieRok);
		sklady = panel.getSklady();
		tovaroveSkupiny = panel.getTovaroveSkupiny();
		alternativnaSkupina = panel.getAlternativnaSkupina();
		File source = panel.getFile();
		config.logFile.write("  - obdobie: "+obdobieRok+obdobieMesiac);
		config.logFile.write("  - súbor: "+source.getAbsolutePath());
		config.logFile.write("  - prepočítavané tovarové skupiny: "+tovaroveSkupiny);
		config.logFile.write("  - alternatívna skupina: "+alternativnaSkupina);				
		return new File[]{source};
	}
	

	@Override
	public void sendMail() throws Exception {
		sendMail("Import vnutropodnikovych cien");
	}
	

	/**
	 * Tries the binary .xls reader first. On any failure it opens a new stream and tries the .xlsx
	 * reader, because the first stream may already be partly read.
	 */
	private Workbook tryXlsOpen(File file) throws Exception {
		FileInputStream fis = createFileInputStream(file);
		if (fis == null) {
			return null;
		}
		try {
			return new HSSFWorkbook(fis);
		} catch (Exception e) {
			return tryXlsxOpen(file);
		}
	}


	private Workbook tryXlsxOpen(File file) throws Exception {
		FileInputStream fis = createFileInputStream(file);
		if (fis == null) {
			return null;
		}
		return new XSSFWorkbook(fis);
	}

	
	
	/**
	 * Returns false only when the user confirms the interruption in useSwingWorker. Open and read
	 * errors are reported and true is returned.
	 */
	@Override
	public boolean doFileImport(File file) {
		FileInputStream fis = createFileInputStream(file);
		if (fis == null) {
			return true;
		}

		Workbook workbook = null;
		try{
			// tryXlsOpen opens its own stream; fis is used here only to check that the file can be
			// opened and is closed afterwards.
			workbook = tryXlsOpen(file);
		}catch(Exception e){
			config.logFile.write("  - chyba pri otváraní súboru '"+file.getName()+"'.");			
			status.append("\nWARN: chyba pri otváraní súboru '"+file.getName()+"'");
			ApplicationMain.catchException(e);
			streamCloseSafe(fis);
			return true;
		}

		doTxtFileInfoLog(file);
		
		try{
			Sheet sheet = workbook.getSheetAt(0);
		    ArrayList<StructImportCenyInner> datas = new ArrayList<StructImportCenyInner>(); 
			// Reading starts at sheet row index 1, so row index 0 is never imported. pc is both
			// the sheet index and the row number used in warnings.
			for(long pc=1; pc<=sheet.getLastRowNum(); pc++){
				Row row = sheet.getRow((int)pc);
				if (row != null) {
				    // Cell indices are zero-based: index 1 is column B (the product code), and 5,
				    // 6 and 7 are columns F, G and H.
				    Cell cellKod = row.getCell(1);
				    Object kod = getCellValue(cellKod);
				    if (kod == null || kod.toString().length() == 0) {
				    	config.logFile.write("- WARN: nezadaný kód tovaru na riadku "+pc);
						status.append("\nWARN: nezadané kód tovaru na riadku "+pc);
				    	continue;
				    }
				    StructImportCenyInner d = new StructImportCenyInner();
				    d.setKod(kod);
				    d.setPc(pc);
				    // The struct receives the product groups and the alternative group before its
				    // prices are set.
				    d.resolvePriceModifier(config.db_sys, tovaroveSkupiny, alternativnaSkupina);

				    Cell cellPrice = row.getCell(5);
				    Object price = getCellValue(cellPrice);
				    d.setPrice("F", price);
				    
				    cellPrice = row.getCell(6);
				    price = getCellValue(cellPrice);
				    d.setPrice("G", price);
				    
				    cellPrice = row.getCell(7);
				    price = getCellValue(cellPrice);
				    d.setPrice("H", price);
				    
				    datas.add(d); 
				}
			}
			// All rows are logged before any database change, so the log shows the full input even
			// if processing stops early.
			writeData(datas);			
			fis.close();
			return useSwingWorker(datas);
		}catch(Throwable e){
			ApplicationMain.catchException(e);
			streamCloseSafe(fis);
			return true;
		}
	}


	/**
	 * A formula gives its cached result. Numeric cells come back as Double, boolean ones as
	 * Boolean; every other type is read through getStringCellValue.
	 */
	private Object getCellValue(Cell cell) {
		// A missing cell yields null, which the caller treats as an empty code or price.
		if (cell == null) {
			return null;
		}
	    int cellType = cell.getCellType();
	    if (cellType == Cell.CELL_TYPE_FORMULA)
	        cellType = cell.getCachedFormulaResultType();
	    switch (cellType) {
	       case Cell.CELL_TYPE_NUMERIC:
	            return cell.getNumericCellValue();
	       case Cell.CELL_TYPE_BOOLEAN:
	            return cell.getBooleanCellValue();
	        default:
	            return cell.getStringCellValue();
	    }
	}


	/**
	 * Blocks the calling thread on worker.get() until every row is processed or the user
	 * interrupts. A non-null result (1) means the user interrupted, and the method returns false.
	 */
	private boolean useSwingWorker(ArrayList<StructImportCenyInner> datas) throws Exception {
		config.logFile.write("  - AKCIE:");
		progress.start("Import záznamov");
		progress.setMax(datas.size());
		SwingWorker worker = new SwingWorker() {
			
			@Override
			protected Object doInBackground() {
				int pc = 1;
				try {
					for (StructImportCenyInner data : datas) {
						progress.setStatus(pc+"/"+datas.size());
						// When setProgress reports true, the user is asked whether to stop.
						// Declining calls discancel, and the current row is still processed.
						if (progress.setProgress(pc++)) {
							if (msgAsk("Naozaj si želáte prerušiť import údajov?")) {
								return 1;
						    } else {
						    	progress.discancel();
						    }
						}
						analyzeData(data);
					}
				} catch (Exception e) {
					ApplicationMain.catchException(e);
				} finally {
					// progress.end runs on every exit, including the early return on interruption.
					progress.end();
				}				
				return null;
			}
		};
		worker.execute();
		if (worker.get() != null) {
			return false;
		}
		return true; 
	}


	/**
	 * Writes a column header and then one line per row using the struct's own toString. The
	 * counter starts at 1 and follows list order, not sheet rows.
	 */
	private void writeData(ArrayList<StructImportCenyInner> datas) {
		StringBuilder h1 = new StringBuilder();
		h1.append("  - DATA: ");
		h1.append(strPadLeft("PC", 7));
		h1.append("||"+strPadLeft("KOD TOVARU", 20));
		h1.append("||"+strPadLeft("CENA F", 20));
		h1.append("||"+strPadLeft("CENA G", 20));
		h1.append("||"+"CENA H");
		config.logFile.write(h1.toString());
		int pc = 1;
		for (StructImportCenyInner data : datas) {
			StringBuilder h = new StringBuilder();
			h.append("    - ["+strPadRight(String.valueOf(pc++), 5, '0')+"]    ");
			h.append(data.toString());
			config.logFile.write(h.toString());
		}
	}


	/**
	 * Each of the three prices is handled independently. If a record exists, the exists method
	 * updates or logs it. If none exists, a non-null price is inserted and a null one is only
	 * logged as ignored.
	 */
	private void analyzeData(StructImportCenyInner data) throws Exception {
		boolean found = tovcenaExists(data);
		if (!found) {
			if (data.priceF == null) {
				String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
				h += " Ignorovaná cena (TOVCENY): [KOD="+data.kod+"] [CMBDPH=nezadané]";
				config.logFile.write(h);
			
			} else if (insertTovcena(data)) {
				String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
				h += " Nová cena (TOVCENY): [KOD="+data.kod+"] [CMBDPH="+data.priceF+"]";
				config.logFile.write(h);
			}
		}
		
		found = skncenaExists(data, "G");
		if (!found) {
			if (data.priceG == null) {
				String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
				h += " Ignorovaná cena (SKNCENY): [KOD="+data.kod+"] [SKLAD "+sklady[0]+"] [CMBDPH=nezadané]";
				config.logFile.write(h);
			
			} else if (insertSkncena(data, "G")) {
				String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
				h += " Nová cena (SKNCENY): [KOD="+data.kod+"] [SKLAD "+sklady[0]+"] [CMBDPH="+data.priceG+"]";
				config.logFile.write(h);
			}
		}
		
		found = skncenaExists(data, "H");
		if (!found) {
			if (data.priceH == null) {
				String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
				h += " Ignorovaná cena (SKNCENY): [KOD="+data.kod+"] [SKLAD "+sklady[1]+"] [CMBDPH=nezadané]";
				config.logFile.write(h);
			
			} else if (insertSkncena(data, "H")) {
				String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
				h += " Nová cena (SKNCENY): [KOD="+data.kod+"] [SKLAD "+sklady[1]+"] [CMBDPH="+data.priceH+"]";
				config.logFile.write(h);
			}
		}		
	}
	
	
	/**
	 * Matches the whole period, so month "04" gives DATUM_OD "01.04.<year>" and DATUM_DO
	 * "30.04.<year>". Returns true when a record exists, even if its price is left unchanged
	 * because priceF is null or equal.
	 */
	private boolean tovcenaExists(StructImportCenyInner data) {
		ResultSet rs = null;
		try {
			stmtSelectTovcena.setString(1, data.kod);
			stmtSelectTovcena.setString(2, "01."+obdobieMesiac+"."+obdobieRok);
			stmtSelectTovcena.setString(3, poslednyDenVMesiaci+"."+obdobieMesiac+"."+obdobieRok);
			rs = stmtSelectTovcena.executeQuery();
			if (rs.next()) {
			    String changes = "";
			    String oldXx = rs.getString(1); 
			    BigDecimal oldPrice = rs.getBigDecimal(2);
		    	// A null column F price never overwrites the stored price; the record is then
		    	// logged as unchanged.
		    	if (data.priceF != null && !equalsBigDecimal(oldPrice, data.priceF)) {
		    		changes += "[CMBDPH "+oldPrice+"->"+data.priceF+"] ";
		    	}
		    	if (changes == null || changes.length() == 0) {
					String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
					h += " Cena bezo zmeny (TOVCENY): [KOD "+data.kod+"] [CMBDPH "+oldPrice+"]";
					config.logFile.write(h);
		    	} else {
			    	updateTovcena(oldXx, data);
					String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
					h += " Zmenená cena (TOVCENY): [KOD "+data.kod+"] "+changes;
					config.logFile.write(h);
		    	}
		    	return true;
			}  else {
				return false;
			}
		} catch (Exception e) {
			ApplicationMain.catchException(e);
			return false;	
		} finally {
			config.db_sys.close(rs);
		}
	}
	
	
	private boolean insertTovcena(StructImportCenyInner data) {
		try {
			// Each insert gets a fresh XX key from TngConnection.getNewXx.
			stmtInsertTovcena.setString(1, TngConnection.getNewXx());
			stmtInsertTovcena.setString(2, data.kod);
			stmtInsertTovcena.setString(3, "01."+obdobieMesiac+"."+obdobieRok);
			stmtInsertTovcena.setBigDecimal(4, data.priceF);
			stmtInsertTovcena.setString(5, poslednyDenVMesiaci+"."+obdobieMesiac+"."+obdobieRok);
			stmtInsertTovcena.setString(6, config.innerFirma);
			stmtInsertTovcena.execute();			
			return true;
		} catch (Exception e) {
			ApplicationMain.catchException(e);
			return false;
		}
	}


	private void updateTovcena(String oldXx, StructImportCenyInner data) {
		try {
			stmtUpdateTovcena.setBigDecimal(1, data.priceF);
			stmtUpdateTovcena.setString(2, oldXx);
			stmtUpdateTovcena.execute();			
		} catch (Exception e) {
			ApplicationMain.catchException(e);
		}	
	}


	/**
	 * type "G" selects sklady[0] and priceG; any other value selects sklady[1] and priceH. The
	 * update and log rules follow those of tovcenaExists.
	 */
	private boolean skncenaExists(StructImportCenyInner data, String type) {
		ResultSet rs = null;
		try {
			String sklad = type.equals("G")?sklady[0]:sklady[1];
			BigDecimal price = type.equals("G")?data.priceG:data.priceH;
			stmtSelectSkncena.setString(1, data.kod);
			stmtSelectSkncena.setString(2, obdobieRok+obdobieMesiac);
			stmtSelectSkncena.setString(3, sklad);
			rs = stmtSelectSkncena.executeQuery();
			if (rs.next()) {
			    String changes = "";
			    String oldXx = rs.getString(1); 
			    BigDecimal oldPrice = rs.getBigDecimal(2);
		    	if (price != null && !equalsBigDecimal(oldPrice, price)) {
		    		changes += "[CENA "+oldPrice+"->"+price+"] ";
		    	}
		    	if (changes == null || changes.length() == 0) {
					String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
					h += " Cena bezo zmeny (SKNCENY): [KOD "+data.kod+"] [SKLAD "+sklad+"] [CMBDPH "+oldPrice+"]";
					config.logFile.write(h);
		    	} else {
			    	updateSkncena(oldXx, data, type);
					String h = "    - ["+strPadRight(String.valueOf(data.pc), 5, '0')+"]";
					h += " Zmenená cena (SKNCENY): [KOD "+data.kod+"] [SKLAD "+sklad+"] "+changes;
					config.logFile.write(h);
		    	}
		    	return true;
			}  else {
				return false;
			}
		} catch (Exception e) {
			ApplicationMain.catchException(e);
			return false;	
		} finally {
			config.db_sys.close(rs);
		}
	}
		
	
	/**
	 * Uses the same G/H selection as skncenaExists. OBDOBIE is the year string followed by the
	 * month string.
	 */
	private boolean insertSkncena(StructImportCenyInner data, String type) {
		try {
			String sklad = type.equals("G")?sklady[0]:sklady[1];
			BigDecimal price = type.equals("G")?data.priceG:data.priceH;
			stmtInsertSkncena.setString(1, TngConnection.getNewXx());
			stmtInsertSkncena.setString(2, data.kod);
			stmtInsertSkncena.setString(3, obdobieRok+obdobieMesiac);
			stmtInsertSkncena.setString(4, sklad);
			stmtInsertSkncena.setBigDecimal(5, price);
			stmtInsertSkncena.execute();			
			return true;
		} catch (Exception e) {
			ApplicationMain.catchException(e);
			return false;
		}
	}


	/**
	 * Errors are reported and swallowed, so the caller still logs the change as made.
	 */
	private void updateSkncena(String oldXx, StructImportCenyInner data, String type) {
		try {
			BigDecimal price = type.equals("G")?data.priceG:data.priceH;
			stmtUpdateSkncena.setBigDecimal(1, price);
			stmtUpdateSkncena.setString(2, oldXx);
			stmtUpdateSkncena.execute();			
		} catch (Exception e) {
			ApplicationMain.catchException(e);
		}
	}	
			
	
	/**
	 * The month is one-based text, hence the -1 for Calendar. For example, "04" gives "30", and
	 * "02" gives "29" only in a leap year. Non-numeric input throws NumberFormatException.
	 */
	private static String lastDayInMonthAndYear(String month, String year) {
		Calendar cal = new GregorianCalendar();
		cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, 1);
		return String.valueOf(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}	
}
