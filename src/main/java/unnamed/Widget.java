/*
 * Base for UI parts that are painted, updated and given input. New widgets start visible, enabled
 * and focusable, while depth and parent are plain fields set through setDepth and setParent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{

    public int  depth;
    public boolean   visible;
    public boolean   enabled;
    public boolean   focusable;
    public KeyListener parent;

    public Widget()
    {
        visible = true;
        enabled = true;
        focusable = true;
    }

    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract void handleInput();

    public void setDepth(int i)
    {
        depth = i;
    }

    public void setParent(KeyListener textlist)
    {
        parent = textlist;
    }
}
