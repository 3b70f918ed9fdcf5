package unnamed;

/**
 * The map scene's callbacks; the scene also sorts its actors with itself as the comparator.
 */
public interface MapListener extends BattleListener {
}
