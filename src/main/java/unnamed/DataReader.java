package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One loaded script. Script files are UTF-8 text, one statement per line; leading and trailing
 * whitespace is ignored, and so are empty lines and lines starting with '#'.
 *
 * <pre>
 *   :label                a label (main, touch and init are started by the code)
 *   obj.method a1 a2 ...  a call on a registered object (main, temp, map, event, task, note, menu)
 *   method a1 a2 ...      a bare call goes to the owner the script was loaded with
 *   if V label            jump when the last reply equals V (an int, or true/false)
 *   goto label            jump
 *   end                   stop (so does the end of the file)
 * </pre>
 *
 * Arguments are ints (-12), "strings" (with \" and \n escapes) or true/false. They are pushed in
 * written order and the handler's read calls take them last-written-first; whatever a handler
 * leaves unread is dropped when the call returns. replyInt/replyBool set the last reply.
 * Scripts run only inside ScriptRunner.init(), the per-frame tick.
 */
public final class DataReader {
    static final int CALL = 0;
    static final int IF = 1;
    static final int GOTO = 2;
    static final int END = 3;

    /** The last reply (replyBool stores 1 or 0). */
    public volatile int value;

    private final String name;
    final TextListener owner;
    final int[] kinds;
    final String[] targets;
    final String[] methods;
    final Object[][] arguments;
    private final Hashtable labels;

    int pc;
    volatile boolean runnable;
    boolean ended = true;
    volatile boolean released;
    private Vector args = new Vector();

    DataReader(String name, TextListener owner, Vector lines) {
        this.name = name;
        this.owner = owner;
        this.labels = new Hashtable();
        Vector kindList = new Vector();
        Vector targetList = new Vector();
        Vector methodList = new Vector();
        Vector argList = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.charAt(0) == ':') {
                labels.put(line.substring(1).trim(), new Integer(kindList.size()));
                continue;
            }
            Vector tokens = tokenize(line);
            String word = (String) tokens.elementAt(0);
            tokens.removeElementAt(0);
            int kind = CALL;
            String target = null;
            if (word.equals("if")) {
                kind = IF;
            } else if (word.equals("goto")) {
                kind = GOTO;
            } else if (word.equals("end")) {
                kind = END;
            } else {
                int dot = word.indexOf('.');
                if (dot >= 0) {
                    target = word.substring(0, dot);
                    word = word.substring(dot + 1);
                }
            }
            Object[] a = new Object[tokens.size()];
            tokens.copyInto(a);
            kindList.addElement(new Integer(kind));
            targetList.addElement(target);
            methodList.addElement(word);
            argList.addElement(a);
        }
        int n = kindList.size();
        kinds = new int[n];
        targets = new String[n];
        methods = new String[n];
        arguments = new Object[n][];
        for (int i = 0; i < n; i++) {
            kinds[i] = ((Integer) kindList.elementAt(i)).intValue();
            targets[i] = (String) targetList.elementAt(i);
            methods[i] = (String) methodList.elementAt(i);
            arguments[i] = (Object[]) argList.elementAt(i);
        }
    }

    /** Splits a line into words; quoted strings become String, true/false Boolean, numbers Integer. */
    private static Vector tokenize(String line) {
        Vector out = new Vector();
        int i = 0;
        int len = line.length();
        while (i < len) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
            } else if (c == '"') {
                StringBuffer sb = new StringBuffer();
                i++;
                while (i < len && line.charAt(i) != '"') {
                    char ch = line.charAt(i);
                    if (ch == '\\' && i + 1 < len) {
                        i++;
                        ch = line.charAt(i);
                        if (ch == 'n') {
                            ch = '\n';
                        }
                    }
                    sb.append(ch);
                    i++;
                }
                i++;
                out.addElement(sb.toString());
            } else {
                int start = i;
                while (i < len && line.charAt(i) != ' ' && line.charAt(i) != '\t') {
                    i++;
                }
                String word = line.substring(start, i);
                if (out.size() == 0) {
                    out.addElement(word);
                } else if (word.equals("true")) {
                    out.addElement(Boolean.TRUE);
                } else if (word.equals("false")) {
                    out.addElement(Boolean.FALSE);
                } else {
                    try {
                        out.addElement(new Integer(Integer.parseInt(word)));
                    } catch (NumberFormatException e) {
                        // A bare word (a label after if/goto) stays a string.
                        out.addElement(word);
                    }
                }
            }
        }
        return out;
    }

    /** The script's name, the path it was loaded from. */
    public String getName() {
        return name;
    }

    private Object pop() {
        if (args.size() == 0) {
            DebugLog.log(name + " missing argument at line " + pc);
            return null;
        }
        Object o = args.lastElement();
        args.removeElementAt(args.size() - 1);
        return o;
    }

    public int readInt() {
        Object o = pop();
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue() ? 1 : 0;
        }
        return 0;
    }

    public String readString() {
        Object o = pop();
        return o == null ? "" : o.toString();
    }

    public boolean readBoolean() {
        Object o = pop();
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        return o instanceof Integer && ((Integer) o).intValue() != 0;
    }

    /**
     * false stops the script after the current call, keeping its place; true makes it runnable
     * again, and it goes on at the next tick.
     */
    public void setWaiting(boolean running) {
        runnable = running;
    }

    /** (Re)starts at the label on the next tick. An unknown label does nothing. */
    public void start(String label) {
        Integer at = (Integer) labels.get(label);
        if (at == null) {
            return;
        }
        synchronized (this) {
            args = new Vector();
            pc = at.intValue();
            ended = false;
            released = false;
            runnable = true;
        }
        ScriptRunner.push(this);
    }

    public void replyInt(int v) {
        value = v;
    }

    public void replyBool(boolean v) {
        value = v ? 1 : 0;
    }

    /**
     * Runs statements until the script waits, ends, is released or has run max statements.
     */
    void run(Hashtable registry, int max) {
        while (runnable && !ended && !released && max-- > 0) {
            if (pc >= kinds.length) {
                ended = true;
                break;
            }
            int i = pc++;
            Object[] a = arguments[i];
            switch (kinds[i]) {
                case END:
                    ended = true;
                    break;
                case GOTO:
                    jump(a[0]);
                    break;
                case IF:
                    Object v = a[0];
                    int want = v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0)
                            : ((Integer) v).intValue();
                    if (value == want) {
                        jump(a[1]);
                    }
                    break;
                default:
                    TextListener receiver = targets[i] == null ? owner
                            : (TextListener) registry.get(targets[i]);
                    if (receiver == null) {
                        DebugLog.log(name + ": no object " + targets[i] + " for " + methods[i]);
                        break;
                    }
                    Vector call = new Vector();
                    for (int k = 0; k < a.length; k++) {
                        call.addElement(a[k]);
                    }
                    args = call;
                    try {
                        receiver.onMessage(this, methods[i]);
                    } catch (Throwable t) {
                        DebugLog.log(name + ": " + methods[i] + " failed: " + t);
                        t.printStackTrace();
                    }
                    if (args == call) {
                        args = new Vector();
                    }
            }
        }
    }

    private void jump(Object label) {
        Integer at = (Integer) labels.get(label);
        if (at == null) {
            DebugLog.log(name + ": no label " + label);
            ended = true;
        } else {
            pc = at.intValue();
        }
    }
}
