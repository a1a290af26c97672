/**
 * An element Tools.sort can order.
 */
public interface Sortable {
	/**
	 * The key Tools.sort orders by.
	 */
	short getSortValue();
}
