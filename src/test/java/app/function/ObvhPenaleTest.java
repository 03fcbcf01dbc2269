/*
 * Recalculates delivery penalties on issued orders, once by the automatic run and once from the
 * menu, and reads pen_suma, pen_pozn and xc back through PEN. orders seeds one firm row and six
 * orders with their lines. The stored filter or the dialog then decides which orders are charged.
 */
package app.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.AppTestSupport;
import app.ApplicationConfig;
import app.panel.PanelObvhPenale;
import app.panel.link.FirmyLinkPanel;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** PENÁLE VYDANÝCH OBJ.: 1 % of a late order's value, 2 % of the value not delivered on lines under 90 %. */
public class ObvhPenaleTest {

	/**
	 * A null penalty and a null note print as -, so an uncharged order reads as its xx, two dashes
	 * and its xc.
	 */
	static final String PEN = "select listagg(xx||' '||nvl(to_char(pen_suma),'-')||' '||nvl(pen_pozn,'-')||' '||xc, ', ') within group (order by xx) from obvh";

	static void orders(AppTestSupport app) throws Exception {
		app.sql("insert into firmy (xx,firma,pobocka,nazov1) values ('F1','10000001','01','Pobocka BA')");
		// Fields are order, firm, branch (- for none), document kind and due date.
		for (String o : new String[] { "O1 10000001 01 OV 10.11.2026", "O2 10000001 02 OV 10.11.2026", "O3 20000002 - OV 10.11.2026",
				"O4 20000002 - OV 10.11.2026", "O5 20000002 - XX 10.11.2026", "O6 10000001 01 OV 10.12.2026" }) {
			String[] v = o.split(" ");
			app.sql("insert into obvh (xx,firma,pobocka,druhdok,d_termin,xc) values ('" + v[0] + "','" + v[1] + "'," + (v[2].equals("-") ? "null" : "'" + v[2] + "'")
				+ ",'" + v[3] + "','" + v[4] + "',1)");
		}
		// xh mn nakcena d_dod mndod
		for (String r : new String[] { "O1 10 3 12.11.2026 10", "O1 5 4 09.11.2026 5", "O2 100 2 10.11.2026 80", "O3 100 1 15.11.2026 50",
				"O4 100 1 10.11.2026 95", "O5 100 1 20.11.2026 100", "O6 100 1 20.12.2026 100" }) {
			String[] v = r.split(" ");
			// The hash of the line's text serves as the line key.
			app.sql("insert into obvr (xx,xh,mn,nakcena,d_dod,mndod) values ('" + r.hashCode() + "','" + v[0] + "'," + v[1] + "," + v[2] + ",'" + v[3] + "'," + v[4] + ")");
		}
	}

	@Test
	public void autoRecalcChargesLateAndShortOrdersOfTheStoredFilter() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			orders(app);
			app.params("PPG Export-Import/Prepocet/ObvhPenale", "DatumDo", "30.11.2026", "DruhDokladu", "OV");
			app.run("AUTO=OBVH_PENALE");
			// O1 has a late line on an order worth 10×3+5×4 = 50, so 1 % is 0.5. O2 received 80 of
			// 100, leaving 20×2 = 40 short, and 2 % is 0.8. O3 is late and 50 short, so 1 + 1 = 2.
			// O4 got 95 %, O5 is of kind XX and O6 is due after 30.11.2026. Charged orders get xc
			// 2.
			assertEquals("O1 .5 omeškanie 2, O2 .8 nedodané požadované množstvo 2, O3 2 omeškanie, nedodané požadované množstvo 2, O4 - - 1, O5 - - 1, O6 - - 1",
				app.query(PEN));
		}
	}

	@Test
	public void menuRecalcTakesTheFirmPickedAfterConfirmationAndKeepsTheFilter() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			orders(app);
			ApplicationConfig config = app.config();
			AppTestSupport.answer(PanelObvhPenale.class, true, null);
			// A no at the confirmation writes nothing.
			AppTestSupport.ask(false);
			new ObvhPenale().doRecalc(config);
			assertEquals("0", app.query("select count(*) from obvh where xc>1").toString());
			// The picker takes its first row, F1 with branch 01, so only O1 of that firm and
			// branch is charged.
			AppTestSupport.answer(FirmyLinkPanel.class, true, f -> f.getPanelTable().getTable().setRowSelectionInterval(0, 0));
			AppTestSupport.answer(PanelObvhPenale.class, true, p -> {
				AppTestSupport.<JTextField>field(p, "jDateFrom").setText("01.11.2026");
				AppTestSupport.<JTextField>field(p, "jDateTo").setText("30.11.2026");
				AppTestSupport.<AbstractButton>field(p, "pbFirma").doClick();
			});
			AppTestSupport.ask(true);
			new ObvhPenale().doRecalc(config);
			assertEquals("O1 .5 omeškanie 2, O2 - - 1, O3 - - 1, O4 - - 1, O5 - - 1, O6 - - 1", app.query(PEN));
			// Ordered by parameter name, DatumDo comes before DatumOd.
			assertEquals("30.11.2026 01.11.2026 10000001 01", app.query("select listagg(param_value, ' ') within group (order by param_name)"
				+ " from tng_params where param_path='PPG Export-Import/Prepocet/ObvhPenale' and param_name in ('DatumOd','DatumDo','Firma','Pobocka')"));
		}
	}
}
