/*
 * Keeps an ordered list of MenuEntry rows with one of them focused, and draws them over an
 * optional panel with a scroll bar whose thumb follows the focused row. setItems and setOptions
 * lay out rows around the screen centre, append them and call linkItems. linkItems chains the rows
 * into a wrap-around up/down ring and focuses the first row. handleInput reads KeyConfig flags
 * each tick and moves focus along the focused row's links through fireEvent, reporting every key
 * to the listener with that row's index and value. Call clear before rebuilding a list and
 * setListener before handleInput; selectedIndex is only refreshed by paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical menu of MenuEntry entries with one selected item, an optional framed panel and a scroll
 * bar. Keys go to the KeyListener together with the item's index and value.
 */
public final class ItemMenu {
    /**
     * Rows in insertion order; a row's position here matches the index setItems or setOptions
     * stores in it only if clear ran before the list was built.
     */
    private Vector items;
    /**
     * Focused row, or null when the list is empty or not yet linked; null sends handleInput to the
     * branch that reports keys with index and value 0.
     */
    private MenuEntry selectedItem;
    private KeyListener listener;
    /**
     * Painter and rectangle stored by setPanel; paint uses the rectangle both for the frame and to
     * place the scroll bar.
     */
    private BorderPainter panelImage;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int panelState;
    /**
     * Set by setPanel and not reset by clear, so the panel is still painted after the list is
     * emptied.
     */
    private boolean hasPanel;
    /**
     * Set true by setItems and not reset by clear; while true and the list is non-empty, paint
     * adds the scroll bar.
     */
    private boolean scrollable;
    /**
     * Position of selectedItem in items, rewritten only during paint; the scroll thumb offset is
     * computed from it.
     */
    public int selectedIndex = 0;
    /**
     * 0 fires each key press once by consuming its flags; 1 lets held direction keys repeat, paced
     * by repeatCounter.
     */
    public int inputMode = 0;
    /**
     * Ticks counted in input mode 1 while bit 0 of KeyConfig.flags is clear; reset to 0 when the
     * flags equal exactly 1.
     */
    private int repeatCounter;
    /**
     * Layout values written by setItems (row 0's y, row pitch, number of shown rows) and zeroed by
     * clear; visibleCount only grows in setItems, so a new list needs clear first.
     */
    public int firstItemY;
    public int itemHeight;
    public int visibleCount = 0;

    public ItemMenu() {
        this.items = new Vector();
    }

    /**
     * Null is ignored. The previously focused row keeps its focused flag, so a caller moving focus
     * must clear that flag first, as fireEvent does.
     */
    private void selectItem(MenuEntry item) {
        if (item != null) {
            item.focused = true;
            this.selectedItem = item;
        }
    }

    /**
     * Focuses row 0; on an empty list getItem throws because Vector.elementAt rejects index 0.
     */
    public final void selectFirst(int index) {
        selectItem(getItem(0));
    }

    public final void setListener(KeyListener listener) {
        this.listener = listener;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to size - 1, as
     * Vector.elementAt does.
     */
    public final MenuEntry getItem(int index) {
        return (MenuEntry) this.items.elementAt(index);
    }

    public final MenuEntry getSelected() {
        return this.selectedItem;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final void addItem(MenuEntry item) {
        this.items.addElement(item);
    }

    /**
     * Empties the menu and zeroes layout and key-repeat state; listener, panel, scrollable and
     * selectedIndex keep their values.
     */
    public final void clear() {
        this.selectedItem = null;
        this.items.removeAllElements();
        this.inputMode = 0;
        this.repeatCounter = 0;
        this.firstItemY = 0;
        this.itemHeight = 0;
        this.visibleCount = 0;
    }

    /**
     * Draws back to front: the panel, each visible unfocused row in its textColor, then the
     * focused row's highlight box and its text in highlightColor so they lie above the rest, and
     * last the scroll bar.
     */
    public final void paint(Graphics g) {


        if (this.hasPanel) {
            this.panelImage.paintWithFill(g, this.panelX, this.panelY, this.panelW, this.panelH, this.panelState);
        }

        int sizeCount = this.items.size();
        for (int idx = 0; idx < sizeCount; idx++) {

            MenuEntry menuItem;

            // The focused row is skipped here and drawn after the loop; only its position is
            // recorded.
            if ((menuItem = (MenuEntry) this.items.elementAt(idx)) != this.selectedItem) {
                if (menuItem.visible) {


                    // The clip is reset to the full screen before each row, so a clip left by the
                    // panel painter or earlier drawing cannot cut the text.
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);


                    g.setColor(menuItem.textColor);
                    if (menuItem.text != null) {

                        g.drawString(menuItem.text, menuItem.posX, menuItem.posY, menuItem.align);
                    } else {
                        System.out.println("brick   null");

                    }


                }
            } else {
                this.selectedIndex = idx;
            }
        }
        if (this.selectedItem != null) {
            MenuEntry selected = this.selectedItem;
            // A focused row that setItems hid is not drawn, although it can still hold focus.
            if ((selected.visible) && (selected.focused)) {
                if (selected.hasImage) {


                    // The box starts iconX left of and iconY above the text anchor; setItems
                    // chooses iconX so the box begins at x 4 for both alignments.
                    selected.icon.paint(g, selected.posX - selected.iconX, selected.posY - selected.iconY, selected.iconW, selected.iconH);
                }



                g.setColor(selected.highlightColor);
                if (selected.text != null) {
                    g.drawString(selected.text, selected.posX, selected.posY, selected.align);
                } else {
                    System.out.println("brick   null");
                }
            }
        }
        int arrowTop;
        int arrowBottom;
        // The scroll bar sits at the right edge: an arrow 3 px inside the panel's top and bottom,
        // a track from panelY + 11 that is panelH - 22 high, and a thumb. The sizeCount > 0 test
        // keeps the division below from dividing by zero.
        if ((this.scrollable) && (sizeCount > 0)) {
            g.setColor(5912584);
            arrowTop = this.panelY + 3;
            g.fillTriangle(GameCanvas.screenWidth - 10, arrowTop, GameCanvas.screenWidth - 15, arrowTop + 5, GameCanvas.screenWidth - 5, arrowTop + 5);
            arrowBottom = this.panelY + this.panelH - 3;
            g.fillTriangle(GameCanvas.screenWidth - 10, arrowBottom, GameCanvas.screenWidth - 15, arrowBottom - 5, GameCanvas.screenWidth - 5, arrowBottom - 5);


            g.setColor(16777215);
            g.fillRect(GameCanvas.screenWidth - 14, this.panelY + 11, 8, this.panelH - 22);


            g.setColor(5912584);
            // Thumb height is the track split by row count with integer division. Example: panelH
            // 78 gives a 56 px track, 8 rows give thumbH 7, and selectedIndex 3 puts the thumb 21
            // px down.
            int thumbH = (this.panelH - 22) / sizeCount;
            int thumbOffset = this.selectedIndex * thumbH;
            g.fillRect(GameCanvas.screenWidth - 14, this.panelY + 11 + thumbOffset, 8, thumbH + 1);
        }
        GameCanvas.resetClip();
    }

    /**
     * Stores the painter and rectangle and turns panel painting on; paint reads the same rectangle
     * for the scroll bar.
     */
    public final void setPanel(BorderPainter painter, int x, int y, int width, int height, int state) {
        this.panelImage = painter;
        this.hasPanel = true;
        this.panelX = x;
        this.panelY = y;
        this.panelW = width;
        this.panelH = height;
        this.panelState = 1;
    }

    /**
     * Meant to run once per tick. Flags are tested in a fixed priority: the ones paired with up,
     * down, left and right, then 131136 or 262144 (both reported as 131136), then 524288. At most
     * one event fires per call.
     */
    public final void handleInput() {
        MenuEntry menuItem = this.selectedItem;
        if (this.selectedItem != null) {
            // consumeFlags clears the flags it matches, so one press moves focus by one row.
            if (this.inputMode == 0) {
                if (KeyConfig.consumeFlags(8200)) {
                    fireEvent(8200, menuItem.up);
                } else if (KeyConfig.consumeFlags(16896)) {
                    fireEvent(16896, menuItem.down);
                } else if (KeyConfig.consumeFlags(32800)) {
                    fireEvent(32800, menuItem.left);
                } else if (KeyConfig.consumeFlags(65664)) {
                    fireEvent(65664, menuItem.right);
                } else if ((KeyConfig.consumeFlags(131136)) || (KeyConfig.consumeFlags(262144))) {
                    fireEvent(131136, menuItem);
                } else if (KeyConfig.consumeFlags(524288)) {
                    fireEvent(524288, menuItem);
                }
            } else if (this.inputMode == 1) {
                if ((this.repeatCounter == 0) || (this.repeatCounter > 12)) {
                    if (this.repeatCounter % 3 == 0) {
                        if (KeyConfig.isFlagSet(8200)) {
                            fireEvent(8200, menuItem.up);
                        } else if (KeyConfig.isFlagSet(16896)) {
                            fireEvent(16896, menuItem.down);
                        } else if (KeyConfig.isFlagSet(32800)) {
                            fireEvent(32800, menuItem.left);
                        } else if (KeyConfig.isFlagSet(65664)) {
                            fireEvent(65664, menuItem.right);
                        } else if ((KeyConfig.consumeFlags(131136)) || (KeyConfig.consumeFlags(262144))) {
                            fireEvent(131136, menuItem);
                        } else if (KeyConfig.consumeFlags(524288)) {
                            fireEvent(524288, menuItem);
                        }
                    }
                }
                // The counter advances while bit 0 is clear and restarts only when the flags are
                // exactly 1; any other value with bit 0 set leaves it unchanged.
                if ((KeyConfig.flags & 0x1) == 0) {
                    this.repeatCounter += 1;
                } else if (KeyConfig.flags == 1) {
                    this.repeatCounter = 0;
                }
            }
        } else {
            // With no focused row, keys go straight to the listener with index and value 0, and
            // direction flags are not consumed. The listener must already be set, since it is
            // called without a null check.
            if (KeyConfig.isFlagSet(8200)) {
                this.listener.onEvent(8200, 0, 0);
            } else if (KeyConfig.isFlagSet(16896)) {
                this.listener.onEvent(16896, 0, 0);
            } else if (KeyConfig.isFlagSet(32800)) {
                this.listener.onEvent(32800, 0, 0);
            } else if (KeyConfig.isFlagSet(65664)) {
                this.listener.onEvent(65664, 0, 0);
            } else if ((KeyConfig.consumeFlags(131136)) || (KeyConfig.consumeFlags(262144))) {
                this.listener.onEvent(131136, 0, 0);
            } else if (KeyConfig.consumeFlags(524288)) {
                this.listener.onEvent(524288, 0, 0);
            }
        }
    }

    /**
     * A null target means the focused row has no link that way: focus stays and the listener is
     * told about the current row. Otherwise focus moves first and the listener is told about the
     * new row. linkItems leaves left and right links null, so those keys keep focus. The other
     * keys pass the focused row itself, which is unfocused and refocused and ends as it was.
     */
    private void fireEvent(int keyCode, MenuEntry target) {

        if (target == null) {
            this.listener.onEvent(keyCode, this.selectedItem.index, this.selectedItem.value);
        } else {
            this.selectedItem.focused = false;
            selectItem(target);
            this.listener.onEvent(keyCode, this.selectedItem.index, this.selectedItem.value);
        }

    }


    /**
     * Chains the rows into a vertical ring, each row's up being the previous row and down the
     * next, wrapping at both ends, then focuses row 0. Example with A, B, C: A has up C and down
     * B, B has up A and down C, C has up B and down A. With two rows each row's up and down both
     * point to the other; a single row gets no links.
     */
    public final void linkItems() {

        int size;
        if ((size = this.items.size()) > 1) {
            ((MenuEntry) this.items.elementAt(0)).linkNeighbors((MenuEntry) this.items.elementAt(size - 1), (MenuEntry) this.items.elementAt(1), null, null);
            ((MenuEntry) this.items.elementAt(size - 1)).linkNeighbors((MenuEntry) this.items.elementAt(size - 2), (MenuEntry) this.items.elementAt(0), null, null);
        } else if (size == 1) {

            ((MenuEntry) this.items.elementAt(0)).linkNeighbors(null, null, null, null);
        }
        // Interior rows only; the loop runs zero times for two or fewer rows.
        for (int idx = 1; idx < size - 1; idx++) {

            ((MenuEntry) this.items.elementAt(idx)).linkNeighbors((MenuEntry) this.items.elementAt(idx - 1), (MenuEntry) this.items.elementAt(idx + 1), null, null);
        }
        if (size > 0) {

            selectItem((MenuEntry) this.items.elementAt(0));
        }
    }


    /**
     * Items are appended, so clear() must run first to replace a list. visibleRows rows are shown,
     * items past that are hidden, and visibleCount counts the shown ones. Example: fontHeight 12
     * and 5 rows give a panel 78 high, with its top at screenHeight / 2 - 39.
     */
    public final void setItems(int[] values, String[] labels, int align, int visibleRows) {


        //宽度
        int width = GameCanvas.screenWidth;

        //高度 = 行高*可见行数+8
        int height = (GameCanvas.fontHeight + 2) * visibleRows + 8;


        int offsetY = GameCanvas.screenHeight / 2 - height / 2;

        //面板
        setPanel(ResourceLoader.painter,
                //x,y,宽度，高度
                0, offsetY, width, height, 1);

        // Makes paint draw the scroll bar for this list.
        this.scrollable = true;

        this.firstItemY = offsetY + 4;

        // 字间隔
        this.itemHeight = (GameCanvas.fontHeight + 2);

        // labels must have at least values.length entries, or the loop throws.
        MenuEntry[] items = new MenuEntry[values.length];

        for (int idx = 0; idx < items.length; idx++) {

            items[idx] = new MenuEntry();
            items[idx].text = labels[idx];
            items[idx].value = values[idx];
            items[idx].index = idx;
            items[idx].align = align;
            //如果对其方式为居中
            int itemX = 5;
            int itemIconX = 1;
            // For the centred alignment 17 the text is anchored at screen centre and iconX is half
            // the box width, so the screenWidth - 8 wide box starts at x 4. The left-aligned
            // branch also gives 4 (posX 5 minus iconX 1).
            if (align == 17)//居中
            {

                itemX = GameCanvas.screenWidth / 2;

                itemIconX = (GameCanvas.screenWidth - 8) / 2;

            }


            //参数=X,Y
            items[idx].setPosition(itemX, offsetY + 4 + (GameCanvas.fontHeight + 2) * idx);
            //参数=x,y,宽度，高度
            items[idx].setIcon(ResourceLoader.iconPainter, itemIconX, 1, GameCanvas.screenWidth - 8, GameCanvas.fontHeight + 2);
            // Rows from visibleRows on are placed below the panel and hidden, but they stay in the
            // up/down ring, so focus can reach a row that paint does not draw.
            if (idx >= visibleRows) {

                items[idx].visible = false;
            } else {

                this.visibleCount += 1;
            }
            addItem(items[idx]);
        }


        // Relinks every row in the list, including rows added before this call, and focuses row 0
        // again.
        linkItems();
    }


    /**
     * Same as setItems with five visible rows.
     */
    public final void setItemsWithDefault(int[] values, String[] labels, int align) {
        setItems(values, labels, align, 5);
    }


    /**
     * Builds a centred option box 4 wide characters plus 8 px wide; with wideCharWidth 12, w0 is
     * 56 and x0 is screenWidth / 2 - 28. Every row carries the same value, so the listener tells
     * options apart by index. Each highlight box spans 2 wide characters either side of the
     * centred text anchor.
     */
    public final void setOptions(String[] strings, int value)
    {
        int x0 = GameCanvas.screenWidth / 2 - (GameCanvas.wideCharWidth << 2) / 2 - 4;//x0
        int w0 = (GameCanvas.wideCharWidth << 2) + 8;//w0
        int h0 = (GameCanvas.fontHeight + 1) * strings.length + 8;//h0
        int offsetY = GameCanvas.screenHeight / 2 - h0 / 2;

        setPanel(ResourceLoader.painter, x0, offsetY, w0, h0, 1);

        MenuEntry[] menuItem2s = new MenuEntry[strings.length];
        for (int idx = 0; idx < menuItem2s.length; idx++) {
            menuItem2s[idx] = new MenuEntry();
            menuItem2s[idx].text = strings[idx];
            menuItem2s[idx].index = idx;
            menuItem2s[idx].value = value;
            menuItem2s[idx].setPosition(GameCanvas.screenWidth / 2, (offsetY + 4) + (GameCanvas.fontHeight + 2) * idx);
            menuItem2s[idx].align = 17;
            menuItem2s[idx].setIcon(ResourceLoader.iconPainter, (GameCanvas.wideCharWidth << 2) / 2, 1, GameCanvas.wideCharWidth << 2, GameCanvas.fontHeight + 2);

            addItem(menuItem2s[idx]);
        }
        linkItems();
    }


}
