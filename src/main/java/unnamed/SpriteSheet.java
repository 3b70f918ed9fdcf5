/*
 * Loads a sheet of equal-sized frames from a binary descriptor resource and a matching PNG image,
 * then draws single frames by cutting them out of the image. load returns null when a resource is
 * missing, the header is bad or a read fails. drawFrame maps a frame number through order to a
 * grid cell.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    Image image;
    private int frameWidth;
    private int frameHeight;
    private int columns;
    FrameData[] frames;
    /**
     * Maps requested frame numbers to stored frame indices and is set to the identity at
     * construction.
     */
    int[] order;

    private SpriteSheet(Image img, int fw, int fh, int cols, int rows, FrameData[] frames) {
        this.image = img;
        this.frameWidth = fw;
        this.frameHeight = fh;
        this.columns = cols;
        this.frames = frames;
        this.order = new int[frames.length];
        initOrder();
    }

    /**
     * The descriptor stream comes from path itself and the image from path plus ".png".
     */
    public static SpriteSheet load(String path) {
        InputStream in = "".getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        } else {
            try {
                Image img = Image.createImage(path + ".png");
                if (img == null) {
                    return null;
                } else {
                    // The header must begin with a fixed marker integer followed by a version byte
                    // of 1, or null is returned.
                    if (GameUtils.readInt(in, 0) != 1112753492) {
                        return null;
                    }
                    if (GameUtils.readByte(in) != 1) {
                        return null;
                    }
                    // Frame width, frame height, column and row counts, then the number of frame
                    // records.
                    int fw = GameUtils.readShort(in, 1);
                    int fh = GameUtils.readShort(in, 1);
                    int cols = GameUtils.readShort(in, 1);
                    int rows = GameUtils.readShort(in, 1);
                    int count = GameUtils.readInt(in, 1);
                    FrameData[] data = new FrameData[count];
                    int i = 0;
                    while (i < count) {
                        int passable = GameUtils.readByte(in);
                        int layer = GameUtils.readByte(in);
                        int lw = GameUtils.readByte(in);
                        int lh = GameUtils.readByte(in);
                        int refPixel = GameUtils.readByte(in);
                        // Each record is six bytes plus one integer per group; a group count of 0
                        // leaves the id array null.
                        int groups = GameUtils.readByte(in);
                        int[] ids = null;
                        if (groups != 0) {
                            ids = new int[groups];
                            int j = 0;
                            while (j < groups) {
                                ids[j] = GameUtils.readInt(in, 1);
                                j++;
                            }
                        }
                        data[i] = new FrameData(passable, layer, lw, lh, refPixel, ids);
                        i++;
                    }
                    return new SpriteSheet(img, fw, fh, cols, rows, data);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private void initOrder() {
        int i = 0;
        while (i < order.length) {
            order[i] = i;
            i++;
        }
    }

    public final FrameData getFrame(int index) {
        if (frames == null) {
            return null;
        } else {
            // Out-of-range indices and a sheet without frames both yield null rather than
            // throwing.
            return (index < 0 || index >= frames.length) ? null : frames[index];
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int index, int transform) {
        // Indices past the end of order are ignored.
        if (index > order.length - 1) {
            return;
        } else {
            index = order[index];
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            // Frames are laid out row by row: with 4 columns and 16x24 frames, index 6 is column
            // 2, row 1, at source (32, 24).
            int col = index % columns;
            int row = index / columns;
            int srcX = col * frameWidth;
            int srcY = row * frameHeight;
            // The clip is narrowed to the destination cell for the draw and then restored, so the
            // caller's clip is unchanged afterwards.
            g.clipRect(x, y, frameWidth, frameHeight);
            // Anchor 20 is TOP | LEFT, so x, y is the frame's top-left corner.
            g.drawRegion(image, srcX, srcY, frameWidth, frameHeight, transform, x, y, 20);
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }
    }
}
