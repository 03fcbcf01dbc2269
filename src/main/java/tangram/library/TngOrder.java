package tangram.library;

/**
 * Ordering helpers for the table models; the static methods are inherited from SqlOrder.
 */
public class TngOrder extends SqlOrder {
}
