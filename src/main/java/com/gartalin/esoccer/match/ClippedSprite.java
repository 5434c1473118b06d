/*
 * Draws an image region at a world position, shifted by the camera window's origin and cut to the
 * part that falls inside the window.
 */
package com.gartalin.esoccer.match;

import app.ui.ImageRegion;
import javax.microedition.lcdui.Graphics;

public final class ClippedSprite {
	public int x;
	public int y;
	public ImageRegion image;

	public ClippedSprite() {
		this.x = 0;
		this.y = 0;
		this.image = null;
	}

	public final void draw(Graphics g, Camera cam) {
		int x = this.x - cam.window.x;
		int y = this.y - cam.window.y;
		ImageRegion ir = this.image;
		// Nothing is drawn when the region ends left of or above the window, or starts at or past
		// its right or bottom edge.
		if (x + ir.regionWidth > 0) {
			ir = this.image;
			if (y + ir.regionHeight > 0) {
				// check if on screen
				if (x < cam.window.width && y < cam.window.height) {
					int offX = 0;
					int offY = 0;
					int play = 0;
					int pher = 0;
					// clip the region against the viewport edges
					if (x < 0) {
						// Example: x of -5 with region width 20 skips 5 source columns and draws
						// the remaining 15 at screen x 0.
						offX = -x;
						play = this.image.regionWidth - offX;
						x = 0;
					} else if (x + this.image.regionWidth > cam.window.width) {
						play = cam.window.width - x;
					} else {
						play = this.image.regionWidth;
					}

					if (y < 0) {
						offY = -y;
						pher = this.image.regionHeight - offY;
						y = 0;
					} else if (y + this.image.regionHeight > cam.window.height) {
						pher = cam.window.height - y;
					} else {
						pher = this.image.regionHeight;
					}
					ImageRegion.drawRegion(g, this.image.image,
							offX + this.image.originX,
							offY + this.image.originY, play, pher, x, y);
				}
			}
		}
	}
}
