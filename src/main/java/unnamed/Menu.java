/*
 * Groups child items into one item: the constructor makes itself each child's parent and hands its
 * style to a GridLayout, and both measuring and painting go through that layout. onFocusChanged
 * keeps the focused index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item holding other items, laid out and painted by a GridLayout.
 */
public class Menu extends MenuItem {
    private MenuItem[] items;
    private GridLayout layout = new GridLayout();
    /**
     * -1 means no item has the focus, so getCurrentItem returns null.
     */
    protected int selectedIndex = -1;
    protected boolean wrapMenu;

    public Menu(String label, MenuItem[] items, Attributes attributes) {
        super(label, 0, 0, attributes);
        this.items = items;
        for (int i = 0; i < items.length; i++) {
            items[i].parentItem = this;
        }
        this.layout.setAttributes(attributes);
    }

    public MenuItem[] getItems() {
        return this.items;
    }

    public MenuItem getCurrentItem() {
        return this.selectedIndex < 0 ? null : this.items[this.selectedIndex];
    }

    public void onFocusChanged(int index, MenuItem item, int direction) {
        this.selectedIndex = index;
    }

    protected void layoutLines(int firstWidth, int width) {
        this.layout.layout(this, firstWidth, width);
        // The posX and posY the layout leaves behind become this menu's text size, which
        // MenuItem.measure then reports.
        this.textWidth = this.layout.posX;
        this.textHeight = this.layout.posY;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        this.layout.paintItems(x, y, left, right, g);
    }
}
