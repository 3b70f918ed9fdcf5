package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tile grid loaded from a resource; columns and rows give its size and tileWidth and tileHeight are
 * kept as read from the header.
 */
public final class TileLayer extends Size {

    private short[] tiles;
    int tileWidth;
    int tileHeight;
    int columns;
    int rows;

    private TileLayer(int tileWidth, int tileHeight, int columns, int rows, short[] tiles) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.columns = columns;
        this.rows = rows;
        this.tiles = tiles;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..columns-1 by 0..rows-1. Tiles are stored row
     * by row, so (3, 2) on a 20-wide map is index 43.
     */
    public final int getTile(int x, int y) {
        if (x < 0 || x >= columns || y < 0 || y >= rows) {
            throw new IndexOutOfBoundsException();
        }

        return tiles[x + y * columns];
    }

    /**
     * Returns null if the resource is missing, the header int or the version byte 3 does not
     * match, or reading throws.
     */
    public static TileLayer load(String resource) {

        InputStream is = "".getClass().getResourceAsStream(resource);
        if (is == null) {
            return null;
        }
        try {
            if (GameUtils.readInt(is, 0) == 0x424C4159) {
                if (GameUtils.readByte(is) == 3) {
                    int tileWidth = GameUtils.readShort(is, 1);
                    int tileHeight = GameUtils.readShort(is, 1);

                    int width = GameUtils.readShort(is, 1);
                    int height = GameUtils.readShort(is, 1);

                    // For example, 20 by 15 means 300 shorts follow the header. A zero width or
                    // height gives an empty map.
                    int size = width * height;
                    short[] tiles = new short[size];

                    for (int i = 0; i < size; i++) {
                        tiles[i] = (short) GameUtils.readShort(is, 1);
                    }

                    return new TileLayer(tileWidth, tileHeight, width, height, tiles);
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
