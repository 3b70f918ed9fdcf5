package unnamed;

/**
 * A map arrow marker; its action selects the arrow's sprite sequence.
 */
public final class Arrow extends Actor {

    public int kind;
}
