/*
 * Draws a vertical list of labelled boxes, moves a highlight through them with keys and reports a
 * confirmed choice to a listener. The setters fix origin, box size, action code and listener;
 * setItems then builds one ItemInfo per label from the origin and size set at that moment. items
 * and itemPainter are static, so all instances share one list and the last setItems call replaces
 * it for every one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectMenu extends Widget {

    private static Vector items = new Vector();
    private static int highlightColor = 0xff0000;
    private static int pageIndex = 0;
    private static BorderPainter itemPainter;
    private int originX;
    private int originY;
    public int itemWidth;
    public int itemHeight;
    private int selectedIndex;
    private int actionCode;
    private KeyListener listener;
    /**
     * Counts down once per handleInput call, and while it is positive all key flags are cleared.
     */
    public int cooldown;

    // 设置接收选择事件的父菜单
    public final void setParent(KeyListener parent) {
        this.listener = parent;
    }

    public final void setDepth(int code) {
        this.actionCode = code;
    }

    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public final void setItems(String[] labels) {


        // The selection resets even when labels is null, in which case the old items stay.
        this.selectedIndex = 0;
        if (labels == null) {
            DebugLog.log("addSelect wrong :null");
            return;
        }
        if (items != null) {
            items.removeAllElements();
        }
        for (int i = 0, length = labels.length; i < length; i++) {
            // Boxes stack downward from the origin; with originY 40 and itemHeight 20 the third
            // label sits at y 80.
            ItemInfo item = new ItemInfo(this, this.originX, this.originY
                    + i * this.itemHeight, this.itemWidth, this.itemHeight, labels[i]);
            if (items == null) {
                items = new Vector();
            }
            items.addElement(item);
        }
        itemPainter = ResourceLoader.painter;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo item = (ItemInfo) items.elementAt(i);
            if (i != selectedIndex) {
                itemPainter.paint(g, item.x, item.y, item.width, item.height);
                g.setColor(0);
                g.drawString(item.label, item.x + item.width / 2, item.y + item.height - item.height / 8 - 1, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                itemPainter.paint(g, item.x, item.y, item.width, item.height);
                g.setColor(highlightColor);
                // The selected label is shifted one pixel left and up and drawn in highlightColor.
                g.drawString(item.label, item.x + item.width / 2 - 1, item.y + item.height - item.height / 8 - 1 - 1, Graphics.HCENTER | Graphics.BOTTOM);
            }

        }

    }

    public final void update() {
    }

    public final void handleInput() {
        if (cooldown > 0) {
            cooldown--;
            KeyConfig.flags = 0;
        } else {
            if (KeyConfig.consumeFlags(16896)) {

                if (selectedIndex < items.size() - 1) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }

            } else if (KeyConfig.consumeFlags(8200)) {

                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    selectedIndex = items.size() - 1;
                }
            } else if (KeyConfig.consumeFlags(131136)) {
                // Passes the code from setDepth, the confirm mask and the chosen index; the
                // listener must have been set through setParent.
                listener.onEvent(actionCode, 131136, selectedIndex);

            }


        }
    }
}
