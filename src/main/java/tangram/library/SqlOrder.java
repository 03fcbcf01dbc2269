package tangram.library;

import java.awt.Point;

/** Zaznam o orderby. */
public class SqlOrder {
    public String sqlName;
    public String userName;
    public boolean asc;

    public SqlOrder() {}

    public SqlOrder(String sqlName) {
	this(sqlName, sqlName, true);
    }

    public SqlOrder(String sqlName, String userName) {
	this(sqlName, userName, true);
    }

    public SqlOrder(String sqlName, String userName, boolean asc) {
	this.sqlName = sqlName;
	this.userName = userName;
	this.asc = asc;
	// An empty or null userName falls back to sqlName, so toString shows the column name.
	if (userName == null || userName.length() == 0) {
	    this.userName = sqlName;
	}
    }

    public String toString() {
	return userName + (asc ? " (Asc)" : " (Desc)");
    }

    /** Zoradenie pre order by, bez ASC, resp. s DESC. */
    public String getForOrder() {
	// Ascending emits the bare name and relies on ascending being the SQL default.
	if (asc) return sqlName;
	return sqlName + " DESC";
    }

    /**
     * Najde zoradeny stlpec v zozname order. Ak sa najde, vrati 1, resp. -1, ak je zoradeny zostupne.
     * Ak nie, vrati 0. Do p.x ulozi poradie stlpca (od 1) a do p.y pocet poloziek.
     */
    public static int findInOrder(String order, String sqlName, Point p) {
	if (p != null) p.setLocation(0, 0);
	if (order == null || order.length() == 0) return 0;
	// This quick substring test only rejects orders that cannot contain the column. The exact
	// per-item match below decides.
	int f = order.indexOf(sqlName);
	if (f < 0) return 0;

	String items[] = order.split(",");
	// Counts every comma item, empty ones too. For example, "a,,b" gives 3.
	if (p != null) p.y = items.length;
	for (int i = 0; i < items.length; i++) {
	    String column = items[i].trim();
	    if (column.length() == 0) continue;
	    boolean asc = true;
	    // The suffixes must be upper case and preceded by a space. The trimmed remainder must
	    // equal sqlName exactly.
	    if (column.endsWith(" ASC")) column = TngUtilities.strCutEnd(column, 4).trim();
	    else
		if (column.endsWith(" DESC")) {
		    asc = false;
		    column = TngUtilities.strCutEnd(column, 5).trim();
		}
	    if (column.equals(sqlName)) {
		if (p != null) p.x = i + 1;
		return asc ? 1 : -1;
	    }
	}
	return 0;
    }

    /** Zo zoznamu Order vysyntetizuje hodnotu pre "order by". Odstrani asc. */
    public static String synthesizeOrder(SqlOrder o[]) {
	if (o == null || o.length == 0) return "";

	String order = "";
	for (int i = 0; i < o.length; i++) {
	    if (i > 0) order += ",";
	    order += o[i].getForOrder();
	}

	return order;
    }

    /** Rozlozi order by na zoznam SqlOrder. Prazdne polozky vynecha. */
    public static SqlOrder[] analyzeOrder(String order) {
	if (order == null || order.length() == 0) return new SqlOrder[0];

	String items[] = order.split(",");
	SqlOrder o[] = new SqlOrder[items.length];
	int n = 0;
	for (int i = 0; i < items.length; i++) {
	    String column = items[i].trim();
	    if (column.length() == 0) continue;
	    boolean asc = true;
	    if (column.endsWith(" ASC")) column = TngUtilities.strCutEnd(column, 4).trim();
	    else
		if (column.endsWith(" DESC")) {
		    asc = false;
		    column = TngUtilities.strCutEnd(column, 5).trim();
		}
	    // Empty items are skipped, so n can be less than items.length.
	    o[n++] = new SqlOrder(column, column, asc);
	}

	// Shrinks to the filled entries. For example, "a, ,b DESC" gives two SqlOrder items.
	SqlOrder oo[] = new SqlOrder[n];
	System.arraycopy(o, 0, oo, 0, n);
	return oo;
    }

    /** Zoradi len podla jedneho stlpca. Ak je stlpec zoradeny vzostupne, zoradi zostupne, inak vzostupne. */
    public static String changeOrderSimple(String order, String sqlName) {
	if (sqlName == null || sqlName.length() == 0) return order;

	// findInOrder is negated. Ascending (1) becomes -1, which gives DESC. Descending (-1) or
	// absent (0) gives ascending. Any other columns are dropped.
	int o = -SqlOrder.findInOrder(order, sqlName, null);
	if (o >= 0) order = sqlName;
	else
	    order = sqlName + " DESC";

	return order;
    }

    /** Multi comparator. Ak nie je v orderby, da ho tam vzostupne, ak tam je, otoci smer. */
    public static String changeOrderMulti(String order, String sqlName) {
	if (sqlName == null || sqlName.length() == 0) return order;

	SqlOrder o[] = SqlOrder.analyzeOrder(order);
	int i;
	for (i = 0; i < o.length; i++) {
	    if (sqlName.equals(o[i].sqlName)) {
		o[i].asc = !o[i].asc;
		break;
	    }
	}
	order = SqlOrder.synthesizeOrder(o);
	// i reaches o.length only when no item matched. The column is then appended ascending at the
	// end. For example, "a,b DESC" with "b" gives "a,b", and with "c" gives "a,b DESC,c".
	if (i >= o.length) {
	    if (order.length() > 0) order += ",";
	    order += sqlName;
	}
	return order;
    }
}
