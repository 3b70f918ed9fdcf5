package unnamed;

/**
 * The type of GameCanvas2's world field; GameCanvas2 only clears it.
 */
public class World {
}
