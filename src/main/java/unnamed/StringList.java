package unnamed;

/**
 * A growable list of strings; size is the number of strings added.
 */
public final class StringList {
    private String[] items = new String[8];
    public int size;

    public void add(String s) {
        if (this.size == this.items.length) {
            String[] grown = new String[this.size * 2];
            System.arraycopy(this.items, 0, grown, 0, this.size);
            this.items = grown;
        }
        this.items[this.size++] = s;
    }

    /**
     * Copies the strings into target, which callers size to size.
     */
    public Object[] toArray(Object[] target) {
        System.arraycopy(this.items, 0, target, 0, this.size);
        return target;
    }
}
