/*
 * Reads text from ResourceTable files. readFirstColumn loads a table, copies column 0 of each row
 * and clears it. lookupText keeps one table cached across calls and reloads it only when the path
 * changes; closeReader releases that cached table. Exceptions during loading or lookup are printed
 * and leave null results.
 */
package unnamed;

/**
 * 文本查找类，用于从资源表中查找文本内容
 */
public final class TextLookup {
  private static ResourceTable reader;
  private static String readerPath;

  /**
   * Rows with no columns leave a null entry, and a load that returns null makes the whole result
   * null.
   */
  public static String[] readFirstColumn(String path, int encoding) {
    String[] result = null;

    try {
      ResourceTable reader;
      if ((reader = ResourceTable.load(path)) != null) {
        int rowCount = reader.getRowCount();
        result = new String[rowCount];

        for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {
          String[] row = reader.getRow(rowIdx);

          if (0 < row.length) {
            result[rowIdx] = row[0];
          }
        }

        reader.clear();
      }
    } catch (Exception error) {
      error.printStackTrace();
    }

    return result;
  }

  /**
   * 查找指定ID的文本
   * 
   * @param path 资源文件路径
   * @param id   文本ID
   * @param hash 列索引
   * @return 查找到的文本
   */
  public static String lookupText(String path, String id, int hash) {
    String[] row = null;
    String result = null;

    if (id == null) {
      return null;
    }

    try {
      if (TextLookup.reader != null) {
        // 如果读取器不为空，且读取器路径与传入路径不相同，则重新加载资源
        if (!TextLookup.readerPath.equals(path)) {
          TextLookup.reader.clear();
          TextLookup.reader = ResourceTable.load(path);

          TextLookup.readerPath = path;
        }
      } else {
        TextLookup.reader = ResourceTable.load(path);
        TextLookup.readerPath = path;
      }

      if (TextLookup.reader != null) {
        row = TextLookup.reader.findRow(id);
      }
    } catch (Exception error) {
      error.printStackTrace();
    }

    if (row != null) {
      // hash selects the column of the matched row; a missing id or a failed load returns null.
      result = row[hash];
    }

    return result;
  }

  /**
   * 关闭文本读取器
   */
  public static void closeReader() {
    // With the cache set to null, the next lookupText loads its table again.
    if (TextLookup.reader != null) {
      TextLookup.reader.clear();
      TextLookup.reader = null;
    }
  }
}
