/*
 * Keeps an off-screen buffer of map tiles in step with a scrolling view and copies it to the
 * screen. setPosition records the view's world pixel origin. scroll compares it with the previous
 * call's origin and redraws into graphics only the tile columns and rows that came into view, or
 * everything after init or a long jump, and paint then copies the wrapped buffer through the
 * viewport. image, graphics, bufferWidth, bufferHeight, cellsX and cellsY are not set in this
 * class and must be filled in before the first scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * image is a ring buffer of bufferWidth x bufferHeight pixels, and graphics is where tiles are drawn.
 * Each tile lands at its world pixel position modulo the buffer size, and paint unrolls the wrap
 * into four quadrants.
 */
public final class TiledMap {
    int scrollX;
    int scrollY;
    private int prevX;
    private int prevY;
    private int prevTileX;
    private int prevTileY;
    Image image;
    int bufferWidth;
    int bufferHeight;
    /**
     * Tile columns and rows that scroll keeps drawn, counted from the view's first tile.
     */
    int cellsX;
    int cellsY;
    Graphics graphics;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private TileMap tileMap;
    int tileWidth;
    int tileHeight;
    private int layerWidth;
    private int layerHeight;
    boolean hasSecondLayer;

    /**
     * Setting the previous tile to -1 makes the next scroll redraw the whole view, so calling init
     * again forces a full refresh.
     */
    public final void init() {
        this.layerWidth = this.tileMap.getLayer(0).columns;
        this.layerHeight = this.tileMap.getLayer(0).rows;
        this.tileWidth = this.tileMap.getLayer(0).tileWidth;
        this.tileHeight = this.tileMap.getLayer(0).tileHeight;
        this.prevTileX = -1;
        this.prevTileY = -1;
        this.prevX = -1;
        this.prevY = -1;
    }

    public TiledMap(TileMap tileMap) {
        this.tileMap = tileMap;
        init();
    }

    public final void setPosition(int wx, int wy) {
        this.scrollX = wx;
        this.scrollY = wy;
    }

    /**
     * Only width and height are kept; the viewport origin stays at 0,0 of the target.
     */
    public final void setViewport(int x, int y, int width, int height) {
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    public final void scroll() {
        // Integer division maps a pixel origin to its tile: with 16-pixel tiles, x 40 is in column
        // 2.
        int newTileX = this.scrollX / this.tileWidth;
        int newTileY = this.scrollY / this.tileHeight;
        int oldTileX = this.prevX / this.tileWidth;
        int oldTileY = this.prevY / this.tileHeight;

        // Motion inside the same tile needs no redraw, only the new pixel origin.
        if (newTileX == this.prevTileX && newTileY == this.prevTileY) {
            this.prevX = this.scrollX;
            this.prevY = this.scrollY;
            return;
        }

        // A first call, or a jump of a full view or more, shares no tiles with what is drawn, so
        // everything is redrawn.
        if ((this.prevTileX == -1 && this.prevTileY == -1) || 
            Math.abs(newTileX - oldTileX) >= this.cellsX || 
            Math.abs(newTileY - oldTileY) >= this.cellsY) {
            drawTileRange(newTileX, newTileY, newTileX + this.cellsX, newTileY + this.cellsY);
        } else {
            // Redraw only the newly exposed column strip, then the row strip
            int sharedX = this.scrollX >= this.prevX ? oldTileX : newTileX;
            int sharedY = this.scrollY >= this.prevY ? oldTileY : newTileY;
            int sx2 = newTileX + oldTileX - sharedX;
            int sy2 = newTileY + oldTileY - sharedY;
            // With cellsX 12, moving right from column 2 to 3 gives sharedX 2, sx2 3, x1 14 and x2
            // 15, so only column 14 is drawn; moving left from 3 to 2 gives sharedX 2, sx2 3, x1 2
            // and x2 3, so only column 2.
            int x1 = this.prevX < this.scrollX ? sharedX + this.cellsX : sharedX;
            int x2 = x1 - sharedX + sx2;

            // When the column stays the same but pixels moved, the empty range is widened by one
            // column at the edge the view moves toward.
            if (x1 == x2) {
                if (this.scrollX > this.prevX) x1--;
                else if (this.scrollX < this.prevX) x2++;
            }
            // The column strip spans the new view's rows, newTileY to newTileY + cellsY.
            int rowStart = this.prevY <= this.scrollY ? sy2 : sharedY;
            drawTileRange(x1, rowStart, x2, rowStart + this.cellsY);

            // Rows between the old and new bottom edge when going down, or between the new and old
            // top edge when going up.
            int y1 = this.prevY < this.scrollY ? sharedY + this.cellsY : sharedY;
            int y2 = this.prevY < this.scrollY ? sy2 + this.cellsY : sy2;

            if (y1 == y2) {
                if (this.scrollY > this.prevY) y1--;
                else if (this.scrollY < this.prevY) y2++;
            }
            // Columns run from sx2 to the old view's far edge, leaving out the column strip
            // already drawn, so corner tiles are not drawn twice.
            drawTileRange(sx2, y1, sharedX + this.cellsX, y2);
        }

        this.prevTileX = newTileX;
        this.prevTileY = newTileY;
        this.prevX = this.scrollX;
        this.prevY = this.scrollY;
    }

    public final void drawTileRange(int x1, int y1, int x2, int y2) {
        // Clamping to the layer keeps views near the map edge from reading outside it; an empty
        // range returns before touching the clip.
        if (x1 < 0) x1 = 0;
        if (y1 < 0) y1 = 0;
        if (x2 > this.layerWidth) x2 = this.layerWidth;
        if (y2 > this.layerHeight) y2 = this.layerHeight;

        if (x1 == x2 || y1 == y2) return;

        this.graphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);

        for (int tx = x1; tx < x2; tx++) {
            for (int ty = y1; ty < y2; ty++) {
                // Wraps the world position into the buffer: with a 176-pixel buffer and 16-pixel
                // tiles, column 12 lands at x 16.
                int px = (tx * this.tileWidth) % this.bufferWidth;
                int py = (ty * this.tileHeight) % this.bufferHeight;
                TileLayer layer = this.tileMap.getLayer(0);
                int tileWidth = layer.tileWidth;
                int tileHeight = layer.tileHeight;

                // Tile data: bits 12-15 tileset index + 1, bits 9-11 transform, bits 0-8 frame + 1
                int tileData = layer.getTile(tx, ty);
                int tileSet = (tileData >> 12) & 15;

                // Tileset 0 means no tile, and the cell is filled with a solid color so old buffer
                // contents do not remain.
                if (tileSet == 0) {
                    this.graphics.setColor(-16776961);
                    this.graphics.fillRect(px, py, tileWidth, tileHeight);
                } else {
                    SpriteSheet tiles = this.tileMap.getTileset(tileSet - 1);
                    int frame = (tileData & 0x1ff) - 1;
                    int transform = (tileData >> 9) & 7;

                    // A missing tileset leaves whatever the buffer held there.
                    if (tiles != null) {
                        tiles.drawFrame(this.graphics, px, py, frame, transform);
                    }
                }

                // The second layer is drawn over the first at the same spot; its empty cells leave
                // the first layer showing.
                if (this.hasSecondLayer) {
                    layer = this.tileMap.getLayer(1);
                    int tileData2 = layer.getTile(tx, ty);
                    int tileSet2 = (tileData2 >> 12) & 15;

                    if (tileSet2 != 0) {
                        SpriteSheet tiles = this.tileMap.getTileset(tileSet2 - 1);
                        int frame = (tileData2 & 0x1ff) - 1;
                        int transform = (tileData2 >> 9) & 7;

                        if (tiles != null) {
                            tiles.drawFrame(this.graphics, px, py, frame, transform);
                        }
                    }
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        // For example, bufferWidth 176 and scrollX 200 give offset 24, regionX1 152 and regionX2 24.
        // The left 152 columns show buffer x 24 to 175, and the right 24 show buffer x 0 to 23.
        int worldXInTile = this.scrollX % this.bufferWidth;
        int worldYInTile = this.scrollY % this.bufferHeight;
        int regionX1 = this.bufferWidth - worldXInTile;
        int regionX2 = this.bufferWidth - regionX1;
        int regionY1 = this.bufferHeight - worldYInTile;
        int regionY2 = this.bufferHeight - regionY1;
        
        // Each call draws the whole image offset by srcX and srcY under a clip; when the scroll
        // offset is 0, the second column and row of quadrants have size 0 and are skipped.
        drawClipped(graphics, 0, 0, regionX1, regionY1, -worldXInTile, -worldYInTile);
        drawClipped(graphics, regionX1, 0, regionX2, regionY1, regionX1, -worldYInTile);
        drawClipped(graphics, 0, regionY1, regionX1, regionY2, -worldXInTile, regionY1);
        drawClipped(graphics, regionX1, regionY1, regionX2, regionY2, regionX1, regionY1);
    }

    private void drawClipped(Graphics graphics, int x, int y, int w, int h, int srcX, int srcY) {
        // Intersects the quadrant with the viewport rectangle; a quadrant outside it ends with a
        // width or height of 0 or less and draws nothing.
        if (x < this.clipX) {
            w -= this.clipX - x;
            x = this.clipX;
        }
        if (y < this.clipY) {
            h -= this.clipY - y;
            y = this.clipY;
        }
        if (x + w > this.clipX + this.clipWidth) {
            w = this.clipX + this.clipWidth - x;
        }
        if (y + h > this.clipY + this.clipHeight) {
            h = this.clipY + this.clipHeight - y;
        }
        if (w <= 0 || h <= 0) return;

        graphics.setClip(x, y, w, h);
        // Anchor 20 is TOP | LEFT, so (srcX, srcY) is where the image's top-left corner lands.
        graphics.drawImage(this.image, srcX, srcY, 20);
    }
}
