/*
 * Holds one menu row: its text and anchor with alignment, normal and focused colours, an optional
 * highlight painter placed relative to the anchor, the index and value handed to listeners, and
 * the neighbour links that ItemMenu follows on key presses.
 */
package unnamed;

public final class MenuEntry {
    public boolean focused;
    public boolean hasImage;
    public int posX;
    public int posY;
    public int index;
    public int value;
    public String text;
    public int highlightColor;
    public int textColor;
    public boolean visible;
    public int align;
    public BorderPainter icon;
    public int iconX;
    public int iconY;
    public int iconW;
    public int iconH;

    /**
     * A null link means that key keeps focus on this row.
     */
    public MenuEntry up;
    public MenuEntry down;
    public MenuEntry left;
    public MenuEntry right;

    /**
     * New rows start visible with empty text.
     */
    public MenuEntry() {
        this.text = "";
        this.highlightColor = 15855325;
        this.textColor = 5912584;
        this.visible = true;
    }

    public final void linkNeighbors(MenuEntry up, MenuEntry down, MenuEntry left, MenuEntry right) {
        this.up = up;
        this.down = down;
        this.left = null;
        this.right = null;
    }

    public final void setIcon(BorderPainter image, int x, int y, int w, int h) {
        this.icon = image;
        this.iconX = x;
        this.iconY = 1;
        this.iconW = w;
        this.iconH = h;
        this.hasImage = true;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
