/*
 * Holds position, size and speed for subclasses; applyConfig fills the size and speed fields from
 * an Attributes record.
 */
package unnamed;

public abstract class PositionedBase {

    protected int posX;
    protected int posY;

    protected int width;
    protected int height;

    protected int speed;

    protected void applyConfig(Attributes paramAttributes) {

        this.height = paramAttributes.width;
        this.width = paramAttributes.height;

        this.speed = paramAttributes.speed;
    }

}
