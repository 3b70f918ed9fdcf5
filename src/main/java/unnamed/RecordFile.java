/*
 * Keeps a whole save file as one byte array stored in record 1 of a MIDP record store, and reads
 * and writes booleans, big-endian ints and modified UTF-8 strings through one shared cursor. open
 * loads the record into recordBuffer, the read and write methods move readWritePos over it and
 * grow it as needed, and flush or close writes bufferLength bytes back to record 1. The mode bits
 * given to open decide which calls work: 1 permits reading, 2 writing, and 4 creates the store
 * when absent.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordFile {
    private RecordStore recordStore;
    private int modeFlags;
    /**
     * Holds the record contents; its length can exceed bufferLength, which counts the meaningful
     * bytes.
     */
    protected byte[] recordBuffer;
    /**
     * Single cursor shared by reads and writes; it starts at 0 after open and only close resets
     * it.
     */
    private int readWritePos;
    protected int bufferLength;

    /**
     * Closes any open store first, flushing it, then opens name with '0' appended. With mode bit
     * 4, an empty store gets a one-byte record 1 so later setRecord(1, ...) calls have a record to
     * replace, while bufferLength stays 0. Without bit 4, a missing store or record makes it
     * return false.
     */
    public final boolean open(String name, int mode) {
        close();
        String storeName = name + 0;
        modeFlags = mode;
        try {
            if ((mode & 4) != 0) {
                recordStore = RecordStore.openRecordStore(storeName, true);
                if (recordStore.getNumRecords() > 0) {
                    recordBuffer = recordStore.getRecord(1);
                    bufferLength = recordBuffer.length;
                } else {
                    recordBuffer = new byte[1024];
                    recordStore.addRecord(recordBuffer, 0, 1);
                }
            } else {
                recordStore = RecordStore.openRecordStore(storeName, false);
                recordBuffer = recordStore.getRecord(1);
                bufferLength = recordBuffer.length;
            }
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /**
     * Flushes before closing so unsaved writes reach the store; with modeFlags then 0, later reads
     * and writes throw IOException until open succeeds again.
     */
    public final void close() {
        if (recordStore != null) {
            flush();
            try {
                recordStore.closeRecordStore();
                recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        modeFlags = 0;
        recordBuffer = null;
        readWritePos = 0;
        bufferLength = 0;
    }

    /**
     * Replaces record 1 with the first bufferLength bytes; errors are printed, not thrown.
     */
    public final void flush() {
        if (recordStore != null) {
            try {
                recordStore.setRecord(1, recordBuffer, 0, bufferLength);
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same '0' suffix as open, so it takes the name that was given to open.
     */
    public static boolean deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name + 0);
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    private int readByte() throws IOException {
        // Mode bit 1 must be set.
        if (recordStore == null || (modeFlags & 1) == 0) {
            throw new IOException();
        }
        // Returns -1 at the end of the data instead of throwing; callers turn that into
        // EOFException.
        if (readWritePos >= bufferLength) {
            return -1;
        }
        return recordBuffer[readWritePos++] & 0xFF;
    }

    public final boolean readBoolean() throws IOException {
        int b = readByte();
        if (b < 0) {
            throw new EOFException();
        }
        return b != 0;
    }

    public final int readInt() throws IOException {
        // Big-endian: bytes 0x00 0x00 0x01 0x02 give 258, and OR-ing the four values is negative
        // if any was -1.
        int b1 = readByte();
        int b2 = readByte();
        int b3 = readByte();
        int b4 = readByte();
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new EOFException();
        }
        return (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
    }

    public final String readUTF() throws IOException {
        int b1 = readByte();
        int b2 = readByte();
        if ((b1 | b2) < 0) {
            throw new EOFException();
        }
        
        // The two-byte big-endian length counts encoded bytes, not characters, so chars may be
        // longer than needed and only charPos entries are used.
        int utfLen = (b1 << 8) + b2;
        char[] chars = new char[utfLen];
        byte[] buf = new byte[utfLen];
        readFully(buf, 0, utfLen);
        
        int charPos = 0;
        int i = 0;
        
        while (i < utfLen) {
            int c = buf[i] & 0xFF;
            switch (c >> 4) {
                // One-byte form 0xxxxxxx.
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                    i++;
                    chars[charPos++] = (char) c;
                    break;
                // Two-byte form 110xxxxx 10xxxxxx; bytes 0xC3 0xA9 decode to U+00E9.
                case 12: case 13:
                    i += 2;
                    if (i > utfLen) throw new UTFDataFormatException();
                    int c2 = buf[i - 1];
                    if ((c2 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    chars[charPos++] = (char) (((c & 0x1F) << 6) | (c2 & 0x3F));
                    break;
                // Three-byte form 1110xxxx 10xxxxxx 10xxxxxx.
                case 14:
                    i += 3;
                    if (i > utfLen) throw new UTFDataFormatException();
                    int c3 = buf[i - 2], c4 = buf[i - 1];
                    if ((c3 & 0xC0) != 0x80 || (c4 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    chars[charPos++] = (char) (((c & 0x0F) << 12) | ((c3 & 0x3F) << 6) | (c4 & 0x3F));
                    break;
                // Lead bytes 10xxxxxx and 1111xxxx are rejected.
                default:
                    throw new UTFDataFormatException();
            }
        }
        return new String(chars, 0, charPos);
    }

    private void writeByte(int b) throws IOException {
        if (recordStore == null || (modeFlags & 2) == 0) {
            throw new IOException();
        }
        // When full, grows to 1024 bytes past the cursor; only bufferLength bytes are copied,
        // since nothing beyond them is kept.
        if (readWritePos >= recordBuffer.length) {
            byte[] newBuf = new byte[readWritePos + 1024];
            System.arraycopy(recordBuffer, 0, newBuf, 0, bufferLength);
            recordBuffer = newBuf;
        }
        recordBuffer[readWritePos++] = (byte) b;
        // Writing before the end overwrites in place without shrinking bufferLength.
        if (readWritePos > bufferLength) {
            bufferLength = readWritePos;
        }
    }

    public final void writeBoolean(boolean value) throws IOException {
        writeByte(value ? 1 : 0);
    }

    public final void writeInt(int value) throws IOException {
        // Inverse of readInt; value >>> 24 already fits in a byte, so it needs no mask.
        writeByte(value >>> 24);
        writeByte((value >>> 16) & 0xFF);
        writeByte((value >>> 8) & 0xFF);
        writeByte(value & 0xFF);
    }

    public final void writeUTF(String str) throws IOException {
        int len = str.length();
        char[] chars = new char[len];
        int utfLen = 0;
        int charPos = 0;
        
        str.getChars(0, len, chars, 0);
        
        // First pass sizes the output: 'A' takes 1 byte, U+00E9 takes 2 and U+4E2D takes 3; NUL
        // counts as 2 because it falls outside the one-byte range.
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            if (c >= 0x0001 && c <= 0x007F) {
                utfLen++;
            } else if (c > 0x07FF) {
                utfLen += 3;
            } else {
                utfLen += 2;
            }
        }
        
        // The length must fit the two-byte prefix.
        if (utfLen > 65535) {
            throw new UTFDataFormatException();
        }
        
        // The prefix and the encoded bytes are assembled first, then written in one call.
        byte[] buf = new byte[utfLen + 2];
        buf[charPos++] = (byte) ((utfLen >>> 8) & 0xFF);
        buf[charPos++] = (byte) (utfLen & 0xFF);
        
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            if (c >= 0x0001 && c <= 0x007F) {
                buf[charPos++] = (byte) c;
            } else if (c > 0x07FF) {
                buf[charPos++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                buf[charPos++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                buf[charPos++] = (byte) (0x80 | (c & 0x3F));
            } else {
                buf[charPos++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                buf[charPos++] = (byte) (0x80 | (c & 0x3F));
            }
        }
        
        write(buf, 0, buf.length);
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        if (recordStore == null || (modeFlags & 1) == 0) {
            throw new IOException();
        }
        // The final sum check catches int overflow of off + len.
        if ((off < 0) || (len < 0) || (off + len > b.length) || (off + len < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (len != 0) {
            int avail = bufferLength - readWritePos;
            if (avail < len) {
                throw new EOFException();
            }
            System.arraycopy(recordBuffer, readWritePos, b, off, len);
            readWritePos += len;
        }
    }

    private void write(byte[] b, int off, int len) throws IOException {
        if (recordStore == null || (modeFlags & 2) == 0) {
            throw new IOException();
        }
        if ((b == null)) throw new NullPointerException();
        if ((off < 0) || (len < 0) || (off + len > b.length) || (off + len < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (len != 0) {
            int newPos = readWritePos + len;
            if (newPos >= recordBuffer.length) {
                // Grows to the cursor plus the larger of 1024 and len, which always covers the len
                // bytes about to be copied.
                byte[] newBuf = new byte[readWritePos + (1024 > len ? 1024 : len)];
                System.arraycopy(recordBuffer, 0, newBuf, 0, bufferLength);
                recordBuffer = newBuf;
            }
            System.arraycopy(b, off, recordBuffer, readWritePos, len);
            readWritePos += len;
            if (readWritePos > bufferLength) {
                bufferLength = readWritePos;
            }
        }
    }
}
