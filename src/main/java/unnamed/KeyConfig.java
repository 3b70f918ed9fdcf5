/*
 * Loads twenty integer key codes from a configuration resource into a static table, and keeps a
 * static bit set of input flags that callers test, or test and clear in one step.
 */
package unnamed;

public final class KeyConfig {
    public static int[] keyCodes;
    public static int flags;

    public static void loadKeyConfig() {
        keyCodes = new int[20];
        Config config = ResourceLoader.loadConfig("/keyConfig.ini");
        
        for (int i = 19; i > -1; i--) {
            String key = i + "";
            String value = (String) config.properties.get(key);
            // Keys "0" to "19" fill the matching slots; a missing entry becomes 0 and a
            // non-numeric one makes parseInt throw NumberFormatException.
            keyCodes[i] = value == null ? 0 : Integer.parseInt(value);
        }
    }

    public static boolean isFlagSet(int mask) {
        return (flags & mask) != 0;
    }

    public static boolean consumeFlags(int mask) {
        boolean wasSet = (flags & mask) != 0;
        flags &= ~mask;
        return wasSet;
    }
}
