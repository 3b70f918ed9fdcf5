package unnamed;

/**
 * A label text placed at a column and row; the scene is not kept.
 */
final class LabelEntry
    
{

    String label;
    int    col;
    int    row;

    public LabelEntry(MapScene maprenderer, String s, int i, int j)
    {
        label = s;
        col = i;
        row = j;
    }
}
