/*
 * Loads an animated sprite from a binary stream into a region table, frames built from positioned
 * modules, and animation sequences, then draws the current frame of the current sequence from one
 * shared image. load sets loaded only on success, and draw does nothing until then.
 * setSequenceIndex picks and rewinds a sequence, update steps its frames by time, and draw blits
 * each module of the frame with Graphics.drawRegion, folding the sequence's transform into each
 * module's through the transforms table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
  /**
   * Per frame: [0] length, [1] module count, [2] rect count, [3] point count, [4..7] bounds read
   * by getFrameHeight ([5]-[4]) and getFrameWidth ([7]-[6]), then 4 shorts per module (region
   * index, x offset, y offset, transform), 4 per rect, 2 per point.
   */
  private short[][] frames;
  private int frameCount;
  /**
   * Per sequence: [0] length, [1] entry count, [2] mode (1 means each entry carries a delay), [3]
   * transform for the whole sequence, entries from index 4.
   */
  private short[][] sequences;
  private int sequenceCount;
  /**
   * x, y, width and height of each source rectangle in the image; null in compact sprites.
   */
  private short[][] regions;
  private int regionCount;
  /**
   * Index into sequences; currentFrameIndex counts entries within it, not rows of frames.
   */
  private int currentSequenceIndex;
  private int currentFrameIndex;
  private Image image;
  /**
   * When set there is no region table and each module draws the whole image.
   */
  private boolean isCompact;
  private long startTime;
  private boolean timerStarted;
  private boolean loaded;
  // transform of a module (row) once the sequence transform (column) is applied on top
  private static int[][] transforms = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};

  static {
    int[][] flipTransforms = new int[][]{{6, 5, 2, 1}, {7, 4, 3, 0}, {4, 7, 0, 3}, {5, 6, 1, 2}, {1, 2, 5, 6}, {0, 3, 4, 7}, {3, 0, 7, 4}, {2, 1, 6, 5}};
  }

  public final void load(String path, Image img) {
    try {
      InputStream in = ResourceLoader.openStream(path);
      DataInputStream data = new DataInputStream(in);
      int magic;
      // The leading int must equal a fixed format marker and the version byte must be 34, or
      // loading stops.
      if ((magic = data.readInt()) != 1397772888) {
        DebugLog.log(path);
        DebugLog.log("Debug:" + magic);
        throw new Exception("invalid SpriteX format\n");
      }

      if (data.readByte() != 34) {
        throw new Exception("version no matching\n");
      }

      byte flags;
      // Bit 0 of the flag byte must be set; bit 1 selects the compact layout.
      if (((flags = data.readByte()) & 1) != 1) {
        throw new Exception("byte sequence error\n");
      }

      if ((flags & 2) != 0) {
        this.isCompact = true;
      }

      // The region count is read in both layouts, but rectangles follow only in the full layout.
      this.regionCount = data.readInt();
      if (!this.isCompact) {
        this.regions = new short[this.regionCount][4];

        for(int i = 0; i < this.regionCount; ++i) {
          this.regions[i][0] = data.readShort();
          this.regions[i][1] = data.readShort();
          this.regions[i][2] = data.readShort();
          this.regions[i][3] = data.readShort();
        }
      }

      this.frameCount = data.readInt();
      this.frames = new short[this.frameCount][];

      for(int i = 0; i < this.frameCount; ++i) {
        int moduleCount = data.readInt();
        int rectCount = data.readInt();
        int pointCount = data.readInt();
        // 8 header shorts, then 4 shorts per module, 4 per rect and 2 per point
        int length = 8 + (moduleCount << 2) + (rectCount << 2) + (pointCount << 1);
        this.frames[i] = new short[length];
        // The row stores its own size, e.g. 2 modules, 1 rect and 3 points give 8 + 8 + 4 + 6 = 26
        // shorts.
        this.frames[i][0] = (short)length;
        this.frames[i][1] = (short)moduleCount;
        this.frames[i][2] = (short)rectCount;
        this.frames[i][3] = (short)pointCount;
        this.frames[i][4] = data.readShort();
        this.frames[i][5] = data.readShort();
        this.frames[i][6] = data.readShort();
        this.frames[i][7] = data.readShort();
        int pos = 8;

        for(int j = 0; j < moduleCount; ++j) {
          this.frames[i][pos + 0] = data.readShort();
          this.frames[i][pos + 1] = data.readShort();
          this.frames[i][pos + 2] = data.readShort();
          this.frames[i][pos + 3] = data.readShort();
          pos += 4;
        }

        for(int j = 0; j < rectCount; ++j) {
          this.frames[i][pos + 0] = data.readShort();
          this.frames[i][pos + 1] = data.readShort();
          this.frames[i][pos + 2] = data.readShort();
          this.frames[i][pos + 3] = data.readShort();
          pos += 4;
        }

        for(int j = 0; j < pointCount; ++j) {
          this.frames[i][pos + 0] = data.readShort();
          this.frames[i][pos + 1] = data.readShort();
          pos += 2;
        }
      }

      this.sequenceCount = data.readInt();
      this.sequences = new short[this.sequenceCount][];

      for(int i = 0; i < this.sequenceCount; ++i) {
        int entryCount = data.readInt();
        byte mode;
        int length;
        if ((mode = data.readByte()) == 1) {
          // each entry is a frame id followed by its delay
          length = 4 + (entryCount << 1);
        } else {
          // Without delays each entry is only a frame id, so 5 entries take 9 shorts instead of
          // 14.
          length = entryCount + 4;
        }

        this.sequences[i] = new short[length];
        this.sequences[i][0] = (short)length;
        this.sequences[i][1] = (short)entryCount;
        this.sequences[i][2] = mode;
        // Read as an int and narrowed to a short; draw uses it as a column of the transforms
        // table.
        this.sequences[i][3] = (short)data.readInt();
        int pos = 4;
        if (mode == 1) {
          for(int j = 0; j < entryCount; ++j) {
            this.sequences[i][pos] = data.readShort();
            this.sequences[i][pos + 1] = data.readShort();
            pos += 2;
          }
        } else {
          for(int j = 0; j < entryCount; ++j) {
            this.sequences[i][pos] = data.readShort();
            ++pos;
          }
        }
      }

      // Set only after every table is read, so a failed load leaves the sprite undrawable rather
      // than half built.
      this.image = img;
      this.loaded = true;
      if (in != null) {
        in.close();
      }

      data.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public final void setSequenceIndex(int index) {
    // Choosing the current sequence again does not restart it, so this can be called every frame;
    // other indices outside 0..sequenceCount-1 throw.
    if (index != this.currentSequenceIndex) {
      if (index >= 0 && index < this.sequenceCount) {
        this.currentSequenceIndex = index;
        this.currentFrameIndex = 0;
        this.timerStarted = false;
      } else {
        throw new IndexOutOfBoundsException();
      }
    }
  }

  public final int getSequenceIndex() {
    return this.currentSequenceIndex;
  }

  public final int getSequenceCount() {
    return this.sequenceCount;
  }

  public final int getFrameIndex() {
    return this.currentFrameIndex;
  }

  private void nextFrame() {
    // Wraps to the first entry, e.g. with 4 entries index 3 goes to 0; clearing timerStarted makes
    // update restart the clock.
    this.currentFrameIndex = (this.getFrameIndex() + 1) % this.getFrameCount();
    this.timerStarted = false;
  }

  public final void update() {
    long now = System.currentTimeMillis();
    // The first update after a sequence change or frame step only starts the clock, so each delay
    // is measured from then.
    if (this.hasFrameDelays()) {
      if (!this.timerStarted) {
        this.timerStarted = true;
        this.startTime = now;
      }

      // Delayed entries are (frame id, delay) pairs from index 4, so entry n's delay is at 4 + 2n
      // + 1, e.g. entry 2 reads index 9; it is compared in milliseconds.
      short delay = this.sequences[this.currentSequenceIndex][4 + (this.currentFrameIndex << 1) + 1];
      if (now - this.startTime >= delay) {
        this.nextFrame();
        this.startTime = now;
      }
    } else {
      if (!this.timerStarted) {
        this.timerStarted = true;
        this.startTime = now;
      }

      // sequences without delays advance on every update
      if (now - this.startTime >= 0L) {
        this.nextFrame();
        this.startTime = now;
      }
    }

  }

  private int currentFrameId() {
    // Frame ids sit at 4 + 2n in delayed sequences and 4 + n otherwise; the result indexes frames.
    return this.hasFrameDelays() ? this.sequences[this.currentSequenceIndex][4 + (this.currentFrameIndex << 1)] : this.sequences[this.currentSequenceIndex][4 + this.currentFrameIndex];
  }

  public final int getFrameCount() {
    // Entries in the current sequence, the modulus nextFrame wraps by.
    return this.sequences[this.currentSequenceIndex][1];
  }

  private boolean hasFrameDelays() {
    return this.sequences[this.getSequenceIndex()][2] == 1;
  }

  public final int getFrameWidth() {
    return this.frames[this.currentFrameId()][7] - this.frames[this.currentFrameId()][6];
  }

  public final int getFrameHeight() {
    return this.frames[this.currentFrameId()][5] - this.frames[this.currentFrameId()][4];
  }

  public final void draw(Graphics g, int x, int y) {
    if (g == null) {
      throw new NullPointerException();
    }

    if (this.loaded) {
      g.getClipX();
      g.getClipY();
      g.getClipWidth();
      g.getClipHeight();
      short sequenceTransform;
      // Transform 0 draws every module at its own offset and transform, with no table lookup or
      // position remapping.
      if ((sequenceTransform = this.sequences[this.currentSequenceIndex][3]) == 0) {
        int frame = this.currentFrameId();
        short moduleCount = this.frames[frame][1];
        int pos = 8;
        int i = 0;

        while(true) {
          if (i >= moduleCount) {
            return;
          }

          if (this.isCompact) {
            int drawX = x + this.frames[frame][pos + 1];
            int drawY = y + this.frames[frame][pos + 2];
            short transform = this.frames[frame][pos + 3];
            int width = this.image.getWidth();
            int height = this.image.getHeight();
            // Compact modules ignore the region index and draw the full image; anchor 20 is
            // Graphics.TOP | Graphics.LEFT.
            drawRegion(g, this.image, 0, 0, width, height, transform, drawX, drawY, 20);
          } else {
            short region = this.frames[frame][pos + 0];
            int drawX = x + this.frames[frame][pos + 1];
            int drawY = y + this.frames[frame][pos + 2];
            short transform = this.frames[frame][pos + 3];
            short regionX = this.regions[region][0];
            short regionY = this.regions[region][1];
            short regionWidth = this.regions[region][2];
            short regionHeight = this.regions[region][3];
            drawRegion(g, this.image, regionX, regionY, regionWidth, regionHeight, transform, drawX, drawY, 20);
          }

          pos += 4;
          ++i;
        }
      }

      // Here the sequence transform must be 1 to 7, as it picks a column of transforms, and each
      // module's position is mirrored or swapped around the anchor (x, y) to match.
      int frame = this.currentFrameId();
      short moduleCount = this.frames[frame][1];
      int pos = 8;

      for(int i = 0; i < moduleCount; ++i) {
        if (this.isCompact) {
          int drawX = x + this.frames[frame][pos + 1];
          int drawY = y + this.frames[frame][pos + 2];
          short transform = this.frames[frame][pos + 3];
          int width = this.image.getWidth();
          int height = this.image.getHeight();
          int rotatedWidth;
          int rotatedHeight;
          // transforms with bit 4 set swap width and height
          if ((transform & 4) != 0) {
            rotatedWidth = height;
            rotatedHeight = width;
          } else {
            rotatedWidth = width;
            rotatedHeight = height;
          }

          // These are the negated module offsets, so x - offsetY equals x plus the module's y
          // offset.
          int offsetX = x - drawX;
          int offsetY = y - drawY;
          // Row is the module's transform, column the sequence's; e.g. module transform 2 under
          // sequence transform 2 yields 0.
          int combined = transforms[transform][sequenceTransform];
          switch(sequenceTransform) {
          case 1:
            // Vertical mirror about y: a module at y offset 10 with height 20 covered y+10..y+30;
            // drawY becomes y-30, covering y-30..y-10.
            drawY = y - (rotatedHeight - offsetY);
            break;
          case 2:
            drawX = x - (rotatedWidth - offsetX);
            break;
          case 3:
            drawX = x - (rotatedWidth - offsetX);
            drawY = y - (rotatedHeight - offsetY);
            break;
          case 4:
            // Cases 4 to 7 swap axes, so the y offset moves along x and the x offset along y; 5 to
            // 7 also reflect using the swapped size.
            drawX = x - offsetY;
            drawY = y - offsetX;
            break;
          case 5:
            drawX = x - (rotatedHeight - offsetY);
            drawY = y - offsetX;
            break;
          case 6:
            drawX = x - offsetY;
            drawY = y - (rotatedWidth - offsetX);
            break;
          case 7:
            drawX = x - (rotatedHeight - offsetY);
            drawY = y - (rotatedWidth - offsetX);
          }

          // drawRegion gets the unrotated source size and applies the combined transform itself,
          // so the rotated size only feeds the position.
          drawRegion(g, this.image, 0, 0, width, height, combined, drawX, drawY, 20);
          pos += 4;
        } else {
          short region = this.frames[frame][pos + 0];
          int drawX = x + this.frames[frame][pos + 1];
          int drawY = y + this.frames[frame][pos + 2];
          short transform = this.frames[frame][pos + 3];
          short regionX = this.regions[region][0];
          short regionY = this.regions[region][1];
          short regionWidth = this.regions[region][2];
          short regionHeight = this.regions[region][3];
          short rotatedWidth;
          short rotatedHeight;
          if ((transform & 4) != 0) {
            rotatedWidth = regionHeight;
            rotatedHeight = regionWidth;
          } else {
            rotatedWidth = regionWidth;
            rotatedHeight = regionHeight;
          }

          int offsetX = x - drawX;
          int offsetY = y - drawY;
          int combined = transforms[transform][sequenceTransform];
          switch(sequenceTransform) {
          case 1:
            drawY = y - (rotatedHeight - offsetY);
            break;
          case 2:
            drawX = x - (rotatedWidth - offsetX);
            break;
          case 3:
            drawX = x - (rotatedWidth - offsetX);
            drawY = y - (rotatedHeight - offsetY);
            break;
          case 4:
            drawX = x - offsetY;
            drawY = y - offsetX;
            break;
          case 5:
            drawX = x - (rotatedHeight - offsetY);
            drawY = y - offsetX;
            break;
          case 6:
            drawX = x - offsetY;
            drawY = y - (rotatedWidth - offsetX);
            break;
          case 7:
            drawX = x - (rotatedHeight - offsetY);
            drawY = y - (rotatedWidth - offsetX);
          }

          // Same as the compact path, except the source rectangle comes from the module's region
          // entry.
          drawRegion(g, this.image, regionX, regionY, regionWidth, regionHeight, combined, drawX, drawY, 20);
          pos += 4;
        }
      }
    }

  }

  private static void drawRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
    g.drawRegion(img, srcX, srcY, width, height, transform, x, y, 20);
  }
}
