/*
 * Exports accounting totals for one period to a tab-separated text file and writes the same rows
 * to a semicolon-separated backup CSV. It can then upload the text file over FTP and email the
 * outcome. The public doExport calls the private doExport, which takes parameters from a modal
 * panel, opens both writers, calls writeData to run one grouped query and pass each nonzero row to
 * addData, and finally calls writeFtp. The writers, the FTP connection and the file name are
 * fields so the cleanup in the public doExport and the mail attachment can reach them.
 */
package app.function;

import app.ApplicationConfig;
import app.ApplicationMain;
import app.panel.PanelExportUcto;
import app.resource.ResourceFtp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import org.ftp4che.FTPConnection;
import org.ftp4che.util.ftpfile.FTPFile;

import tangram.library.TngException;
import tangram.library.TngSmtp;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;
import tangram.swing.progress.TngProgressSingle;

public class ExportUcto {
	private ApplicationConfig				config;
	private FTPConnection                   connection		= null;

	private TngProgressSingle               progress		= new TngProgressSingle(TngSwing.mainWindow,false);
	
	private BufferedWriter					writer;
	private BufferedWriter					csvWriter;
	private String							fName;

	/**
	 * The private doExport returns 0 when the dialog is cancelled (no mail), 1 on success (success
	 * mail) and -1 on failure (error mail). An exception sends the error mail and is rethrown. The
	 * finally block ends the progress dialog and closes the connection and writers on every path,
	 * even though writeData has usually closed the writers already.
	 */
	public void doExport(ApplicationConfig config) throws Exception {
		this.config = config;
		
		config.logFile.write("EXPORT účtovných dokladov:");

		try {
			// doExport vráti kód, podľa ktorého sa odošle e-mail (0 = bez e-mailu, 1 = úspech, inak chyba)
			int status = doExport();
			if (status!=0)
				sendMail(status==1);
		}
		catch (Exception e) {
			sendMail(false);
			throw e;
		}
		finally {
			progress.end();
			ResourceFtp.close(connection);
			if (writer!=null)
				writer.close();

			if (csvWriter!=null) csvWriter.close();
		}
	}

	private int doExport() throws Exception {
		String obdobie = "";

		PanelExportUcto panel = new PanelExportUcto(config,config.paramsDb.getSubParams(ApplicationMain.PARAMS_EXPORT_UCTO),config.autoExportUcto);
		// runModal returning false means the panel was cancelled, so nothing is written and no
		// mail is sent.
		if (!TngDlg.runModal(panel)) {
			if (config.autoExportUcto)
				config.logFile.write(" - Operácia prerušená používateľom");
			return 0;
		}

		obdobie = panel.obdobie;
		// The text file name is built from the period only, so a later export of the same period
		// overwrites it.
		fName = "EXPORT_"+obdobie+".TXT";
		
		// inicializácia progressu

		progress.setTitle("Čakajte, prosím...");
		progress.start("Export dát do súboru");
		progress.setStatus("Export dát do súboru '"+fName+"'");

		/*
		 * EXPORT DATA DO SÚBORU
		 */

		config.logFile.write("- Export dát do súboru '"+fName+"':");

		// otvorenie súboru
		FileWriter fos = null;
		try {
			// If the main file cannot be opened, the method returns -1 so an error mail goes out.
			// writer stays null, and the cleanup skips it.
			fos = new FileWriter(config.localDirExportUcto+"/"+fName);
			writer = new BufferedWriter(fos);
		}
		catch (Exception e) {
			config.logFile.write("  - súbor '"+fName+"' sa nepodarilo otvoriť na zápis.");
			ApplicationMain.catchException(e);
			return -1;
		}

		// Po otvoreni txt suboru sa vytvori aj zalozny csv subor s rovnakymi datami
		String timestamp = TngUtilities.dateTimeToStr(System.currentTimeMillis(), new SimpleDateFormat("yyyyMMdd_HHmmss"));
		// The timestamp prefix gives each run its own backup CSV, so earlier backups are not
		// overwritten.
		String csvWriterName = timestamp + "_EXPORT_"+obdobie+".csv";
		try {
			// The variable fos is reused here. The first FileWriter stays owned by writer.
			fos = new FileWriter(config.localDirBackup+"/"+csvWriterName);
			csvWriter = new BufferedWriter(fos);

			// zápis riadku
			StringBuilder sb = new StringBuilder();

			// Tabulka headera data

			sb.append("Ucet;");
			sb.append("Mesiac;");
			sb.append("Rok;");
			sb.append("Suma;");
			sb.append("Mena;");
			sb.append("Stredisko");
			sb.append("\r\n");

			if (csvWriter!=null) csvWriter.append(sb.toString());
		}
		catch (Exception e) {
			// A CSV that fails to open is only logged. csvWriter then stays null, and every CSV
			// write checks for null, so the main export continues.
			config.logFile.write("  - záložný CSV súbor '"+csvWriterName+"' sa nepodarilo otvoriť na zápis.");
		}

		// zápis dát
		writeData(obdobie);

		// Upload súboru na FTP server
		if (config.ftpUse && !TngUtilities.isEmpty(config.ftpDirExportUcto)) {
			ResourceFtp ftp = new ResourceFtp(config);
			connection = ftp.connectFtp(new StringBuilder());
			if (connection==null)
				return -1;

			progress.setStatus("Upload súboru "+fName+" na FTP server");

			if (!writeFtp())
				return -1;
		}

		return 1;
	}
	
	private void writeData(String obdobie) throws Exception {
		config.logFile.write("  - DATA:");
		
		StringBuilder qb = new StringBuilder();
		qb.append("select ucet,str,sum(suma) from");
		qb.append("(");
		// In the inner select, accounts starting with 1320 or 2110 collapse into 132001 and
		// 211001. The cost centre is kept only for accounts starting with 5 or 6; other rows get
		// null and group together. Amounts are positive for md 'M' and negative otherwise.
		// Example: 1320 rows of M 100 and D 30 give 132001 with a sum of 70.
		qb.append("select case when R.ucet like '1320%' then '132001' when R.ucet like '2110%' then '211001' else R.ucet end as ucet");
		qb.append(",case when R.ucet like '5%' or R.ucet like '6%' then R.str end as str");
		qb.append(",decode(R.md,'M',R.suma,-R.suma) as suma");
		qb.append(" from ucth H,uctr R");
		// The period is apostrophe-doubled before being concatenated into the SQL literal.
		qb.append(" where H.xx=R.xh AND H.kategoria='B' AND H.uo='"+sqlEscape(obdobie)+"'");
		qb.append(")");
		qb.append(" group by ucet,str order by ucet,str");
		
		Statement st = null;
		ResultSet rs = null;
		try {
			st = config.db_sys.execStatement(st, qb.toString());
			rs = st.getResultSet();
			while (rs.next()) {
				final String ucet = rs.getString(1);
				final String str  = rs.getString(2);
				BigDecimal suma = rs.getBigDecimal(3);
				if (suma==null)
					suma = BigDecimal.ZERO;
				
				String row = "[OBDOBIE="+obdobie+"] [UCET="+ucet+"] [STR="+str+"] [SUMA="+toPrice(suma)+"]";
				// Rows whose sum is zero are still logged, with a note, but addData is not called
				// for them.
				if (suma.compareTo(BigDecimal.ZERO)==0)
					row += " - nulová hodnota, záznam sa neexportuje";
					
				config.logFile.write("        - Nový záznam: "+row);
				if (suma.compareTo(BigDecimal.ZERO)!=0)
					addData(ucet,str,obdobie,suma);
			}
		}
		catch (Exception e) {
			throw new Exception(e);
		}
		finally {
			// Closing the writers here flushes both files before writeFtp uploads the text file.
			// This is why writeData must finish before the upload.
			config.db_sys.close(st);
			if (writer!=null)
				writer.close();

			if (csvWriter!=null) csvWriter.close();
		}
	}

	// zdvojenie apostrofov pre bezpecne vlozenie hodnoty do SQL retazca
	private static String sqlEscape(String value) {
		// Null passes through unchanged.
		return value==null ? null : value.replace("'", "''");
	}

	private void addData(String ucet, String str, String obdobie, BigDecimal suma) throws Exception {
		// A null account becomes empty, and longer accounts are cut to 10 characters.
		String addUcet      = ucet==null ? "" : TngUtilities.strLeft(ucet,10);
		// The period is split as year = first four characters and month = the rest. A period
		// shorter than four characters makes substring throw.
		String addMesiac    = obdobie.substring(4);
		String addRok       = obdobie.substring(0,4);
		String addSuma      = toPrice(suma);
		String addCurrency  = config.currency;
		// An empty cost centre is written as "1"; otherwise it is cut to 4 characters.
		String addStr       = TngUtilities.isEmpty(str) ? "1" : TngUtilities.strLeft(str, 4);

		// zápis riadku
		StringBuilder sb = new StringBuilder();

		sb.append(addUcet + "\t");
		sb.append(addMesiac + "\t");
		sb.append(addRok + "\t");
		sb.append(addSuma + "\t");
		sb.append(addCurrency + "\t");
		sb.append(addStr);
		sb.append("\r\n");

		writer.append(sb.toString());


		// zápis do CSV
		try {
			// The builder is reused for the CSV line. CSV failures are only printed, so they never
			// stop the main file.
			sb.setLength(0);
			sb.append(addUcet + ";");
			sb.append(addMesiac + ";");
			sb.append(addRok + ";");
			sb.append(addSuma + ";");
			sb.append(addCurrency + ";");
			sb.append(addStr);
			sb.append("\r\n");

			if (csvWriter!=null) csvWriter.append(sb.toString());
		}
		catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Rounds half-up to two decimals, drops a ".00" tail and uses a decimal comma. Example: 1234.5
	 * becomes "1234.50" and then "1234,50"; 70 becomes "70.00" and then "70". Null gives "0".
	 */
	public static String toPrice(BigDecimal number) {
        if (number==null) return "0";

        number = number.setScale(2,BigDecimal.ROUND_HALF_UP);
        String h = number.toString();
        if (h==null) return "0";

        if (h.endsWith(".00")) h = h.substring(0,h.length()-3);
        h = h.replace('.',',');

        return h;
    }

	private boolean writeFtp() throws Exception {
        String fullName = config.localDirExportUcto+"/"+fName;
        config.logFile.write("- Odosielanie súboru '"+fullName+"' na FTP server");

        try {
            progress.setMax(0);

            File loc = new File(fullName);
            // The remote file keeps the local name inside ftpDirExportUcto.
            FTPFile remoteFile = new FTPFile(config.ftpDirExportUcto, fName);
            FTPFile localFile = new FTPFile(loc);

            connection.uploadFile(localFile, remoteFile);
            
            doFileInfoLog(localFile.getFile());
            return true;
        }
        catch (Exception e) {
            config.logFile.write("- Chyba pri odosielaní súboru '"+fullName+"' na FTP server.");
            ApplicationMain.catchException(e);
            progress.end();
            return false;
        }
    }
	
	/**
	 * Logs the name, size in bytes and last-modified time of the file that was sent.
	 */
	private void doFileInfoLog(File file) {
		String h = file.getName();
		h += " [veľkosť: "+file.length()+" B] [naposledy zmenený: "+TngUtilities.dateTimeToStr(file.lastModified())+"]";
		config.logFile.write("  - "+h);
    }
	
	private void sendMail(boolean status) {
		// Does nothing when SMTP is disabled. Every Throwable is caught, so a mail failure never
		// hides the export result or the exception rethrown by doExport.
		if (!config.smtpUse) return;

		progress.setStatus("Odosielanie e-mailu");
		config.logFile.write("- Odosielanie e-mailu o exporte");

		try {
			TngSmtp mail = new TngSmtp();
			mail.setHost(config.smtpHost);
			mail.setPort(config.smtpPort);
			mail.setSender(config.smtpSender);
			mail.setUsername(config.smtpAuthUser);
			mail.setPassword(config.smtpAuthPswd);
			mail.setSecurity(config.smtpSecurity);

			// Recipients are configured as one comma-separated string.
			String[] receps = TngUtilities.strTokenize(config.smtpRecipients,',');
			for (String r : receps)
				mail.addRecipient(r);

			if (status)
				mail.setMessage("Export do súboru prebehol úspešne "+TngUtilities.actualDatetime()+".");
			else
				mail.setMessage("Pri exporte do súboru došlo k chybe, export bol spustený "+TngUtilities.actualDatetime()+".");

			mail.setSubject("Export účtovných dokladov");
			// The export file is attached only on success and only when attachments are enabled.
			if (status && config.smtpAttach)
				mail.addFile(new File(config.localDirExportUcto+"/"+fName));

			mail.post();
			config.logFile.write("- E-mail o exporte úspešne odoslaný.");
		} catch (Throwable e) {
			if (e instanceof TngException)
				config.logFile.write("- Chyba pri odosielaní emailu o exporte: "+e.toString());
			else
				config.logFile.write("- Chyba pri odosielaní emailu o exporte");

			ApplicationMain.catchException(e);
		}
	}
}
