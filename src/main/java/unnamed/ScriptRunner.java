package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the registered script objects and the live scripts, and runs them in init(), which the
 * game loop calls once per frame.
 */
public final class ScriptRunner {
    /** Statements one script may run in one tick, so a goto loop cannot hang the game. */
    private static final int STEPS_PER_TICK = 1000;

    private static ScriptRunner instance;
    private static final Vector scripts = new Vector();
    private final Hashtable registry = new Hashtable();

    private ScriptRunner() {
    }

    public static ScriptRunner create() {
        if (instance == null) {
            instance = new ScriptRunner();
        }
        return instance;
    }

    /** A second register of a name replaces the first. */
    public void register(TextListener object, String name) {
        registry.put(name, object);
    }

    /** Reads and parses the file; the script is not started. Null if the file is missing. */
    public DataReader load(String path, TextListener owner) {
        InputStream in = path == null ? null : ResourceLoader.openStream(path);
        if (in == null) {
            DebugLog.log("script not found: " + path);
            return null;
        }
        Vector lines = new Vector();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
        } catch (Exception e) {
            DebugLog.log("script not read: " + path);
            return null;
        }
        return new DataReader(path, owner, lines);
    }

    /** The per-frame tick: every runnable script runs until it waits, ends or is released. */
    public static void init() {
        if (instance == null) {
            return;
        }
        DataReader[] live;
        synchronized (scripts) {
            live = new DataReader[scripts.size()];
            scripts.copyInto(live);
        }
        for (int i = 0; i < live.length; i++) {
            DataReader s = live[i];
            try {
                s.run(instance.registry, STEPS_PER_TICK);
            } catch (Throwable t) {
                DebugLog.log(s.getName() + " stopped: " + t);
                s.ended = true;
            }
            if (s.ended || s.released) {
                scripts.removeElement(s);
            }
        }
    }

    /** Stops the script for good; safe on the script that is running now. */
    public static void release(DataReader s) {
        s.released = true;
        s.runnable = false;
        scripts.removeElement(s);
    }

    /** Keeps the script in the scheduled set without resetting it. */
    public static void push(DataReader s) {
        synchronized (scripts) {
            if (!scripts.contains(s)) {
                scripts.addElement(s);
            }
        }
    }

    /** Releases every script; the registered objects stay. */
    public static void clearAll() {
        DataReader[] live;
        synchronized (scripts) {
            live = new DataReader[scripts.size()];
            scripts.copyInto(live);
        }
        for (int i = 0; i < live.length; i++) {
            release(live[i]);
        }
    }
}
