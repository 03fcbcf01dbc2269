package app;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import tangram.library.TngConnection;
import tangram.library.TngLogFile;
import tangram.library.TngParams;
import tangram.library.TngUtilities;

/**
 * Settings shared by the whole run. The relative paths below are resolved against the working
 * directory when this object is created; they are joined with '/', which Java reads on any OS.
 */
public class ApplicationConfig {

    /** pripojenie k databáze - systémové */
    public TngConnection db_sys = null;
    
    /** individuálna konfigurácia v databáze */
    public TngParams paramsDb = new TngParams();
    
    /** individuálna konfigurácia vo filesystéme */
    public TngParams paramsFile = new TngParams();

    /** lokálny LOG súbor */
    public TngLogFile logFile = new TngLogFile();
    /** adresár pre LOG súbory */
    public String logDir = new File("log").getAbsolutePath();

    /** lokálny adresár pre import cien */
    public String localDirImportCeny = new File("import/ceny").getAbsolutePath();
    /** lokálny adresár pre import tovarov */
    public String localDirImportTovary = new File("import/tovary").getAbsolutePath();
    /** lokálny adresár pre import stavu zásob */
    public String localDirImportStavZasob = new File("import/stav_zasob").getAbsolutePath();
    /** lokálny adresár pre import vnutropodnikových cien */
    public String localDirImportCenyInner = new File("import/ceny_vnutropodnikove").getAbsolutePath();
    /** lokálny adresár pre import príjemiek */
    public String localDirImportPrijemky = new File("import/prijemky").getAbsolutePath();
    /** lokálny adresár pre zálohy importovaných súborov */
    public String localDirBackup = new File("zaloha").getAbsolutePath();
    /** lokálny adresár pre export pre účto */
    public String localDirExportUcto = new File("export/ucto").getAbsolutePath();
    /** lokálny adresár pre export pre skladr */
    public String localDirExportSkladr = new File("export/skladr").getAbsolutePath();
    /** lokálny adresár pre export predajov */
    public String localDirExportPredaj = new File("export/predaj").getAbsolutePath();
    /** lokálny adresár pre export objednávok */
    public String localDirExportObjednavky = new File("export/objednavky").getAbsolutePath();
    
    /** prefix importovaných súborov */
    public String importFilePrefix;
    
    /** príznak automatickeho výkonu funkcie IMPORT CEN */
    public boolean autoImportCeny = false;
    /** príznak automatickeho výkonu funkcie IMPORT TOVAROV */
    public boolean autoImportTovary = false;
    /** príznak automatickeho výkonu funkcie IMPORT STAV ZASOB */
    public boolean autoImportStavZasob = false;
    /** příznak automatického výkonu funkcie IMPORT PRIJEMIEK */
    public boolean autoImportPrijemky = false;
    /** príznak automatickeho výkonu funkcie EXPORT UCTO */
    public boolean autoExportUcto = false;
    /** príznak automatickeho výkonu funkcie EXPORT SKLADR */
    public boolean autoExportSkladr = false;
    /** příznak automatického výkonu funkcie EXPORT PREDAJ */
    public boolean autoExportPredaj = false;
    /** příznak automacického výkonu funkcie EXPORT VYSKRABNE */
    public boolean autoExportVyskrabne = false;
    /** příznak automatického výkonu funkcie EXPORT OBJEDNAVKY */
    public boolean autoExportObjednavky = false;
    /** příznak automatického výkonu funkcie OBVH PENALE */
    public boolean autoObvhPenale = false;
    
    /** adresa serveru FTP */
    public String ftpHost;
    /** číslo portu serveru FTP */
    public int ftpPort = 21;
    /** použivateľské meno k serveru FTP */
    public String ftpUser;
    /** heslo k serveru FTP */
    public String ftpPswd;
    /** typ pripojenia k FTP */
    public String ftpType;
    /** príznak pasívneho módu pripojenia k FTP */
    public boolean ftpPassive;
    /** príznak použitia FTP transferu */
    public boolean ftpUse = false;
    /** príznak zmazania importovaného súboru */
    public boolean ftpDeleteImported = false;
    
    /** FTP adresár pre import cien */
    public String ftpDirImportCeny;
    /** FTP adresár pre import tovarov */
    public String ftpDirImportTovary;
    /** FTP adresár pre import stavu zásob */
    public String ftpDirImportStavZasob;
    /** FTP adresár pre export pre účto */
    public String ftpDirExportUcto;
    /** FTP adresár pre export pre skladr */
    public String ftpDirExportSkladr;
    /** FTP adresár pre export predajov */
    public String ftpDirExportPredaj;

    /** flag of use smtp server */
    public boolean smtpUse = false;    
    /** email server sender */
    public String smtpSender;
    /** email server host */	
    public String smtpHost;
    /** email server port */
    public int smtpPort;
    /** email server authorization username */    
    public String smtpAuthUser;
    /** email server authorization password */
    public String smtpAuthPswd;
    /** type of secured connection */
    public String smtpSecurity;
    /** recipients of emails */
    public String smtpRecipients;
    /** attach surce file to email notice */
    public boolean smtpAttach;
    
    /** požadovaná mena */
    public String currency = "EUR";

    /** sadzba dph, predpokladá sa len jedna sadzba dph */
    public int sadzbaDph = 20;
    
    /** typ cenníka pre vnútropodnikové ceny */
    public String innerTypCeny = "E";
    /** cislo firmy pre vnútropodnikové ceny */
    public String innerFirma = "26052555";
    
    public String druhObjednavky; 
    public String druhPrijemky;

    /**
     * create log directory and open monthly log file
     */
    public void createDefault() {
        // This must run before the log file is opened, because opening it inside a missing
        // directory cannot create the file. mkdirs also creates any missing parent directories.
        if (!new File(logDir).exists()) {
            new File(logDir).mkdirs();
        }
        
        GregorianCalendar cal = new GregorianCalendar();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        // Calendar.MONTH is zero-based, so one is added, and single-digit months are zero-padded
        // so the files sort by name. For example, March 2024 gives log/2024_03.log, so a new file
        // starts each month.
        logFile.open(logDir + '/' + year + '_' + (month < 10 ? ("0" + month) : ("" + month)) + ".log", true);
        // Every exception from the whole run goes to this one error.log in the log directory,
        // which is not split by month.
        TngUtilities.exceptionLog = logDir + "/error.log";
    }

    /**
     * create all directories for custom application configuration
     */
    public void createCustom() {
        if (!new File(localDirImportCeny).exists()) {
            new File(localDirImportCeny).mkdirs();
        }
        if (!new File(localDirImportTovary).exists()) {
            new File(localDirImportTovary).mkdirs();
        }
        if (!new File(localDirImportStavZasob).exists()) {
            new File(localDirImportStavZasob).mkdirs();
        }
        if (!new File(localDirImportCenyInner).exists()) {
            new File(localDirImportCenyInner).mkdirs();
        }
        if (!new File(localDirImportPrijemky).exists()) {
            new File(localDirImportPrijemky).mkdirs();
        }
        if (!new File(localDirBackup).exists()) {
            new File(localDirBackup).mkdirs();
        }
        if (!new File(localDirExportUcto).exists()) {
            new File(localDirExportUcto).mkdirs();
        }
        if (!new File(localDirExportSkladr).exists()) {
            new File(localDirExportSkladr).mkdirs();
        }
        if (!new File(localDirExportPredaj).exists()) {
            new File(localDirExportPredaj).mkdirs();
        }
        if (!new File(localDirExportObjednavky).exists()) {
            new File(localDirExportObjednavky).mkdirs();
        }
    }
    
    /**
     * @return true if application context is auto (command line) 
     */
    public boolean isAuto() {
        // True when at least one operation was requested through the AUTO argument. This one flag
        // makes the run unattended, confirms the login dialog automatically and sends exceptions
        // to the log instead of a window.
        return autoImportCeny || autoImportTovary || autoImportStavZasob || autoImportPrijemky || 
               autoExportUcto || autoExportSkladr || autoExportPredaj || autoExportVyskrabne || 
               autoExportObjednavky || autoObvhPenale;
    }
    
    @Override
    public String toString() {
        // Lists the local directories and the FTP settings only; the SMTP and other settings do
        // not appear.
        String h;
        
        h = "";
        
        h += "\n  - LOG adresár: " + logDir;
        h += "\n  - IMPORT adresár (ceny): " + localDirImportCeny;
        h += "\n  - IMPORT adresár (tovary): " + localDirImportTovary;
        h += "\n  - IMPORT adresár (stav zasob): " + localDirImportStavZasob;
        h += "\n  - IMPORT adresár (vnutropodnikove ceny): " + localDirImportCenyInner;
        h += "\n  - IMPORT adresár (príjemky): " + localDirImportPrijemky;
        h += "\n  - EXPORT adresár (ucto): " + localDirExportUcto;
        h += "\n  - EXPORT adresár (skladr): " + localDirExportSkladr;
        h += "\n  - EXPORT adresár (predaj): " + localDirExportPredaj;
        h += "\n  - EXPORT adresár (objednávky): " + localDirExportObjednavky;
        h += "\n  - ZALOHA adresár: " + localDirBackup;
        h += "\n  - FTP host: " + ftpHost;
        h += "\n  - FTP port: " + ftpPort;
        h += "\n  - FTP user: " + ftpUser;
        // The password is printed only as a fixed mask, because this text is written to the log
        // file in automatic runs.
        h += "\n  - FTP password: " + "********";
        h += "\n  - FTP adresár-import (ceny): " + ftpDirImportCeny;
        h += "\n  - FTP adresár-import (tovary): " + ftpDirImportTovary;
        h += "\n  - FTP adresár-import (stav zasob): " + ftpDirImportStavZasob;
        h += "\n  - FTP adresár-export (ucto): " + ftpDirExportUcto;
        h += "\n  - FTP adresár-export (skladr): " + ftpDirExportSkladr;
        h += "\n  - FTP adresár-export (predaj): " + ftpDirExportPredaj;
        h += "\n  - FTP typ pripojenia: " + ftpType;
        h += "\n  - FTP pasívny mód : " + ftpPassive;
        h += "\n  - FTP mazanie imp. súborov: " + ftpDeleteImported;
        
        return h;
    }
}
