package unnamed;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
  // Breaks text into lines at newlines, or at the last space or tab once a line reaches
  // maxWidth; every line after the first is measured against nextMaxWidth.
  public static void wrapText(String text, Font font, int maxWidth, int nextMaxWidth, StringList lines) {
    char[] chars = text.toCharArray();
    int lineStart = 0;
    int lastSpace = -1;
    int widthAtSpace = 0;
    int lineWidth = 0;

    int i;
    for(i = 0; i < chars.length; ++i) {
      char c = chars[i];
      lineWidth += font.charWidth(c);
      if (c == '\n') {
        lines.add(new String(chars, lineStart, i - lineStart));
        lastSpace = -1;
        lineStart = i + 1;
        lineWidth = 0;
        maxWidth = nextMaxWidth;
      } else if (lineWidth >= maxWidth && i > 0) {
        if (lastSpace == -1) {
          // With no space on this line, the cut falls before the previous character, and that
          // character starts the next line, its width counted there. Where that would leave the line
          // empty, the cut falls before the current character instead, so the text moves on.
          if (i - 1 > lineStart) {
            --i;
          }
          lines.add(new String(chars, lineStart, i - lineStart));
          lineStart = i;
          lineWidth = font.charWidth(chars[i]);
        } else {
          // The width measured after the space, including the current character, carries into the
          // next line.
          lineWidth -= widthAtSpace;
          lines.add(new String(chars, lineStart, lastSpace - lineStart));
          lineStart = lastSpace + 1;
          lastSpace = -1;
        }

        maxWidth = nextMaxWidth;
      } else if (c == ' ' || c == '\t') {
        lastSpace = i;
        widthAtSpace = lineWidth;
      }
    }

    // The tail is always added, so empty text yields one empty line.
    lines.add(new String(chars, lineStart, chars.length - lineStart));
  }
}
