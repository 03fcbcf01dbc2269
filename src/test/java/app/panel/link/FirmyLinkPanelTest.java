package app.panel.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppTestSupport;
import app.function.ExportObjednavkyTest;
import tangram.swing.panel.TngDlg;

/** The company picker of the receipt-import and penalty dialogs. */
public class FirmyLinkPanelTest {

	@Test
	public void listsActiveCompaniesAndGivesTheChosenOne() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			FirmyLinkPanel panel = new FirmyLinkPanel(ExportObjednavkyTest.orders(app));
			int[] shown = new int[1];
			AppTestSupport.answer(FirmyLinkPanel.class, true, p -> {
				JTable t = p.getPanelTable().getTable();
				shown[0] = t.getRowCount();
				// DOD1/P1, then DOD1's central row; the inactive DOD2 is left out
				t.setRowSelectionInterval(1, 1);
			});
			assertTrue(TngDlg.runModal(panel));
			assertEquals(2, shown[0]);
			assertEquals("F1", panel.getFirmy().xx);
			assertNull(panel.getFirmy().pobocka);
		}
	}
}
