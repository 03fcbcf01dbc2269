package tangram.library;

/**
 * National-language hook for texts shown in the UI; returns the text unchanged.
 */
public final class Nat {

    private Nat() {}

    public static String x(String text) {
	return text;
    }
}
