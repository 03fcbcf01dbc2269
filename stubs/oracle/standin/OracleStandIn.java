package oracle.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import oracle.jdbc.OracleDriver;

import org.h2.tools.Server;

/**
 * Stand-in for the Oracle server: serves the H2 database of the default database in ./sql.ini
 * with H2's TCP server, creating it under ./db/ on first start, then starts the program.
 */
public class OracleStandIn {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws Exception {
	Map<String, String> db = readSqlIni(new File("sql.ini"));
	Server server = start(new File("db"), Integer.parseInt(get(db, "Port", "1521")), get(db, "Service", "XE"), get(db, "User", null), get(db, "Password", null), get(db, "Schema", null));
	System.out.println(server.getStatus());
	// Reflection keeps the stand-in free of the program's classes.
	Class.forName("app.ApplicationMain").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * Starts H2's TCP server (local connections only) on port for the databases in baseDir. The
     * database service is created first if it does not exist: the login user, its schema, and
     * schema (the user's one when empty) holding /sql/schema.sql.
     */
    public static Server start(File baseDir, int port, String service, String user, String password, String schema) throws Exception {
	if (!new File(baseDir, service + ".mv.db").exists()) create(new File(baseDir, service), user, password, schema == null || schema.length() == 0 ? user : schema);
	return Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir", baseDir.getAbsolutePath(), "-ifExists").start();
    }

    /** Creates the database as an administrator whose random password is not kept. */
    private static void create(File file, String user, String password, String schema) throws SQLException, IOException {
	Properties admin = new Properties();
	admin.setProperty("user", "SA");
	admin.setProperty("password", UUID.randomUUID().toString());
	Connection h2 = new org.h2.Driver().connect("jdbc:h2:file:" + file.getAbsolutePath() + OracleDriver.H2_SETTINGS, admin);
	try {
	    Statement st = h2.createStatement();
	    // Oracle's dictionary view and package function that the program uses.
	    st.execute("CREATE VIEW PUBLIC.ALL_TABLES AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE'");
	    st.execute("GRANT SELECT ON PUBLIC.ALL_TABLES TO PUBLIC");
	    st.execute("CREATE SCHEMA DBMS_RANDOM");
	    st.execute("CREATE ALIAS DBMS_RANDOM.STRING FOR \"" + OracleStandIn.class.getName() + ".randomString\"");
	    // As in Oracle, the user has a schema of its own.
	    PreparedStatement ps = h2.prepareStatement("CREATE USER " + user + " PASSWORD ?");
	    ps.setString(1, password);
	    ps.execute();
	    st.execute("CREATE SCHEMA IF NOT EXISTS " + user + " AUTHORIZATION " + user);
	    st.execute("CREATE SCHEMA IF NOT EXISTS " + schema + " AUTHORIZATION " + user);

	    // The script is Oracle SQL, so it runs through the driver's translation.
	    Statement oracle = OracleDriver.wrap(h2).createStatement();
	    oracle.execute("alter session set CURRENT_SCHEMA=" + schema);
	    for (String sql : readSchemaScript().split(";\\s*(\\R|$)"))
		if (sql.trim().length() > 0) oracle.execute(sql);
	    h2.commit();
	} finally {
	    h2.close();
	}
    }

    /** /sql/schema.sql from the classpath, without its comment lines. */
    private static String readSchemaScript() throws IOException {
	InputStream in = OracleStandIn.class.getResourceAsStream("/sql/schema.sql");
	try {
	    return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
	} finally {
	    in.close();
	}
    }

    /** The section of sql.ini named by its top-level Default, else its first section. */
    private static Map<String, String> readSqlIni(File file) throws IOException {
	Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
	Map<String, String> values = new HashMap<String, String>();
	Map<String, String> top = values;
	for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
	    line = line.trim();
	    if (line.startsWith(";") || line.startsWith("#")) continue;
	    if (line.startsWith("[") && line.endsWith("]")) {
		values = new HashMap<String, String>();
		sections.put(line.substring(1, line.length() - 1).trim(), values);
	    } else if (line.indexOf('=') > 0) {
		values.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
	    }
	}
	String def = top.get("Default");
	return def != null ? sections.get(def) : sections.values().iterator().next();
    }

    private static String get(Map<String, String> section, String key, String def) {
	String v = section.get(key);
	return v == null ? def : v;
    }

    /** Oracle's dbms_random.string with the option the program uses, 'u': upper-case letters. */
    public static String randomString(String option, int length) {
	StringBuilder b = new StringBuilder(length);
	for (int i = 0; i < length; i++)
	    b.append((char) ('A' + RANDOM.nextInt(26)));
	return b.toString();
    }
}
