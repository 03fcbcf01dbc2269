/*
 * Imports stock levels from tab-separated text files into the SKDISP table, keyed by warehouse and
 * goods code. Files are fetched from FTP into a local directory, and doFileImport parses each into
 * StructImportStavZasob rows whose branch code is mapped to a warehouse. A file whose name has 'f'
 * or 'F' just before the extension first clears SKDISP for all configured warehouses. Rows are
 * then applied in a background SwingWorker through analyzeData, which inserts, updates or leaves
 * each level with the statements that prepareStatements creates and closeStatements releases.
 */
package app.function;

import app.ApplicationMain;
import app.struct.StructImportStavZasob;
import app.struct.StructPrevadzka;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

public class ImportStavZasob extends ImportAbstract
{
	// --------------------
	// PRIVATE VARIABLES
	// --------------------
	PreparedStatement stmtSelectStav=null;
	/**
	 * These are used by stavExists, insertStav and updateStav, so prepareStatements must have run
	 * before any file is imported.
	 */
	PreparedStatement stmtInsertStav=null;
	PreparedStatement stmtUpdateStav=null;
	
	
	// ------------------------
	// TXT
	// ------------------------
	@Override
	public void prepareStatements() throws Exception
	{
		config.logFile.write("IMPORT stavu zásob:");
		stmtInsertStav=config.db_sys.prepareStatement("insert into SKDISP (SKLAD,KOD,STAV,DISP) values (?,?,?,?)");
		stmtSelectStav=config.db_sys.prepareStatement("select DISP from SKDISP where SKLAD=? AND KOD=?");
		stmtUpdateStav=config.db_sys.prepareStatement("update SKDISP set STAV=?,DISP=? where SKLAD=? AND KOD=?");
	}

	@Override
	public void closeStatements()
	{
		config.db_sys.close(stmtInsertStav);
		config.db_sys.close(stmtSelectStav);
		config.db_sys.close(stmtUpdateStav);
	}
	
	@Override
	public boolean readFtp() throws Exception
	{
		return readFtp(config.ftpDirImportStavZasob,config.localDirImportStavZasob,"STK","TXT");
	}
	
	@Override
	public File[] getSourceFiles()
	{
		return getSourceFiles(config.localDirImportStavZasob,"STK","TXT");
	}


	@Override
	public void sendMail() throws Exception
	{
		sendMail("Import stavu zásob");
	}
	
	
	@Override
	public boolean doFileImport(File file)
	{
		// Open input stream
		FileInputStream fis=createFileInputStream(file);
		if(fis==null) return true;
		
		// Prepare reader
		BufferedReader reader=null;
		try
		{
			// The file is decoded as UTF-8; a failure here logs the file name and skips the file
			// with true.
			reader=new BufferedReader(new InputStreamReader(fis,"utf-8"));
		}
		catch(Exception e)
		{
			config.logFile.write("  - chyba pri otváraní súboru '"+file.getName()+"'.");
			status.append("\nWARN: chyba pri otváraní súboru '"+file.getName()+"'");
			ApplicationMain.catchException(e);
			return true;
		}
		
		// Log
		doTxtFileInfoLog(file);
		
		// Collect data
		try
		{
			ArrayList<StructImportStavZasob> datas=new ArrayList<StructImportStavZasob>();
			long pc=-1;
			String line;
			while((line=reader.readLine())!=null)
			{
				if(pc==-1)
				{
					pc++;
					continue;
				}
				
				pc++;
				if(line==null || line.trim().length()==0) continue;
				// At least three tab-separated fields are needed: goods code, branch code and
				// quantity; further fields are ignored.
				String[] data=line.split("\t");
				if(data==null || data.length<3)
				{
					config.logFile.write("- WARN: nesprávna štruktúra záznamu na riadku "+pc);
					status.append("\nWARN: nesprávna štruktúra záznamu na riadku "+pc);
					continue;
				}
				
				if(data[0]==null || data[0].length()==0)
				{
					config.logFile.write("- WARN: nezadaný kód tovaru na riadku "+pc);
					status.append("\nWARN: nezadané kód tovaru na riadku "+pc);
					continue;
				}
				
				if(data[1]==null || data[1].length()==0)
				{
					config.logFile.write("- WARN: nezadaný kód prevádzky na riadku "+pc);
					status.append("\nWARN: nezadaný kód prevádzky na riadku "+pc);
					continue;
				}
				
				
				StructImportStavZasob d=new StructImportStavZasob();
				d.setPc(pc);
				d.setKod(data[0]);
				// A branch code with no configured entry gives a null warehouse; the row is still
				// kept, and analyzeData only logs it.
				StructPrevadzka prev=StructPrevadzka.find(data[1]);
				d.setSklad(prev==null ? null : prev.sklad);
				d.setMnp(data[2]);
				datas.add(d);
			}
			
			// Full refresh required
			deleteIfRequired(file);
			
			// Write data
			writeData(datas);
			
			// Close input stream
			fis.close();
			
			// Import records using SwingWorker
			return useSwingWorker(datas);
		}
		catch(Exception e)
		{
			ApplicationMain.catchException(e);
			TngUtilities.streamCloseSafe(fis);
		}
	
		return true;
	}
	
	/**
	 * Full refresh depends on the character before the last dot: "STK01F.TXT" deletes, "STK01.TXT"
	 * does not, and a name without a dot or starting with it returns at once. Only warehouses of
	 * configured branches with a non-empty sklad are listed, e.g. 01 and 02 give '01','02'; with
	 * none, nothing is deleted. After the delete no row exists, so every row with a warehouse and
	 * quantity reaches insertStav.
	 */
	private void deleteIfRequired(File file) throws Exception
	{
		if(file==null) return;
		String fName=file.getName();
		
		int indexOfPoint=fName.lastIndexOf(".");
		if(indexOfPoint<=0) return;
		
		char c=fName.charAt(indexOfPoint-1);
		if(c!='f' && c!='F') return;
		
		// Full req
		String in="";
		for(StructPrevadzka p:StructPrevadzka.prevadzky)
		{
			if(p.sklad==null || p.sklad.length()==0) continue;
			if(in.length()!=0) in+=",";
			in+="'"+p.sklad+"'";
		}
		
		// Delete skdisp
		if(in.length()!=0)
		{
			config.logFile.write("- FULL import => mazanie stavov zásob pre sklady "+in);
			config.db_sys.exec("delete from skdisp where sklad in ("+in+")");
		}
	}
	
	/**
	 * Waits on worker.get and returns false only when the user confirms cancelling; rows applied
	 * before that stay in SKDISP. An exception stops the loop, leaves the remaining rows unapplied
	 * and still returns true.
	 */
	private boolean useSwingWorker(ArrayList<StructImportStavZasob> datas) throws Exception
	{
		config.logFile.write("  - AKCIE:");
		
		// Start progress
		progress.start("Import záznamov");
		progress.setMax(datas.size());
				
		// Process using SwingWorker
		SwingWorker worker=new SwingWorker()
		{
			@Override
			protected Object doInBackground()
			{
				int pc=1;
				try 
				{
					for(StructImportStavZasob data:datas)
					{
						// Progress
						progress.setStatus(pc+"/"+datas.size());
						// Status and progress show the same count, which is incremented only after
						// being passed.
						if(progress.setProgress(pc++))
						{
							if(TngSwing.msgAsk("Naozaj si želáte prerušiť import údajov?")) return 1;
							progress.discancel();
						}
						
						// Analyze / insert stav
						analyzeData(data);
					}
				}
				catch(Exception e)
				{
					ApplicationMain.catchException(e);
				}
				finally
				{
					progress.end();
				}
				
				return null;
			}
		};
		worker.execute();
		
		// Return
		if(worker.get()!=null) return false;
		else return true;
	}
	
	private void writeData(ArrayList<StructImportStavZasob> datas)
	{
		// SEPARATOR
		StringBuilder h1=new StringBuilder();
		h1.append("  - DATA: ");
		h1.append(TngUtilities.strPadLeft("PC",7));
		h1.append("||"+TngUtilities.strPadLeft("KOD",20));
		h1.append("||"+TngUtilities.strPadLeft("SKL",3));
		h1.append("||MNP");
		config.logFile.write(h1.toString());
		
		// ROWS
		for(StructImportStavZasob data:datas)
		{
			StringBuilder h=new StringBuilder();
			// The source line number leads each row, then the row's own toString text.
			h.append("    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]    ");
			h.append(data.toString());
			config.logFile.write(h.toString());
		}
	}
	
	
	
	// ------------------------------------
	// ANALYZE DATA
	// ------------------------------------
	private void analyzeData(StructImportStavZasob data) throws Exception
	{
		// Rows without a warehouse are only logged and never written.
		if(data.sklad==null || data.sklad.length()==0)
		{
			String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
			h+=" Ignorovaný stav: [KOD="+data.kod+"] [SKLAD="+data.sklad+"-nezadané v konf. prevádzok] [MNP="+data.mnp+"]";
			config.logFile.write(h);
			return;
		}
		
		// Contains STAV
		boolean found=stavExists(data);
		if(found) return;
		
		// New STAV
		if(data.mnp==null)
		{
			String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
			h+=" Ignorovaný stav: [KOD="+data.kod+"] [SKLAD="+data.sklad+"] [MNP=nezadané]";
			config.logFile.write(h);
			return;
		}
		
		// Insert stav
		insertStav(data);
		String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
		h+=" Nový stav: [KOD="+data.kod+"] [SKLAD="+data.sklad+"] [MNP="+data.mnp+"]";
		config.logFile.write(h);
	}
	
	/**
	 * The file quantity is compared only with the stored DISP, through equalsBigDecimal; when it
	 * is present and differs, updateStav sets STAV and DISP. Returns true whenever the row exists,
	 * changed or not, and false when it is missing or an exception is reported here.
	 */
	private boolean stavExists(StructImportStavZasob data)
	{
		// Nájdi v databáze
		ResultSet rs=null;
		try
		{
			stmtSelectStav.setString(1,data.sklad);
			stmtSelectStav.setString(2,data.kod);
			rs=stmtSelectStav.executeQuery();
			if(!rs.next()) return false;
			
			// Changes
			String changes="";
			BigDecimal oldMnp=rs.getBigDecimal(1);
			if(data.mnp!=null && !equalsBigDecimal(oldMnp,data.mnp))
			{
				changes+="[MNP "+oldMnp+"->"+data.mnp+"] ";
			}
			
			// BEZ zmeny
			if(changes==null || changes.length()==0)
			{
				String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
				h+=" Stav bezo zmeny: [KOD "+data.kod+"] [SKLAD "+data.sklad+"] [MNP "+oldMnp+"]";
				config.logFile.write(h);
			}
			
			// Update			
			else
			{
				updateStav(data);
				String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
				h+=" Zmenený stav: [KOD "+data.kod+"] [SKLAD "+data.sklad+"] "+changes;
				config.logFile.write(h);
			}
			
			// Done
			return true;
		}
		catch(Exception e)
		{
			ApplicationMain.catchException(e);
		}
		finally
		{
			config.db_sys.close(rs);
		}
		
		return false;
	}
	
	
	/**
	 * Exceptions are reported but not thrown on, so a failing row does not stop the rest of the
	 * file.
	 */
	private void insertStav(StructImportStavZasob data)
	{
		try
		{
			stmtInsertStav.setString(1,data.sklad);
			stmtInsertStav.setString(2,data.kod);
			stmtInsertStav.setBigDecimal(3,data.mnp);
			stmtInsertStav.setBigDecimal(4,data.mnp);
			stmtInsertStav.execute();
		}
		catch(Exception e)
		{
			ApplicationMain.catchException(e);
		}
	}
	
	/**
	 * As with insertStav, an exception is only reported and processing continues with the next
	 * row.
	 */
	private void updateStav(StructImportStavZasob data)
	{
		try
		{
			stmtUpdateStav.setBigDecimal(1,data.mnp);
			stmtUpdateStav.setBigDecimal(2,data.mnp);
			stmtUpdateStav.setString(3,data.sklad);
			stmtUpdateStav.setString(4,data.kod);
			stmtUpdateStav.execute();
		}
		catch(Exception e)
		{
			ApplicationMain.catchException(e);
		}
	}
}
