/*
 * Presses the configuration buttons of a new PanelOperation with each dialog pre-answered. Each
 * test then checks the live ApplicationConfig, the log and what a new start would load. restart
 * reads the parameter table through the SQL accessor on db_sys, and dataIni reads data.ini from
 * the working directory. press, type and click reach Swing fields by name. The exit test only
 * switches the confirmation answer.
 */
package app.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.AppTestSupport;
import app.ApplicationConfig;
import app.ApplicationMain;
import app.resource.ResourceFtp;
import app.struct.StructPrevadzka;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import tangram.library.TngParams;
import tangram.library.TngParamsAccessorFile;
import tangram.library.TngParamsAccessorSql;
import tangram.swing.TngComboBox;

/**
 * The operation dialog's configuration buttons: what OK in each dialog stores (parameters table,
 * data.ini), what the program then uses (ApplicationMain.config, StructPrevadzka.prevadzky), also
 * after a restart; and the exit button's question.
 */
public class PanelOperationTest {

	/** The stored parameters as the next start reads them. */
	private static TngParams restart(ApplicationConfig c) throws Exception {
		// A fresh root loads only what is stored, not the parameters the running program holds.
		TngParams root = new TngParams();
		TngParamsAccessorSql sql = new TngParamsAccessorSql();
		sql.setConnection(c.db_sys);
		root.setAccessor(sql);
		root.load();
		return root;
	}

	private static TngParams dataIni(AppTestSupport app) throws Exception {
		TngParams root = new TngParams();
		TngParamsAccessorFile file = new TngParamsAccessorFile();
		file.setFile(app.dir.resolve("data.ini").toFile());
		root.setAccessor(file);
		root.load();
		return root;
	}

	/**
	 * Each press builds a new PanelOperation, and its dialogs take the answers registered before
	 * the press.
	 */
	private static void press(String button) {
		((AbstractButton) AppTestSupport.field(new PanelOperation(), button)).doClick();
	}

	private static void type(Object panel, String field, String text) {
		((JTextComponent) AppTestSupport.field(panel, field)).setText(text);
	}

	private static void click(Object panel, String field) {
		((AbstractButton) AppTestSupport.field(panel, field)).doClick();
	}

	private static String log(AppTestSupport app) throws Exception {
		// The monthly log, for example log/2024_03.log in March 2024.
		return app.read(String.format("log/%1$tY_%1$tm.log", LocalDate.now()));
	}

	@Test
	public void programConfigSavesItsFtpAndSmtpPartsAndApplies() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			ApplicationConfig c = app.config();
			AppTestSupport.answer(PanelProgramConfig.class, true, p -> {
				// Lowercase kinds are expected back in upper case, so ob becomes OB.
				type(p, "druhObjednavky", "ob");
				type(p, "druhPrijemky", "pr");
				// Each click is expected to switch its use flag to true.
				click(p, "smtpUse");
				PanelProgramConfigFtp ftp = AppTestSupport.field(p, "panelFtp");
				click(ftp, "ftpUse");
				type(ftp, "ftpHost", "ftp.example");
				type(ftp, "ftpPort", "2121");
				type(ftp, "ftpPswd", "tajne");
				((TngComboBox) AppTestSupport.field(ftp, "ftpType")).setSelectedItem(ResourceFtp.AUTH_TLS_FTP_CONNECTION);
				type(ftp, "ftpDirExportUcto", "/ucto");
				type(AppTestSupport.field(p, "panelSmtp"), "smtpHost", "smtp.example");
			});
			// OK stores the values and applies them to c at once.
			press("bConfig");

			String applied = "true true OB PR ftp.example 2121 tajne AUTH_TLS_FTP_CONNECTION /ucto smtp.example";
			assertEquals(applied, c.smtpUse + " " + c.ftpUse + " " + c.druhObjednavky + " " + c.druhPrijemky + " " + c.ftpHost
				+ " " + c.ftpPort + " " + c.ftpPswd + " " + c.ftpType + " " + c.ftpDirExportUcto + " " + c.smtpHost);
			assertTrue(log(app).contains("FTP host: ftp.example"), log(app));

			// the next start reads the same from the table
			TngParams db = restart(c);
			// The apply methods write into ApplicationMain.config, so a new config placed there
			// stands for the next start.
			ApplicationConfig r = ApplicationMain.config = new ApplicationConfig();
			PanelProgramConfig.apply(db.getSubParams(ApplicationMain.PARAMS_PROGRAM));
			PanelProgramConfigFtp.apply(db.getSubParams(ApplicationMain.PARAMS_PROGRAM_FTP));
			PanelProgramConfigSmtp.apply(db.getSubParams(ApplicationMain.PARAMS_PROGRAM_SMTP));
			assertEquals(applied, r.smtpUse + " " + r.ftpUse + " " + r.druhObjednavky + " " + r.druhPrijemky + " " + r.ftpHost
				+ " " + r.ftpPort + " " + r.ftpPswd + " " + r.ftpType + " " + r.ftpDirExportUcto + " " + r.smtpHost);
		}
	}

	@Test
	public void localConfigWritesDataIniAndCreatesTheDirectories() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			ApplicationConfig c = app.config();
			TngParamsAccessorFile file = new TngParamsAccessorFile();
			file.setFile(app.dir.resolve("data.ini").toFile());
			// Pointing paramsFile at data.ini in the working directory lets the test read the file
			// back.
			c.paramsFile.setAccessor(file);
			Path in = app.dir.resolve("vstup/ceny"), out = app.dir.resolve("vystup/ucto");
			AppTestSupport.answer(PanelProgramConfigLocal.class, true, p -> {
				type(p, "localDirImportCeny", in.toString());
				type(p, "localDirExportUcto", out.toString());
				type(p, "importFilePrefix", "x");
			});
			press("bConfigLocal");

			assertEquals(in + " " + out + " x", c.localDirImportCeny + " " + c.localDirExportUcto + " " + c.importFilePrefix);
			// OK creates both directories typed in.
			assertTrue(Files.isDirectory(in) && Files.isDirectory(out));
			// the next start reads them from data.ini in the working directory
			TngParams p = dataIni(app).getSubParams(ApplicationMain.PARAMS_PROGRAM);
			assertEquals(in + " " + out + " x", p.getString("Dir_import_ceny", null) + " "
				+ p.getString("Dir_export_ucto", null) + " " + p.getString("Import_file_prefix", null));
		}
	}

	@Test
	public void prevadzkyAreAddedDeletedSavedAndReadAgain() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			ApplicationConfig c = app.config();
			// These two prevádzky exist before any edit.
			assertEquals("[BA01, KE01]", names());

			// closing the window without OK undoes the edits
			AppTestSupport.answer(PanelPrevadzkaConfig.class, false, p -> {
				((JTable) AppTestSupport.field(p, "table")).setRowSelectionInterval(0, 0);
				click(p, "bDelete");
			});
			press("bConfigPrevadzky");
			assertEquals("[BA01, KE01]", names());

			AppTestSupport.answer(PanelPrevadzka.class, true, p -> {
				type(p, "jPrevadzka", "ZA01");
				type(p, "jFirma", "10000001");
				type(p, "jPobocka", "03");
				// The warehouse is typed in lowercase and expected as S03.
				type(p, "jSklad", "s03");
			});
			// bAdd opens the PanelPrevadzka answer above, and then row 0, BA01, is deleted.
			AppTestSupport.answer(PanelPrevadzkaConfig.class, true, p -> {
				click(p, "bAdd");
				((JTable) AppTestSupport.field(p, "table")).setRowSelectionInterval(0, 0);
				click(p, "bDelete");
			});
			press("bConfigPrevadzky");

			assertEquals("[KE01, ZA01]", names());
			// Entries are stored as prevadzka;firma;pobocka;sklad, and ZA01, second in the list,
			// is Prevadzka_2.
			assertEquals("ZA01;10000001;03;S03", app.query("SELECT PARAM_VALUE FROM TNG_PARAMS WHERE PARAM_NAME='Prevadzka_2'"));
			assertTrue(log(app).contains("[PREVADZKA=ZA01]"), log(app));
			// the next start rebuilds the list from the table, without the entries still in memory
			PanelPrevadzkaConfig.apply(restart(c).getSubParams(ApplicationMain.PARAMS_PROGRAM_PREVADZKY));
			assertEquals("[KE01, ZA01]", names());
		}
	}

	@Test
	public void exitAsksFirst() throws Exception {
		// doCancel returns the answer given to the exit question.
		AppTestSupport.ask(false);
		assertFalse(new PanelOperation().doCancel());
		AppTestSupport.ask(true);
		assertTrue(new PanelOperation().doCancel());
	}

	private static String names() {
		StringBuilder b = new StringBuilder();
		// Produces the same form as List.toString, such as [BA01, KE01].
		for (StructPrevadzka p : StructPrevadzka.prevadzky) b.append(b.length() == 0 ? "" : ", ").append(p.prevadzka);
		return "[" + b + "]";
	}
}
