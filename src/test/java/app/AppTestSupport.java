package app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import oracle.standin.OracleStandIn;

import org.h2.tools.Server;

import tangram.library.TngConnection;
import tangram.library.TngParams;
import tangram.library.TngParamsAccessorSql;
import tangram.swing.panel.TngDlg;

/**
 * Test support: a fresh database of the Oracle stand-in on a free port, a working directory with
 * its sql.ini, the program started there as a user starts it, and dialogs filled in and confirmed
 * as a user would.
 */
public class AppTestSupport implements AutoCloseable {
	public final Path dir;
	public final int port;
	private final Server server;

	public AppTestSupport() throws Exception {
		dir = Files.createTempDirectory("ppg");
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		server = OracleStandIn.start(dir.resolve("db").toFile(), port, "PPG", "PPG", "ppg", "PPG");
		Files.writeString(dir.resolve("sql.ini"), "Default=PPG\n[PPG]\nHost=localhost\nPort=" + port
			+ "\nService=PPG\nUser=PPG\nPassword=ppg\nSchema=PPG\n");
	}

	/** A connection as the login dialog makes it, in the application schema. */
	public TngConnection connect() throws Exception {
		TngConnection c = new TngConnection();
		c.setPort(port);
		c.setService("PPG");
		c.setUser("PPG");
		c.setPassword("ppg");
		c.setSchema("PPG");
		c.connect();
		return c;
	}

	/** Runs SQL statements and commits. */
	public void sql(String... statements) throws Exception {
		TngConnection c = connect();
		try {
			for (String s : statements) c.exec(s);
			c.commit();
		} finally { c.close(); }
	}

	/** The first column of the first row. */
	public Object query(String sql) throws Exception {
		TngConnection c = connect();
		try { return c.queryObject(sql); } finally { c.close(); }
	}

	/** Stores program parameters (key=value pairs) under a path, as the configuration dialogs do. */
	public void params(String path, String... keyValues) throws Exception {
		TngConnection c = connect();
		try {
			TngParams root = new TngParams();
			TngParamsAccessorSql accessor = new TngParamsAccessorSql();
			accessor.setConnection(c);
			root.setAccessor(accessor);
			root.load();
			TngParams p = root.getSubParams(path);
			for (int i = 0; i < keyValues.length; i += 2) p.setString(keyValues[i], keyValues[i + 1]);
			root.save();
		} finally { c.close(); }
	}

	/** Starts the program in the working directory with these arguments and waits for its end. */
	public int run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"--add-exports=java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED",
			"-cp", System.getProperty("java.class.path"), "app.ApplicationMain"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("the program did not end");
		}
		return p.exitValue();
	}

	/** The text of a file in the working directory, "" when it is missing. */
	public String read(String file) throws Exception {
		Path f = dir.resolve(file);
		return Files.exists(f) ? Files.readString(f) : "";
	}

	/**
	 * Waits for a dialog holding a component of the given class, lets the user's part fill it in on
	 * the event thread, then presses OK (or Cancel when ok is false).
	 */
	public static <T extends Component> void answer(Class<T> type, boolean ok, Consumer<T> user) {
		new Thread(() -> {
			try {
				for (int i = 0; i < 600; i++) {
					for (Window w : Window.getWindows())
						if (w instanceof TngDlg && w.isShowing()) {
							T c = find(w, type);
							if (c != null) {
								SwingUtilities.invokeAndWait(() -> {
									if (user != null) user.accept(c);
									if (ok) ((TngDlg) w).buttonOkAction(); else ((TngDlg) w).buttonCancelAction();
								});
								return;
							}
						}
					Thread.sleep(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	private static <T extends Component> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null) return t;
			}
		return null;
	}

	@Override
	public void close() {
		server.stop();
	}
}
