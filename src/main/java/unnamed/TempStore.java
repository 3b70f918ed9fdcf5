package unnamed;

import java.util.Vector;

/**
 * The "temp" object. Every script release clears entries. No shipped script sends it a message.
 */
public final class TempStore implements TextListener {
    public static Vector entries = new Vector();

    public final void onMessage(DataReader script, String message) {
    }
}
