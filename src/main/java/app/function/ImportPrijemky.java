/*
 * Imports delivery-note text files as one external document header with numbered rows. doImport
 * asks for company, branch and document kind in a modal dialog, stores them in fields, then runs
 * the inherited import with FTP switched off so only local files are read. For each file,
 * doFileImport parses semicolon-separated lines into rows, logs them with writeData, and passes
 * header and rows to useSwingWorker, which inserts them in the background while the caller waits.
 */
package app.function;

import app.ApplicationConfig;
import app.ApplicationMain;
import app.buffer.Extdokh;
import app.buffer.Extdokr;
import app.buffer.Firmy;
import app.panel.PanelImportPrijemky;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingWorker;

import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;

public class ImportPrijemky extends ImportAbstract
{
	// --------------------
	// PRIVATE
	// --------------------
	private String firma;
	/**
	 * Together with firma, these are copied from the dialog before super.doImport starts and are
	 * read by createExtdokh for each file, so they must be set before any file is processed.
	 */
	private String pobocka;
	private String druhdok;
	
		
	// --------------------
	// INIT functions
	// --------------------
	@Override
	public void doImport(ApplicationConfig config) throws Throwable
	{
		// Display dialog
		PanelImportPrijemky panel=new PanelImportPrijemky(config,config.paramsDb.getSubParams(ApplicationMain.PARAMS_IMPORT_PRIJEMKY),config.autoImportPrijemky);
		if(!TngDlg.runModal(panel))
		{
			return;
		}

		firma=panel.firma;
		pobocka=panel.pobocka;
		druhdok=panel.druhdok;
		
		// Execute
		boolean useFtp=config.ftpUse;
		// ftpUse is cleared only for the inherited run; the finally block restores the saved value
		// even when the import throws, so the shared config keeps its setting.
		try
		{
			config.ftpUse=false;
			super.doImport(config);
		}
		finally
		{
			config.ftpUse=useFtp;
		}			
	}
	
	
	// ------------------------
	// TXT
	// ------------------------
	@Override
	public void prepareStatements() throws Exception
	{
	}
	
	@Override
	public void closeStatements()
	{
	}

	@Override
	public boolean readFtp() throws Exception
	{
		// Nothing is transferred here; success is reported without any FTP work.
		return true;
	}
	
	@Override
	public File[] getSourceFiles()
	{
		return getSourceFiles(config.localDirImportPrijemky,"DODAK","TXT",true);
	}


	@Override
	public void sendMail() throws Exception
	{
	}

	
	@Override
	public boolean doFileImport(File file)
	{
		// Open input stream
		FileInputStream fis=createFileInputStream(file);
		// A null stream means the file could not be opened; true is returned and nothing from it
		// is imported.
		if(fis==null) return true;
		
		// Prepare reader
		BufferedReader reader=null;
		try
		{
			reader=new BufferedReader(new InputStreamReader(fis));
		}
		catch(Exception e)
		{
			status.append("\nWARN: chyba pri otváraní súboru '"+file.getName()+"'");
			ApplicationMain.catchException(e);
			return true;
		}
		
		// Log
		doTxtFileInfoLog(file);
		
		// Collect data
		try
		{
			Extdokh extdokh=createExtdokh();
			ArrayList<Extdokr> extdokrs=new ArrayList<Extdokr>();
			
			long pc=-1;
			int xn=1;
			String line;
			while((line=reader.readLine())!=null)
			{
				pc++;
				if(line==null || line.trim().length()==0) continue;
				String[] data=TngUtilities.strTokenize(line,';');
				// A line must split into exactly four fields; field 0 is the goods code, 1 the
				// price and 3 the delivered quantity.
				if(data==null || data.length!=4)
				{
					status.append("\nWARN: nesprávna štruktúra záznamu na riadku "+pc);
					continue;
				}
				
				if(data[0]==null || data[0].length()==0)
				{
					status.append("\nWARN: nezadané kód tovaru na riadku "+pc);
					continue;
				}
				
				if(data[1]==null || data[1].length()==0)
				{
					status.append("\nWARN: nezadaná cena tovaru na riadku "+pc);
					continue;
				}
				
				if(data[3]==null || data[3].length()==0)
				{
					status.append("\nWARN: nezadané dodané množstvo na riadku "+pc);
					continue;
				}
				
				
				extdokrs.add(createExtdokr(extdokh,xn++,data[0],data[1],data[3]));
			}
			
			// Write data
			writeData(extdokrs);
			
			// Close input stream
			fis.close();
			
			// Import records using SwingWorker
			return useSwingWorker(extdokh,extdokrs);
		}
		catch(Exception e)
		{
			// A failure while reading or logging is reported, the stream is closed and true is
			// returned.
			ApplicationMain.catchException(e);
			TngUtilities.streamCloseSafe(fis);
		}
	
		return true;
	}

	
	/**
	 * worker.get blocks until doInBackground ends. The header is inserted first, then each row,
	 * and finish runs only after the last row. Only a confirmed cancel (result 1) gives false; on
	 * cancel the inserted header and rows stay and finish is skipped.
	 */
	private boolean useSwingWorker(Extdokh extdokh,ArrayList<Extdokr> extdokrs) throws Exception
	{
		// Start progress
		progress.start("Import záznamov");
		progress.setMax(extdokrs.size());
				
		// Process using SwingWorker
		SwingWorker worker=new SwingWorker()
		{
			@Override
			protected Object doInBackground()
			{
				int pc=1;
				try 
				{
					// Insert data in database
					extdokh.insert(config.db_sys);
					for(Extdokr data:extdokrs)
					{
						// Progress
						progress.setStatus(pc+"/"+extdokrs.size());
						// A true result is taken as a cancel request; declining the question
						// clears it with discancel and the loop goes on.
						if(progress.setProgress(pc))
						{
							if(TngSwing.msgAsk("Naozaj si želáte prerušiť import údajov?")) return 1;
							progress.discancel();
						}
						
						// Insert data in database
						data.insert(config.db_sys);
						pc++;
					}
					extdokh.finish(config.db_sys);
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
	
	private void writeData(ArrayList<Extdokr> extdokrs)
	{
		// SEPARATOR
		StringBuilder h1=new StringBuilder();
		h1.append("  - DATA: ");
		h1.append(TngUtilities.strPadLeft("PC",7));
		h1.append("||"+TngUtilities.strPadLeft("TOVAR",20));
		h1.append("||"+TngUtilities.strPadLeft("CENA",10));
		h1.append("||DODANE");
		config.logFile.write(h1.toString());
		
		// ROWS
		int pc=1;
		for(Extdokr extdokr:extdokrs)
		{
			StringBuilder h=new StringBuilder();
			h.append("    - ["+TngUtilities.strPadRight(String.valueOf(pc++),5,'0')+"]    ");
			h.append("||"+TngUtilities.strPadLeft(extdokr.kod,20));
			h.append("||"+TngUtilities.strPadLeft(TngUtilities.numberToString(extdokr.cenabd),10));
			h.append("||"+extdokr.mn);
			config.logFile.write(h.toString());
		}
	}
	
	/**
	 * datum and termin get the same instant. Name and address are copied only when a company
	 * matches firma and pobocka; the name joins nazov1 and nazov2, cut to 100 characters.
	 */
	private Extdokh createExtdokh() throws Exception
	{
		// Vygeneruj záznam
		Date now=new Date();
		Extdokh extdokh=new Extdokh();
		extdokh.xx					=TngConnection.getNewXx();
		extdokh.druhdok				=druhdok;
		extdokh.datum				=now;
		extdokh.termin				=now;
		extdokh.sklad				=null;
		extdokh.cislo				=null;
		extdokh.firma				=firma;
		extdokh.pobocka				=pobocka;
		
		// Údaje firmy
		Firmy firmy=new Firmy();
		if(firmy.loadOneByFirmaPobocka(config.db_sys,firma,pobocka))
		{
			extdokh.nazov			=TngUtilities.strLeft(TngUtilities.strExt(firmy.nazov1," ",firmy.nazov2),100);
			extdokh.mesto			=firmy.mesto;
			extdokh.ulica			=firmy.ulica;
			extdokh.stat			=firmy.stat;
			extdokh.psc				=firmy.psc;
			extdokh.ico				=firmy.ico;
			extdokh.telefon			=firmy.telefon;
		}
		
		// Prázdne
		extdokh.poznamka			=null;
		extdokh.xp					=null;
		
		// Return
		return extdokh;
	}
	
	/**
	 * The code is padded to 8 characters with '0' before being stored and used as the goods key.
	 * Name and unit are set only when the query returns exactly two values; the file price goes
	 * into all three price fields.
	 */
	private Extdokr createExtdokr(Extdokh extdokh,int xn,String kod,String cena,String mn) throws Exception
	{
		// Konvertuj na čísla
		BigDecimal cenaBd=TngUtilities.stringToNumber(cena);
		BigDecimal mnBd=TngUtilities.stringToNumber(mn);
		kod=TngUtilities.strPadRight(kod,8,'0');
		
		// Create Extdokr
		Extdokr extdokr=new Extdokr();
		extdokr.xx					=TngConnection.getNewXx();
		extdokr.xh					=extdokh.xx;
		extdokr.xn					=xn;
		extdokr.kod					=kod;
		extdokr.mn					=mnBd;
		
		// Údaje tovaru
		Object[] tovar=config.db_sys.queryObjects("select nazov,mj from tovary where xx='"+kod.replace("'","''")+"'");
		if(tovar!=null && tovar.length==2)
		{
			extdokr.nazov			=tovar[0]==null ? null : tovar[0].toString();
			extdokr.mj				=tovar[1]==null ? null : tovar[1].toString();
		}
		
		// Cena
		extdokr.cennbd				=cenaBd;
		extdokr.cenabd				=cenaBd;
		extdokr.cenazlavbd			=cenaBd;
		
		// Return
		return extdokr;
	}
}
