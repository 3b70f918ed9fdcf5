package unnamed;

/**
 * The type of FullScreenCanvas's world field; FullScreenCanvas only clears it.
 */
public class World {
}
