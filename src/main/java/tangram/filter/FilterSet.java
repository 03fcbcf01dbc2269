package tangram.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter conditions of a table, shown in TngPanelFilter and joined into one SQL condition.
 */
public class FilterSet {

	private String label;

	private List<FilterItem> items = new ArrayList<FilterItem>();

	public FilterSet() {
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void add(FilterItem item) {
		items.add(item);
	}

	public List<FilterItem> getItems() {
		return items;
	}

	/**
	 * Every item is asked, even one with no value, since it may still give a condition. For
	 * example "(A) AND (B)"; null when no item gives a condition.
	 */
	public String createFilterExpression() {
		String h = null;
		for (FilterItem item : items) {
			String e = item.createFilterExpression();
			if (e == null || e.trim().length() == 0)
				continue;
			h = (h == null ? "" : h + " AND ") + "(" + e + ")";
		}
		return h;
	}
}
