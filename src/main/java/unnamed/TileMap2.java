package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tile grid loaded from a resource; width2 and height2 give its size and offsetX and offsetY are
 * kept as read from the header.
 */
public final class TileMap2 extends Size {

    private short[] tiles;
    int offsetX;
    int offsetY;
    int width2;
    int height2;

    private TileMap2(int offsetX, int offsetY, int width2, int height2, short[] tiles) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width2 = width2;
        this.height2 = height2;
        this.tiles = tiles;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..width2-1 by 0..height2-1. Tiles are stored row
     * by row, so (3, 2) on a 20-wide map is index 43.
     */
    public final int getTile(int x, int y) {
        if (x < 0 || x >= width2 || y < 0 || y >= height2) {
            throw new IndexOutOfBoundsException();
        }

        return tiles[x + y * width2];
    }

    /**
     * Returns null if the resource is missing, the header int or the version byte 3 does not
     * match, or reading throws.
     */
    public static TileMap2 load(String resource) {

        InputStream is = "".getClass().getResourceAsStream(resource);
        if (is == null) {
            return null;
        }
        try {
            if (GameUtils.readInt(is, 0) == 0x424C4159) {
                if (GameUtils.readByte(is) == 3) {
                    int offsetX = GameUtils.readShort(is, 1);
                    int offsetY = GameUtils.readShort(is, 1);

                    int width = GameUtils.readShort(is, 1);
                    int height = GameUtils.readShort(is, 1);

                    // For example, 20 by 15 means 300 shorts follow the header. A zero width or
                    // height gives an empty map.
                    int size = width * height;
                    short[] tiles = new short[size];

                    for (int i = 0; i < size; i++) {
                        tiles[i] = (short) GameUtils.readShort(is, 1);
                    }

                    return new TileMap2(offsetX, offsetY, width, height, tiles);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early null returns after the stream was opened.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
