package tangram.library;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Databases for the login panel, read from sql.ini in the working directory: one section per
 * database, optional "Default=section" before the first section. Absent keys use the
 * TngConnection.DEF_* values; a missing file gives one database built from them.
 */
public class TngSqlConfig {
    private Map<String, Map<String, String>> databases;
    private String defDatabase;

    public TngSqlConfig() throws IOException {
	databases = TngParamsAccessorFile.readIni(new File(System.getProperty("user.dir"), "sql.ini"));
	Map<String, String> top = databases.remove("");
	if (top != null) defDatabase = top.get("Default");
	if (databases.isEmpty()) databases.put(TngConnection.DEF_SERVICE, new LinkedHashMap<String, String>());
	if (defDatabase == null) defDatabase = databases.keySet().iterator().next();
    }

    /** Mena databaz v poradi suboru. */
    public String[] getDatabases() {
	return databases.keySet().toArray(new String[0]);
    }

    public String getDefDatabase() {
	return defDatabase;
    }

    public String getDefUser(String db) {
	return get(db, "User", TngConnection.DEF_USER);
    }

    public String getDefPassword(String db) {
	return get(db, "Password", null);
    }

    public String getDefSchema(String db) {
	return get(db, "Schema", TngConnection.DEF_SCHEMA);
    }

    /** Nastavi pripojenie k databaze db. Meno, heslo a schemu nastavuje volajuci. */
    public void setConnection(String db, TngConnection c) throws TngException {
	if (!databases.containsKey(db)) throw new TngException("Neznáma databáza " + db + ".");
	c.setDriver(get(db, "Driver", TngConnection.DEF_DRIVER));
	c.setType(get(db, "Type", TngConnection.DEF_TYPE));
	c.setHost(get(db, "Host", TngConnection.DEF_HOST));
	c.setPort(TngUtilities.strToInt(get(db, "Port", null), TngConnection.DEF_PORT));
	c.setService(get(db, "Service", TngConnection.DEF_SERVICE));
	c.setServer(get(db, "Server", TngConnection.DEF_SERVER));
	c.setProtocol(get(db, "Protocol", TngConnection.DEF_PROTOCOL));
	c.setLoginTimeout(TngUtilities.strToInt(get(db, "LoginTimeout", null), TngConnection.DEF_LOGIN_TIMEOUT));
	c.setAutoCommit(Boolean.parseBoolean(get(db, "AutoCommit", Boolean.toString(TngConnection.DEF_AUTOCOMMIT))));
    }

    /** Hodnota kluca v sekcii db, inak def; null vrati ako "". */
    private String get(String db, String key, String def) {
	Map<String, String> values = databases.get(db);
	String v = values == null ? null : values.get(key);
	if (v == null) v = def;
	return v == null ? "" : v;
    }
}
