/*
 * Base class whose protected int value subclasses set and anyone can read.
 */
package unnamed;

public abstract class ValueHolder {

    protected int value;

    public final int getValue() {
        return value;
    }
}
