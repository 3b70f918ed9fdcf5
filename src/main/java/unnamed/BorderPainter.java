/*
 * Paints a rectangular frame, with an optional interior fill, onto an MIDP Graphics, using the
 * drawing path that mode selects. setStyle switches to mode 1, which fills the interior and then
 * draws borderWidth nested one-pixel outlines, each in its own color. Mode 2 draws a fill and two
 * overlapping outlines, and mode 0 is a tiled-image path that stops early while no corner image is
 * set. paint first narrows the clip to the target area and at the end sets it to the full
 * GameCanvas screen. paintWithFill changes the fill flag for a single call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BorderPainter {
	/**
	 * Selects the paint path: 0 is the tiled images (the initial value), 1 is the nested colored
	 * outlines and 2 is the two-outline frame.
	 */
	private int mode = 0;
	private Image imageTopLeft;
	private Image imageTop;
	private Image imageTopRight;
	private Image imageLeft;
	private int topLeftX;
	private int topLeftY;
	private int bottomLeftX;
	private int bottomLeftY;
	private int topRightX;
	private int topRightY;
	private int bottomRightX;
	private int bottomRightY;
	private int leftEdgeTiles;
	private int topEdgeTiles;
	private int bottomEdgeTiles;
	private int rightEdgeTiles;
	/**
	 * Nonzero turns on the interior fill; setStyle sets it to 1, and the mode 0 path tells the
	 * values 1, 2 and 3 apart.
	 */
	private int filled;
	private int fillColumns;
	private int fillRows;
	private int cachedWidth;
	private int cachedHeight;
	private int borderWidth;
	/**
	 * Mode 1 reads one entry per ring, so it needs at least borderWidth entries, and mode 2 reads
	 * entries 0 and 1.
	 */
	private int[] borderColors = new int[0];
	private int fillColor;

	/**
	 * Switches to mode 1 and always turns the fill on; the color array is kept by reference, so
	 * later changes the caller makes to it show up in the next paint.
	 */
	public final void setStyle(int borderWidth, int[] borderColors, int fillColor) {
		this.mode = 1;
		this.borderWidth = borderWidth;
		this.borderColors = borderColors;
		this.filled = 1;
		this.fillColor = fillColor;
	}

	public final void paint(Graphics g, int x, int y, int width, int height) {
		// Clips to the target area so no path can draw outside it; mode 1 widens this by one
		// pixel.
		g.setClip(x, y, width, height);
		switch (this.mode) {
		case 2:
			if (this.filled != 0) {
				g.setColor(this.fillColor);
				g.fillRect(x + 1, y + 1, width - 2, height - 2);
			}
			// Each outline is inset by one pixel along one axis, so together they leave the corner
			// pixels unpainted.
			g.setColor(this.borderColors[0]);
			g.drawRect(x, y + 1, width, height - 2);
			g.setColor(this.borderColors[1]);
			g.drawRect(x + 1, y, width - 2, height);
			break;
		case 0:
			// No tile images are ever set (tile size 0), so a painter without setStyle draws nothing.
			if (this.imageTopLeft == null) {
				break;
			}
			this.topLeftX = x;
			this.topLeftY = y;
			this.bottomLeftX = x;
			this.bottomLeftY = (y + height);
			this.topRightX = (x + width);
			this.topRightY = y;
			this.bottomRightX = (x + width);
			this.bottomRightY = (y + height);
			// the tile size is 0 here; only the check above keeps this from throwing ArithmeticException
			this.leftEdgeTiles = (height / 0);
			this.topEdgeTiles = (width / 0);
			this.bottomEdgeTiles = (width / 0);
			this.rightEdgeTiles = (height / 0);
			this.fillColumns = (width / 0);
			this.fillRows = (height / 0);
			if (this.filled != 0) {
				if (this.filled == 1) {
					g.setColor(0, 0, 0);
				} else if (this.filled == 2) {
					g.setColor(0, 0, 0);
				}
				if (this.filled == 3) {
					for (int row = 0; row < this.fillRows; row++)
						for (int column = 0; column < this.fillColumns; column++) {
							g.setClip(x + 0, y + 0, 0, 0);
							g.drawImage(null, x + 0, y + 0, 20);
						}
					int restX = x + 0 * this.fillColumns;
					int restWidth = x + width - restX;
					int restY = y + 0 * this.fillRows;
					int restHeight = y + height - restY;
					for (int row = 0; row < this.fillRows; row++) {
						g.setClip(restX, y + 0, restWidth, 0);
						g.drawImage(null, restX, y + 0, 20);
					}
					for (int column = 0; column < this.fillColumns; column++) {
						g.setClip(x + 0, restY, 0, restHeight);
						g.drawImage(null, x + 0, restY, 20);
					}
					g.setClip(restX, restY, restWidth, restHeight);
					g.drawImage(null, restX, restY, 20);
				} else {
					g.fillRect(x, y, width - ((Image) null).getWidth(),
							height - ((Image) null).getHeight());
				}
			}
			if ((this.cachedWidth != width) || (this.cachedHeight != height)) {
				this.imageTopLeft = null;
				this.imageTop = null;
				this.imageTopRight = null;
				this.imageLeft = null;
				this.cachedWidth = width;
				this.cachedHeight = height;
			}
			for (int tile = 0; tile < this.leftEdgeTiles; tile++) {
				g.setClip(x, y, 0, 0);
				g.drawImage(null, x, y, 20);
			}
			g.setClip(x, y, 0, this.bottomLeftY - y);
			g.drawImage(null, x, y, 20);
			for (int tile = 0; tile < this.topEdgeTiles; tile++) {
				g.setClip(x, y, 0, 0);
				g.drawImage(null, x, y, 20);
			}
			g.setClip(x, y, this.topRightX - x, 0);
			g.drawImage(null, x, y, 20);
			for (int tile = 0; tile < this.bottomEdgeTiles; tile++) {
				g.setClip(x, y + height, 0, 0);
				g.drawImage(null, x, y + height, 20);
			}
			g.setClip(x, y + height, this.bottomRightX - x, 0);
			g.drawImage(null, x, y + height, 20);
			for (int tile = 0; tile < this.rightEdgeTiles; tile++) {
				g.setClip(x + width, y, 0, 0);
				g.drawImage(null, x + width, y, 20);
			}
			g.setClip(x + width, y, 0, this.bottomRightY - y);
			g.drawImage(null, x + width, y, 20);
			g.setClip(this.topLeftX, this.topLeftY, 0, 0);
			g.drawImage(null, this.topLeftX, this.topLeftY, 20);
			g.setClip(this.bottomLeftX, this.bottomLeftY, 0, 0);
			g.drawImage(null, this.bottomLeftX, this.bottomLeftY, 20);
			g.setClip(this.topRightX, this.topRightY, 0, 0);
			g.drawImage(null, this.topRightX, this.topRightY, 20);
			g.setClip(this.bottomRightX, this.bottomRightY, 0, 0);
			g.drawImage(null, this.bottomRightX, this.bottomRightY, 20);
			break;
		case 1:
			g.setClip(x, y, width + 1, height + 1);
			if (this.filled != 0) {
				g.setColor(this.fillColor);
				// The fill is drawn first so the rings paint over where it overlaps them: with
				// borderWidth 2 and width 20 the fill spans x+2 to x+19, and the outer ring's
				// right edge lies at x+19.
				g.fillRect(x + this.borderWidth,
						y + this.borderWidth,
						width - this.borderWidth,
						height - this.borderWidth);
			}
			// Ring i is inset i pixels on every side, and its width argument is width - 1 - 2i
			// because drawRect covers one pixel more than the width it is given; ring 0 therefore
			// spans exactly x to x+19 for width 20.
			for (int i = 0; i < this.borderWidth; i++) {
				g.setColor(this.borderColors[i]);
				g.drawRect(x + i, y + i, width - 1 - (i << 1),
						height - 1 - (i << 1));
			}
		}
		// Sets the full-screen clip from GameCanvas rather than the clip the caller had before.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Swaps in fill for a single paint and then restores the stored flag, so one call can draw an
	 * unfilled or differently filled frame without changing the style.
	 */
	public final void paintWithFill(Graphics g, int x, int y, int width, int height,
			int fill) {
		int i = this.filled;
		this.filled = fill;
		paint(g, x, y, width, height);
		this.filled = i;
	}
}
