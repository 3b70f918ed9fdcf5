/*
 * Wraps an int color and resolves it either directly or through the MIDP Display palette. The
 * constructor always stores false for usePalette, so objects built with it return the raw value
 * from resolveColor, and toString prints that value in hex.
 */
package unnamed;

import javax.microedition.lcdui.Display;

/**
 * 颜色数值类，可处理原始颜色或使用调色板的颜色
 */
public final class ColorValue {
  private int colorValue;

  private boolean usePalette;

  transient Integer cachedValue;

  /**
   * 构造函数
   * 
   * @param value      颜色数值
   * @param usePalette 是否使用调色板（未使用，调色板始终关闭）
   */
  public ColorValue(int value, boolean usePalette) {
    this.colorValue = value;

    this.usePalette = false;
  }

  /**
   * 解析颜色值
   */
  public final int resolveColor() {
    int color;

    // 如果不使用调色板，直接返回颜色值
    if (!this.usePalette) {
      color = this.colorValue;

    } else {
      // 特殊处理：如果颜色值为0xFFFFFFFF，直接返回
      if (this.colorValue == 0xFFFFFFFF) {
        // The all-ones value is passed through without consulting Display.
        color = 0xFFFFFFFF;
      } else {
        Display display;
        // 如果使用调色板，从显示器中获取颜色值
        if ((display = DisplayHolder.display) == null) {
          // Palette resolution needs a Display registered in DisplayHolder; without one this
          // throws, and toString catches that to fall back to Object's form.
          throw new IllegalStateException();
        }

        color = display.getColor(this.colorValue);
      }
    }
    return color;
  }

  /**
   * 返回颜色值的字符串表示
   */
  public final String toString() {
    try {
      return Integer.toHexString(resolveColor());
    } catch (IllegalStateException error) {
      return super.toString();
    }
  }

  public ColorValue() {
  }
}
