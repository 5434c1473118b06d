/*
 * Names a rectangle within a source image and copies it, untransformed and anchored at its
 * top-left corner, to a point on a Graphics.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageRegion {

   public int originX;
   public int originY;
   public int regionWidth;
   public int regionHeight;
   public Image image = null;

   public ImageRegion(Image image, int origX, int origY, int regionW,
                      int regionH) {
      this.image = image;
      this.originX = origX;
      this.originY = origY;
      this.regionWidth = regionW;
      this.regionHeight = regionH;
   }

   public final void draw(Graphics g, int x, int y) {
      drawRegion(g, image, originX, originY, regionWidth, regionHeight, x, y);
   }

   /**
    * Copies a targetWidth by targetHeight area starting at the region's origin, through the same
    * drawRegion call that draw uses.
    */
   public final void drawScaled(Graphics g, int x, int y, int targetWidth,
                                int targetHeight) {
      drawRegion(g, image, originX, originY, targetWidth, targetHeight, x, y);
   }

   /**
    * TRANS_NONE copies the pixels as they are, and TOP|LEFT makes x,y the upper-left corner of the
    * drawn area.
    */
   public static void drawRegion(Graphics g, Image image, int srcX, int srcY,
                                 int width, int height, int x, int y) {
      g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y,
                   Graphics.TOP | Graphics.LEFT);
   }
}
