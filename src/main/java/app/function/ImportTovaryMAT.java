/*
 * Imports product master data from tab-separated UTF-8 text files and writes changes to existing
 * TOVARY rows and their main TOVBARCODE entry. The first line of a file must match STRUCT.
 * prepareStatements must run before doFileImport, and closeStatements releases the statements
 * afterwards. doFileImport parses the whole file into a list and logs it with writeData, then
 * useSwingWorker runs analyzeData for each row on a SwingWorker thread while the caller waits.
 * analyzeData leads to tovarExists, updateTovar and updateBarcode, which share the four prepared
 * statements. Codes that are not found in TOVARY are skipped, and no product row is ever inserted.
 */
package app.function;

import app.ApplicationMain;
import app.struct.StructImportTovary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

public class ImportTovaryMAT extends ImportAbstract
{
    /**
     * Shared by tovarExists, updateTovar and updateBarcode. They stay null until prepareStatements
     * runs, so that call has to come before any row is processed.
     */
    PreparedStatement stmtSelectTovar      = null;
    PreparedStatement stmtUpdateTovar      = null;
    PreparedStatement stmtInsertBarcode    = null;
    PreparedStatement stmtUpdateBarcode    = null;

    /*
      Indexy stĺpcov importného súboru (poradie podľa STRUCT)
    */
    private final static int MATNR      = 0;
    private final static int MTART      = 1;
    private final static int MATKL      = 2;
    private final static int EAN11      = 3;
    
    private final static int BISMT      = 4;
    private final static int VKORG      = 5;
    private final static int VTWEG      = 6;
    private final static int VMSTA      = 7;
    private final static int MVGR5      = 8;
    private final static int UMREZ      = 9;
    private final static int SPRAS      =10;    
    private final static int LHMG       =11;
    private final static int SALESTEXT  =12;
    private final static int UMREZ2     =13;

    /**
     * The header line is compared with this after trimming, so it must list these 14 names,
     * tab-separated, in this exact order. The index constants above point into the same order; for
     * example, SALESTEXT=12 is the thirteenth name.
     */
    private final static String STRUCT = "MATNR\tMTART\tMATKL\tEAN11\tBISMT\tVKORG\tVTWEG\tVMSTA\tMVGR5\tUMREZ\tSPRAS\tLHMG"
                                       + "\tSALESTEXT\tUMREZ2";
    
    public ImportTovaryMAT()
    {
    }   


    @Override
    public void prepareStatements() throws Exception
    {
        config.logFile.write("IMPORT tovarov MAT:");
        // EAN comes from a correlated subquery: the highest barcode among the rows for this code
        // that have HLAVNY set, or null when there is none. updateBarcode uses that value to
        // choose between insert and update.
        stmtSelectTovar      = config.db_sys.prepareStatement("select NAZOV,DRUH,KATEGORIA,(select max(barcode) from tovbarcode where kod=tovary.xx and hlavny IS NOT NULL) EAN,SADZBA_DPH,BALENIE,PALETA from TOVARY where XX=?");
        // Parameters 1 to 6 take the new values and parameter 7 takes the product code. The audit
        // columns mark the row as changed by the file import and increment XC.
        stmtUpdateTovar      = config.db_sys.prepareStatement("update TOVARY set NAZOV=?,DRUH=?,KATEGORIA=?,SADZBA_DPH=?,BALENIE=?,PALETA=?,XUO='FILE_IMPORT',XUD=sysdate,XC=XC+1 where XX=?");
        // Inserted rows are always marked 'A' in HLAVNY, so the select's subquery finds them as
        // the main barcode on the next run.
        stmtInsertBarcode    = config.db_sys.prepareStatement("insert into TOVBARCODE(XX,KOD,BARCODE,HLAVNY,XC,XIO,XID) values (?,?,?,'A',1,'FILE_IMPORT',sysdate)");
        // Rows are found by code and old barcode value rather than by key, so the update hits the
        // barcode the select reported.
        stmtUpdateBarcode    = config.db_sys.prepareStatement("update TOVBARCODE set BARCODE=?,XUO='FILE_IMPORT',XUD=sysdate,XC=XC+1 where kod=? and barcode=?");
    }
    
    @Override
    public void closeStatements()
    {
        config.db_sys.close(stmtSelectTovar);
        config.db_sys.close(stmtUpdateTovar);
        config.db_sys.close(stmtInsertBarcode);
        config.db_sys.close(stmtUpdateBarcode);
    }

    @Override
    public boolean readFtp() throws Exception
    {
        // Passes the same local directory and the same MAT/TXT pair as getSourceFiles.
        return readFtp(config.ftpDirImportTovary,config.localDirImportTovary,"MAT","TXT");
    }
    
    @Override
    public File[] getSourceFiles()
    {
        return getSourceFiles(config.localDirImportTovary,"MAT","TXT");
    }

    @Override
    public void sendMail() throws Exception
    {
        sendMail("Import tovarov");
    }
    
    @Override
    public boolean doFileImport(File file)
    {
        FileInputStream fis = createFileInputStream(file);
        // With no stream nothing is imported, and true is returned, as it is for every outcome
        // except a confirmed cancel.
        if(fis==null) return true;
        BufferedReader reader = null;
        // Decodes the file as UTF-8 whatever the platform default charset is.
        try {reader = new BufferedReader( new InputStreamReader(fis,"utf-8" ) );}
        catch(Exception e) 
        {
            config.logFile.write("  - chyba pri otváraní súboru '"+file.getName()+"'.");
            status.append("\nWARN: chyba pri otváraní súboru '"+file.getName()+"'");           
            ApplicationMain.catchException(e);
            return true;
        }
        doTxtFileInfoLog(file);        
        try
        {
            String line;
            ArrayList<StructImportTovary> datas = new ArrayList<>();
            // pc is -1 until the header line is read, and after that it counts data lines from 1,
            // blank ones included. So a warning's number is the line's position after the header:
            // header, a blank line, then a row gives that row pc 2.
            long pc = -1;
            
            while( (line=reader.readLine())!=null )
            {
                if(pc!=-1) // 1 a viac riadok
                {
                   pc++;
                   if(line==null||line.trim().length()==0) continue;
                   // String.split drops trailing empty strings, so a row whose last columns are
                   // empty comes back shorter. With only UMREZ2 empty the array has 13 elements.
                   String[] data = line.split("\t");
                   // A row needs at least 12 fields to be accepted. The name (SALESTEXT) and the
                   // package size (UMREZ2) are read only when their fields are present.
                   if(data==null||data.length<12) 
                   {
                       config.logFile.write("- WARN: nesprávna štruktúra záznamu na riadku "+pc);  
                       status.append("\nWARN: nesprávna štruktúra záznamu na riadku "+pc);  
                   }
                   else
                   {
                        // Only rows whose VKORG equals C3IN, ignoring case, are imported. Other
                        // rows are dropped without a log line.
                        if(data[VKORG]!=null&&data[VKORG].equalsIgnoreCase("C3IN"))
                        {                        
                            if(data[MATNR]==null||data[MATNR].length()==0) // XX
                            {
                                config.logFile.write("- WARN: nezadaný kód tovaru na riadku "+pc);
                                status.append("\nWARN: nezadané kód tovaru na riadku "+pc);
                            }
                            else
                            {
                                StructImportTovary d = new StructImportTovary();
                                d.setPc(pc);
                                d.setXx(data[MATNR]);
                                // A missing SALESTEXT leaves the name null, and analyzeData then
                                // skips the product.
                                d.setNazov(data.length>SALESTEXT?data[SALESTEXT]:null);
                                // DRUH is filled from MATKL and KATEGORIA from MTART. setSadzbaDph
                                // receives that same MTART value together with config.sadzbaDph.
                                d.setDruh(data[MATKL]);
                                d.setKategoria(data[MTART]);
                                d.setEan(data[EAN11]);                        
                                d.setSadzbaDph(config.sadzbaDph,data[MTART]);
                                // UMREZ2 is optional in the same way. Its text is passed to
                                // setBalenie as it stands.
                                d.setBalenie(data.length>UMREZ2?data[UMREZ2]:null);
                                d.setPaleta(data[LHMG]); 
                                datas.add(d);
                            }
                       }
                   }
                }
                else
                {
                    pc++;
                    // A header mismatch stops reading at once, so no rows are collected. writeData
                    // and useSwingWorker still run, on the empty list.
                    if(!checkStructureLine(line)) 
                    {
                        config.logFile.write("- WARN: nesprávna štruktúra definície ("+line+")");
                        status.append("\nWARN: WARN: nesprávna štruktúra definície ("+line+")");
                        break;
                    }
                }
            }         
            // zapis dat do logu
            writeData(datas);
            // kontroly datas a zapis zmien do DB pomocou SwingWorker
            fis.close();
            // The stream can be closed before the database work starts because every row is
            // already held in datas.
            return useSwingWorker(datas);
        }
        catch(Exception e) { ApplicationMain.catchException(e); TngUtilities.streamCloseSafe(fis); return true; }
    }

       
    /**
     * Returns false only when the user confirms the cancel question. A finished run, or an
     * exception inside the worker, gives true.
     */
    private boolean useSwingWorker(ArrayList<StructImportTovary> datas) throws Exception
    {
        config.logFile.write("  - AKCIE:");
        progress.start("Import záznamov");
        progress.setMax(datas.size());
        // doInBackground returns 1 to signal a cancel and null in every other case.
        SwingWorker worker = new SwingWorker()
        {
            @Override
            protected Object doInBackground()
            {  
                int pc = 1;
                try
                {
                    for(StructImportTovary data : datas)
                    {
                        // pc is increased after the progress is set, so both read 1 for the first
                        // row.
                        progress.setStatus(pc+"/"+datas.size());
                        if(progress.setProgress(pc++))
                        {
                            // Returning 1 ends the loop. If the user declines, discancel clears
                            // the request and the current row is still processed.
                            if(TngSwing.msgAsk("Naozaj si želáte prerušiť import údajov?")) return 1;
                            else progress.discancel();
                        }
                        analyzeData(data);
                    }
                    return null;
                }
                catch(Exception e) { ApplicationMain.catchException(e); return null; }
                finally { progress.end(); }
            }
        };
        
        // execute runs doInBackground on a worker thread, and get below blocks this thread until
        // it finishes. So this method returns only after all rows have been handled.
        worker.execute();
        if(worker.get()!=null) return false;
        return true;
    }
    
    /**
     * Logs a padded column header and then one line per parsed row, prefixed by its pc. This
     * happens before any database change, so the log shows what was read even if processing stops
     * later.
     */
    private void writeData(ArrayList<StructImportTovary> datas)
    {
        StringBuilder h1 = new StringBuilder();
        h1.append("  - DATA: ");
        h1.append(TngUtilities.strPadLeft("PC",7));
        h1.append("||"+TngUtilities.strPadLeft("XX",20));
        h1.append("||"+TngUtilities.strPadLeft("NAZOV",50));
        h1.append("||"+TngUtilities.strPadLeft("DRUH",6));
        h1.append("||"+TngUtilities.strPadLeft("K",1));
        h1.append("||"+TngUtilities.strPadLeft("EAN",16));
        h1.append("||"+TngUtilities.strPadLeft("BAL",6));
        h1.append("||"+TngUtilities.strPadLeft("PALETA",10));
        h1.append("||"+"DPH");
        config.logFile.write(h1.toString());
        for(StructImportTovary data : datas)
        {
            StringBuilder h = new StringBuilder();
            h.append("    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]    ");
            h.append(data.toString());
            config.logFile.write(h.toString());
        }
    }
    
    private void analyzeData(StructImportTovary data) throws Exception
    {
        // A product with no name is never compared or written; it is only logged with its code and
        // EAN.
        if(data.nazov==null||data.nazov.isEmpty())
        {
            String h = "    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
            h += " Ignorovaný tovar: [XX=";
            h += data.xx;
            h += "] [EAN=";
            h += data.ean;
            h += "] [NAZOV=nezadaná hodnota]";
            config.logFile.write(h);
            return;
        }
        // The boolean result of tovarExists is not used here.
        tovarExists(data);
    }
    
    /**
     * Returns false when the code is not in TOVARY or an error occurs. Otherwise it returns true,
     * including for the skipped DRUH prefixes.
     */
    private boolean tovarExists(StructImportTovary data)
    {
        ResultSet rs = null;
        String changesTovar,changesBarcode,oldNazov,oldDruh,oldKategoria,oldEan;
        int oldDph, oldBalenie, oldPaleta;
        try
        {
            stmtSelectTovar.setString(1,data.xx);
            rs = stmtSelectTovar.executeQuery();
            if(rs.next()==false) return false;
            
            changesTovar = ""; changesBarcode = "";
            oldNazov = rs.getString(1);
            oldDruh = rs.getString(2);
            oldKategoria = rs.getString(3);
            oldEan = rs.getString(4);
            // getInt returns 0 for SQL NULL, so a missing stored number is compared as 0 against
            // the parsed value.
            oldDph = rs.getInt(5);
            oldBalenie = rs.getInt(6);
            oldPaleta = rs.getInt(7);
            
            // Products whose stored DRUH begins with either of these two prefixes are logged and
            // left unchanged, whatever the file holds.
            if(oldDruh!=null&&(oldDruh.startsWith("T00050")||oldDruh.startsWith("T00035")))
            {
                String h = "    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
                h += " Ignorovaný druh "+oldDruh+": [XX=";
                h += data.xx;
                h += "] [EAN=";
                h += data.ean;
                h += "]";
                config.logFile.write(h);
                return true;
            }
            // Text fields are compared with equalsStringSafe, so a null in the database and an
            // empty field in the file count as equal. Numbers are compared directly.
            if(!equalsStringSafe(oldNazov,data.nazov)) changesTovar += "[NAZOV "+oldNazov+"->"+data.nazov+"] "; 
            if(!equalsStringSafe(oldDruh,data.druh)) changesTovar += "[DRUH "+oldDruh+"->"+data.druh+"] "; 
            if(!equalsStringSafe(oldKategoria,data.kategoria)) changesTovar += "[KATEGORIA "+oldKategoria+"->"+data.kategoria+"] "; 
            if(oldDph!=data.sadzba_dph) changesTovar += "[DPH "+oldDph+"->"+data.sadzba_dph+"] "; 
            if(oldBalenie!=data.balenie) changesTovar += "[BALENIE "+oldBalenie+"->"+data.balenie+"] "; 
            if(oldPaleta!=data.paleta) changesTovar += "[PALETA "+oldPaleta+"->"+data.paleta+"] "; 
            // EAN changes are collected apart from the product fields because they are written to
            // TOVBARCODE, not TOVARY.
            if(!equalsStringSafe(oldEan,data.ean)) changesBarcode += "[EAN "+oldEan+"->"+data.ean+"] "; 
            
            if(changesTovar.isEmpty()&&changesBarcode.isEmpty())
            {
                String h = "    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
                h += " Tovar bezo zmeny: [XX ";
                h += data.xx;
                h += "] [NAZOV ";
                h += oldNazov;
                h += "]";
                config.logFile.write(h);
            }
            else
            {
                // The statement runs before the log line. Errors are passed to catchException and
                // not rethrown, so the log line is left out and processing goes on.
                if(!changesTovar.isEmpty()&&updateTovar(data))
                {
                    String h = "    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
                    h += " Zmenený tovar: [XX ";
                    h += data.xx;
                    h += "] ";
                    h += changesTovar;
                    config.logFile.write(h);
                }
                // oldEan is passed so updateBarcode can choose between insert and update and find
                // the row to change.
                if(!changesBarcode.isEmpty()&&updateBarcode(oldEan,data))
                {
                    String h = "    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
                    h += " Zmenený čiarový kód: [XX ";
                    h += data.xx;
                    h += "] ";
                    h += changesBarcode;
                    config.logFile.write(h);
                }
            }
            return true;
        }
        catch(Exception e) { ApplicationMain.catchException(e); return false; }
        finally { config.db_sys.close(rs); }
    }
    
    /**
     * Writes all six product fields, not only the ones that changed.
     */
    private boolean updateTovar(StructImportTovary data)
    {
        try
        {
            stmtUpdateTovar.setString(1,data.nazov);
            stmtUpdateTovar.setString(2,data.druh);
            stmtUpdateTovar.setString(3,data.kategoria);
            stmtUpdateTovar.setInt(4,data.sadzba_dph);            
            stmtUpdateTovar.setInt(5,data.balenie);
            stmtUpdateTovar.setInt(6,data.paleta);
            stmtUpdateTovar.setString(7,data.xx);
            stmtUpdateTovar.execute();
            return true;
        }
        catch(Exception e) { ApplicationMain.catchException(e); return false; }
    }
    
    private boolean updateBarcode(String oldEan,StructImportTovary data)
    {
        try
        {
            // If no main barcode is stored, a new TOVBARCODE row is inserted under a fresh key
            // from getNewXx. Otherwise the row holding the old value is rewritten.
            if(oldEan==null||oldEan.isEmpty())
            {
                stmtInsertBarcode.setString(1,TngConnection.getNewXx());
                stmtInsertBarcode.setString(2,data.xx);
                stmtInsertBarcode.setString(3,data.ean);
                stmtInsertBarcode.execute();                
            }
            else
            {                
                stmtUpdateBarcode.setString(1,data.ean);
                stmtUpdateBarcode.setString(2,data.xx);
                stmtUpdateBarcode.setString(3,oldEan);
                stmtUpdateBarcode.execute();
            }
            return true;
        }
        catch(Exception e) { ApplicationMain.catchException(e); return false; }
    }

    /**
     * Treats null as an empty string unless both are null. For example, null and "" give true, and
     * null and "A" give false. The comparison is case-sensitive.
     */
    public static boolean equalsStringSafe(String s1,String s2)
    {
        if(s1==null&&s2==null) return true;
        if(s1==null) s1="";
        if(s2==null) s2="";
        return s1.equals(s2);
    }
   
    private boolean checkStructureLine(String structLine)
    {
        // Trimming tolerates surrounding whitespace, but the tabs between names must match
        // exactly.
        return structLine!=null&&structLine.trim().equals(STRUCT);
    }

}
