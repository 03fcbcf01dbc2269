package tangram.library;

import tangram.swing.table.TngColumn;

/**
 * A named preset ORDER BY, offered in the order selection list.
 */
public class TngOrderNamed {
    public String name;
    private String order;

    public TngOrderNamed(String name, String order) {
	this.name = name;
	this.order = order;
    }

    public String getOrder() {
	return order;
    }

    /** Index predvoleneho usporiadania s danym order, inak -1. */
    public static int find(TngOrderNamed[] names, String order) {
	if (names == null || order == null) return -1;
	for (int i = 0; i < names.length; i++) {
	    if (names[i].order != null && names[i].order.trim().equalsIgnoreCase(order.trim())) return i;
	}
	return -1;
    }

    /** Citatelny popis usporiadania: nazvy stlpcov so smerom, oddelene ciarkou. */
    public static String createDescription(TngColumn[] columns, String order) {
	if (TngUtilities.isEmpty(order)) return "";
	if (columns == null) return order;
	String h = "";
	for (SqlOrder o : SqlOrder.analyzeOrder(order)) {
	    for (TngColumn c : columns) {
		if (o.sqlName.equalsIgnoreCase(c.name)) {
		    o.userName = c.title;
		    break;
		}
	    }
	    h = TngUtilities.strExt(h, ", ", o.toString());
	}
	return h;
    }
}
