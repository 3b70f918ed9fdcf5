package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map actor: the player, an NPC, an enemy, a box or an arrow. The fields come from
 * PositionedBase with these meanings: posX and posY are the pixel anchor (the bottom centre of the
 * actor, so cell (x, y) is pixel (x * 16 + 8, (y + 1) * 16)), width and height are the cell the
 * actor stands on, and speed is the current action, which is also the sprite sequence.
 */
public abstract class Actor extends PositionedBase {

    public Sprite sprite;

    /** Sprite file and png the sprite was built from, so it can be rebuilt after a battle. */
    public String spriteFile;
    public String imageFile;

    public boolean visible = true;

    public final void setPixel(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void setCell(int x, int y) {
        width = x;
        height = y;
    }

    public void setAction(int action) {
        speed = action;
        if (sprite != null) {
            sprite.setSequenceIndex(action);
        }
    }

    public void update() {
        if (sprite != null) {
            sprite.update();
        }
    }

    public void draw(Graphics g, int x, int y) {
        if (visible && sprite != null) {
            sprite.draw(g, x, y);
        }
    }

    public void setLookAction(int action) {
    }

    public void paintLook(Graphics g, int x, int y) {
    }
}
