/*
 * Prints debug messages to standard output, each prefixed with "Debug:".
 */
package unnamed;

public final class DebugLog {
    private DebugLog() {
    }

    public static final void log(String message) {
        System.out.println("Debug:" + message);
    }
}
