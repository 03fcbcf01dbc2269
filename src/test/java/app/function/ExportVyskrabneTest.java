/*
 * Checks the write-off export for the previous calendar month, once as the automatic run and once
 * as the menu run. receipts fills goods, receipt headers and lines, and the stored export
 * parameters. Each test then starts the export and reads back the received-order header in obph
 * and its lines in obpr. Exporting the same month again must still leave a single header.
 */
package app.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import app.AppTestSupport;
import app.ApplicationConfig;
import app.panel.PanelExportVyskrabne;

import java.time.YearMonth;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;

/** EXPORT ODPISU VÝŠKRABNÉHO: a share of the month's receipts per warehouse and goods as one received order. */
public class ExportVyskrabneTest {

	/**
	 * The month exported is the one before the current month. UO is its yyyyMM form: 2024-03
	 * becomes 202403, which is expected as the order number and in its text.
	 */
	static final YearMonth M = YearMonth.now().minusMonths(1);
	static final String UO = M.toString().replace("-", "");

	static void receipts(AppTestSupport app) throws Exception {
		String in = M.atDay(1).format(ExportSkladrTest.DMY), before = M.minusMonths(1).atEndOfMonth().format(ExportSkladrTest.DMY);
		app.sql("insert into tovary (xx,colsadz) values ('00012345','3208')", "insert into tovary (xx,colsadz) values ('00011111','3209')",
			"insert into tovary (xx,colsadz) values ('00067890','2710')",
			"insert into skladh (xx,kategoria,datum) values ('A1','A','" + in + "')", "insert into skladh (xx,kategoria,datum) values ('A0','A','" + before + "')",
			"insert into skladh (xx,kategoria,datum) values ('D1','D','" + in + "')");
		// Each entry holds header, warehouse, goods and quantity. Only A1 lines on S01 and S02 for
		// goods whose tariff codes 3208 and 3209 begin with the filter 320 appear in the expected
		// order, and 40+10 of 00012345 merge into 50 on S01. The 2710 goods, the S09 line, A0
		// (dated the month before) and the category D header D1 give no lines.
		for (String r : new String[] { "A1 S01 00012345 40", "A1 S01 00012345 10", "A1 S02 00011111 3", "A1 S02 00067890 33", "A1 S09 00012345 1000",
				"A0 S01 00012345 1000", "D1 S01 00012345 1000" }) {
			String[] v = r.split(" ");
			app.sql("insert into skladr (xh,sklad,kod,mnp) values ('" + v[0] + "','" + v[1] + "','" + v[2] + "'," + v[3] + ")");
		}
		app.params("PPG Export-Import/Export/Vyskrabne", "Koeficient", "33.33333", "FilterColnySadzobnik", "320", "DruhPrijatejObjednavky", "PO");
	}

	@Test
	public void autoWriteOffTakesTheCeiledCoefficientOfReceiptsAndReplacesTheMonthsOrder() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			receipts(app);
			GreenMail mail = app.smtp();
			app.run("AUTO=EXPORT_VYSKRABNE");
			// After a second run the month still has one header: number UO, dated the month's last
			// day, zl_f 0 and xc 1.
			app.run("AUTO=EXPORT_VYSKRABNE");
			assertEquals("PO " + UO + " " + M.atEndOfMonth().format(ExportSkladrTest.DMY) + " Odpis výškrabného za obdobie " + UO + " 0 1",
				app.query("select listagg(druhdok||' '||cdok||' '||to_char(datum,'dd.mm.yyyy')||' '||popis||' '||zl_f||' '||xc, ',') within group (order by xx) from obph"));
			// 50 × 0.3334 and 3 × 0.3334: 33.33333 % is rounded up to the factor 0.3334
			assertEquals("1 00012345 16.67 S01 S01, 2 00011111 1.0002 S02 S02",
				app.query("select listagg(xn||' '||kod||' '||to_char(mn)||' '||sklad||' '||str, ', ') within group (order by xn) from obpr"));
			// Both runs are expected to mail, so index 1 is the second run's notice.
			assertEquals("Export odpisu výškrabného", mail.getReceivedMessages()[1].getSubject());
		}
	}

	@Test
	public void menuWriteOffAsksBeforeReplacingTheMonthsOrderAndCancelWritesNothing() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			receipts(app);
			ApplicationConfig config = app.config();
			// A dialog answered false stands for cancel, and no header is written.
			AppTestSupport.answer(PanelExportVyskrabne.class, false, null);
			new ExportVyskrabne().doExport(config);
			assertEquals("0", app.query("select count(*) from obph").toString());
			AppTestSupport.answer(PanelExportVyskrabne.class, true, null);
			new ExportVyskrabne().doExport(config);
			Object first = app.query("select xx from obph");
			AppTestSupport.answer(PanelExportVyskrabne.class, true, null);
			// An order for the month already exists, so the export asks first, and a no keeps the
			// header with its old xx.
			AppTestSupport.ask(false);
			new ExportVyskrabne().doExport(config);
			assertEquals(first, app.query("select xx from obph"));
			AppTestSupport.answer(PanelExportVyskrabne.class, true, null);
			AppTestSupport.ask(true);
			new ExportVyskrabne().doExport(config);
			assertNotEquals(first, app.query("select xx from obph"));
			// After the replace the month has one header that carries the two lines.
			assertEquals("1 2", app.query("select count(distinct h.xx)||' '||count(*) from obph h, obpr r where r.xh=h.xx"));
		}
	}
}
