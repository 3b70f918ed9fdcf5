/*
 * Reads a table of entries from a bundled resource: a header int that must match a fixed marker, a
 * version byte that must be 1, a short count, then per entry three shorts and a string. Each entry
 * keeps its width, height and a path made by prefixing TileMap's map directory to that string.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceEntry implements TextListener {
  int width;
  int height;
  public String path;

  private ResourceEntry(int id, int width, int height, String path) {
    this.width = width;
    this.height = height;
    this.path = path;
  }

  public final void onMessage(DataReader channel, String msg) {
  }

  /**
   * Returns null for a null path, a missing resource, a wrong marker or version, or an
   * IOException; once opened, the stream is closed in the finally block on every path.
   */
  public static ResourceEntry[] loadTable(String path) {
    if (path == null) {
      return null;
    } else {
      InputStream stream;
      if ((stream = "".getClass().getResourceAsStream(path)) == null) {
        return null;
      } else {
        ResourceEntry[] entries = null;

        parse: {
          try {
            if (GameUtils.readInt(stream, 0) == 1111840325) {
              if (GameUtils.readByte(stream) != 1) {
                entries = null;
                break parse;
              }

              entries = new ResourceEntry[GameUtils.readShort(stream, 1)];

              for(int i = 0; i < entries.length; ++i) {
                int id = GameUtils.readShort(stream, 1);
                int width = GameUtils.readShort(stream, 1);
                int height = GameUtils.readShort(stream, 1);
                String fileName = GameUtils.readString(stream, 0);
                entries[i] = new ResourceEntry(id, width, height, TileMap.getMapDirectory() + fileName);
              }
            } else {
              entries = null;
            }
          } catch (IOException e) {
            e.printStackTrace();
            entries = null;
          } finally {
            try {
              stream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }

          }

          return entries;
        }

        return entries;
      }
    }
  }
}
