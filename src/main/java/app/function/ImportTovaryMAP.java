/*
 * Imports products into the TOVARY table from tab-separated MAP text files, found through the
 * inherited FTP and local-file helpers. Each file is read into StructImportTovaryMAP records,
 * which are logged and prepared, then analysed one by one on a SwingWorker while the calling
 * thread waits for it. A record whose store code resolves to a StructPrevadzka either updates an
 * existing product or inserts a new one, and in both cases writes its store-specific x_ column.
 * prepareStatements must run before doFileImport because the analysis reuses the three statements;
 * insertedXxs spans every file this instance imports.
 */
package app.function;

import app.ApplicationMain;
import app.struct.StructImportTovaryMAP;
import app.struct.StructPrevadzka;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingWorker;

import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

public class ImportTovaryMAP extends ImportAbstract
{
    public ImportTovaryMAP() {
    }

    PreparedStatement stmtSelectTovar=null;
    PreparedStatement stmtInsertTovar=null;
    PreparedStatement stmtUpdateTovar=null;

    @Override
    public void prepareStatements() throws Exception
    {
        config.logFile.write("IMPORT tovarov MAP:");
        // Five values are bound in insertTovar; the SQL itself sets XC to 1, XIO to 'FILE_IMPORT'
        // and XID to sysdate.
        stmtInsertTovar = config.db_sys.prepareStatement("insert into TOVARY (XX,MJ,MJCELE,DODAVATEL,DODAVATELIA,XC,XIO,XID) values (?,?,?,?,?,1,'FILE_IMPORT',sysdate)");
        stmtSelectTovar = config.db_sys.prepareStatement("select NAZOV, POVSORT, ZNACKA from TOVARY where XX=?");
        // Each update stamps the modifier and date and increments the XC counter.
        stmtUpdateTovar = config.db_sys.prepareStatement("update TOVARY set POVSORT=?,XUO='FILE_IMPORT',XUD=sysdate,XC=XC+1 where XX=?");
    }

    @Override
    public void closeStatements() 
    {
        config.db_sys.close(stmtInsertTovar);
        config.db_sys.close(stmtSelectTovar);
        config.db_sys.close(stmtUpdateTovar);
    }

    @Override
    public boolean readFtp() throws Exception
    {
        return readFtp(config.ftpDirImportTovary, config.localDirImportTovary,"MAP","TXT");
    }

    @Override
    public File[] getSourceFiles() 
    {
        return getSourceFiles(config.localDirImportTovary,"MAP","TXT");
    }
    
    @Override
    public void sendMail() throws Exception {} // do nothing !

    @Override
    public boolean doFileImport(File file)
    {
        FileInputStream fis = createFileInputStream(file);
        // doFileImport returns true on every failure path; it returns false only when the user
        // confirms cancelling the worker.
        if (fis==null) return true;
        BufferedReader reader=null;
        try { reader = new BufferedReader(new InputStreamReader(fis,"utf-8")); }
        catch (Exception e) 
        { 
            config.logFile.write("  - chyba pri otváraní súboru '"+file.getName()+"'.");
            status.append("\nWARN: chyba pri otváraní súboru '"+file.getName()+"'");
            ApplicationMain.catchException(e);
            return true;
        }
        doTxtFileInfoLog(file);
        try
        {  
            List<StructImportTovaryMAP> datas = new ArrayList<>();
            String line=null;
            long pc=-1;
            while ( (line = reader.readLine()) != null )   // reading data from input file
            {
                // pc starts at -1, so the first (header) line is skipped and pc becomes 0. The
                // next line gets pc 1. Blank lines still advance pc, so pc keeps counting every
                // line after the header.
                if (pc==-1) { pc++; continue; }
                pc++;
                if (line==null || line.trim().length()==0) continue;
                // String.split drops trailing empty fields, so "ABC\t12\t" gives two elements and
                // the optional third column becomes null.
                String[] data = line.split("\t");
                if (data==null || data.length<2) { config.logFile.write("- WARN: nesprávna štruktúra záznamu na riadku "+pc); status.append("\nWARN: nesprávna štruktúra záznamu na riadku "+pc); continue; }
                if (data[0]==null || data[0].length()==0 ) { config.logFile.write("- WARN: nezadaný kód tovaru na riadku "+pc); status.append("\nWARN: nezadané kód tovaru na riadku "+pc); continue; }
                if (data[1]==null || data[1].length()==0) { config.logFile.write("- WARN: nezadaná prevádzka na riadku "+pc); status.append("\nWARN: nezadaná prevádzka na riadku "+pc); continue; }
                StructImportTovaryMAP d = new StructImportTovaryMAP();
                d.setPc(pc);
                d.setKod(data[0]);
                d.setPrevadzka(data[1]);
                d.setPovsort(data.length >= 3 ? data[2] : null);
                datas.add(d);
            }
            // Records are logged raw, and prepare then runs on every record before any is
            // analysed.
            writeData(datas);
            prepareData(datas);
            // Closing the underlying stream also ends the reader. The records are already in
            // memory, so the worker does not need the file.
            fis.close();
            return useSwingWorker(datas);
        }
        catch (Exception e) { ApplicationMain.catchException(e); TngUtilities.streamCloseSafe(fis); return true; }
    }
    
    private boolean useSwingWorker(final List<StructImportTovaryMAP> datas) throws Exception
    {
        config.logFile.write("  - AKCIE:");
        progress.start("Import záznamov");
        progress.setMax(datas.size());
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground()
            {
                int pc=1;
                try 
                {      
                    for (StructImportTovaryMAP data : datas)
                    {
                        progress.setStatus(pc+"/"+datas.size());
                        // A true result from setProgress is treated as a cancel request.
                        // Confirming returns 1, which makes useSwingWorker return false. Declining
                        // clears the request and the loop continues.
                        if (progress.setProgress(pc++))
                        {
                            if (TngSwing.msgAsk("Naozaj si želáte prerušiť import údajov?")) return 1;
                            progress.discancel();
                        }
                        analyzeData(data);
                    } 
                    return null;
                } 
                catch (Exception e) { ApplicationMain.catchException(e); return null; }
                finally
                {
                    progress.end();
                }
            }
        };
        worker.execute();
        // get blocks until doInBackground finishes, so doFileImport returns only after every
        // record is processed or the import is cancelled.
        if (worker.get() != null) return false;
        return true;
    }

    private void writeData(List<StructImportTovaryMAP> datas)
    {
        StringBuilder h1 = new StringBuilder();
        h1.append("  - DATA: ");
        h1.append(TngUtilities.strPadLeft("PC",7));
        h1.append("||"+TngUtilities.strPadLeft("PREV",4));
        h1.append("||"+TngUtilities.strPadLeft("S",1));
        h1.append("||"+TngUtilities.strPadLeft("XX",20));
        config.logFile.write(h1.toString());
        for (StructImportTovaryMAP data : datas)
        {
            StringBuilder h = new StringBuilder();
            h.append("    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]    ");
            h.append(data.toString());
            config.logFile.write(h.toString());
        }             
    }
    
    private void prepareData(List<StructImportTovaryMAP> datas)
    {
        for (StructImportTovaryMAP data : datas)
            data.prepare();
    }

    private void analyzeData(StructImportTovaryMAP data) throws Exception
    {
        // A store code with no match in the conversion table is logged and skipped without
        // touching the database.
        StructPrevadzka prev = StructPrevadzka.find(data.prevadzka);
        if (prev==null)
        {
            String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
            h+=" Ignorovaný tovar: [XX="+data.kod+"] [PREV="+data.prevadzka+" - prevádzka nenájdená v prevodovej tabuľke]";
            config.logFile.write(h);
            return;
        }
        // tovarExists returns false both when no row exists and when its query throws. Either
        // result leads to an insert attempt.
        boolean found = tovarExists(data, prev);
        if (!found)
        {
            insertTovar(data, prev);
            String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
            h+=" Nový tovar: [XX="+data.kod+"]";
            config.logFile.write(h);
        }
    }
    
    private boolean tovarExists(StructImportTovaryMAP data, StructPrevadzka prev)
    {
        ResultSet rs=null;
        try 
        {   
            stmtSelectTovar.setString(1,data.kod);
            rs=stmtSelectTovar.executeQuery(); 
            if(!rs.next()) return false;
            String changes="";
            String oldNazov = rs.getString(1);
            int oldPovsort = rs.getInt(2);
            String oldZnacka = rs.getString(3);
            // POVSORT changes only if it differs, the code was not inserted by this instance, and
            // either the stored ZNACKA is Z (case-insensitive) or the new value is 3. For example,
            // old 1 and new 3 with ZNACKA A gives an update, but old 1 and new 2 with ZNACKA A
            // does not. getInt returns 0 for a NULL column.
            if (oldPovsort != data.povsort && !insertedXxs.contains(data.kod) && ("Z".equalsIgnoreCase(oldZnacka) || data.povsort==3)) changes+="[POVSORT "+oldPovsort+"->"+data.povsort+"] ";
            if (changes != null && changes.length() != 0)
            {
                updateTovar(data);
                String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
                h+=" Zmenený tovar: [XX "+data.kod+"] "+changes;
                config.logFile.write(h);
            }
            else
            {
                String h="    - ["+TngUtilities.strPadRight(String.valueOf(data.pc),5,'0')+"]";
                h+=" Tovar bezo zmeny: [XX "+data.kod+"] [NAZOV "+oldNazov+"]";
                config.logFile.write(h);
            }
            // The store column is written for every existing product, whether or not POVSORT
            // changed.
            updateTovarXParam(data, prev);
            return true;
        } 
        catch (Exception e) { ApplicationMain.catchException(e); return false; }
        finally  { config.db_sys.close(rs); }
    } 
    
    /**
     * Holds codes inserted by this instance. A freshly inserted row has no POVSORT, so it reads
     * back as 0. This set stops a later line with the same code, for example for another store,
     * from overwriting POVSORT.
     */
    private Set<String> insertedXxs = new HashSet<>();

    private void insertTovar(StructImportTovaryMAP data, StructPrevadzka prev)
    {
        try 
        {   
            stmtInsertTovar.setString(1,data.kod);
            // New products get fixed unit, MJCELE and supplier values. The fifth value is the
            // supplier code followed by the character with code 1.
            stmtInsertTovar.setString(2,"ks");
            stmtInsertTovar.setString(3,"A");
            stmtInsertTovar.setString(4,"26052555");
            stmtInsertTovar.setString(5,"26052555"+ (char)1);
            stmtInsertTovar.execute(); 
            // The code is remembered only after the insert succeeds, and the new row then gets its
            // store column like an existing one.
            insertedXxs.add(data.kod);
            updateTovarXParam(data, prev);
        } 
        catch (Exception e) { ApplicationMain.catchException(e); }
    }
    
    private void updateTovar(StructImportTovaryMAP data)
    {
        try 
        {   
            stmtUpdateTovar.setInt(1,data.povsort);
            stmtUpdateTovar.setString(2,data.kod);
            stmtUpdateTovar.execute();
        } 
        catch (Exception e) { ApplicationMain.catchException(e); }
    }
    
    private void updateTovarXParam(StructImportTovaryMAP data, StructPrevadzka prev)
    {
        PreparedStatement stmt=null;
        try
        {
            // column name depends on the store, values are bound as parameters
            stmt = config.db_sys.prepareStatement("update tovary set x_"+prev.sklad.toLowerCase()+"=? where xx=?");
            // This stores the text form of POVSORT, not the integer used for the POVSORT column.
            stmt.setString(1,data.povsortOrig);
            stmt.setString(2,data.kod);
            stmt.execute();
        }
        catch (Exception e) { TngUtilities.exceptionLog(e); }
        finally { config.db_sys.close(stmt); }
    }
    

    
}
