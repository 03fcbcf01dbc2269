package tangram.library;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Text log file: each entry gets a time stamp and is flushed at once.
 */
public class TngLogFile {
    private PrintWriter out;

    public TngLogFile() {}

    /** Otvori subor v UTF-8. Adresar musi existovat. Chybu len zaloguje. */
    public synchronized void open(String fileName, boolean append) {
	close();
	try {
	    out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName, append), "UTF-8"));
	} catch (Exception e) {
	    TngUtilities.exceptionLog(e);
	}
    }

    /** Zapise zaznam s casom. Ak subor nie je otvoreny, pise na standardny vystup. */
    public synchronized void write(String text) {
	String line = TngUtilities.actualDatetime() + " " + text;
	if (out == null) {
	    System.out.println(line);
	    return;
	}
	out.println(line);
	out.flush();
    }

    public synchronized void close() {
	if (out == null) return;
	out.close();
	out = null;
    }
}
