/*
 * Fetches a task's name (column 2) or description (column 1) from the task database, keyed by its
 * index as text.
 */
package unnamed;

public final class TaskTexts extends ValueHolder {
    public static String getTaskName(int index) {
        return TextLookup.lookupText("/gamedb/task.db", String.valueOf(index), 2);
    }

    public static String getTaskDesc(int index) {
        return TextLookup.lookupText("/gamedb/task.db", String.valueOf(index), 1);
    }
}
