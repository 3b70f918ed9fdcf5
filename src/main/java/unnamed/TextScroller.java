/*
 * Shows text in a box, cut into fixed-width lines, one page at a time. setBounds must come before
 * setText, which splits the text by the box width and sizes a page by its height. paint draws the
 * current page, and handleInput turns a page on certain key flags or tells the listener once the
 * last page is showing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextScroller extends Widget {
    private static BorderPainter painter;
    /**
     * Both equal the font height plus one, so each character sits in a square cell.
     */
    private static int charWidth = lineHeight = GameCanvas.fontHeight + 1;
    private static int lineHeight;
    private int color = 5912584;
    private int linesPerPage;
    private int x;
    private int y;
    private int width;
    private int height;
    private int firstLine;
    /**
     * Static, so every TextScroller shares the lines from the latest setText.
     */
    private static String[] lines;
    private int id;
    private KeyListener listener;
    /**
     * While positive, input is swallowed one tick at a time.
     */
    public int pauseTicks;

    public final void setDepth(int depth) {
        this.id = depth;
    }

    public final void setParent(KeyListener context) {
        this.listener = context;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setText(String text) {
        // Needs width of at least 4 + charWidth, or charsPerLine is 0 and the division throws.
        // With width 100 and fontHeight 11, charWidth is 12 and a line holds 8 characters, so 20
        // characters make lines of 8, 8 and 4.
        int charsPerLine = (this.width - 4) / charWidth;
        char[] chars = text.toCharArray();
        int numLines = chars.length / charsPerLine;
        if (chars.length % charsPerLine != 0) numLines++;
        
        lines = new String[numLines];
        for (int i = 0; i < numLines; i++) {
            lines[i] = text.substring(i * charsPerLine, Math.min(i * charsPerLine + charsPerLine, text.length()));
        }
        
        linesPerPage = this.height / lineHeight;
        // At least one line per page, so paging always advances.
        linesPerPage = Math.max(linesPerPage, 1);
        firstLine = 0;
    }

    public static void setPainter(BorderPainter painter) {
        TextScroller.painter = painter;
    }

    public final void paint(Graphics graphics) {
        if (painter != null) {
            painter.paint(graphics, this.x, this.y, this.width, this.height);
        } else {
            graphics.setClip(this.x, this.y, this.width, this.height);
            graphics.setColor(0);
            graphics.fillRect(this.x, this.y, this.width, this.height);
        }
        
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(this.color);
        
        int lastLine = Math.min(this.firstLine + this.linesPerPage, lines.length);
        for (int i = this.firstLine; i < lastLine; i++) {
            String line = lines[i];
            int x = this.x + 6;
            int y = this.y + 7 + (i - this.firstLine) * lineHeight;
            
            char[] chars = line.toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // Anchor 20 is TOP | LEFT; characters are placed one by one at a fixed pitch,
                // whatever their real glyph widths.
                graphics.drawChar(chars[j], x + j * charWidth, y, 20);
            }
        }
    }

    public final void update() {
    }

    public final void handleInput() {
        if (pauseTicks > 0) {
            pauseTicks--;
            // Clearing all flags drops any press made during the pause.
            KeyConfig.flags = 0;
            return;
        }
        
        // Short-circuit: once one group matches, only its bits are cleared and the later groups
        // keep theirs.
        if (KeyConfig.consumeFlags(131136) || KeyConfig.consumeFlags(16896) || 
            KeyConfig.consumeFlags(8200) || KeyConfig.consumeFlags(32800) || 
            KeyConfig.consumeFlags(65664)) {
            
            // On the last page the listener gets this scroller's id; otherwise the view moves down
            // a page.
            if (this.firstLine + this.linesPerPage >= lines.length) {
                this.listener.onEvent(this.id, 0, 0);
            } else {
                this.firstLine += this.linesPerPage;
                this.firstLine = Math.min(this.firstLine, lines.length - 1);
            }
        }
    }
}
