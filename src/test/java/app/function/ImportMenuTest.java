/*
 * Calls the price, stock and receipt imports through doImport, with each dialog pre-answered by
 * AppTestSupport.answer. Each test then compares the warnings gathered in status with the rows
 * written. The first test builds an xlsx workbook for the internal-price import. The second feeds
 * malformed text rows to three imports. type fills a named text field of a panel inside those
 * answers.
 */
package app.function;

import static app.function.ImportAutoTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.AppTestSupport;
import app.ApplicationConfig;
import app.panel.PanelImportCenyInner;
import app.panel.PanelImportPrijemky;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The imports called as the menu of ApplicationMain calls them, their dialogs filled in as a user
 * would. An exception of a job shows its window and waits, so the time limit ends such a test.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ImportMenuTest {

	static void type(Object panel, String field, String text) {
		AppTestSupport.<JTextField>field(panel, field).setText(text);
	}

	@Test
	public void importCenyInnerWritesMonthPricesAndWarehousePricesFromTheChosenWorkbook() throws Throwable {
		try (AppTestSupport app = new AppTestSupport()) {
			ApplicationConfig config = app.config();
			// 00012345 is in group S10100 and has alias KRT holding 3 units. OLD1 is a March
			// warehouse price that the import is expected to overwrite.
			app.sql("insert into TOVARY (XX,NAZOV,DRUH) values ('00012345','Farba','S10100')",
				"insert into SKALIAS (KOD,ALIAS,ABALENIE) values ('00012345','KRT',3)",
				"insert into SKNCENY (XX,KOD,OBDOBIE,SKLAD,CENA,XC) values ('OLD1','00067890','202403','S02',1,1)");
			Path xlsx = app.dir.resolve("import/ceny_vnutropodnikove/ceny.xlsx");
			try (Workbook w = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
				Sheet s = w.createSheet();
				// Column 0 holds the row index and the code goes to column 1 (B). The three prices
				// go to columns 5-7, which are F, G and H. 12345 is a number cell, 00067890 a text
				// cell, and the last row has no code.
				Object[][] rows = { { "Kod", "Cena F", "Cena G", "Cena H" }, { 12345d, 10.5, 11d, 12d }, { "00067890", 20d, null, 22d }, { null, 1d, 1d, 1d } };
				for (int i = 0; i < rows.length; i++) {
					Row r = s.createRow(i);
					r.createCell(0).setCellValue(i);
					for (int j = 0; j < 4; j++)
						if (rows[i][j] instanceof Double d) r.createCell(j == 0 ? 1 : j + 4).setCellValue(d);
						else if (rows[i][j] != null) r.createCell(j == 0 ? 1 : j + 4).setCellValue((String) rows[i][j]);
				}
				// a price given by a formula counts with its result
				s.getRow(2).getCell(5).setCellFormula("15+5");
				// Evaluation stores the formula's result in the file, so the formula in F reads as
				// 20.
				w.getCreationHelper().createFormulaEvaluator().evaluateAll();
				w.write(out);
			}
			AppTestSupport.answer(PanelImportCenyInner.class, true, p -> {
				// Index 2 is expected to be March, matching the dates 2024-03-01 to 2024-03-31 and
				// the period 202403 checked below.
				AppTestSupport.<JComboBox<?>>field(p, "month").setSelectedIndex(2);
				AppTestSupport.<JComboBox<?>>field(p, "year").setSelectedItem(2024);
				type(p, "jSklad1", "S01");
				type(p, "jSklad2", "S02");
				type(p, "jSkupiny", "S10100,S99999");
				type(p, "jAlternativna", "KRT");
				type(p, "jSubor", xlsx.toString());
			});
			ImportCenyInner imp = new ImportCenyInner();
			imp.doImport(config);
			// Column F is the month price, divided by the KRT package: 10.5 / 3 = 3.5. 00067890
			// has no alias and keeps 20 from the formula.
			assertEquals("00012345 3.5 E 26052555, 00067890 20 E 26052555", app.query("select listagg(KOD||' '||to_char(CM_BDPH)||' '||TYPCENY||' '||FIRMA, ', ')"
				+ " within group (order by KOD) from TOVCENY where DATUM_OD=date '2024-03-01' and DATUM_DO=date '2024-03-31' and CENSKUP='*EUR'"));
			// G goes to Sklad1 and H to Sklad2, also divided by 3: 11/3 is stored as 3.66667 and
			// 12/3 as 4. The empty G of 00067890 gives no S01 price, and its H of 22 replaces
			// OLD1's 1.
			assertEquals("00012345 S01 3.66667, 00012345 S02 4, 00067890 S02 22", app.query("select listagg(KOD||' '||SKLAD||' '||to_char(CENA), ', ')"
				+ " within group (order by KOD, SKLAD) from SKNCENY where OBDOBIE='202403'"));
			// Sheet rows count from the header at 0, so the row without a code is row 3.
			assertEquals("\nWARN: nezadané kód tovaru na riadku 3", imp.status.toString());
			assertTrue(Files.exists(app.dir.resolve("zaloha/ceny.xlsx")) && !Files.exists(xlsx));
			// The warehouse typed into the dialog is kept as a program parameter.
			assertEquals("S02", app.query("select PARAM_VALUE from TNG_PARAMS where PARAM_PATH='PPG Export-Import/Program/Sklady' and PARAM_NAME='Sklad2'"));
		}
	}

	@Test
	public void rowsWithMissingFieldsUnknownPrevadzkaOrBadNumbersAreWarnedAndSkipped() throws Throwable {
		try (AppTestSupport app = new AppTestSupport()) {
			ApplicationConfig config = app.config();
			// prices: the prevádzka and month come from the file name; a divisor that leaves no exact quotient still gives a price
			write(app, "import/ceny/XX01032024.TXT", "KOD\tZA\tCENA\n00012345\t1\t10\n");
			write(app, "import/ceny/BA01132024.TXT", "KOD\tZA\tCENA\n00012345\t1\t10\n");
			// ZA 3 gives 10/3 = 3.333333333333333. The empty ZA of row 2 falls back to 1, so 5
			// stays 5. Row 3 has only two fields and row 5 no code.
			write(app, "import/ceny/BA01032024.TXT", "KOD\tZA\tCENA\n00012345\t3\t10\n00067890\t\t5\n00011111\t1\n00022222\t1\tabc\n\t1\t5\n");
			ImportCeny ceny = new ImportCeny();
			ceny.doImport(config);
			// The warnings follow the file names in the order BA01032024, BA01132024, XX01032024.
			assertEquals("\nWARN: nezadaný koeficient na riadku 2, používam DEFAULT hodnotu 1\nWARN: nesprávna štruktúra záznamu na riadku 3"
				+ "\nWARN: nezadané kód tovaru na riadku 5"
				+ "\nWARN: názov súboru 'BA01132024.TXT' neobsahuje na 5-10 pozícii dátum platnosti cien v tvare MMyyyy"
				+ "\nWARN: prevádzka 'XX01' nebola nájdená v prevodovej tabuľke prevádzka->firma_pobočka", ceny.status.toString());
			assertEquals("00012345 3.333333333333333, 00067890 5", app.query("select listagg(KOD||' '||to_char(CM_BDPH), ', ') within group (order by KOD) from TOVCENY"));

			// stock: the prevádzka is compared as written
			write(app, "import/stav_zasob/STK20240301.TXT", "KOD\tPREVADZKA\tMNOZSTVO\n00012345\tba01\t5\n00067890\tBA01\n00011111\tBA01\tabc\n00022222\tBA01\t1 000\n\tBA01\t1\n");
			ImportStavZasob stav = new ImportStavZasob();
			stav.doImport(config);
			assertEquals("\nWARN: nesprávna štruktúra záznamu na riadku 2\nWARN: nezadané kód tovaru na riadku 5", stav.status.toString());
			assertEquals("S01 00022222 1000", app.query("select listagg(SKLAD||' '||KOD||' '||to_char(DISP), ', ') within group (order by KOD) from SKDISP"));

			// receipts: the firm without a branch is picked up by an empty pobočka
			app.sql("insert into FIRMY (XX,FIRMA,NAZOV1) values ('F2','20000002','Dodavatel')");
			write(app, "import/prijemky/DODAK_1.TXT", "12345;10;X;2\n00067890;3;X\n;5;X;1\n00011111;;X;1\n00022222;1;X;\n");
			AppTestSupport.answer(PanelImportPrijemky.class, true, p -> {
				type(p, "jFirma", "20000002");
				type(p, "jPobocka", "");
				type(p, "jDruhdok", "PRI");
			});
			ImportPrijemky prijemky = new ImportPrijemky();
			prijemky.doImport(config);
			assertEquals("\nWARN: nesprávna štruktúra záznamu na riadku 1\nWARN: nezadané kód tovaru na riadku 2"
				+ "\nWARN: nezadaná cena tovaru na riadku 3\nWARN: nezadané dodané množstvo na riadku 4", prijemky.status.toString());
			assertEquals("Dodavatel 20000002 null 00012345", app.query("select h.NAZOV||' '||h.FIRMA||' '||nvl(h.POBOCKA,'null')||' '||r.KOD"
				+ " from EXTDOKH h join EXTDOKR r on r.XH=h.XX"));
			assertFalse(Files.exists(app.dir.resolve("import/prijemky/DODAK_1.TXT")));
		}
	}
}
