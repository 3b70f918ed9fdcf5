/*
 * Reads a line-based key=value text resource into a Hashtable and answers lookups from it. load
 * opens a classpath resource and hands the stream to parse. parse detects one-byte or UTF-16
 * little-endian text from the first byte, cuts lines at carriage returns and stores trimmed pairs.
 * getString then reads the table with a fallback, and each load replaces everything a previous
 * load stored.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Config {
    /**
     * Package-visible so other classes read pairs directly; keys and values are both trimmed
     * Strings.
     */
    Hashtable properties;
    /**
     * -1 until the first byte of a parse is seen, then 0 for one byte per character or 1 for
     * two-byte little-endian units.
     */
    private int encoding;
    
    public Config() {
        encoding = -1;
        properties = new Hashtable();
    }

    /**
     * Returns false for a null stream or an IOException; after an IOException the table keeps the
     * pairs read before the failure.
     */
    private boolean parse(InputStream is) {
        boolean result = true;
        properties.clear();
        encoding = -1;
        
        if (is == null) return false;
        
        try {
            while (true) {
                StringBuffer sb = new StringBuffer();
                int c1 = is.read();
                int c2 = 0;
                
                if (c1 == -1) break;
                
                // A leading 0xFF byte marks a little-endian UTF-16 file
                if (encoding == -1) {
                    if (c1 == 255) {
                        // Drops the second marker byte, then reads the low and high byte of the
                        // first real character.
                        is.skip(1);
                        c1 = is.read();
                        c2 = is.read();
                        encoding = 1;
                    } else {
                        encoding = 0;
                    }
                } else if (encoding == 1) {
                    c2 = is.read();
                }
                
                String line = null;
                switch (encoding) {
                    case 0:
                        while (c1 != -1) {
                            // Only a carriage return ends a line; the byte after it is skipped as
                            // the line feed of a CRLF pair.
                            if (c1 == 13) {
                                is.skip(1);
                                break;
                            }
                            sb.append((char) c1);
                            c1 = is.read();
                        }
                        line = sb.toString();
                        break;
                    case 1:
                        while (c1 != -1 && c2 != -1) {
                            if (c1 == 13 && c2 == 0) {
                                is.skip(2);
                                break;
                            }
                            // For example, bytes 0x41 then 0x00 form 'A'.
                            sb.append((char) ((c1 & 255) | ((c2 & 255) << 8)));
                            c1 = is.read();
                            c2 = is.read();
                        }
                        line = sb.toString();
                        break;
                    case 2:
                        line = sb.toString();
                        break;
                }
                
                if (line == null) break;
                
                // Splits at the first '=', so a value may itself contain '='; a repeated key keeps
                // the later value, and "  speed = 3 " stores "speed" to "3".
                if (!line.equals("") && line.charAt(0) != ';') {
                    int pos = line.indexOf("=");
                    if (pos != -1) {
                        String key = line.substring(0, pos).trim();
                        String value = line.substring(pos + 1, line.length()).trim();
                        properties.put(key, value);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        
        return result;
    }

    public final boolean load(String path) {
        // A path starting with '/' is resolved from the classpath root, otherwise relative to this
        // class's package.
        InputStream is = getClass().getResourceAsStream(path);
        if (is == null) {
            DebugLog.log("KConfig open() can not found !" + path);
            return false;
        }
        
        boolean result = parse(is);
        try {
            // The stream is closed whatever parse returned.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    public final String getString(String key, String default_) {
        String s = (String) properties.get(key);
        return s == null ? default_ : s;
    }
}
