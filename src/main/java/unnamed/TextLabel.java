/*
 * Holds the text of a menu item, splits it into display lines at newlines and through TextWrapper
 * at width limits, and draws those lines. layoutLines builds lines, textWidth and textHeight, and
 * paint only draws what was built, so layout must run after the text changes and before painting.
 * The font comes from applyStyle, then from the attributes, and otherwise from the device default.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends MenuItem {
    private String text;
    private String[] lines;
    private int color;
    protected Font font;

    public TextLabel(String label, String text, Attributes attributes) {
        this(label, text, 0, attributes);

    }

    public TextLabel(String label, String text, int style, Attributes attributes) {
        super(label, 0, style, attributes);
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text, Attributes attributes) {
        this.text = text;
        if(text == null) {
            this.lines = null;
        }

        this.relayout();
    }

    /**
     * Falls back to the attributes' font and then to the default font, and caches the result in
     * font so later calls skip the lookup.
     */
    private Font resolveFont() {
        if(this.font == null) {
            if(this.attributes != null) {
                this.font = this.attributes.font;
            }

            if(this.font == null) {
                this.font = Font.getDefaultFont();
            }
        }

        return this.font;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        // Relies on layoutLines having filled lines for the current text.
        if(this.text != null) {
            g.setFont(this.font);
            g.setColor(this.color);
            int lineStep = this.resolveFont().getHeight() + this.lineSpacing;
            int centerX = 0;
            if(this.centered) {
                centerX = left + (right - left) / 2;
            }

            for(int i = 0; i < this.lines.length; ++i) {
                String line = this.lines[i];
                int drawX = x;
                int drawY = y;
                byte anchor;
                if(this.rightAligned) {
                    drawX = right;
                    // Anchor 24 is Graphics.RIGHT|TOP, 17 is HCENTER|TOP and 20 is LEFT|TOP, so
                    // each line hangs from y and is aligned on the chosen x.
                    anchor = 24;
                } else if(this.centered) {
                    drawX = centerX;
                    anchor = 17;
                } else {
                    anchor = 20;
                }

                g.drawString(line, drawX, drawY, anchor);
                // Only the first line starts at x, and later lines start at left, so the first
                // line can continue after earlier content on the same row.
                x = left;
                y += lineStep;
            }

        }
    }

    protected void layoutLines(int firstWidth, int width) {
        if(this.text != null && this.font == null) {
            this.font = Font.getDefaultFont();
        }

        if(this.text == null) {
            this.textHeight = 0;
            this.textWidth = 0;
            this.lines = null;
        } else {
            String source = this.text;
            Font textFont = this.font;
            int lineWidth = firstWidth;

            String[] result;
            // When either width is not positive, the text is kept as one unwrapped line.
            if(lineWidth > 0 && width > 0) {
                boolean hasNewline = source.indexOf('\n') != -1;
                // A text that fits and has no newline skips the StringList entirely.
                if(textFont.stringWidth(source) <= lineWidth && !hasNewline) {
                    result = new String[]{source};
                } else {
                    StringList list = new StringList();
                    if(hasNewline) {
                        char[] chars = source.toCharArray();
                        int start = 0;
                        char ch = ' ';
                        int lineCount = 0;

                        for(int pos = 0; pos < chars.length; ++pos) {
                            ch = chars[pos];
                            // A \r counts as a line end only when \n follows it; the \r is then
                            // left out of the line and pos skips past the \n.
                            boolean crlf = ch == '\r' && pos < chars.length - 1 && chars[pos + 1] == '\n';
                            if(ch == '\n' || pos == chars.length - 1 || crlf) {
                                ++lineCount;
                                String line;
                                // The last character stays in the line unless it is a newline, so
                                // "ab\ncd" gives "ab" and "cd".
                                if(pos == chars.length - 1 && ch != '\n') {
                                    line = new String(chars, start, pos + 1 - start);
                                } else {
                                    line = new String(chars, start, pos - start);
                                }

                                if(textFont.stringWidth(line) <= lineWidth) {
                                    list.add(line);
                                } else {
                                    // A line wider than the current limit is split into the list
                                    // by TextWrapper.
                                    TextWrapper.wrapText(line, textFont, lineWidth, width, list);
                                }

                                if(crlf) {
                                    ++pos;
                                }

                                start = pos + 1;
                                // 只有第一行使用 firstWidth
                                lineWidth = width;
                            }
                        }

                        // Multi-line text ending in a newline ("\n" or "\r\n") gets an empty final line.
                        if(lineCount > 1 && chars[chars.length - 1] == '\n') {
                            // For example, "a\nb\n" gives "a", "b" and "", while "ab\n" ends only
                            // one line and gets no empty line.
                            list.add("");
                        }
                    } else {
                        TextWrapper.wrapText(source, textFont, lineWidth, width, list);
                    }

                    result = (String[]) list.toArray(new String[list.size]);
                }
            } else {
                result = new String[]{source};
            }

            int lineHeight = this.resolveFont().getHeight();
            // Spacing goes only between lines: 3 lines of height 12 with spacing 2 give 3*14-2 =
            // 40.
            this.textHeight = result.length * (lineHeight + this.lineSpacing) - this.lineSpacing;
            int maxWidth = 0;

            for(int i = 0; i < result.length; ++i) {
                String line = result[i];
                int lineTextWidth;
                // textWidth ends up as the pixel width of the widest line.
                if((lineTextWidth = this.resolveFont().stringWidth(line)) > maxWidth) {
                    maxWidth = lineTextWidth;
                }
            }

            this.textWidth = maxWidth;
            this.lines = result;
        }
    }

    public void applyStyle(Attributes attributes) {
        super.applyStyle(attributes);
        // A null font taken from the attributes is later replaced by resolveFont or layoutLines.
        this.color = attributes.getColor();
        this.font = attributes.font;
    }
}
