package unnamed;

/**
 * Sort comparator for GameUtils.quickSort: negative when left goes first, positive when right
 * does, 0 when equal. sortType picks the key; descending reverses the order.
 */
public interface BattleListener {
	int compare(Object left, Object right, int sortType, boolean descending);
}
