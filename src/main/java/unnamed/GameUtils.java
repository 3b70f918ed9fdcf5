/*
 * Static helpers shared by the game for drawing digits, outlined and wrapped text and striped
 * shapes, for random numbers, string and int-array handling, binary stream reading, sorting, and
 * scrolling menu entries. The drawing helpers use GameCanvas's font and screen size, and most of
 * them leave a full-screen clip set when they finish. The digit routines draw from the glyph strip
 * given to setDigitImage, so that call must come before any digit is drawn. drawWrappedText
 * reports how many lines it produced through the shared lineCount field. getScrollDelay reads
 * lastEventTime, which this class never writes. The stream readers throw EOFException when the
 * stream ends early.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏工具类
 */
public final class GameUtils {
	/**
	 * Number of lines the most recent drawWrappedText call produced; it starts at 1 and grows by
	 * one at each explicit or width break.
	 */
	public static int lineCount = 0;

    /**
     * One generator shared by randomBelow, randomInRange and randomSmallSize.
     */
    private static Random random = new Random();

    /**
     * Horizontal strip of equal-width glyph cells; drawDigit shows one cell at a time through a
     * clip.
     */
    private static Image digitImage;

	/**
	 * Width of one glyph cell in digitImage, and also the horizontal step between consecutive
	 * drawn digits.
	 */
	private static int digitWidth = 6;

	/**
	 * Height of one glyph cell, used as the clip height when a digit is drawn.
	 */
	private static int digitHeight = 7;

	private static int[] palette;
	
	public static long lastEventTime;

	static {
		// Eight RGB colours addressed by getColor; index 0 is black.
		palette = new int[8];
		palette[0] = 0x000000;
		palette[1] = 0xFFFF00;
		palette[2] = 0xFF0000;
		palette[3] = 0x00FF00;
		palette[4] = 0xFFAFAF;
		palette[5] = 0x808080;
		palette[6] = 0x0000FF;
		palette[7] = 0xFFFFFF;
	}

	/**
	 * index must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static int getColor(int index) {
		return palette[index];
	}

	/**
	 * 重置数字图块尺寸
	 */
	public static void resetDigitSize(int w, int h) {
		digitWidth = 6;
		digitHeight = 7;
	}
    public static void setDigitImage(Image img) {
        digitImage = img;
    }
    /**
     * Each character becomes a glyph index by subtracting '0', and the glyphs are placed one cell
     * apart, e.g. "305" at x=10 draws cells 3, 0 and 5 at x 10, 16 and 22 with the default 6-pixel
     * cells.
     */
    public static void drawDigits(Graphics graphics, String value, int x, int y, int anchor) {
        char[] charArray = value.toCharArray();
        int len = charArray.length;
        for(int i = 0; i < len; i++) {
            drawDigit( digitImage, graphics, charArray[i] - '0', x + i * digitWidth, y, digitWidth, digitHeight);
        }
    }
	
	/**
	 * Breaks come from the two-character sequence "/n" (a slash, then n) and from the summed
	 * character widths reaching width; each new line is drawn lineHeight below the previous one.
	 */
	public static void drawWrappedText(Graphics g, String value, int x, int y, int width, int anchor){
		if (value == null) {
			DebugLog.log("drawTest  null");
            return;
		}
		
		int len = value.length(), rectY = 0;
		int lineHeight = GameCanvas.fontHeight+1; // 行高
		int lineWidth = 0; 					 // 行宽
		int lineIndexStr = 0;
		lineCount = 1;
		for (int i = 0; i < len; i++) {
			// The i < len-2 test means a "/n" in the last two characters is not a break and is
			// drawn as text; the while loop consumes several markers in a row.
			while ( (i < len-2) && value.substring(i, i+2).equals("/n")) {
				g.drawSubstring( value, lineIndexStr, i-lineIndexStr, x, y+rectY, anchor);
				i += 2;
				lineIndexStr = i;
				rectY += lineHeight;
				lineCount++;
				lineWidth = 0;
			}
			lineWidth += GameCanvas.font.stringWidth(value.substring(i, i+1));

			// Worked case: width 30 and 8-pixel characters, the fourth character brings lineWidth
			// to 32, so the first three are drawn and the next line starts with the fourth, its
			// width 8 carried over.
			if (lineWidth  >= width) {
				g.drawSubstring( value, lineIndexStr, i-lineIndexStr, x, y+rectY, anchor);
				lineIndexStr = i;
				rectY  += lineHeight; 								  		// 行高
				lineCount++;
				lineWidth = GameCanvas.font.stringWidth(value.substring(i, i+1));
			}
			// The last line is drawn only when the final index is reached; the +1 includes that
			// last character.
			if(i==len-1){
				g.drawSubstring( value, lineIndexStr, i-lineIndexStr+1, x, y+rectY, anchor);
			}
			
		}
		// Leaves a full-screen clip set for whatever draws next.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	
	/**
	 * 绘制描边文字
	 */
	public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int fc, int bc) {
		// The text is drawn four times in black, shifted one pixel up, down, left and right, then
		// once in fc on top, giving a one-pixel outline; every pass is anchored bottom-centre at
		// (x, y), and the caller's colour is restored at the end.
		int oldColor = g.getColor();
		
		g.setColor(0);
		g.drawString(s, x, y-1, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(s, x, y+1, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(s, x-1, y, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(s, x+1, y, Graphics.BOTTOM | Graphics.HCENTER);
		
		g.setColor(fc);
		g.drawString(s, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		
		g.setColor(oldColor);
	}
	
    /**
     * Shows cell i of the strip by clipping to one cell at (x, y) and drawing the strip shifted
     * left by i cells, e.g. i=7, w=6, x=20 draws the strip at x=-22, so its columns 42 to 47 fall
     * inside the clip 20 to 25. The codes -1, -5 and -3 are '/', '+' and '-' minus '0', mapped to
     * cells 10, 11 and 12.
     */
    private static void drawDigit(Image di, Graphics g, int i, int x, int y, int w, int h) {
    	if (i == -1){
       		i = 10;
        } else if (i == -5){
        	i = 11;
        } else if (i == -3){
        	i = 12;
        }
    	g.setClip(x, y, w, h);
		g.drawImage(di, x - i * w, y, Graphics.LEFT | Graphics.TOP);
		// Restores the full-screen clip so the one-cell clip does not cut off later drawing.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
    
	/**
	 * i is a glyph index, not a character: 0 to 9 for digits, or -1, -5 or -3 for the extra cells.
	 */
	public static void drawDigitAt(Graphics g, int i, int x, int y){
		drawDigit(digitImage, g, i, x, y, digitWidth, digitHeight);
	}
    
    /**
     * Private constructor: all members are static, so no instance is needed.
     */
    private GameUtils() {}
    
    /**
     * 随机数
     */
    public static int randomBelow(int limit) {
    	// Clearing the sign bit keeps the value non-negative before the modulo, giving 0 to
    	// limit-1; limit must be positive, since zero makes % throw ArithmeticException.
    	return (random.nextInt() & 0x7FFFFFFF) % limit;
    }
    
    public static int randomInRange(int min, int max) {
    	// Both bounds are inclusive: min 3, max 5 calls randomBelow(3) for 0 to 2, then adds 3 to
    	// give 3 to 5.
    	return randomBelow( max - min + 1 ) + min;
    }
    
    public static int randomSmallSize(int min, int max) {
    	return Math.abs( random.nextInt() ) % 4 + 4;
    }
    
    public static long now() {
    	return System.currentTimeMillis();
    }
    
	/**
	 * 利用分隔符分割字符串
	 * @param text 要分割的字符串
	 * @param delim 分割符
	 * @return null 如果text 为 null 或空字符串
	 */
	public static String[] split(String text, char delim) {
		if (text == null) return null;
		
		Vector v = new Vector();
		int start = 0;
		int len = text.length();
		// Empty tokens between adjacent delimiters or at either end are dropped, and the final
		// token is taken when the last character is not a delimiter, e.g. "a,,b," with ',' gives
		// {"a","b"}, while "" or "," gives null.
		for (int i = 0; i < len; ++i) {
			if (text.charAt(i) == delim) {
				if ((i - start) >= 1) {
					v.addElement( text.substring( start, i ) );
				}
				start = i + 1;
			} else if (i == len - 1) {
				v.addElement( text.substring( start, len ) );
			}
		}
		
		int size = v.size();
		if (size == 0) return null;
		String[] result = new String[size];
		for (int i = 0; i < size; i++) result[i] = (String)v.elementAt( i );
		return result;
	}
	
	/**
	 * 获得最大长度
	 * @param array  字符串数组
	 * @return 返回数组中最长字符串长度
	 */
	public static int maxLength(String[] array) {
		int max = 0;
		// A null array or null element throws NullPointerException; an empty array gives 0.
		for(int i=0; i<array.length; i++) {
			if(array[i].length() > max) max = array[i].length();
		}
		return max;
	}
	
	/**
	 * 快速排序
	 * 使用快速排序法按比较器对数组排序
	 * @param array 数组
	 * @param begin 起始下标
	 * @param end 结束下标(包含)
	 */
	public static void quickSort(Object[] array, int begin, int end, boolean isDesc, int sortType, BattleListener sort) {
		// Partitions around the value of the middle element, comparing through sort.compare with
		// sortType and isDesc passed on unchanged. The scans stop at the range bounds, and once i
		// and j cross, the range splits into [begin, j] and [i, end], each sorted recursively.
		int i = begin, j = end;
		if (end > begin) {
			Object mid = array[(begin + end) / 2];
			while (i <= j) {
				while (i < end && sort.compare( array[i], mid, sortType, isDesc ) < 0) {
					i++;
				}
				while (j > begin && sort.compare( array[j], mid, sortType, isDesc ) > 0) {
					j--;
				}
				if (i <= j) {
					// Pairs the comparator reports as equal are not swapped, but both indices
					// still move past them.
					if (sort.compare( array[i], array[j], sortType, isDesc ) != 0) {
						Object t = array[i];
						array[i] = array[j];
						array[j] = t;
					}
					i++;
					j--;
				}
			}
			if (begin < j) {
				quickSort( array, begin, j, isDesc, sortType, sort );
			}
			if (i < end) {
				quickSort( array, i, end, isDesc, sortType, sort );
			}
		}
	}
	

    /**
     * 读取一个单字节整数
     * @param in 输入流
     * @return 读取的整数
     * @throws IOException 如果发生I/O错误
     */
    public static int readByte(InputStream in)
    throws IOException {
        int c1 = in.read();
        if (c1 < 0) throw new EOFException();
        return c1;
    }

    /**
     * 读取一个32-bit整数
     * @param in 输入流
     * @param endian 字节顺序 0 为大端顺序; 其它为小端顺序
     * @return 读取的整数
     * @throws IOException 如果发生I/O错误
     */
    public static int readInt(InputStream in, int endian)
    throws IOException {
        int c1 = in.read(), c2 = in.read(), c3 = in.read(), c4 = in.read();
        // The OR of the four reads is negative only if at least one read returned -1 at end of
        // stream.
        if ((c1 | c2 | c3 | c4) < 0) throw new EOFException();
        // With endian 0 the first byte is most significant, so the bytes 00 00 01 02 give 258; any
        // other value reverses the order, and the same bytes give 0x02010000.
        if (endian == 0) {
            //大端
            return (c1 << 24) + (c2 << 16) + (c3 << 8) + (c4);
        } else {
            //小端
            return c1  + (c2 << 8) + (c3 << 16) + (c4 << 24);
        }
    }

    /**
     * 读取一个小端顺序的16-bit整数
     * @param in 输入流
     * @param endian 未使用
     * @return 读取的整数
     * @throws IOException 如果发生I/O错误
     */
    public static int readShort(InputStream in, int endian)
    throws IOException {
        int c1 = in.read(), c2 = in.read();
        if ((c1 | c2) < 0) throw new EOFException();
        // The first byte is the low byte, so the bytes 34 12 give 0x1234.
        return c1  + (c2 << 8);
    }

    /**
     * 读取一个以单字节长度开头的字符串
     * @param in 输入流
     * @param endian 未使用
     * @return 读取的字符串, 出错时返回 null
     */
    public static String readString(InputStream in, int endian) {
        try {
            StringBuffer buf = new StringBuffer();
            // The leading byte counts characters, not bytes (0 to 255), and each character is then
            // read as two little-endian bytes.
            int end = readByte(in);
            buf.setLength(end);
            for (int i = 0; i < end; ++i) {
                buf.setCharAt( i, (char)readShort( in, 1) );
            }
            return buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.log( "字符串格式错误:" + 0 );
            return null;
        }
    }
    
    /**
	 *数组扩容一个元素
	 * @param specie 需要扩容的数组
	 * @param newSize 未使用
	 * @return 长度加一的新数组
	 */
	public static final int[] expandArray(int[] specie, int newSize){
		// The extra last slot holds zero, and the input array is not modified.
		int[] newSpecie=new int[specie.length+1];
		System.arraycopy(specie, 0, newSpecie, 0, specie.length);
		return newSpecie;
	}
	
	/**
	 * 数组追加
	 * @param specie 源数组
	 * @param data 追加的数据
	 * @return int[]
	 */
	public static final int[] append(int[] specie, int data){
		int[] newSpecie=new int[specie.length+1];
		System.arraycopy(specie, 0, newSpecie, 0, specie.length);
		// e.g. {1,2} with 9 gives {1,2,9}.
		newSpecie[newSpecie.length-1]=data;
		return newSpecie;
	}
	
	/**
	 * 删除数组一个元素
	 * @param specie 源数组
	 * @param position 要删除的位置
	 * @return int[]
	 */
	public static final int[] removeAt(int[] specie ,int position){
		// Builds a copy one element shorter, with elements before position unchanged and those
		// after it moved down one place: {5,6,7} with position 1 gives {5,7}. position must be 0
		// to length-1, or an ArrayIndexOutOfBoundsException is thrown; an empty array is returned
		// as it is.
		int[] newSpecie=specie;
		if(specie==null){
			System.out.println("数组为空");
			return null;
		}else{
			
			if(newSpecie.length>0){
				newSpecie=new int[specie.length-1];
				for(int i=0;i<position;i++){
					newSpecie[i]=specie[i];
				}
				for(int i=position;i<newSpecie.length;i++){
					newSpecie[i]=specie[i+1];
				}
			}
			return newSpecie;
		}
	}
	
	/**
	 * 绘制一组连续的平行线段
	 * @param g 画笔
	 * @param x1 坐标点1 (x1,y1)
	 * @param y1 
	 * @param x2 坐标点2 (x2,y2)
	 * @param y2 
	 * @param x3 坐标点3 (x3,y3)
	 * @param y3 
	 */
	public static void drawLineSegments(Graphics g,int x1,int y1,int x2,int y2,int x3,int y3){
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		//三点横坐标各不相同：仅当有两点纵坐标相同时绘制
		if(x1!=x2&&x1!=x3&&x2!=x3){
			if(y1==y2||y1==y3||y2==y3){
				short count=0;
				short x=0,y=0;
				int direction = 0;
				
				//2线段斜率横纵坐标相同
				if(y1==y2){
					
					int width=Math.abs(x2 - x1);//以y1为准要画的线的长度
					count=(short)(width);
					
					int height=Math.abs(y3 - y1);
					//斜率 0为负,1为正
					if(y1 < y3){
						direction=0;
					}else if(y1 > y3){
						direction=1;
					}
					
					if(x1<x2){
						x=(short)x1;
						y=(short)y1;
						
					}else if(x1>x2){
						x=(short)x2;
						y=(short)y2;
					}
					
					
				}else if(y1==y3){
					
					int width=Math.abs(x3 - x1);
					count=(short)(width);
					
					int height=Math.abs(y2 - y1);
					//斜率 0为负,1为正
					if(y1 < y2){
						direction=0;
					}else if(y1 > y2){
						direction=1;
					}
					if(x1<x3){
						x=(short)x1;
						y=(short)y1;
						
					}else if(x1>x3){
						x=(short)x3;
						y=(short)y3;
					}
				}else if(y2==y3){
					
					int width=Math.abs(x3 - x2);
					count=(short)(width);
					int height=Math.abs(y2 - y1);
					//斜率 0为负,1为正
					if(y2 < y1){
						direction=0;
					}else if(y2 > y1){
						direction=1;
					}
					if(x2<x3){
						x=(short)x2;
						y=(short)y2;
						
					}else if(x2>x3){
						x=(short)x3;
						y=(short)y3;
					}
				}
				// Rows start at the left end of the level pair; each row is two pixels shorter and
				// starts one pixel further right, stepping down (direction 0) or up (1), so the
				// rows taper to a point, e.g. a base 10 wide gives rows of length 10, 8, 6, 4, 2
				// and 0.
				for(int i=count;i >= 0; i-=2) {
					g.drawLine(x, y,x + i , y);
					switch(direction){
						case 0:
							x++;
							y++;
							break;
						case 1:
							x++;
							y--;
							break;
					}
				}
			}
			// This return is also taken when no two y values match, so nothing is drawn in that
			// case.
			return ;
		}
		
		//有两点横坐标相同
		short count=0;
		short x=0,y=0;
		int direction=0;
		if(x1==x2){
			int height=Math.abs(y2 - y1);
			count=(short)Math.abs(x3 - x1);
			// direction is 1 when the third point lies to the right of the pair, and 0 when it
			// lies to the left.
			direction = x1 < x3 ? 1 : 0;
			if(y1<y2){
				x=(short)x1;
				y=(short)y1;
			}else if(y1>y2){
				x=(short)x2;
				y=(short)y2;
			}
		}else if(x1==x3){
			int height=Math.abs(y3 - y1);
			count=(short)Math.abs(x2 - x1);
			direction = x1 < x2 ? 1 : 0;
			if(y1<y3){
				x=(short)x1;
				y=(short)y1;
			}else if(y1>y3){
				x=(short)x3;
				y=(short)y3;
			}
		}else if(x2==x3){
			int height=Math.abs(y3 - y2);
			count=(short)Math.abs(x2 - x1);
			direction = x2 < x1 ? 1 : 0;
			if(y2<y3){
				x=(short)x2;
				y=(short)y2;
			}else if(y2>y3){
				x=(short)x3;
				y=(short)y3;
			}
		}
		short i;
		//线段逐渐变长
		for(i=0;i<count;i++){
			g.drawLine(x, y, x + i, y);
			//方向0时左移并下移(贯穿到case 1)
			switch(direction){
				case 0:
					x--;
				case 1:
					y++;
					break;
			}
		}
		//线段逐渐变短
		for(;i>=0;i--){
			g.drawLine(x, y, x + i, y);
			//方向0时右移并下移(贯穿到case 1)
			switch(direction){
				case 0:
					x++;
				case 1:
					y++;
					break;
			}
		}
	} 
	
	
	 
	/**
	* 字符串数组转换成整型数组
	*/
	public static final int[] parseIntArray(String[] arr){
		if(arr!=null){
			int[] result = new int[arr.length];
			for(int i=0; i < result.length; i++) {
				// Integer.parseInt throws NumberFormatException for any entry that is not a
				// decimal integer.
				result[i] = Integer.parseInt(arr[i]);
			}
			return result;
		}else{
			return null;
		}
	}
	
	/**
	 * 整型数组转换成字符串数组
	 */
	public static final String[] toStringArray(int[] arr){
		if(arr!=null){
			String[] result = new String[arr.length];
			for(int i=0; i < result.length; i++) {
				result[i] = String.valueOf(arr[i]);
			}
			return result;
		}else{
			return null;
		}
	}
	
	/**
	 * 整理列表条目
	 * @param menu 要整理的列表
	 * @param keyCode 玩家操作的按键keyCode
	 * @param selectedIndex 当前选中的条目
	 */
	public static void layoutItems(ItemMenu menu, int keyCode, int selectedIndex) {
		// 空指针检测
		if (menu == null) {
			return;
		}
		
		// Entries are moved in place in whole itemHeight steps relative to firstItemY and shown or
		// hidden, so at most visibleCount entries are visible around the already updated
		// selectedIndex.
		int itemCount = menu.getItemCount();
		int maxItem = menu.visibleCount;
		
		// 空列表
		if (itemCount == 0) {
			return;
		}
		
		// 向上
		if (keyCode == 16896) {
			// 整理最顶部
			if (selectedIndex == 0) {
				// With the selection at 0, every entry is placed again from firstItemY downward,
				// and only the first min(visibleCount, itemCount) stay visible.
				int ableCount = ( maxItem < itemCount ) ? maxItem : itemCount;
				for (int i = 0; i < itemCount; i++) {
					MenuEntry item2 = menu.getItem( i );
					item2.setPosition( item2.posX, menu.firstItemY + menu.itemHeight * i );
					item2.visible = true;
					if (i >= ableCount) {
						item2.visible = false;
					}
				}
				
			}
			// 整理中间
			else {
				MenuEntry itemAdd = menu.getItem( selectedIndex );
				// Scrolling happens only when the selected entry is hidden. It takes the position
				// of the entry before it, the entry visibleCount places earlier is hidden, and the
				// entries from there up to the selection move up one itemHeight. This relies on
				// selectedIndex - visibleCount being a valid index.
				if (itemAdd.visible == false) {
					// 调整选中的项
					itemAdd.visible = true;
					MenuEntry itemPreview = menu.getItem( selectedIndex - 1 );
					itemAdd.setPosition( itemPreview.posX, itemPreview.posY );
					

					// 隐藏最后一个条目
					MenuEntry itemDel = menu.getItem( (selectedIndex - maxItem) );
					itemDel.visible = false;
					// 调整位置
					for (int i = selectedIndex - maxItem; i < selectedIndex; i++) {
						MenuEntry item2 = menu.getItem( i );
						item2.setPosition( item2.posX, item2.posY - menu.itemHeight );
					}
				}
			}
		}
		// 向下
		else if (keyCode == 8200) {
			// 整理最底部
			if (selectedIndex == itemCount - 1) {
				// Shows the last visibleCount entries: with 10 entries and visibleCount 4,
				// bottomIndex is 6, entry 6 sits at firstItemY, and entries 0 to 5 are hidden
				// above it at negative offsets. Clamping at 0 keeps a short list starting at
				// firstItemY.
				int bottomIndex = itemCount - maxItem;
				if (bottomIndex <= 0) bottomIndex = 0;
				
				for (int i = 0, len = itemCount; i < len; i++) {
					MenuEntry item2 = menu.getItem( i );
					item2.setPosition( item2.posX, menu.firstItemY + menu.itemHeight * (i - bottomIndex) );
					item2.visible = true;
					if (i < bottomIndex) {
						item2.visible = false;
					}
				}
			}
			// 整理中间
			else {
				MenuEntry itemAdd = menu.getItem( selectedIndex );
				// Mirrors the other branch: the hidden selection takes the position of the entry
				// after it, the entry visibleCount places later is hidden, and the entries between
				// them move down one itemHeight. This relies on selectedIndex + visibleCount being
				// a valid index.
				if (itemAdd.visible == false) {
					// 调整选中的项
					itemAdd.visible = true;
					MenuEntry item2 = menu.getItem( selectedIndex + maxItem );
					item2.visible = false;
										
					MenuEntry itemNext = menu.getItem( selectedIndex + 1 );
					itemAdd.setPosition( itemNext.posX, itemNext.posY );
					
					for (int i = selectedIndex + 1; i < selectedIndex + maxItem; i++) {
						MenuEntry item = menu.getItem( i );
						item.setPosition( item.posX, item.posY + menu.itemHeight );
					}
				}
			}
		}
	}
	
	
	/**
	 * 获得滚动时延
	 * @return 时延
	 */
	public static int getScrollDelay(){
		int result = 8000;
		
		// Gives 4000 once at least 500 ms have passed since lastEventTime, otherwise 8000; while
		// lastEventTime is still 0 the result is always 8000.
		if(((System.currentTimeMillis() - GameUtils.lastEventTime) >= 500) && (GameUtils.lastEventTime != 0)){
			result = 4000;
		} else {
			//延时间隔
			result = 8000;
		}
		return result;
	}
	

    
}
