package unnamed;

import java.util.Vector;

/**
 * The "temp" object: values a script keeps for a while. Every script release clears entries.
 * set "key" value stores an int; get "key" replies it (0 when absent).
 */
public final class TempStore implements TextListener {
    /** Pairs of key and Integer value. */
    public static Vector entries = new Vector();

    public final void onMessage(DataReader script, String message) {
        if (message.equals("set")) {
            int v = script.readInt();
            String key = script.readString();
            int i = entries.indexOf(key);
            if (i >= 0) {
                entries.setElementAt(new Integer(v), i + 1);
            } else {
                entries.addElement(key);
                entries.addElement(new Integer(v));
            }
        } else if (message.equals("get")) {
            int i = entries.indexOf(script.readString());
            script.replyInt(i >= 0 ? ((Integer) entries.elementAt(i + 1)).intValue() : 0);
        }
    }
}
