package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A style: font, colour, gaps/flags read by PositionedBase, and keyed settings
 * (4 = column count as an Integer, 5 = column widths "equal", "normal" or "w1,w2,...").
 */
public class Attributes {
    public Font font;
    public int color;
    public int width;
    public int height;
    public int speed;
    /** Integer key -> Integer or String setting. */
    public Hashtable settings = new Hashtable();

    public int getColor() {
        return this.color;
    }

    public Integer getInteger(int key) {
        return (Integer) this.settings.get(new Integer(key));
    }

    public String getString(int key) {
        return (String) this.settings.get(new Integer(key));
    }
}
