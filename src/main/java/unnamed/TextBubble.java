/*
 * Shows a timed text box centered on screen. show measures the text with the game font to size the
 * box and count lines, and paint draws the background and wrapped text. update closes the box when
 * its duration passes, and handleInput closes it on a key press after the dismiss delay. Both ways
 * of closing notify the parent through onEvent(depth, 0, 0).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBubble extends Widget {
  public BorderPainter background;
  private String text;
  private char[] textChars;
  private boolean showing;
  private int top;

  private int left;

  private int lineHeight;

  private int lineCount;

  /**
   * The default text width leaves a 46-pixel margin, and show resets it on each call.
   */
  private int boxWidth = GameCanvas.screenWidth - 46;

  private int paddingX = 4;

  private int paddingY = 4;

  private int textOffset = 0;

  private int charCount;

  private int textColor;

  private long startTime;

  private int durationMs;

  private int dismissDelayMs;

  public TextBubble() {

    this.top = (GameCanvas.screenHeight / 2) - 24;

    // Before show recenters the box, left starts at (46 - 8) / 2 = 19.
    this.left = (46 - (this.paddingX << 1)) / 2;

    this.textColor = 4789504;

    this.showing = false;

  }

  /**
   * seconds is the auto-close time, where 0 keeps the bubble open until a key closes it, and
   * dismissDelay is how many milliseconds must pass before keys can close it.
   */
  public final void show(String text, int seconds, int dismissDelay) {
    this.showing = true;
    this.text = text;
    this.boxWidth = GameCanvas.screenWidth - 46;
    this.textOffset = 0;
    this.startTime = System.currentTimeMillis();
    this.durationMs = seconds * 1000;
    this.dismissDelayMs = dismissDelay;
    this.textChars = text.toCharArray();

    int lineWidth = 0;

    this.lineCount = 1;
    this.charCount = this.textChars.length;
    this.lineHeight = GameCanvas.fontHeight + 1;

    // Text narrower than the default width gets a one-line box sized to the text plus 5 pixels on
    // each side, centered: screen 240 and text 100 wide give boxWidth 110 and left (240 - 118) / 2
    // = 61.
    if (this.boxWidth > GameCanvas.font.charsWidth(this.textChars, 0, this.textChars.length)) {
      this.textOffset = 5;
      this.boxWidth = GameCanvas.font.charsWidth(this.textChars, 0, this.textChars.length) + (this.textOffset << 1);
      this.left = (GameCanvas.screenWidth - (this.boxWidth + (this.paddingX << 1))) / 2;
    } else {
      int currentWidth = 0;
      // 统计文本行数
      for (int idx = 0; idx < this.charCount; idx++) {
        // Lines are counted by summing character widths; the character that reaches boxWidth
        // starts the next line's running width.
        currentWidth += GameCanvas.font.charWidth(this.textChars[idx]);
        if (currentWidth >= this.boxWidth) {
          this.lineCount++;
          currentWidth = GameCanvas.font.charWidth(this.textChars[idx]);
        }
      }

      // More than three lines widen the text area to the screen width minus 8 and count again,
      // with left becoming (8 - 8) / 2 = 0.
      if (this.lineCount <= 3) {
        // 不超过三行
        this.left = (46 - (this.paddingX << 1)) / 2;
      } else {
        this.left = (8 - (this.paddingX << 1)) / 2;

        this.boxWidth = GameCanvas.screenWidth - 8;
        this.lineCount = 1;

        lineWidth = 0;

        // 按加宽后的文本框重新统计行数
        for (int idx = 0; idx < this.charCount; idx++) {
          lineWidth += GameCanvas.font.charWidth(this.textChars[idx]);
          if (lineWidth >= this.boxWidth) {
            this.lineCount++;
            lineWidth = GameCanvas.font.charWidth(this.textChars[idx]);
          }
        }
      }
    }

    // Centers the line block plus 2 × paddingY vertically: lineHeight 13, 2 lines and screen
    // height 320 give 160 - (26 + 8) / 2 = 143.
    this.top = (GameCanvas.screenHeight / 2) - (((this.lineHeight * this.lineCount) + (this.paddingY << 1)) / 2);
  }

  public final void update() {
    // A durationMs of 0 disables the timeout; elapsed time is wall-clock time since show.
    if (this.showing && this.durationMs != 0 && (System.currentTimeMillis() - this.startTime) > this.durationMs) {
      this.showing = false;

      if (this.parent != null) {
        this.parent.onEvent(this.depth, 0, 0);
      }
    }
  }

  public final void paint(Graphics graphics) {
    if (this.showing) {
      if (this.background != null) {
        // The box is 2 × paddingX wider than the text width and 4 × paddingY + 2 taller than the
        // lines.
        this.background.paint(graphics, this.left, this.top, this.boxWidth + (this.paddingX << 1),
            (this.lineHeight * this.lineCount) + (this.paddingY << 2) + 2);
      } else {
        graphics.setColor(0);
        graphics.fillRect(this.left, this.top, this.boxWidth + (this.paddingX << 1),
            (this.lineHeight * this.lineCount) + (this.paddingY << 2) + 2);
      }

      graphics.setColor(this.textColor);
      // Text wraps at boxWidth and starts inside the padding plus textOffset, which is 5 only for
      // the single-line case.
      GameUtils.drawWrappedText(graphics, this.text, this.left + this.paddingX + this.textOffset,
          this.top + this.paddingY + 2 + 1, this.boxWidth, 0);
    }
  }

  public final void handleInput() {
    // Key presses count only after dismissDelayMs milliseconds have passed since show.
    if (this.showing && (System.currentTimeMillis() - this.startTime) > this.dismissDelayMs) {
      boolean consumed = false;
      // 按键状态不为0或1时关闭气泡，并将状态置为1
      if (KeyConfig.flags != 1 && KeyConfig.flags != 0) {
        consumed = true;

        KeyConfig.flags = 1;
      }

      if (consumed) {
        this.showing = false;
        if (this.parent != null) {
          this.parent.onEvent(this.depth, 0, 0);
        }
      }
    }
  }
}
