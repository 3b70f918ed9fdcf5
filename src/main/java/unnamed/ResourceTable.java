/*
 * Loads a binary table resource into one typed array per column and answers row queries as
 * strings. load checks a header, reads a type code and name for each column, then reads the values
 * row by row. While reading, it builds an index from each row's key-column value, as text, to that
 * row's number. getRow formats one row from the column arrays, and findRow reaches a row through
 * the index. These arrays and the index are filled once by load, and clear drops them.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 表读写类
 *
 */
public final class ResourceTable {

	private int columnCount; //列数
	private int rowCount;    //行数
	/**
	 * Type code per column (1 byte, 2 short, 3 int, 4 String), which decides the array type held
	 * at the same position in columns.
	 */
	private int[] types;     //列类型
	/**
	 * Maps the key column's value, as text, to an Integer row number.
	 */
	private Hashtable index; //行索引
	/**
	 * One array per column, each rowCount long.
	 */
	private Object[] columns;//列数据

	/**
	 * 读取一个表资源文件
	 * @param fn 文件名称
	 * @return 一个完整的表对象
	 */
	public static ResourceTable load(String fn) {
		try {
			// The resource is looked up through the String class, so a name without a leading
			// slash resolves relative to that class's package; a missing resource gives null.
			InputStream in = null;

			// 打开表文件
			if ((in = fn.getClass().getResourceAsStream( fn )) == null) return null;

			try {
				// 检查文件头
				int i, j, k;
				// Header order: a 2-byte magic read big-endian, a version byte, a flags byte, a
				// 4-byte length, the key column, the column count and a 2-byte row count. Bit 7 of
				// the flags sets the byte order for every later multi-byte field, and its low four
				// bits give the string format.
				int magic = readShort(in, 0);
				int version = readByte(in);
				int flags = readByte(in);
				int flib = (flags & 0x80) >> 7;
				int format = flags & 0x0f;
				int dataLength = readInt(in, flib);
				int keyColumn = readByte( in );
				int cols = readByte( in );
				int rows = readShort( in, flib );
				// Any mismatch returns null; the return still passes through the finally block, so
				// the stream is closed.
				if (magic != 0x4442 || format != 1 || version != 1 || keyColumn < 0 || keyColumn >= cols) return null;

				//读取列类型
				int[] types = new int[cols];
				String[] names = new String[cols];
				Object[] columns = new Object[cols];
				for (i = 0; i < cols; i++) {
					types[i] = readByte( in );
					names[i] = readString( in, flib, format );
					switch (types[i]) {
						case 0x01:
							// An unknown type code makes load return null.
							columns[i] = new byte[rows];
							break;
						case 0x02:
							columns[i] = new short[rows];
							break;
						case 0x03:
							columns[i] = new int[rows];
							break;
						case 0x04:
							columns[i] = new String[rows];
							break;
						default:
							DebugLog.log("default");
							return null;
					}
				}

				//读取字段数据
				Hashtable index = new Hashtable(rows);
				String key = null;
				Integer rowKey = null;
				// Values are stored row-major: each row holds one value per column, in column
				// order.
				for (i = 0; i < rows; i++) {
					for (j = 0; j < cols; j++) {
						Object column = columns[j];
						switch (types[j]) {
							case 0x01: {
								//byte
								byte[] c = (byte[])column;
								c[i] = (byte)(readByte( in ));
								if (j == keyColumn) {
									// Numeric keys are the decimal text of the stored signed
									// value, so a byte read as 200 is stored as -56 and keyed
									// "-56".
									key = "" + c[i];
									rowKey = new Integer(i);
								}
							} break;
							case 0x02: {
								//short
								short[] c = (short[])column;
								c[i] = (short)(readShort( in, flib ));
								if (j == keyColumn) {
									key = "" + c[i];
									rowKey = new Integer(i);
								}
							} break;
							case 0x03: {
								//int
								int[] c = (int[])column;
								c[i] = readInt( in, flib );
								if (j == keyColumn) {
									key = "" + c[i];
									rowKey = new Integer(i);
								}
							} break;
							case 0x04: {
								//string
								String[] c = (String[])column;
								c[i] = readString( in, flib, format );
								if (j == keyColumn) {
									key = c[i];
									rowKey = new Integer(i);
								}
							} break;
							default:
								DebugLog.log("j=" + j);
								DebugLog.log("i=" + i);
								DebugLog.log("wrong");
						}
					}
					// A later row with the same key replaces the earlier entry, so findRow returns
					// the last such row.
					index.put( key, rowKey );
				}

				// 创建表
				ResourceTable table = new ResourceTable();
				table.columnCount = cols;
				table.rowCount = rows;
				table.types = types;
				table.index = index;
				table.columns = columns;
				return table;
			} catch (Exception e) {
				// 发生错误
				throw e;
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			// I/O errors, including EOFException from a truncated file, reach the caller unchecked
			// through rethrow instead of producing null.
			throw rethrow(t);
		}
	}

	/**
	 * 清除表
	 */
	public final void clear() {
		// Afterwards findRow gives null for any key, and getRow throws NullPointerException
		// because columns is null; rowCount keeps its old value.
		types = null;
		index.clear();
		columns = null;
	}

	/**
	 * 获得表的行数
	 * @return 行数
	 */
	public final int getRowCount() {
		return rowCount;
	}

	/**
	 * 读取表的一行数据
	 * @param row 行号
	 * @return 一行数据
	 */
	public final String[] getRow(int row) {
		// row must be 0 to rowCount-1. Byte and short values are masked to unsigned, so a stored
		// byte -1 comes back as "255" and a short -1 as "65535".
		String[] result = new String[columnCount];

		//读取字段数据
		for (int j = 0; j < columnCount; j++) {
			Object column = columns[j];
			switch (types[j]) {
				case 0x01: {
					//byte
					byte[] c = (byte[])column;
					result[j] = "" + (0xFF & c[row]);
				} break;
				case 0x02: {
					//short
					short[] c = (short[])column;
					result[j] = "" + (0xFFFF & c[row]);
				} break;
				case 0x03: {
					//int
					int[] c = (int[])column;
					result[j] = "" + c[row];
				} break;
				case 0x04: {
					//string
					String[] c = (String[])column;
					result[j] = c[row];
				} break;
			}
		}
		return result;
	}

	/**
	 * 通过关键索引查询一个行数据
	 * @param key 索引关键字
	 * @return 一行数据
	 */
	public final String[] findRow(String key) {
		// Hashtable.get throws NullPointerException for a null key; an unknown key gives null.
		Integer row = (Integer)index.get( key );
		return row != null ? getRow( row.intValue() ) : null;
	}

	/**
	 * 利用输入流读取一个单字节整数
	 * @param in 输入流
	 * @return 如果成功读取，则返回一个整数
	 * @throws IOException 如果发生I/O错误
	 */
	private static int readByte(InputStream in)
	throws IOException {
		int c1 = in.read();
		if (c1 < 0) throw new EOFException();
		return c1;
	}

	/**
	 * 利用输入流读取一个整型的数字
	 * @param in 输入流
	 * @param endian 字节顺序 0 为大端顺序; 1 为小端顺序
	 * @return 如果成功读取，则返回一个整数
	 * @throws IOException 如果发生I/O错误
	 */
	private static int readShort(InputStream in, int endian)
	throws IOException {
		int c1 = in.read(), c2 = in.read();
		if ((c1 | c2) < 0) throw new EOFException();
		// With endian 0 the first byte is high, so the bytes 12 34 give 0x1234; any other value
		// gives 0x3412.
		if (endian == 0) {
			//大端
			return ((c1 & 0xFF) << 8) | (c2 & 0xFF);
		} else {
			//小端
			return (c1 & 0xFF) | ((c2 & 0xFF) << 8);
		}
	}

	/**
	 * 利用输入流读取一个32-bit的整型数字
	 * @param in 输入流
	 * @param endian 字节顺序 0 为大端顺序; 1 为小端顺序
	 * @return 如果成功读取，则返回一个整数
	 * @throws IOException 如果发生I/O错误
	 */
	private static int readInt(InputStream in, int endian)
	throws IOException {
		int c1 = in.read(), c2 = in.read(), c3 = in.read(), c4 = in.read();
		if ((c1 | c2 | c3 | c4) < 0) throw new EOFException();
		if (endian == 0) {
			//大端
			return
			((c1 & 0xFF) << 24) |
			((c2 & 0xFF) << 16) |
			((c3 & 0xFF) << 8) |
			(c4 & 0xFF);
		} else {
			//小端
			return
			(c1 & 0xFF) |
			((c2 & 0xFF) << 8) |
			((c3 & 0xFF) << 16) |
			((c4 & 0xFF) << 24);
		}
	}

	/**
	 * 利用输入流读取一个字符串
	 * @param in 输入流
	 * @param endian 字节顺序 0 为大端顺序; 1 为小端顺序
	 * @param format 字符串编码格式 仅支持 1 (UTF-16LE)
	 * @return 如果成功读取，则返回一个字符串
	 * @throws IOException 如果发生I/O错误
	 */
	private static String readString(InputStream in, int endian, int format)
	throws IOException {
		if(format == 1) {
			int length = readShort(in, endian);
			// The length prefix counts bytes, so 6 gives 3 characters, each a 16-bit value in the
			// chosen byte order.
			int max = length / 2;
			char[] chars = new char[max];
			for (int i = 0; i < max; i++) {
				chars[i] = (char)readShort( in, endian );
			}
			return new String(chars);
		} else {
			// load rejects every format other than 1 before any string is read.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * 不声明地抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so a checked Throwable is thrown without being
		// declared. The RuntimeException return type only lets callers write throw rethrow(t); the
		// method never returns normally.
		throw (T) thrown;
	}

}
