/*
 * Builds an obph header with obpr rows for one month. Each row holds a summed quantity per
 * warehouse and item, multiplied by a percentage coefficient from the panel. The public doExport
 * maps results the same way as the accounting export: 0 (cancel or declined overwrite) sends no
 * mail, 1 sends success mail, and an exception sends error mail and is rethrown. The private
 * doExport derives the month's first and last day, then creates and inserts the header. It inserts
 * one row per result of a grouped query and commits once; any exception rolls back.
 */
package app.function;

import app.ApplicationConfig;
import app.ApplicationMain;
import app.buffer.Obph;
import app.buffer.Obpr;
import app.panel.PanelExportVyskrabne;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import tangram.library.TngConnection;
import tangram.library.TngException;
import tangram.library.TngSmtp;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;
import tangram.swing.progress.TngProgressSingle;

public class ExportVyskrabne {
	private ApplicationConfig		config;

	private TngProgressSingle       progress	= new TngProgressSingle(TngSwing.mainWindow,false);

	public ExportVyskrabne() {
		super();
		
		progress.setTitle("Čakajte, prosím...");
	}

	public void doExport(ApplicationConfig config) throws Exception {
		this.config = config;
		
		config.logFile.write("EXPORT odpisu výškrabného:");

		try {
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
		}
	}

	private int doExport() throws Exception {
		PanelExportVyskrabne panel = new PanelExportVyskrabne(config.paramsDb.getSubParams(ApplicationMain.PARAMS_EXPORT_VYSKRABNE),config.autoExportVyskrabne);
		if (!TngDlg.runModal(panel))
			return 0;
			
		final String      paramObdobie         = panel.obdobie;
		final String      paramColnySadzobnik  = panel.colnySadzobnik;
		BigDecimal        paramKoef            = TngUtilities.numberOrZero(panel.koef);
                          // The percentage becomes a factor with four decimals, rounded up.
                          // Example: 2.5 gives 0.0250.
                          paramKoef            = paramKoef.divide(new BigDecimal(100),4,RoundingMode.CEILING);
		final String      paramDruhdok         = panel.druhdok;

		// paramDateFrom .. dátum prvého dňa zadaného obdobia
		// paramDateTo   .. dátum posledného dňa zadaného obdobia
		final Date paramDateFrom = strToDate(paramObdobie+"01");
		final Date paramDateTo   = TngUtilities.dateMonthEnd(paramDateFrom);

		progress.start("Prebieha export odpisu výškrabného");
		progress.setProgress(0);

		Statement st = null;
		try {
			Obph obph = createObph(paramDruhdok,paramDateTo,paramObdobie);
			// A null header means the user declined to overwrite, so nothing is inserted and no
			// mail is sent.
			if (obph==null) return 0;

			// The header is inserted first because each obpr row stores its xx as xh.
			obph.insert(config.db_sys);

			// The count uses the same filter without grouping, so it counts source rows, not
			// result rows.
			int max = getStatementCount(paramDateFrom,paramDateTo,paramColnySadzobnik);
			progress.setMax(max);

			st = getStatement(paramDateFrom,paramDateTo,paramColnySadzobnik,paramKoef);
			ResultSet rs = st.getResultSet();

			// Row numbers start at 1 and follow the query's ordering by warehouse and item.
			int xn = 1;
			while (rs.next()) {
				Obpr obpr = createObpr(obph,xn++,rs.getString(1),rs.getString(2),rs.getBigDecimal(3));
				obpr.insert(config.db_sys);
			}
			config.db_sys.commit();
		}
		catch (Exception e) {
			// The rollback discards the uncommitted inserts. Rethrowing lets the public doExport
			// send the error mail.
			config.db_sys.rollback();
			throw e;
		}
		finally {
			config.db_sys.close(st);
		}

		return 1;
	}

	private static String getStatementFilter(Date dateFrom, Date dateTo, String colnySadzobnik) {
		// Joins header, row and goods tables, keeps category 'A' documents and only warehouses
		// listed in c_sklady, and limits dates to the month inclusive.
		String filter = " WHERE h.xx=r.xh AND r.kod=t.xx AND h.kategoria='A' AND r.sklad IN (SELECT xx FROM c_sklady)";
		filter += " AND h.datum>='"+TngUtilities.dateToStr(dateFrom)+"' AND h.datum<='"+TngUtilities.dateToStr(dateTo)+"'";
		// The optional tariff filter is an escaped substring match.
		if (!TngUtilities.isEmpty(colnySadzobnik))
			filter += " AND t.colsadz LIKE '%"+sqlEscape(colnySadzobnik)+"%'";

		return filter;
	}

	// zdvojenie apostrofov pre bezpecne vlozenie hodnoty do SQL retazca
	private static String sqlEscape(String value) {
		return value==null ? null : value.replace("'", "''");
	}

	private int getStatementCount(Date dateFrom, Date dateTo, String colnySadzobnik) throws Exception {
		String query = "SELECT COUNT(*) FROM skladh h, skladr r, tovary t "+getStatementFilter(dateFrom,dateTo,colnySadzobnik);
		return config.db_sys.queryInt(query);
	}

	private Statement getStatement(Date dateFrom, Date dateTo, String colnySadzobnik, BigDecimal koef) throws Exception {
		// The factor is inlined as its BigDecimal text. Null quantities count as 0 before summing
		// per warehouse and item.
		String query = "SELECT r.sklad,t.xx,sum(NVL(r.mnp,0))*"+koef+" FROM skladh h, skladr r, tovary t "+getStatementFilter(dateFrom,dateTo,colnySadzobnik)+" GROUP BY r.sklad,t.xx ORDER BY r.sklad,t.xx";
		return config.db_sys.execStatement(null,query);
	}

	/**
	 * Same flow as the accounting export mail, but without an attachment. Failures are logged and
	 * reported, never thrown.
	 */
	private void sendMail(boolean status) {
		if (!config.smtpUse) return;

		progress.setStatus("Odosielanie e-mailu o exporte");
		config.logFile.write("- Odosielanie e-mailu o exporte");

		try {
			TngSmtp mail = new TngSmtp();
			mail.setHost(config.smtpHost);
			mail.setPort(config.smtpPort);
			mail.setSender(config.smtpSender);
			mail.setUsername(config.smtpAuthUser);
			mail.setPassword(config.smtpAuthPswd);
			mail.setSecurity(config.smtpSecurity);

			String[] receps = TngUtilities.strTokenize(config.smtpRecipients,',');
			for (String r : receps)
				mail.addRecipient(r);

			if (status)
				mail.setMessage("Export odpisu výškrabného prebehol úspešne "+TngUtilities.actualDatetime()+".");
			else
				mail.setMessage("Pri exporte odpisu výškrabného došlo k chybe, export bol spustený "+TngUtilities.actualDatetime()+".");

			mail.setSubject("Export odpisu výškrabného");
			mail.post();
			config.logFile.write("- E-mail o exporte úspešne odoslaný.");
		} catch (Throwable e) {
			if (e instanceof TngException)
				config.logFile.write("- Chyba pri odosielaní emailu o exporte odpisu vyskrabneho: "+e.toString());
			else
				config.logFile.write("- Chyba pri odosielaní emailu o exporte odpisu vyskrabneho");

			ApplicationMain.catchException(e);
		}
	}

	// === create a insert objects =================================================================

	private Obph createObph(String paramDruhdok, Date paramDateTo, String paramObdobie) throws Exception {
		// The document number is the period converted to an int, so each period maps to one header
		// per document type.
		int    cdok      = TngUtilities.strToInt(paramObdobie,1);
		String cdokWhere = "druhdok='"+sqlEscape(paramDruhdok)+"' AND cdok="+cdok;

		String query = "SELECT COUNT(*) FROM obph WHERE "+cdokWhere;
		int cdokCount = config.db_sys.queryInt(query);
		// An existing header with the same type and number is deleted. Interactive runs ask the
		// user first; automatic runs overwrite without asking.
		if (cdokCount!=0) {
			if (!config.autoExportVyskrabne && !TngSwing.msgAsk("Prijatá objednávka s odpisom výškrabného za obdobie "+paramObdobie+" už existuje.\n\nŽeláte si túto objednávku prepísať?"))
				return null;
			
			config.db_sys.exec("delete from obph WHERE "+cdokWhere);
		}

		Obph obph   = new Obph();
		obph.xx     = TngConnection.getNewXx();
		obph.druhdok= paramDruhdok;
		obph.cdok   = cdok;
		// The header is dated on the last day of the month.
		obph.datum  = paramDateTo;
		obph.popis  = "Odpis výškrabného za obdobie "+paramObdobie;

		return obph;
	}

	private Obpr createObpr(Obph obph, int xn, String sklad, String tovar, BigDecimal vyskrabne) {
		Obpr obpr = new Obpr();
		obpr.xx     = TngConnection.getNewXx();
		obpr.xh     = obph.xx;
		obpr.xn     = xn;
		obpr.sklad  = sklad;
		// The row's str field is filled with the warehouse code as well.
		obpr.str    = sklad;
		obpr.kod    = tovar;
		obpr.mn   = vyskrabne;
		return obpr;
	}

	// === date functions ==========================================================================

	public static final String DATE_FORMAT       = "yyyyMMdd";
	private static SimpleDateFormat fmtDate   = new SimpleDateFormat(DATE_FORMAT);
	private static Date strToDate(String value) {
		if ((value==null) || (value.length()==0))
			return null;

		try {
			// Non-lenient parsing rejects an out-of-range month or day instead of rolling it over.
			// Null, empty or unparsable input returns null.
			fmtDate.setLenient(false);
			return fmtDate.parse(value);
		}
		catch (Exception e) {
			return null;
		}
	}
}
