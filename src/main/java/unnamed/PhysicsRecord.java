/*
 * Reads one row of the physics table, keyed by the decimal id, into gravity, density and the
 * inherited value field, and offers static lookups of single columns.
 */
package unnamed;

public final class PhysicsRecord extends ValueHolder {
    public int gravity;
    public int density;

    public final void load(int id) {
        String key = String.valueOf(id);
        TextLookup.lookupText("/gamedb/physic.db", key, 1);
        gravity = Integer.parseInt(TextLookup.lookupText("/gamedb/physic.db", key, 4));
        density = Integer.parseInt(TextLookup.lookupText("/gamedb/physic.db", key, 5));
        // Columns 1, 3, 6 and 7 are read but not kept, yet 6 and 7 must still parse as integers;
        // the reader is closed only after all lookups.
        Integer.parseInt(TextLookup.lookupText("/gamedb/physic.db", key, 6));
        value = Integer.parseInt(TextLookup.lookupText("/gamedb/physic.db", key, 2));
        TextLookup.lookupText("/gamedb/physic.db", key, 3);
        Integer.parseInt(TextLookup.lookupText("/gamedb/physic.db", key, 7));
        TextLookup.closeReader();
    }

    public static String getName(int id) {
        String key = String.valueOf(id);
        return TextLookup.lookupText("/gamedb/physic.db", key, 1);
    }

    /**
     * Column 2 is the same column that load stores in value.
     */
    public static int getPriority(int id) {
        String key = String.valueOf(id);
        return Integer.parseInt(TextLookup.lookupText("/gamedb/physic.db", key, 2));
    }

    public static int getPrice(int id) {
        String key = String.valueOf(id);
        return Integer.parseInt(TextLookup.lookupText("/gamedb/physic.db", key, 6));
    }

    public static String getDescription(int id) {
        String key = String.valueOf(id);
        return TextLookup.lookupText("/gamedb/physic.db", key, 3);
    }
}
