/*
 * Lays out the items of a Menu as a single column or a multi-column grid, paints them, and moves
 * focus between them on key presses. applyConfig sets the column count and arrangement from
 * Attributes. layout must run before paintItems and moveFocus, because it captures the owner menu
 * and focus they read and fills columnWidths, rowHeights and each item's relX/relY. Here the
 * inherited height field is the gap between columns and width is the gap between rows. The
 * resulting size is reported through posX and posY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 网格布局类，提供使用网格布局来布局和管理菜单项的功能
 */
public final class GridLayout extends PositionedBase {
  // 当前焦点项的索引
  protected int focusIndex = -1;
  // 当前聚焦的菜单项
  protected transient MenuItem focusItem;
  // 所属的菜单
  protected transient Menu owner;
  // 布局结果：有可见菜单项时为3，否则为0
  protected int layoutMode;
  // 布局方式：0-单列，1-等宽列，2-按内容适配列宽，3-自定义列宽
  private int arrangement = 0;
  // 列数
  private int columns;

  // 列宽数组
  private int[] columnWidths;
  // 行高数组
  private int[] rowHeights;

  // 行数
  private int rowCount;
  // 是否启用循环导航
  protected boolean wrapAround = true;
  protected boolean enabled = true;
  // 保存网格和线性导航的开关
  private boolean gridNavigation = true;
  /**
   * gridNavigation enables the sideways moves (game keys 2 and 5, LEFT/RIGHT in MIDP Canvas) and
   * linearNavigation the vertical ones (1 and 6, UP/DOWN); layout sets both flags.
   */
  private boolean linearNavigation = true;

  /**
   * 受保护的构造函数
   */
  protected GridLayout() {
  }

  /**
   * 测量并布置菜单项
   * 
   * @param item   要布局的菜单项
   * @param width  可用宽度
   * @param height 尺寸上限（网格布局时用于计算列宽）
   */
  protected final void layout(MenuItem item, int width, int height) {
    Menu menu;
    // 获取当前索引
    this.focusIndex = (menu = (Menu) item).selectedIndex;
    // 获取当前选中项
    this.focusItem = menu.getCurrentItem();
    this.wrapAround = menu.wrapMenu;

    // 父菜单包含多个菜单项时不循环导航
    if (menu.parentItem instanceof Menu && ((Menu) menu.parentItem).getItems().length > 1) {
      this.wrapAround = false;
    }

    // 设置所属菜单
    this.owner = menu;
    // 获取菜单项数组
    MenuItem[] items = menu.getItems();

    // 多列网格布局
    if (this.arrangement != 0 && items.length > 1) {
      this.gridNavigation = true;
      boolean fitColumns = this.arrangement == 2;
      // Custom widths (arrangement 3) were already set by applyConfig, so only the other modes
      // compute a starting width. Fit mode starts each column at the full span minus the gaps so
      // that items measure at their natural width. Equal mode splits that span: height 100, 3
      // columns and gap 5 give (100 - 10) / 3 = 30.
      if (this.arrangement != 3) {
        int cellWidth;
        if (fitColumns) {
          cellWidth = height - (this.columns - 1) * this.height;
        } else {
          cellWidth = (height - (this.columns - 1) * this.height) / this.columns;
        }

        this.columnWidths = new int[this.columns];
        for (int column = 0; column < this.columns; column++) {
          this.columnWidths[column] = cellWidth;
        }
      }

      // Rows round up: 7 items in 3 columns give 2 + 1 = 3 rows.
      this.rowCount = items.length / this.columns + (items.length % this.columns != 0 ? 1 : 0);
      this.rowHeights = new int[this.rowCount];
      int rowHeight = 0;
      int col = 0;
      int row = 0;
      int[] maxColumnWidths = null;
      if (fitColumns) {
        maxColumnWidths = new int[this.columns];
      }

      int maxItemWidth = 0;
      int rowY = 0;
      boolean anyVisible = false;
      int cellX = 0;

      // 按当前列宽测量菜单项并计算行高
      for (int idx = 0; idx < items.length; idx++) {
        MenuItem menuItem = items[idx];
        // This pass ignores the column gap (height) when setting relX. The final offsets are set in the loop
        // further down.
        int cellWidth = this.columnWidths[col];
        // Each item is measured at its column's current width; the refit pass below reuses
        // menuItem.width and height rather than measuring every item again.
        int itemWidth = menuItem.measureWidth(cellWidth, cellWidth);
        int itemHeight = menuItem.measureHeight(cellWidth, cellWidth);

        // One item with a non-zero visible value is enough to set layoutMode to 3.
        if (menuItem.visible != 0) {
          anyVisible = true;
        }

        if (itemHeight > rowHeight) {
          rowHeight = itemHeight;
        }

        if (fitColumns && itemWidth > maxColumnWidths[col]) {
          maxColumnWidths[col] = itemWidth;
        }

        if (itemWidth > maxItemWidth) {
          maxItemWidth = itemWidth;
        }

        col++;
        menuItem.relX = cellX;
        menuItem.relY = rowY;
        cellX += cellWidth;

        // At the end of each row, its tallest item sets rowHeights[row], and the next row starts
        // below it plus the row gap (width).
        if (col == this.columns) {
          col = 0;
          cellX = 0;
          this.rowHeights[row] = rowHeight;
          rowY += rowHeight + this.width;
          rowHeight = 0;
          row++;
        }
      }

      if (anyVisible) {
        this.layoutMode = 3;
      } else {
        this.layoutMode = 0;
      }

      // A partial last row still adds its height, but no trailing row gap.
      if (col != 0) {
        rowY += rowHeight;
      }

      if (fitColumns) {
        // Columns whose widest item fits within an even share keep that width, and the rest count
        // as wide. Example: available 90, 3 columns, share 30 and widths [20, 50, 40] give
        // narrowTotal 20 and wideCount 2.
        int available = height - (this.columns - 1) * this.height;
        int share = available / this.columns;
        int narrowTotal = 0;
        int wideCount = this.columns;
        int total = 0;

        for (int column = 0; column < maxColumnWidths.length; column++) {
          int columnWidth;
          if ((columnWidth = maxColumnWidths[column]) <= share) {
            narrowTotal += columnWidth;
            wideCount--;
          }

          total += columnWidth;
        }

        // Continuing the example, total 110 exceeds 90, so each wide column gets (90 - 20) / 2 =
        // 35, and only items wider than 35 are measured again.
        if (total <= available) {
          this.columnWidths = maxColumnWidths;
        } else {
          // 超宽的列平分剩余宽度，并按新宽度重新测量
          int wideShare = (available - narrowTotal) / wideCount;
          int[] fittedWidths = new int[this.columns];
          rowY = 0;
          col = 0;
          int fittedRow = 0;
          rowHeight = 0;

          for (int idx = 0; idx < items.length; idx++) {
            MenuItem menuItem = items[idx];
            int itemWidth = menuItem.width;
            int itemHeight = menuItem.height;

            // Narrow columns keep their measured width. A wide column becomes as wide as its
            // widest item after remeasuring, which can be less than wideShare.
            if (maxColumnWidths[col] <= share) {
              fittedWidths[col] = maxColumnWidths[col];
            } else {
              if (itemWidth > wideShare) {
                itemWidth = menuItem.measureWidth(wideShare, wideShare);
                itemHeight = menuItem.measureHeight(wideShare, wideShare);
              }

              if (itemWidth > fittedWidths[col]) {
                fittedWidths[col] = itemWidth;
              }
            }

            col++;
            if (itemHeight > rowHeight) {
              rowHeight = itemHeight;
            }

            // Only relY is updated here because rows may have grown taller after remeasuring; relX
            // is set in the final pass.
            menuItem.relY = rowY;

            if (col == this.columns) {
              col = 0;
              this.rowHeights[fittedRow] = rowHeight;
              rowY += rowHeight + this.width;
              rowHeight = 0;
              fittedRow++;
            }
          }

          this.columnWidths = fittedWidths;
        }

        if (col != 0) {
          rowY += rowHeight;
        }
      } else if (this.arrangement == 1) {
        // 等宽列：未设置0x800标志时所有列都取最大宽度
        if ((this.speed & 0x800) != 2048) {
          // When bit 0x800 of speed is set, the equal split computed at the start of layout is
          // kept instead.
          for (int column = 0; column < this.columnWidths.length; column++) {
            this.columnWidths[column] = maxItemWidth;
          }
        }
      }

      // 按列宽计算每个菜单项的横向偏移
      cellX = 0;
      col = 0;
      // Final offsets include the column gap (height). Example: widths [20, 36, 36] and gap 4 give relX 0, 24
      // and 64.
      for (int idx = 0; idx < items.length; idx++) {
        items[idx].relX = cellX;
        cellX += this.columnWidths[col] + this.height;
        col++;

        if (col == this.columns) {
          col = 0;
          cellX = 0;
        }
      }

      // A gap is counted after every column, including the last: widths [20, 36, 36] with gap 4
      // give 104.
      int gridWidth = 0;
      for (int column = 0; column < this.columnWidths.length; column++) {
        gridWidth += this.columnWidths[column] + this.height;
      }

      // Vertical navigation is enabled only with more than one row; posX and posY carry the grid's
      // total width and height back to the caller.
      this.linearNavigation = this.rowCount > 1;
      this.posX = gridWidth;
      this.posY = rowY;
      return;
    }

    // In the single-column path only vertical navigation applies, and items are stacked at relX 0.
    this.gridNavigation = false;
    this.linearNavigation = true;

    // 是否不计入聚焦项宽度的标志
    int foucsFlag = this.owner.flags & 0x400;

    boolean useGridLayout = false;
    int itemWidth;
    int totalWidth = 0;
    int displayWidth;
    int containerWidth = 0;

    // With owner flag 0x400 set, the focused item is left out of the width pass and measured
    // afterwards with its selected flag cleared.
    if (foucsFlag == 1024) {

      displayWidth = 1;
    } else {
      displayWidth = 0;
    }

    // 遍历菜单项，获取最大宽度和总高度
    for (int idx = 0; idx < items.length; idx++) {
      MenuItem menuItem;
      // Each item is measured against the full width and height passed to layout.
      itemWidth = (menuItem = items[idx]).measureWidth(width, height);
      int itemHeight = menuItem.measureHeight(width, height);

      if (menuItem.visible != 0) {
        useGridLayout = true;
      }

      // 聚焦项的宽度在后面单独计算
      if (displayWidth != 0 && idx == this.focusIndex) {
        itemWidth = 0;
      }

      if (itemWidth > totalWidth) {
        totalWidth = itemWidth;
      }

      menuItem.relY = containerWidth;
      menuItem.relX = 0; // 单列布局，横向偏移为0
      // Example: item heights 12 and 14 with row gap 2 give relY 0 and 14, and a final posY of 30.
      containerWidth += itemHeight + this.width;
    }

    if (useGridLayout) {
      this.layoutMode = 3;

      if (displayWidth != 0 && this.focusItem != null) {
        MenuItem focused;
        (focused = this.focusItem).selected = false;
        if (focused.measuring) {
          // 临时关闭measuring标志后重新测量聚焦项宽度
          focused.measuring = false;
          itemWidth = focused.measureWidth(height, height);
          focused.selected = false;
          focused.measuring = true;
        } else {
          // Otherwise the item's stored width field is used as it is.
          itemWidth = focused.width;
        }

        if (itemWidth > totalWidth) {
          totalWidth = itemWidth;
        }
      }
    } else {
      this.layoutMode = 0;

    }

    // posY includes the row gap after the last item; posX is the widest item counted.
    this.posY = containerWidth; // 总高度
    
    this.posX = totalWidth;

  }

  /**
   * 绘制菜单项
   * 
   * @param containerLeft   容器左边界
   * @param containerTop    容器上边界
   * @param containerWidth  容器宽度
   * @param containerHeight 容器高度
   * @param g               图形上下文对象
   */
  protected final void paintItems(int containerLeft, int containerTop, int containerWidth, int containerHeight,
      Graphics g) {
    // Every item except the focused one is drawn first and the focused item last, so it paints
    // over its neighbours. The clip bounds are read once and passed along so that items outside
    // the clip are skipped.
    MenuItem[] menuItems = this.owner.getItems();

    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int startIdx = 0;
    int itemX;
    int focusRight = containerWidth;
    int focusBottom = containerHeight;

    // 表格导航的特殊处理
    if (this.arrangement != 0 && menuItems.length != 1) {

      startIdx = 0;

      for (int idx = 0; idx < menuItems.length; idx++) {
        MenuItem menuItem;
        itemX = containerLeft + (menuItem = menuItems[idx]).relX;
        int itemY = containerTop + menuItem.relY;
        // startIdx tracks the current item's column, wrapping at columns, and picks that column's
        // entry from columnWidths.
        int cellWidth = this.columnWidths[startIdx];
        int cellRight = itemX + cellWidth;

        // The focused cell's values are saved for the final draw instead of being drawn in order.
        if (idx == this.focusIndex) {
          focusRight = itemX;
          focusBottom = cellRight;
        } else {
          paintIfVisible(menuItem, itemX, itemY, itemX, cellRight,
              clipX, clipY, clipWidth, clipHeight, g);
        }

        if (++startIdx == this.columns) {
          startIdx = 0;

        }

      }
    } else {

      for (int idx = 0; idx < menuItems.length; idx++) {
        if (idx != this.focusIndex) {
          MenuItem menuItem;
          paintIfVisible((menuItem = menuItems[idx]), containerLeft + menuItem.relX, containerTop + menuItem.relY,
              containerWidth, containerHeight,
              clipX, clipY, clipWidth, clipHeight, g);
        }
      }
    }

    // In the single-column case the focused item is drawn with the container's width and height,
    // like the others.
    if (this.focusItem != null) {
      paintIfVisible(this.focusItem, containerLeft + this.focusItem.relX, containerTop + this.focusItem.relY,
          focusRight,
          focusBottom, clipX, clipY,
          clipWidth, clipHeight,
          g);
    }
  }

  /**
   * 如果菜单项可见，则将其渲染到屏幕上。
   * 
   * @param item       要渲染的菜单项
   * @param x          菜单项的x坐标
   * @param y          菜单项的y坐标
   * @param width      菜单项的宽度
   * @param height     菜单项的高度
   * @param clipX      裁剪区域的左上角x坐标
   * @param clipY      裁剪区域的左上角y坐标
   * @param clipWidth  裁剪区域的宽度
   * @param clipHeight 裁剪区域的高度
   * @param g          图形上下文对象
   */
  private static void paintIfVisible(MenuItem item, int x, int y, int width, int height, int clipX, int clipY,
      int clipWidth,
      int clipHeight, Graphics g) {
    // An item is drawn if it overlaps the clip horizontally and overlaps it vertically with its
    // own span or, when anchorY is not -9999, with its anchored span from y + anchorOffset,
    // anchorHeight tall.
    if ((y < clipY + clipHeight && y + item.height > clipY
        || item.anchorY != -9999 && y + item.anchorOffset < clipY + clipHeight
            && y + item.anchorOffset + item.anchorHeight > clipY)
        && x < clipX + clipWidth && x + item.width > clipX) {
      item.drawItem(x, y, width, height, g);
    }
  }

  /**
   * 查找下一个或上一个菜单项
   * 
   * @param direction 方向标志，true表示向后查找，false表示向前查找
   * @param offset    偏移量
   * @param items     菜单项数组
   * @return 查找到的菜单项，如果找不到则返回null
   */
  private MenuItem findNextItem(boolean direction, int offset, MenuItem[] items) {
    // 计算目标索引
    int focusIdx = this.focusIndex + offset;

    // The offset pre-advances the index for row moves. With wrapAround, forward moves wrap by
    // modulo and backward moves by adding the length once; without it the search below stops.
    if (offset != 0 && this.wrapAround) {
      // Example with 9 items in 3 columns: moving up from index 1 uses offset -2, giving -1, which
      // becomes 8, and the loop's decrement lands on 7, the same column in the last row. Moving
      // down from 7 gives 9 % 9 = 0, then 1.
      if (!direction) {
        // 向前查找时，确保索引不小于0
        if (focusIdx < 0) {
          focusIdx = items.length + focusIdx;
        }
      } else {
        // 向后查找时，确保索引不超过数组长度
        focusIdx %= items.length;
      }
    }

    // The wrap flag is copied so the scan wraps at most once, and a list with no visible item ends
    // the scan instead of looping.
    boolean wrapAllowed = this.wrapAround;
    MenuItem result = null;
    do {
      if (direction) {
        // 向后查找
        focusIdx++;
        if (focusIdx >= items.length) {
          // 如果允许循环且未循环过，则从头开始
          if (!wrapAllowed) {
            break;
          }

          wrapAllowed = false;
          focusIdx = 0;
        }
      } else if (--focusIdx < 0) {
        // 向前查找
        // 如果允许循环且未循环过，则从末尾开始
        if (!wrapAllowed) {
          break;
        }

        wrapAllowed = false;
        focusIdx = items.length - 1;
      }

      // 如果找到可见的菜单项则结束循环
    } while ((result = items[focusIdx]).visible == 0);

    // A move counts only if it lands on a visible item other than the current focus; the owner
    // then receives the new index, the item and a direction code.
    if (result != null && result.visible != 0 && result != this.focusItem) {
      // 计算方向值：
      // 6 表示向后移动
      // 0 表示原地不动
      // 1 表示向前移动
      int semantics;
      // The direction comes from the indices, not the key, so wrapping forward from the last item
      // to index 0 reports 1.
      if (this.focusIndex < focusIdx) {
        // 向后移动
        semantics = 6;
      } else if (this.focusIndex == focusIdx) {
        // 原地不动
        semantics = 0;
      } else {
        // 向前移动
        semantics = 1;
      }

      this.owner.onFocusChanged(focusIdx, result, semantics);
      return result;

    } else {
      return null;
    }
  }

  /**
   * 设置布局属性
   * 
   * @param attrs 属性对象
   */
  public final void setAttributes(Attributes attrs) {
    applyConfig(attrs);
  }

  /**
   * 更新布局属性
   * 
   * @param attrs 属性对象
   */
  protected final void updateAttributes(Attributes attrs) {
    applyConfig(attrs);
  }

  /**
   * 应用配置属性
   * 
   * @param attrs 属性对象
   */
  protected final void applyConfig(Attributes attrs) {
    String columnSpec;

    // 应用基础属性
    super.applyConfig(attrs);

    // 处理列数属性
    Integer columnValue;
    // Attribute 4 gives the column count and sets fit mode (2) by default. Attribute 5 can choose
    // equal widths ("equal"), keep fit mode ("normal"), or give a comma-separated list of pixel
    // widths.
    if ((columnValue = attrs.getInteger(4)) != null) {
      this.columns = columnValue.intValue();
      this.arrangement = 2; // 设置为按内容适配列宽的网格布局

      // 处理列宽规格属性
      if ((columnSpec = attrs.getString(5)) != null) {
        // 检查是否为等宽列模式
        if ("equal".equals(columnSpec)) {
          this.arrangement = 1; // 设置为等宽列模式

        } else {

          // 如果不是普通模式，则解析列宽规格
          if (!"normal".equals(columnSpec)) {
            char delimiter = ',';
            String originalSpec = columnSpec;
            char[] specChars = columnSpec.toCharArray();
            int tokenStart = 0;
            StringList tokens = null;

            // 分割列宽规格字符串
            for (int charIdx = 0; charIdx < specChars.length; charIdx++) {
              char currentChar;
              // Each comma closes the token before it; the text after the last comma is added once
              // the loop ends.
              if ((currentChar = specChars[charIdx]) == delimiter) {
                if (tokens == null) {
                  tokens = new StringList();
                }

                tokens.add(new String(specChars, tokenStart,
                    charIdx - tokenStart));
                tokenStart = charIdx + 1;
              }
            }

            String[] columnSpecs;
            // A spec without commas is a single width, which matches only a one-column grid.
            if (tokens == null) {
              // 如果没有分隔符，则只有一个列规格
              columnSpecs = new String[] { originalSpec };
            } else {
              // 添加最后一个规格部分
              tokens.add(new String(specChars, tokenStart, specChars.length - tokenStart));

              columnSpecs = (String[]) tokens.toArray(new String[tokens.size]);
            }

            // 检查列规格数量是否与列数匹配
            if (columnSpecs.length != this.columns) {
              // A count mismatch, such as "20,30" for 3 columns, falls back to fit mode and leaves
              // columnWidths as it was.
              this.arrangement = 2; // 不匹配则使用普通网格布局
              return;
            }

            // 初始化自定义列宽数组
            this.arrangement = 3; // 设置为自定义布局
            this.columnWidths = new int[this.columns];
            for (int idx = 0; idx < columnSpecs.length; idx++) {

              // layout keeps these widths, because it skips width computation when arrangement is
              // 3.
              this.columnWidths[idx] = Integer.parseInt(columnSpecs[idx]);
            }

            this.arrangement = 3;
          }
        }
      }
    }
  }

  /**
   * 处理菜单项的焦点移动
   * 
   * @param keyCode 按键代码
   * @param gameKey 游戏按键
   * @return 是否成功移动焦点
   */
  public final boolean moveFocus(int keyCode, int gameKey) {
    GridLayout layout = this;
    MenuItem[] menuItems = layout.owner.getItems();
    // Keys 5 and 6 move forward and keys 2 and 1 move backward. Key codes 54, 56, 52 and 50 are
    // excluded from those moves. A vertical move in a grid passes columns - 1 as the offset, so
    // the search's single step lands one row away.
    MenuItem nextItem = null;

    // 根据按键处理焦点移动
    if (layout.gridNavigation && gameKey == 5 && keyCode != 54
        || layout.linearNavigation && gameKey == 6 && keyCode != 56) {
      // 向后移动：使用findNextItem(true, 0)或findNextItem(true, columns-1)
      nextItem = gameKey == 6 && layout.arrangement != 0
          ? layout.findNextItem(true, layout.columns - 1, menuItems)
          : layout.findNextItem(true, 0, menuItems);
    } else if (layout.gridNavigation && gameKey == 2 && keyCode != 52
        || layout.linearNavigation && gameKey == 1 && keyCode != 50) {

      // 向前移动：使用findNextItem(false, 0)或findNextItem(false, -(columns-1))
      nextItem = gameKey == 1 && layout.arrangement != 0
          ? layout.findNextItem(false, -(layout.columns - 1), menuItems)
          : layout.findNextItem(false, 0, menuItems);
    }

    // 如果找到下一个菜单项，则返回true
    return nextItem != null;
  }

  /**
   * 恢复焦点状态
   * 
   * @param focusIndex 焦点索引
   * @param focusItem  焦点菜单项
   * @param extraInfo  额外信息
   * @param attrs      属性对象
   * @return 恢复的属性对象
   */
  public final Attributes restoreFocus(int focusIndex, MenuItem focusItem, int extraInfo, Attributes attrs) {

    // 设置焦点索引和焦点菜单项
    this.focusIndex = focusIndex;
    this.focusItem = focusItem;
    // The cached focus is replaced without notifying the owner, and focusItem must be non-null
    // because restoreState is called on it.
    return this.focusItem.restoreState(attrs, extraInfo);
  }
}
