/*
 * Checks text layout under the emulator's default font: Menu's grid measuring and painting,
 * GridLayout focus moves without wrap, BorderPainter's clip reset and TextWrapper's line breaking.
 * Expected sizes and positions are computed from that font's metrics, so no fixed font size is
 * assumed. Recorder is a Graphics that keeps each drawn string with its position, so paint output
 * can be compared line by line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmuRunner.class)
public class LayoutTest {

    /** Records each drawString as "text@x,y"; the clip covers everything. */
    static class Recorder extends Graphics {
        /**
         * Filled in call order, which the paint check compares with its expected list.
         */
        final Vector drawn = new Vector();

        public void drawString(String s, int x, int y, int anchor) {
            drawn.addElement(s + "@" + x + "," + y);
        }

        public void setFont(Font f) {
        }

        public void setColor(int c) {
        }

        public int getClipX() {
            return 0;
        }

        public int getClipY() {
            return 0;
        }

        public int getClipWidth() {
            return 10000;
        }

        public int getClipHeight() {
            return 10000;
        }
    }

    @Test
    public void gridArrangesWrappedLabelsInRowsAndColumns() {
        Font f = Font.getDefaultFont();
        int h = f.getHeight();
        Attributes style = new Attributes();
        style.font = f;
        style.width = 4;  // gap between columns
        style.height = 2; // gap between rows
        // Key 4 set to 2 lays the items out in two columns: a and b on the first row, c on the
        // second.
        style.settings.put(new Integer(4), new Integer(2));
        style.settings.put(new Integer(5), "equal");
        // each column gets (budget - gap) / 2 = cell; "alpha beta " fits, "g" does not
        int cell = f.stringWidth("alpha beta ") + 1;
        TextLabel a = new TextLabel(null, "alpha beta gamma", style);
        TextLabel b = new TextLabel(null, "ab", style);
        TextLabel c = new TextLabel(null, "x\ny\n", style);
        Menu menu = new Menu(null, new MenuItem[] { a, b, c }, style);

        // Both budgets are 2 * cell + 4, so each column is offered cell pixels once the 4-pixel
        // gap is taken.
        int width = menu.measureWidth(2 * cell + 4, 2 * cell + 4);

        // without flag 0x800 both columns shrink to the widest item
        int col = f.stringWidth("alpha beta");
        // The trailing space is not kept, so a's width is that of "alpha beta", over two lines.
        assertEquals(col, a.width);
        assertEquals(2 * h, a.height);
        assertEquals(3 * h, c.height); // "x", "y" and the empty line after the final newline
        // Two columns, each as wide as the widest item plus the gap.
        assertEquals(2 * (col + 4), width);
        // The first row is as tall as a's two lines, then comes the 2-pixel row gap, then c's
        // three lines.
        assertEquals(2 * h + 2 + 3 * h, menu.height);

        Recorder g = new Recorder();
        menu.paint(10, 20, 10, 10 + width, g);
        Vector expected = new Vector();
        expected.addElement("alpha beta@10,20");
        expected.addElement("gamma@10," + (20 + h));
        expected.addElement("ab@" + (10 + col + 4) + ",20");
        // c starts in column 0 of the second row, below a's two lines and the row gap.
        expected.addElement("x@10," + (20 + 2 * h + 2));
        expected.addElement("y@10," + (20 + 3 * h + 2));
        expected.addElement("@10," + (20 + 4 * h + 2));
        assertEquals(expected, g.drawn);
    }

    @Test
    public void gridWithoutWrapStopsAtTheTopAndBottomRows() throws Exception {
        Attributes style = new Attributes();
        style.font = Font.getDefaultFont();
        style.settings.put(new Integer(4), new Integer(3));
        MenuItem[] items = new MenuItem[7]; // rows 0-2, 3-5 and 6
        for (int i = 0; i < items.length; i++) {
            items[i] = new TextLabel(null, "i" + i, 3, style);
        }
        Menu menu = new Menu(null, items, style); // wrapMenu is false
        GridLayout grid = (GridLayout) Play.get(menu, "layout");
        int[] from = { 1, 1, 6 };
        int[] key = { 6, 1, 6 }; // down, up, down
        int[] to = { 4, 1, 6 };
        // Down from 1 moves to 4 on the next row; up from 1 and down from 6 are on an edge row, so
        // moveFocus returns false and the selection stays.
        for (int i = 0; i < from.length; i++) {
            menu.selectedIndex = from[i];
            menu.measureWidth(200, 200);
            assertEquals(from[i] != to[i], grid.moveFocus(0, key[i]));
            assertEquals(to[i], menu.selectedIndex);
        }
    }

    @Test
    public void painterWithoutStyleDrawsNothingAndResetsTheClip() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        new BorderPainter().paintWithFill(g, 10, 20, 50, 30, 1);
        assertEquals("the clip is the screen's again", 0, g.getClipY());
    }

    /**
     * The timeout fails the test if wrapping never ends.
     */
    @Test(timeout = 20000)
    public void wrapKeepsBlankLinesAndFitsUnspacedText() {
        Font f = Font.getDefaultFont();
        StringList lines = new StringList();
        TextWrapper.wrapText("ab\n\ncd", f, 100, 100, lines);
        assertEquals(3, lines.size);
        String[] s = (String[]) lines.toArray(new String[3]);
        assertEquals("", s[1]);
        assertEquals("cd", s[2]);

        // stringWidth must stay below max, so with equal-width characters a line holds at most
        // three.
        int max = 4 * f.charWidth('中');
        lines = new StringList();
        TextWrapper.wrapText("中文字中文字中文字中文字中文字", f, max, max, lines);
        s = (String[]) lines.toArray(new String[lines.size]);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            assertEquals(true, f.stringWidth(s[i]) < max);
            joined.append(s[i]);
        }
        // Joining the lines gives back the input, so no character is lost or repeated.
        assertEquals("中文字中文字中文字中文字中文字", joined.toString());

        // a column under two characters wide takes one character a line
        lines = new StringList();
        TextWrapper.wrapText("中文字", f, 2 * f.charWidth('中'), 2 * f.charWidth('中'), lines);
        assertEquals(3, lines.size);
    }
}
