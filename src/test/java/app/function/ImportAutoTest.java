/*
 * Runs each import through its AUTO command token against files written into the working
 * directory. Each test then checks the rows written, the file moved to zaloha and the log or mail
 * left behind. write and goods prepare the input files and the goods rows. logName gives the
 * monthly log file that collects warnings. The last test serves the price file from an FTP
 * directory and receives the notice by SMTP.
 */
package app.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.AppTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;

/** The imports run as the AUTO tokens start them: files in, rows in the database, files to backup. */
public class ImportAutoTest {

	/** Writes a file under the working directory, creating its directory. */
	static Path write(AppTestSupport app, String file, String text) throws Exception {
		Path f = app.dir.resolve(file);
		Files.createDirectories(f.getParent());
		return Files.writeString(f, text);
	}

	static void goods(AppTestSupport app) throws Exception {
		// Both goods carry VAT rate 20, which turns a price of 10 into 12 with VAT, and both start
		// at XC 1.
		app.sql("insert into TOVARY (XX,NAZOV,MJ,SADZBA_DPH,ZNACKA,XC) values ('00012345','Farba','ks',20,'Z',1)",
			"insert into TOVARY (XX,NAZOV,MJ,SADZBA_DPH,XC) values ('00067890','Riedidlo','l',20,1)");
	}

	@Test
	public void importCenyInsertsAndUpdatesPricesOfTheFilesPrevadzkaAndMonth() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			goods(app);
			app.sql("insert into TOVCENY (XX,CENSKUP,TYPCENY,KOD,DATUM_OD,DATUM_DO,FIRMA,POBOCKA,CM_BDPH,XC) values "
				+ "('OLD1','*EUR','F','00067890',date '2024-03-01',date '2024-03-31','10000001','01',1,1)");
			// The name gives prevádzka BA01 and month 03 2024, expected as firm 10000001, branch
			// 01 and validity 1 to 31 March. CENA is per ZA units, so 67890 is padded to 00067890
			// and 125/10 gives 12.5 without VAT and 15 with it, updating OLD1 and raising its XC
			// to 2. Row 00011111 lacks CENA and writes nothing.
			write(app, "import/ceny/BA01032024.TXT", "KOD\tZA\tCENA\n00012345\t1\t10\n67890\t10\t125\n00011111\t1\n");
			app.run("AUTO=IMPORT");
			assertEquals("12", app.query("select to_char(CM_SDPH) from TOVCENY where KOD='00012345' and FIRMA='10000001' and POBOCKA='01'"
				+ " and DATUM_OD=date '2024-03-01' and DATUM_DO=date '2024-03-31' and TYPCENY='F' and CENSKUP='*EUR'"));
			assertEquals("12.5 15 2", app.query("select to_char(CM_BDPH)||' '||to_char(CM_SDPH)||' '||XC from TOVCENY where XX='OLD1'"));
			assertEquals("2", app.query("select count(*) from TOVCENY").toString());
			// The processed file leaves the import directory for zaloha.
			assertTrue(Files.exists(app.dir.resolve("zaloha/BA01032024.TXT")));
			assertFalse(Files.exists(app.dir.resolve("import/ceny/BA01032024.TXT")));
			assertTrue(app.read("log/error.log").isEmpty(), app.read("log/error.log"));
		}
	}

	@Test
	public void importTovaryMarksStatesPerWarehouseThenUpdatesGoodsAndBarcodes() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			goods(app);
			// Each state goes into the warehouse column of its prevádzka: BA01 sets X_S01 and KE01
			// sets X_S02. The row for XX99 and 00099999 adds no goods, so the count stays 2.
			write(app, "import/tovary/MAP20240301.TXT", "KOD\tPREVADZKA\tSTAV\n00012345\tBA01\tA\n00067890\tKE01\tC\n00099999\tXX99\tA\n");
			// Rows count only for sales organization C3IN in any letter case. PALETA matches LHMG
			// times UMREZ2 (40 × 6 = 240, 100 × 1 = 100), and MATKL 10100 becomes DRUH S10100. The
			// XXXX row changes neither the name nor the main barcode.
			write(app, "import/tovary/MAT20240301.TXT", "MATNR\tMTART\tMATKL\tEAN11\tBISMT\tVKORG\tVTWEG\tVMSTA\tMVGR5\tUMREZ\tSPRAS\tLHMG\tSALESTEXT\tUMREZ2\n"
				+ "00012345\tFERT\t10100\t8580000000012\t-\tC3IN\t10\t-\t-\t1\tSK\t40\tFarba biela 1l\t6\n"
				// no UMREZ2: the package size defaults to 1 and the row still counts
				+ "00067890\tHIBE\t10200\t8580000000029\t-\tc3in\t10\t-\t-\t1\tSK\t100\tRiedidlo 5l\t\n"
				+ "00012345\tFERT\t10100\t1\t-\tXXXX\t10\t-\t-\t1\tSK\t40\tIna organizacia\t1\n");
			app.run("AUTO=IMPORT_TOVARY");
			assertEquals("6 A null Farba biela 1l S10100 T 20 6 240", app.query("select POVSORT||' '||nvl(X_S01,'null')||' '||nvl(X_S02,'null')"
				+ "||' '||NAZOV||' '||DRUH||' '||KATEGORIA||' '||SADZBA_DPH||' '||BALENIE||' '||PALETA from TOVARY where XX='00012345'"));
			assertEquals("3 C Riedidlo 5l O 0 1 100", app.query("select POVSORT||' '||X_S02||' '||NAZOV||' '||KATEGORIA||' '||SADZBA_DPH"
				+ "||' '||BALENIE||' '||PALETA from TOVARY where XX='00067890'"));
			assertEquals("2", app.query("select count(*) from TOVARY").toString());
			assertEquals("8580000000012 8580000000029", app.query("select listagg(BARCODE||'', ' ') within group (order by KOD) from TOVBARCODE where HLAVNY='A'"));
			assertTrue(Files.exists(app.dir.resolve("zaloha/MAP20240301.TXT")) && Files.exists(app.dir.resolve("zaloha/MAT20240301.TXT")));
		}
	}

	@Test
	public void importStavZasobFromAFullFileFirstEmptiesTheConfiguredWarehouses() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			// S02 belongs to a configured prevádzka and X01 does not. The full file, marked F
			// before .TXT, clears the old 00055555 row of S02 but keeps the one in X01.
			app.sql("insert into SKDISP (SKLAD,KOD,STAV,DISP) values ('S02','00055555',9,9)",
				"insert into SKDISP (SKLAD,KOD,STAV,DISP) values ('X01','00055555',9,9)");
			// Data rows count from 1 after the header, so the row without MNOZSTVO is row 3. 67890
			// is padded to 00067890.
			write(app, "import/stav_zasob/STK20240301F.TXT", "KOD\tPREVADZKA\tMNOZSTVO\n00012345\tBA01\t15\n67890\tKE01\t3\n00011111\tBA01\n");
			app.run("AUTO=IMPORT_STAV_ZASOB");
			assertEquals("S01 00012345 15 15, S02 00067890 3 3, X01 00055555 9 9", app.query(
				"select listagg(SKLAD||' '||KOD||' '||to_char(STAV)||' '||to_char(DISP), ', ') within group (order by SKLAD) from SKDISP"));
			assertTrue(Files.exists(app.dir.resolve("zaloha/STK20240301F.TXT")));
			assertTrue(app.read("log/" + logName()).contains("WARN: nesprávna štruktúra záznamu na riadku 3"));
		}
	}

	/**
	 * The monthly log name, taken from the current date so it matches the log the run writes: any
	 * day of March 2024 gives 2024_03.log.
	 */
	static String logName() {
		return new java.text.SimpleDateFormat("yyyy_MM").format(new java.util.Date()) + ".log";
	}

	@Test
	public void importPrijemkyWritesOneDocumentPerFileForTheStoredFirm() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			goods(app);
			app.sql("insert into FIRMY (XX,FIRMA,POBOCKA,NAZOV1,NAZOV2,MESTO,ICO) values ('F1','10000001','01','PPG','Deco','Bratislava','123')");
			// Firm, branch and document kind of the receipt come from these stored parameters. The
			// FIRMY row supplies name, city and IČO.
			app.params("PPG Export-Import/Import/Prijemky", "Firma", "10000001", "Pobocka", "01", "DruhDokladu", "PRI");
			// Fields are code;price;X;quantity, so 00012345;10;X;12 gives 12 pieces at 10. The
			// last row has no quantity and is left out.
			write(app, "import/prijemky/DODAK_20240301.TXT", "00012345;10;X;12\n67890;3;X;100\n00011111;5;X\n");
			app.run("AUTO=IMPORT_PRIJEMKY");
			assertEquals("1 EDIDESADV E PRI 10000001 01 PPG Deco Bratislava 123 2", app.query("select STAV||' '||PDA||' '||TYP||' '||DRUHDOK"
				+ "||' '||FIRMA||' '||POBOCKA||' '||NAZOV||' '||MESTO||' '||ICO||' '||XC from EXTDOKH where trunc(DATUM)=trunc(sysdate)"));
			// Name, unit and VAT come from TOVARY, and the single price fills all three price
			// columns.
			assertEquals("1 00012345 Farba ks 12 10 10 10 20, 2 00067890 Riedidlo l 100 3 3 3 20", app.query("select listagg(XN||' '||KOD||' '||NAZOV||' '"
				+ "||MJ||' '||to_char(MN)||' '||to_char(CENNBD)||' '||to_char(CENABD)||' '||to_char(CENAZLAVBD)||' '||DPH, ', ') within group (order by XN)"
				+ " from EXTDOKR where XH=(select XX from EXTDOKH)"));
			assertTrue(Files.exists(app.dir.resolve("zaloha/DODAK_20240301.TXT")));
			// The log lists each accepted row in padded columns separated by ||.
			assertTrue(app.read("log/" + logName()).contains("||00067890            ||3         ||100"), app.read("log/" + logName()));
		}
	}

	@Test
	public void withFtpTheFilesAreDownloadedAndDeletedThereAndTheNoticeCarriesTheWarnings() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			// home is the ftp directory. The import reads its ceny subdirectory, configured as
			// /ceny.
			Path home = Files.createDirectories(app.dir.resolve("ftp/ceny")).getParent();
			Files.writeString(home.resolve("ceny/BA01032024.TXT"), "KOD\tZA\tCENA\n00012345\t1\t10\n00067890\t10\t125\n00011111\t1\n");
			// citaj.dat must still be on the server afterwards, because only the imported file is
			// deleted there.
			Files.writeString(home.resolve("ceny/citaj.dat"), "-");
			app.ftp(home, "Ftp_delete_imported", "true", "Ftp_dir_import_ceny", "/ceny");
			// GreenMail keeps one received message per recipient, so two recipients give two
			// messages.
			GreenMail mail = app.smtp("Smtp_recipients", "obchod@example.com, sklad@example.com");
			Files.createDirectories(app.dir.resolve("import/ceny"));
			// an earlier backup of the same name stays, the new one gets the time prefix
			write(app, "zaloha/BA01032024.TXT", "predtym");
			app.run("AUTO=IMPORT_CENY");
			// The two valid price rows are written even though no goods rows exist here.
			assertEquals("2", app.query("select count(*) from TOVCENY").toString());
			assertEquals("predtym", app.read("zaloha/BA01032024.TXT"));
			try (var backups = Files.list(app.dir.resolve("zaloha"))) { assertTrue(backups.anyMatch(p -> p.getFileName().toString().matches("\\d{8}_\\d{6}_BA01032024.TXT"))); }
			try (var left = Files.list(home.resolve("ceny"))) { assertEquals(List.of("citaj.dat"), left.map(p -> p.getFileName().toString()).toList()); }
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(2, got.length);
			assertEquals("Import cien", got[0].getSubject());
			// Line endings are normalised before comparing. The body names the file and ends with
			// the row 3 warning.
			String body = ((String) got[0].getContent()).replace("\r\n", "\n");
			assertTrue(body.startsWith("Import zo súboru ") && body.endsWith(": \nWARN: nesprávna štruktúra záznamu na riadku 3"), body);
		}
	}
}
