/*
 * Recalculates penalties on orders (OBVH headers with their OBVR lines) for a period and filter
 * chosen in a modal panel, and writes them to PEN_SUMA and PEN_POZN. doRecalc stores the config
 * and calls doRecalcInner. doRecalcInner builds one SQL filter that both queries share:
 * loadPenaleOmeskanie fills a map keyed by order XX with a late-delivery penalty, and
 * loadPenaleNedodanie adds an under-delivery penalty to the same map. savePenale then updates each
 * order with a positive total and commits. A single progress dialog is reused by every step.
 */
package app.function;

import app.ApplicationConfig;
import app.ApplicationMain;
import app.panel.PanelObvhPenale;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;
import tangram.swing.progress.TngProgressSingle;

public class ObvhPenale 
{
    private ApplicationConfig config;
    /**
     * One dialog serves the whole run, and each step resets its status and maximum.
     */
    private TngProgressSingle progress = new TngProgressSingle(TngSwing.mainWindow,false);

    public ObvhPenale() 
    {
        progress.setTitle("Čakajte, prosím...");
    }
    
    public void doRecalc(ApplicationConfig config) throws Exception
    {
        this.config = config;
        config.logFile.write("PREPOČET penálov z vydaných objednávok:");
        try
        {
            doRecalcInner();
        }
        finally
        {
            // progress.end is reached on every exit path, including a cancelled panel or a failed
            // query.
            progress.end();
        }
    }
    
    private void doRecalcInner() throws Exception
    {        
        PanelObvhPenale panel = new PanelObvhPenale(config,
                config.paramsDb.getSubParams(ApplicationMain.PARAMS_OBVH_PENALE),config.autoObvhPenale);
        // A cancelled panel ends the run before any query. When config.autoObvhPenale is set, the
        // confirmation question below is skipped.
        if(TngDlg.runModal(panel)==false) return;
        if(config.autoObvhPenale==false&& 
                !TngSwing.msgAsk("Naozaj si želáte spustiť prepočet penálov z vydaných objednávok?")) return;

        Date dateFrom = panel.dateFrom;
        Date dateTo = panel.dateTo;
        String firma = panel.firma;
        String pobocka = panel.pobocka;
        String druhdok = panel.druhdok;            
        // The three percentages are fixed here and not read from the panel. Late delivery costs 1%
        // of the value; lines delivered below 90% cost 2% of the undelivered value.
        BigDecimal omeskaniePenale = new BigDecimal("1");
        BigDecimal nedodanieHranica = new BigDecimal("90");
        BigDecimal nedodaniePenale = new BigDecimal("2");
        
        progress.start("Prepočet penálov");
        
        String params = "dátum od "+TngUtilities.dateToStr(dateFrom)+", dátum do "+TngUtilities.dateToStr(dateTo);
        params += ", firma "+firma;
        params += ", pobočka "+pobocka;            
        params += ", druh dokladu "+druhdok;
        params += ", penále za omeškanie "+TngUtilities.numberToString(omeskaniePenale)+"%";
        params += ", hranica nedodania "+TngUtilities.numberToString(nedodanieHranica)+"%";
        params += ", penále za nedodanie "+TngUtilities.numberToString(nedodaniePenale)+"%";
        
        config.logFile.write("  - PARAMETRE: "+params);
        config.logFile.write("  - DATA: ");
        
        // apostrofy v zadaných hodnotách sa zdvojujú, aby nerozbili SQL literál
        String filter = TngUtilities.strExt(null," AND ",dateFrom==null?null:"H.d_termin>='"+TngUtilities.dateToStr(dateFrom)+"'"); 
        filter = TngUtilities.strExt(filter," AND ",dateTo==null?null:"H.d_termin<='"+TngUtilities.dateToStr(dateTo)+"'"); 
        filter = TngUtilities.strExt(filter," AND ",TngUtilities.isEmpty(druhdok)?null:"H.druhdok like '"+druhdok.replace("'","''")+"'"); 
        filter = TngUtilities.strExt(filter," AND ",TngUtilities.isEmpty(firma)?null:"H.firma like '"+firma.replace("'","''")+"'"); 
        filter = TngUtilities.strExt(filter," AND ",TngUtilities.isEmpty(pobocka)?null:"H.pobocka like '"+pobocka.replace("'","''")+"'"); 
        // Wrapped as AND (...) because both queries append it after their other WHERE conditions.
        if(!TngUtilities.isEmpty(filter)) filter = "AND ("+filter+")";
        
        // LinkedHashMap keeps insertion order: late orders come first in XX order, and orders
        // found only by the second query follow.
        Map<String,Result> results = new LinkedHashMap<>();
        
        loadPenaleOmeskanie(results,filter,omeskaniePenale);
        loadPenaleNedodanie(results,filter,nedodanieHranica,nedodaniePenale);
        savePenale(results);
    }

    private void loadPenaleOmeskanie(Map<String,Result> results,String filter,BigDecimal omeskaniePenale) throws Exception
    {       
        progress.setStatus("Výpočet penálov z omeškania");
        // The row total is unknown until the first row arrives. That row's analytic count(*)
        // over() gives the number of rows, which then becomes the maximum.
        progress.setMax(-1);
        
        String query = "select xx,suma*"+omeskaniePenale+"/100,count(*) over() from";
               query += " (select h.xx,H.d_termin termin,max(R.d_dod) dodanie,sum(nvl(R.nakcena,0)*nvl(R.mn,0)) suma";
               query += " from OBVH H,OBVR R";
               query += " where R.xh=H.xx and H.d_termin is not null "+filter;
               query += " group by H.xx,h.d_termin)";
               query += " where dodanie>termin order by xx";
        Statement st = null;
        ResultSet rs = null;
        try
        {
            st = config.db_sys.execStatement(st,query);
            rs = st.getResultSet();
            int pc = 0; boolean progressSet = false;
            while(rs.next())
            {
                if(!progressSet) { progress.setMax(rs.getInt(3)); progressSet = true; }
                progress.setProgress(++pc);
                Result result = new Result();
                result.xx = rs.getString(1);
                result.penaleOmeskanie = TngUtilities.numberOrZero(rs.getBigDecimal(2));
                results.put(result.xx,result);
            }            
        }
        finally
        {
            // Closing the statement also closes its result set under JDBC.
            config.db_sys.close(st);
        }    
    }

    private void loadPenaleNedodanie(Map<String,Result> results,String filter,BigDecimal nedodanieHranica,BigDecimal nedodaniePenale) throws Exception
    {
       
        progress.setStatus("Výpočet penálov z nedodania");
        progress.setMax(-1);

        // Only lines whose MNDOD is under 90% of MN enter the sum, each adding NAKCENA times the
        // missing quantity. For example, MN 100, MNDOD 80 and NAKCENA 5 qualifies because 80<90;
        // it adds 100 and gives a penalty of 2. Unlike the delay query, this one does not require
        // a due date.
        String query = "select H.xx,sum(nvl(R.nakcena,0)*(nvl(R.mn,0)-nvl(R.mndod,0)))*"+nedodaniePenale+"/100,count(*) over()";
               query += " from OBVH H,OBVR R";
               query += " where R.xh=H.xx AND nvl(R.mndod,0)<nvl(R.mn,0)*"+nedodanieHranica+"/100 "+filter;
               query += " group by H.xx";
               query += " order by H.xx";

        Statement st = null;
        ResultSet rs = null;
        try
        {
            st = config.db_sys.execStatement(st,query);
            rs = st.getResultSet(); int pc = 0; boolean progressSet = false;
            while(rs.next())
            {
                if(!progressSet) { progress.setMax(rs.getInt(3)); progressSet = true; }
                progress.setProgress(++pc);
                String xx = rs.getString(1);
                // An order found by both queries keeps its delay penalty in the same Result object
                // and only gains the second value.
                Result result = results.containsKey(xx)?results.get(xx):new Result();
                result.xx = rs.getString(1);
                result.penaleNedodanie = TngUtilities.numberOrZero(rs.getBigDecimal(2));
                if(!results.containsKey(xx)) results.put(result.xx,result);
            }
        }
        finally
        {
            config.db_sys.close(st);
        }        
    }
    
    private void savePenale(Map<String,Result> results) throws Exception
    {
        progress.setStatus("Zápis penálov do vydaných objednávok");
        progress.setMax(results.size());
        int pc = 0;
        // Each updated order gets XUO set to the database user and XC incremented.
        PreparedStatement stmtUpdate = config.db_sys.prepareStatement("update obvh H set xc=xc+1,xud=sysdate,xuo=user,pen_suma=?,pen_pozn=? where xx=?");
        try
        {
            for(Result result : results.values())
            {
                progress.setProgress(++pc);
                // penaleNedodanie stays null for orders found only by the delay query, and the
                // reverse holds too, so both values go through numberOrZero before they are added.
                BigDecimal sumOmeskanie = TngUtilities.numberOrZero(result.penaleOmeskanie);
                BigDecimal sumNedodanie = TngUtilities.numberOrZero(result.penaleNedodanie);
                BigDecimal sum = sumOmeskanie.add(sumNedodanie);
                String penPozn = "";                
                // PEN_POZN names each penalty kind whose amount is positive, joined by a comma
                // when both are.
                if(sumOmeskanie.signum()>0) penPozn = "omeškanie";
                if(sumNedodanie.signum()>0) penPozn = TngUtilities.strExt(penPozn,", ","nedodané požadované množstvo");
                // Orders without a positive total are only logged. Orders returned by neither
                // query are not touched at all, so their earlier PEN_SUMA stays.
                if(sum.signum()>0)
                {
                    config.logFile.write("    - upravená vydaná obj. XX "+result.xx+", PENÁLE SUMA "+TngUtilities.numberToString(sum)+", PENÁLE POZN. "+penPozn);
                    stmtUpdate.setBigDecimal(1,sum);
                    stmtUpdate.setString(2,penPozn);
                    stmtUpdate.setString(3,result.xx);
                    stmtUpdate.executeUpdate();
                }
                else
                {
                    config.logFile.write("    - ignorovaná vydaná obj. XX "+result.xx+", žiadne penále");
                }
            }
        }
        finally
        {
            config.db_sys.close(stmtUpdate);
        }
        // A single commit follows all updates. If an update throws, this line is skipped and
        // nothing is committed here.
        config.db_sys.commit();
    }
    
    /**
     * Per-order accumulator keyed by XX; either penalty may remain null.
     */
    private class Result
    {
        private String xx;
        private BigDecimal penaleOmeskanie;
        private BigDecimal penaleNedodanie;
    }
}
