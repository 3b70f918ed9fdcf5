/*
 * Holds one text label with its column and row. The scene argument is not stored.
 */
package unnamed;

final class LabelEntry
    
{

    String label;
    int    col;
    int    row;

    public LabelEntry(MapScene scene, String label, int col, int row)
    {
        this.label = label;
        this.col = col;
        this.row = row;
    }
}
