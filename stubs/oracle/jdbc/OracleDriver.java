package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Oracle server: a JDBC driver for TngConnection's jdbc:oracle:thin URL that hands
 * every statement to the H2 database SERVICE_NAME, in Oracle mode, served by H2's TCP server on
 * HOST and PORT. It rewrites only what the program's SQL uses and H2 lacks: alter session, dates
 * written as 'dd.mm.yyyy[ hh24:mi:ss]' strings and (+) outer joins; whole numbers come back plain.
 */
public class OracleDriver implements Driver {

    /** H2 settings of every connection. ALL_TABLES lies in PUBLIC, Oracle sorts nulls last. */
    public static final String H2_SETTINGS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;SCHEMA_SEARCH_PATH=PUBLIC";

    private static final Pattern URL_HOST = Pattern.compile("\\(HOST=([^)]*)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern URL_PORT = Pattern.compile("\\(PORT=([^)]*)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern URL_SERVICE = Pattern.compile("\\(SERVICE_NAME=([^)]*)\\)", Pattern.CASE_INSENSITIVE);

    private static final Pattern ALTER_SESSION = Pattern.compile("\\s*alter\\s+session\\s+set\\s+(\\w+)\\s*=\\s*(.*?)\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern LITERAL = Pattern.compile("'[^']*(?:''[^']*)*'");
    /** NLS_DATE_FORMAT 'dd.mm.yyyy hh24:mi:ss'; the time may be left out. */
    private static final Pattern NLS_DATE = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})(?: (\\d{1,2}):(\\d{1,2}):(\\d{1,2}))?");
    private static final Pattern TO_DATE_OPEN = Pattern.compile("to_date\\s*\\(\\s*\\z", Pattern.CASE_INSENSITIVE);
    private static final Pattern OUTER_COLUMN = Pattern.compile("([\\w$#]+)\\.[\\w$#]+\\s*\\(\\+\\)");

    static {
	try {
	    DriverManager.registerDriver(new OracleDriver());
	} catch (SQLException e) {
	    throw new ExceptionInInitializerError(e);
	}
    }

    public boolean acceptsURL(String url) {
	return url != null && url.startsWith("jdbc:oracle:");
    }

    public Connection connect(String url, Properties info) throws SQLException {
	if (!acceptsURL(url)) return null;
	String h2url = "jdbc:h2:tcp://" + urlPart(URL_HOST, url) + ":" + urlPart(URL_PORT, url) + "/" + urlPart(URL_SERVICE, url) + H2_SETTINGS;
	try {
	    return wrap(new org.h2.Driver().connect(h2url, info));
	} catch (SQLException e) {
	    // TngConnection.isErrorLogin recognizes a wrong name or password by Oracle's code.
	    if ("28000".equals(e.getSQLState())) throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
	    throw e;
	}
    }

    private static String urlPart(Pattern p, String url) throws SQLException {
	Matcher m = p.matcher(url);
	if (!m.find()) throw new SQLException("Missing " + p.pattern() + " in " + url);
	return m.group(1).trim();
    }

    /** Connection whose statements translate their SQL; getConnection of a statement returns it. */
    public static Connection wrap(final Connection h2) {
	return (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { Connection.class }, new InvocationHandler() {
	    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (name.equals("prepareStatement")) args[0] = translate((String) args[0]);
		Object result = call(h2, method, args);
		if (name.equals("createStatement") || name.equals("prepareStatement")) return wrap((Statement) result, (Connection) proxy);
		return result;
	    }
	});
    }

    private static Statement wrap(final Statement st, final Connection connection) {
	Class<?> type = (st instanceof PreparedStatement) ? PreparedStatement.class : Statement.class;
	return (Statement) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
	    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (name.equals("getConnection")) return connection;
		if (name.startsWith("execute") || name.equals("addBatch")) {
		    if (args != null && args.length > 0 && args[0] instanceof String) args[0] = translate((String) args[0]);
		}
		if (name.equals("setString") && args[1] != null) {
		    // A date string bound to a DATE parameter is converted as Oracle's NLS_DATE_FORMAT does.
		    Timestamp t = nlsDate((String) args[1]);
		    int i = (Integer) args[0];
		    if (t != null && ((PreparedStatement) st).getParameterMetaData().getParameterType(i) == Types.TIMESTAMP) {
			((PreparedStatement) st).setTimestamp(i, t);
			return null;
		    }
		}
		Object result = call(st, method, args);
		return (result instanceof ResultSet) ? wrap((ResultSet) result) : result;
	    }
	});
    }

    /** Result set whose numbers look as Oracle's: H2 gives a whole NUMBER (DECFLOAT) as 1E+1, Oracle as 10. */
    private static ResultSet wrap(final ResultSet rs) {
	return (ResultSet) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { ResultSet.class }, new InvocationHandler() {
	    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = call(rs, method, args);
		if (result instanceof BigDecimal && ((BigDecimal) result).scale() < 0) return ((BigDecimal) result).setScale(0);
		if (result instanceof java.sql.ResultSetMetaData) return wrap((java.sql.ResultSetMetaData) result);
		return result;
	    }
	});
    }

    /** Metadata that names the column types as Oracle does: VARCHAR2, NUMBER and DATE, as the schema declares them. */
    private static java.sql.ResultSetMetaData wrap(final java.sql.ResultSetMetaData md) {
	return (java.sql.ResultSetMetaData) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { java.sql.ResultSetMetaData.class }, new InvocationHandler() {
	    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = call(md, method, args);
		if (!method.getName().equals("getColumnTypeName")) return result;
		if ("CHARACTER VARYING".equals(result)) return "VARCHAR2";
		if ("NUMERIC".equals(result) || "DECFLOAT".equals(result) || "BIGINT".equals(result) || "INTEGER".equals(result)) return "NUMBER";
		if ("TIMESTAMP".equals(result)) return "DATE";
		return result;
	    }
	});
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
	try {
	    return method.invoke(target, args);
	} catch (InvocationTargetException e) {
	    throw e.getCause();
	}
    }

    /** Oracle SQL of the program as H2 SQL. */
    public static String translate(String sql) {
	if (sql == null) return null;
	Matcher m = ALTER_SESSION.matcher(sql);
	if (m.matches()) {
	    if (m.group(1).equalsIgnoreCase("CURRENT_SCHEMA")) return "SET SCHEMA " + m.group(2);
	    // NLS settings: the date format is what nlsDate reads; H2 has no other equivalent.
	    return "";
	}
	sql = translateDates(sql);
	while (mask(sql).contains("(+)"))
	    sql = translateOuterJoin(sql);
	return sql;
    }

    /** The date in Oracle's NLS_DATE_FORMAT, or null when s is not such a date. */
    public static Timestamp nlsDate(String s) {
	Matcher m = NLS_DATE.matcher(s);
	if (!m.matches()) return null;
	try {
	    return Timestamp.valueOf(LocalDateTime.of(num(m, 3), num(m, 2), num(m, 1), num(m, 4), num(m, 5), num(m, 6)));
	} catch (DateTimeException e) {
	    return null;
	}
    }

    private static int num(Matcher m, int group) {
	return m.group(group) == null ? 0 : Integer.parseInt(m.group(group));
    }

    /** Date string literals become TIMESTAMP literals, except the first argument of to_date. */
    private static String translateDates(String sql) {
	Matcher m = LITERAL.matcher(sql);
	StringBuilder b = new StringBuilder();
	while (m.find()) {
	    String literal = m.group();
	    Timestamp t = nlsDate(literal.substring(1, literal.length() - 1));
	    if (t != null && !TO_DATE_OPEN.matcher(sql).region(0, m.start()).find()) literal = "TIMESTAMP '" + t + "'";
	    m.appendReplacement(b, Matcher.quoteReplacement(literal));
	}
	m.appendTail(b);
	return b.toString();
    }

    /** The SQL with the contents of string literals blanked, so that only its structure is searched. */
    private static String mask(String sql) {
	StringBuilder b = new StringBuilder(sql);
	Matcher m = LITERAL.matcher(sql);
	while (m.find())
	    for (int i = m.start() + 1; i < m.end() - 1; i++)
		b.setCharAt(i, ' ');
	return b.toString();
    }

    /**
     * Rewrites the query block holding the first (+): "FROM A a, B b WHERE a.x=b.y(+) AND c" becomes
     * "FROM A a LEFT JOIN B b ON a.x=b.y WHERE c". The conditions are the top-level AND terms of
     * the WHERE, also inside parentheses that hold a (+).
     */
    private static String translateOuterJoin(String sql) {
	String k = mask(sql);
	int p = k.indexOf("(+)");
	// The block is the innermost "(SELECT ...)" around the (+), else the whole statement.
	int start = 0, end = k.length();
	for (int i = p - 1, depth = 0; i >= 0; i--) {
	    char c = k.charAt(i);
	    if (c == ')') depth++;
	    else if (c == '(' && depth > 0) depth--;
	    else if (c == '(' && k.substring(i + 1).trim().toUpperCase().startsWith("SELECT")) {
		start = i + 1;
		end = closing(k, i);
		break;
	    }
	}
	String block = sql.substring(start, end), kb = k.substring(start, end);
	int from = keyword(kb, "FROM", 0);
	int where = keyword(kb, "WHERE", from);
	int whereEnd = keyword(kb, "GROUP\\s+BY|ORDER\\s+BY|HAVING", where);
	if (whereEnd < 0) whereEnd = kb.length();

	List<String> terms = new ArrayList<String>();
	andTerms(block.substring(where + 5, whereEnd), terms);
	Map<String, List<String>> joins = new LinkedHashMap<String, List<String>>();
	List<String> rest = new ArrayList<String>();
	for (String term : terms) {
	    Matcher m = OUTER_COLUMN.matcher(mask(term));
	    if (!m.find()) {
		rest.add(term);
		continue;
	    }
	    String alias = m.group(1).toUpperCase();
	    if (!joins.containsKey(alias)) joins.put(alias, new ArrayList<String>());
	    joins.get(alias).add(term.replace("(+)", ""));
	}

	List<String> inner = new ArrayList<String>();
	StringBuilder outer = new StringBuilder();
	for (String table : split(block.substring(from + 4, where), ",")) {
	    String[] words = table.split("\\s+");
	    List<String> on = joins.get(words[words.length - 1].toUpperCase());
	    if (on == null) inner.add(table);
	    else outer.append(" LEFT JOIN ").append(table).append(" ON ").append(String.join(" AND ", on));
	}
	String joined = "FROM " + String.join(" CROSS JOIN ", inner) + outer + (rest.isEmpty() ? " " : " WHERE " + String.join(" AND ", rest) + " ");
	return sql.substring(0, start) + block.substring(0, from) + joined + block.substring(whereEnd) + sql.substring(end);
    }

    /** The top-level AND terms of a condition; parentheses around a term with a (+) are opened. */
    private static void andTerms(String condition, List<String> terms) {
	for (String term : split(condition, "\\bAND\\b")) {
	    String k = mask(term);
	    if (k.startsWith("(") && closing(k, 0) == k.length() - 1 && k.contains("(+)"))
		andTerms(term.substring(1, term.length() - 1), terms);
	    else
		terms.add(term);
	}
    }

    /** Splits at the separator outside parentheses and literals; the parts are trimmed. */
    private static List<String> split(String s, String separator) {
	String k = mask(s);
	List<String> parts = new ArrayList<String>();
	int last = 0;
	Matcher m = Pattern.compile(separator, Pattern.CASE_INSENSITIVE).matcher(k);
	while (m.find())
	    if (depth(k, m.start()) == 0) {
		parts.add(s.substring(last, m.start()).trim());
		last = m.end();
	    }
	parts.add(s.substring(last).trim());
	return parts;
    }

    /** Start of the first keyword outside parentheses at or after from, else -1. */
    private static int keyword(String k, String regex, int from) {
	Matcher m = Pattern.compile("\\b(" + regex + ")\\b", Pattern.CASE_INSENSITIVE).matcher(k);
	while (m.find(from)) {
	    if (depth(k, m.start()) == 0) return m.start();
	    from = m.end();
	}
	return -1;
    }

    private static int depth(String k, int pos) {
	int depth = 0;
	for (int i = 0; i < pos; i++)
	    if (k.charAt(i) == '(') depth++;
	    else if (k.charAt(i) == ')') depth--;
	return depth;
    }

    /** Index of the parenthesis that closes the one at open. */
    private static int closing(String k, int open) {
	for (int i = open, depth = 0; i < k.length(); i++)
	    if (k.charAt(i) == '(') depth++;
	    else if (k.charAt(i) == ')' && --depth == 0) return i;
	return k.length();
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
	return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
	return 1;
    }

    public int getMinorVersion() {
	return 0;
    }

    public boolean jdbcCompliant() {
	return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
	throw new SQLFeatureNotSupportedException();
    }
}
