package app.function;

import app.ApplicationConfig;
import app.ApplicationMain;
import app.resource.ResourceFtp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.ftp4che.FTPConnection;
import org.ftp4che.util.ftpfile.FTPFile;

import tangram.library.TngException;
import tangram.library.TngSmtp;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.progress.TngProgressDouble;

public abstract class ImportAbstract {

	protected ApplicationConfig config;
	
	protected FTPConnection connection = null;

	protected StringBuilder status = new StringBuilder();
	
	protected TngProgressDouble progress;

	public ImportAbstract() {
		progress = new TngProgressDouble(TngSwing.mainWindow);
	}

	/**
	 * Template of one run: clear status, prepare statements, import, commit, then mail the status.
	 * On an exception it rolls back, mails the status with the error text added, and rethrows. The
	 * finally block always closes the statements, the progress dialog and the FTP connection.
	 */
	public void doImport(ApplicationConfig config) throws Throwable {
		this.config = config;
		// nastavim
		status.setLength(0);
		try {
			// priprava statementov
			prepareStatements();
			// import
			doImport();
			// commit
			commit();
			// poslat mail o importe
			sendMail();
		} catch (Exception e) {
			// rollback
			rollback();
			// poslat mail o importe
			status.append("\nCHYBA: " + e.getMessage());
			// Sent after the error line is appended, so the mail carries the failure reason.
			sendMail();
			// vyhodim vyhodenu vynimku
			throw e;
		} finally {
			// uvolnim resources
			closeStatements();
			progress.end();
			ResourceFtp.close(connection);
		}
	}

	protected void commit() throws Exception {
		config.db_sys.commit();
	}
	
	protected void rollback() throws Exception {
		// May run after a failure that came before a database connection existed, so a missing
		// db_sys or connection is simply skipped.
		if (config.db_sys == null) return;
		Connection c = config.db_sys.getConnection();
		if (c != null)
			c.rollback();
	}

	protected abstract void prepareStatements() throws Exception;

	protected abstract void closeStatements();
	
	protected abstract boolean readFtp() throws Exception;

	protected abstract File[] getSourceFiles() throws Exception;

	protected abstract boolean doFileImport(File file);

	protected abstract void sendMail() throws Exception;

	private void doImport() throws Exception {
		progress.setTitle("Čakajte, prosím...");
		// FTP?
		if (config.ftpUse) {
			// pripojim sa na FTP
			ResourceFtp ftp = new ResourceFtp(config);
			connection = ftp.connectFtp(status);
			// A failed FTP connection ends the import without an exception, so the caller still
			// commits and mails whatever status holds.
			if (connection == null)
				return;
			progress.start("Import súborov z FTP servera");
			// vykonam stiahnutie zo servera
			if (readFtp() == false)
				return;
			progress.end();
		}
		// ziskam zoznam suborov
		File[] files = getSourceFiles();
		if (files == null)
			return;
		// importujem
		progress.start("Import súborov");
		progress.setMax(files.length);
		int pc = 0;
		for (File file: files) {
			progress.setStatus(file.getName());
			// A false result stops the whole run, so later files are neither imported nor backed
			// up. A file is backed up only after its import succeeds.
			if (doImportSingleFile(file) == false)
				break;
			// zalohujem subor
			doZalohaSingleFile(file);
			progress.setProgress(++pc);
		}
	}

	/**
	 * Downloads the matching files from ftpDir into localDir. Prefix and extension are compared
	 * case-insensitively, and an empty one matches everything. Returns false on user cancel or on
	 * any exception, which is logged and added to status instead of thrown.
	 */
	protected boolean readFtp(String ftpDir, String localDir, String filePrefix, String fileExt) throws Exception {

		config.logFile.write("- Sťahovanie súborov z FTP servera");
		
		try {
			// nastavim aktualny adresar na FTP serveri
			connection.changeDirectory(ftpDir);
			
			// ziskam listing suborov
			List files = connection.getDirectoryListing();
			
			progress.setMax(files.size());
			for (int i = 0; i < files.size(); i++) {
				progress.setStatus((i+1)+"/"+files.size());
				
				// pouzivatel moze stahovanie prerusit
				if (progress.setProgress(i + 1)) {
					// A true from setProgress means cancel was pressed. Declining the question
					// clears that flag and the download continues.
					if (TngSwing.msgAsk("Naozaj si želáte prerušiť sťahovanie súborov z FTP servera?")) {
						config.logFile.write("- Sťahovanie súborov z FTP servera prerušené používateľom.");
						return false;
					}
					else
						progress.discancel();
				}
				
				// ziskam meno suboru
				String fn = files.get(i).toString();
				if (fn == null || fn.length() == 0)
					continue;
				
				// odstranim cestu pred menom suboru
				int lastIndex = Math.max(fn.lastIndexOf("/"), fn.lastIndexOf("\\")) + 1;
				if (lastIndex == -1 || lastIndex >= fn.length())
					continue;
				fn = fn.substring(lastIndex);
				if (fn.equals(".") || fn.equals(".."))
					continue;
				
				// ak nehovorime o neutralnom importe musi subor obsahovat filePrefix ak je zadany
				String fullPrefix = TngUtilities.strExt(config.importFilePrefix, "", filePrefix).toUpperCase();
				if (TngUtilities.isEmpty(fullPrefix) || fn.toUpperCase().startsWith(fullPrefix)) 

					// ak je zadana pripona tak sa musi zhodovat, inak sa subor preskoci
					if (TngUtilities.isEmpty(fileExt) || fn.toUpperCase().endsWith(fileExt.toUpperCase())) {

						// stiahnem subor do lokalneho adresara
						progress.start("Sťahujem súbor");
						progress.setStatus(fn);
						File loc = new File(localDir + "/" + fn);
						FTPFile remoteFile = new FTPFile(ftpDir, fn);
						FTPFile localFile = new FTPFile(loc);
						connection.downloadFile(remoteFile, localFile);
						doFileInfoLog(localFile.getFile());
						progress.end();
						// zmazem stiahnuty subor na FTP servery
						if (config.ftpDeleteImported) {
							connection.deleteFile(remoteFile);
							config.logFile.write("  - súbor '" + remoteFile.getName() + "' bol vymazaný z FTP servera");
						}
					}

			}
			// ok
			return true;

		} catch (Exception e) {
			config.logFile.write("- Chyba pri sťahovaní súborov z FTP servera.");
			status.append("\nERROR: Chyba pri sťahovaní súborov z FTP servera [" + e.getMessage() + "]");
			ApplicationMain.catchException(e);
			progress.end();
		}

		return false;
	}

	protected File[] getSourceFiles(final String localDir, final String filePrefix, final String fileExt) {
		return getSourceFiles(localDir, filePrefix, fileExt, false);
	}
	
	/**
	 * Returns null, after a log entry and a WARN in status, when the directory is missing, cannot
	 * be listed or holds no matching file. Otherwise the files are sorted by name so they are
	 * imported in that order.
	 */
	protected File[] getSourceFiles(final String localDir, final String filePrefix, final String fileExt, final boolean ignoreGlobalFilePrefix) {
		// kontrola existencie adresara
		File file = new File(localDir);
		if (file.exists() == false) {
			config.logFile.write("- IMPORT adresár '" + file.getAbsolutePath() + "' neexistuje.");
			status.append("\nWARN: IMPORT adresár '" + file.getAbsolutePath() + "' neexistuje.");
			return null;
		}
		// vytvorim zadanu holu konkat. s globalnou holou
		String fullPrefix = filePrefix;
		if (ignoreGlobalFilePrefix == false)
			fullPrefix = TngUtilities.strExt(config.importFilePrefix, "", filePrefix);
		// vyskusam zistit subory v danom adresari
		fullPrefix = fullPrefix.toUpperCase();
		final String finalFullPrefix = fullPrefix;
		// Used only in log and status messages.
		final String findInfo = "'" + finalFullPrefix + "*." + fileExt +"'";
		File[] files = file.listFiles(new FilenameFilter() {
			// hola
			public boolean accept(File dir, String name) {
				if (TngUtilities.isEmpty(finalFullPrefix) == false && name.toUpperCase().startsWith(finalFullPrefix) == false)
					return false;
				// pripona
				if (TngUtilities.isEmpty(fileExt) == false && name.toUpperCase().endsWith(fileExt.toUpperCase()) == false)
					return false;
				return true;
			}
		});
		if (files == null || files.length == 0) {
			config.logFile.write("- IMPORT adresár '" + file.getAbsolutePath() + "' neobsahuje žiadne súbory " + findInfo);
			status.append("\nWARN: IMPORT adresár '" + file.getAbsolutePath() + "' neobsahuje žiadne súbory " + findInfo);
			return null;
		}
		// ak existuju, vypisem info o importovanych suboroch
		config.logFile.write("- IMPORT adresár '" + file.getAbsolutePath() + "' obsahuje nasledujúce súbory:");
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// String.compareTo is case-sensitive, so "B.txt" sorts before "a.txt".
				return f1.getName().compareTo(f2.getName());
			}
		}); 
		for (File f: files)
			doFileInfoLog(f);
		// ok
		return files;
	}
	
	private void doFileInfoLog(File file) {
		String h = file.getName();
		h += " [veľkosť: " + file.length() + " B]";
		h += " [naposledy zmenený: " + TngUtilities.dateTimeToStr(file.lastModified()) + "]";
		config.logFile.write("  - " + h);
	}

	private boolean doImportSingleFile(File file) {
		config.logFile.write("- IMPORT súboru '" + file.getName() + "':");
		// (azda len dovrbetku)
		if (file.exists() == false) {
			config.logFile.write("  - súbor '" + file.getName() + "' bol medzičasom zmazaný.");
			status.append("\nWARN: súbor '" + file.getName() + "' bol medzičasom zmazaný");
			// A file that has disappeared counts as handled, so the remaining files are still
			// imported.
			return true;
		}
		// samotny import
		return doFileImport(file);
	}

	/**
	 * Returns null when the file cannot be opened, so callers must check the result.
	 */
	protected FileInputStream createFileInputStream(File file) {
		// vyskusam otvorit suobr na citanie
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (Exception e) {
			config.logFile.write("  - súbor '" + file.getName() + "' sa nepodarilo otvoriť na čítanie.");
			status.append("\nWARN: súbor '" + file.getName() + "' sa nepodarilo otvoriť na čítanie");
			ApplicationMain.catchException(e);
		}
		return fis;
	}
	
	protected void doTxtFileInfoLog(File file) {
		String h = "  - veľkosť: " + file.length() + " B";
		h += "\n  - naposledy zmenený: " + TngUtilities.dateTimeToStr(file.lastModified());
		config.logFile.write(h);
	}

	/**
	 * Null is treated as zero. compareTo ignores scale, so 1.0 equals 1.00.
	 */
	public static boolean equalsBigDecimal(BigDecimal bd1, BigDecimal bd2) {
		if (bd1 == null)
			bd1 = BigDecimal.ZERO;
		if (bd2 == null)
			bd2 = BigDecimal.ZERO;
		return bd1.compareTo(bd2) == 0;
	}

	/**
	 * Moves the file into the backup directory. If a file of that name is already there or the plain
	 * rename fails, it retries with a "yyyyMMdd_HHmmss_" prefix. Failures are only logged and never
	 * stop the import.
	 */
	private void doZalohaSingleFile(File origFile) {
		String origName = origFile.getName();
		try {
			File backupDir = new File(config.localDirBackup);
			if (backupDir.exists() == false) {
				config.logFile.write("- ZALOHA adresár '" + config.localDirBackup + "' neexistuje.");
				return;
			}
			// 1. vyskusam premenovat
			File backupFile = new File(backupDir, origName);
			// The file is already in the backup directory, so it stays where it is.
			if (origFile.equals(backupFile)) {
				config.logFile.write("- Súbor '" + origName + "' nebol odzálohovaný, importovaný súbor sa nachádza v adresári záloh");
				return;
			}
			boolean success = !backupFile.exists() && origFile.renameTo(backupFile);
			if (success == false) {
				// 2. ak zlyha tak vytvorim novy nazov
				backupFile = new File(backupDir, TngUtilities.dateTimeToStr(System.currentTimeMillis(), new SimpleDateFormat("yyyyMMdd_HHmmss")) + "_" + origName);
				success = origFile.renameTo(backupFile);
				if (success == false)
					throw new Exception("Súbor '" + origName + "' sa nepodarilo premenovať");
			}
			// 3. z povodneho zmazem
			origFile.delete();
			config.logFile.write("- Súbor '" + origName + "' bol úspešne odzálohovaný do '" + backupFile.getAbsolutePath() + "'");
		} catch (Exception e) {
			config.logFile.write("- Chyba pri zálohovaní súboru '" + origName + "': " + e);
		}
	}

	/**
	 * Every Throwable is caught here, so a mail failure never changes the outcome of the import or
	 * replaces the exception being rethrown.
	 */
	protected void sendMail(String subject) {
		// ak nemam povolene odosielanie tak nebudem vobec odosielat
		if (config.smtpUse == false)
			return;
		// status
		progress.setStatus("Odosielanie e-mailu");
		config.logFile.write("- Odosielanie e-mailu o importe súborov");
		// odoslanie maila
		try {
			TngSmtp mail = new TngSmtp();

			mail.setHost(config.smtpHost);
			mail.setPort(config.smtpPort);
			mail.setSender(config.smtpSender);
			mail.setUsername(config.smtpAuthUser);
			mail.setPassword(config.smtpAuthPswd);
			mail.setSecurity(config.smtpSecurity);

			// Recipients are given as one comma-separated list.
			String[] receps = TngUtilities.strTokenize(config.smtpRecipients, ',');
			for (String r: receps)
				mail.addRecipient(r);

			String msg = "Import zo súboru " + TngUtilities.actualDatetime() + ": ";
			String st = status.toString();
			// An empty status means no warning or error was recorded.
			if (st.length() == 0)
				msg += "prebehol úspešne bez chýb a varovaní";
			else
				msg += st;
			mail.setMessage(msg);

			mail.setSubject(subject);

			mail.post();

			config.logFile.write("- E-mail o importe úspešne odoslaný.");
		} catch (Throwable e) {
			if (e instanceof TngException)
				config.logFile.write("- Chyba pri odosielaní emailu o importe: " + e.toString());
			else
				config.logFile.write("- Chyba pri odosielaní emailu o importe");
			ApplicationMain.catchException(e);
		}
	}

}
