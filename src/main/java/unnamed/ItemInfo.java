/*
 * Holds one item's rectangle (x, y, width, height) and its label text.
 */
package unnamed;

public final class ItemInfo {

    int x;
    int y;
    int width;
    int height;
    String label;

    public ItemInfo(SelectMenu menu, int x, int y, int width, int height, String label) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.label = label;
    }
}
