package unnamed;

/**
 * Starts inverted so that the first include sets all four edges. The edges mean nothing while
 * dirty is false.
 */
public final class Bounds {

    int minX = Integer.MAX_VALUE; // Minimum X coordinate of any included rectangle
    int minY = Integer.MAX_VALUE; // Minimum Y coordinate of any included rectangle
    int maxX = Integer.MIN_VALUE; // Maximum X coordinate of any included rectangle
    int maxY = Integer.MIN_VALUE; // Maximum Y coordinate of any included rectangle
    boolean dirty; // Whether any rectangle has been included

    /**
     * Include a rectangle in the bounds.
     * @param x X position of the rectangle
     * @param y Y position of the rectangle
     * @param w Width of the rectangle
     * @param h Height of the rectangle
     */
    public final void include(int x, int y, int w, int h) {
        if (x < minX) {
            minX = x;
        }
        if (y < minY) {
            minY = y;
        }
        // The max edges are exclusive: x 10 with w 5 stores 15.
        if ((x + w) > maxX) {
            maxX = x + w;
        }
        if ((y + h) > maxY) {
            maxY = y + h;
        }
        dirty = true;
    }

}
