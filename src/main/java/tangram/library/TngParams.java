package tangram.library;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hierarchical parameters with "/" separated paths. The root holds all values keyed by the full
 * path; getSubParams returns a live view that reads and saves through the root.
 */
public class TngParams {
    private TngParams root;
    private String prefix;
    private TngParamsAccessor accessor;
    private Map<String, String> values = new TreeMap<String, String>();

    public TngParams() {
	this.root = this;
	this.prefix = "";
    }

    private TngParams(TngParams root, String prefix) {
	this.root = root;
	this.prefix = prefix;
    }

    public void setAccessor(TngParamsAccessor accessor) {
	root.accessor = accessor;
    }

    /** Nahradi obsah hodnotami z uloziska. */
    public void load() throws Exception {
	root.values = new TreeMap<String, String>(root.accessor.load());
    }

    /** Ulozi vsetky hodnoty cez ulozisko korena. */
    public void save() throws Exception {
	root.accessor.save(root.values);
    }

    /** Pohlad na podstrom, zdiela hodnoty s korenom. */
    public TngParams getSubParams(String path) {
	return new TngParams(root, key(path));
    }

    private String key(String name) {
	return prefix.length() == 0 ? name : prefix + "/" + name;
    }

    public String getString(String key, String def) {
	String v = root.values.get(key(key));
	return v == null ? def : v;
    }

    public int getInt(String key, int def) {
	return TngUtilities.strToInt(root.values.get(key(key)), def);
    }

    /** "true" alebo "1" je pravda. */
    public boolean getBoolean(String key, boolean def) {
	String v = root.values.get(key(key));
	if (v == null) return def;
	return v.equalsIgnoreCase("true") || v.equals("1");
    }

    public BigDecimal getBigDecimal(String key, BigDecimal def) {
	BigDecimal v = TngUtilities.stringToNumber(root.values.get(key(key)));
	return v == null ? def : v;
    }

    /** Hodnota null kluc odstrani. */
    public void setString(String key, String value) {
	if (value == null)
	    root.values.remove(key(key));
	else
	    root.values.put(key(key), value);
    }

    public void setInt(String key, int value) {
	setString(key, Integer.toString(value));
    }

    public void setBoolean(String key, boolean value) {
	setString(key, value ? "true" : "false");
    }

    public void setBigDecimal(String key, BigDecimal value) {
	setString(key, value == null ? null : value.toPlainString());
    }
}
