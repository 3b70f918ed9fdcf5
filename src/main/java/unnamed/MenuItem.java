package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item a GridLayout arranges. Subclasses lay out their content in layoutLines (setting
 * textWidth/textHeight) and draw it in paint.
 */
public abstract class MenuItem {
    /** Layout flags; GridLayout reads 0x400 on a Menu (the focused item is measured apart). */
    protected int flags;
    /** 0 = the item cannot take the focus. */
    protected int visible;
    protected Attributes attributes;
    protected MenuItem parentItem;

    /** Position inside the parent, and the size from the last measurement. */
    protected int relX;
    protected int relY;
    protected int width;
    protected int height;

    protected int textWidth;
    protected int textHeight;
    protected int lineSpacing;
    protected boolean centered;
    protected boolean rightAligned;

    /** True once measured; relayout clears it. */
    protected boolean selected;
    /** While true the item takes the whole width it is offered. */
    protected boolean measuring;

    /** An extra area painted below/above the item; -9999 = none. */
    protected int anchorY = -9999;
    protected int anchorOffset;
    protected int anchorHeight;

    public MenuItem(String label, int layout, int mode, Attributes attributes) {
        this.flags = layout;
        this.visible = mode;
        if (attributes != null) {
            this.applyStyle(attributes);
        }
    }

    public abstract void paint(int x, int y, int left, int right, Graphics g);

    protected abstract void layoutLines(int firstWidth, int width);

    public void applyStyle(Attributes attributes) {
        this.attributes = attributes;
    }

    public void relayout() {
        this.selected = false;
    }

    private void measure(int firstWidth, int width) {
        this.layoutLines(firstWidth, width);
        this.width = this.measuring ? width : this.textWidth;
        this.height = this.textHeight;
        this.selected = true;
    }

    public int measureWidth(int firstWidth, int width) {
        this.measure(firstWidth, width);
        return this.width;
    }

    public int measureHeight(int firstWidth, int width) {
        this.measure(firstWidth, width);
        return this.height;
    }

    public void drawItem(int x, int y, int left, int right, Graphics g) {
        this.paint(x, y, left, right, g);
    }

    /**
     * Takes on the given style and returns the one it replaces.
     */
    public Attributes restoreState(Attributes attributes, int direction) {
        Attributes previous = this.attributes;
        this.applyStyle(attributes);
        return previous;
    }
}
