/*
 * Loading screen showing a centred logo, an optional instruction line at the bottom left and a row
 * of progress dots at the bottom right. The constructor starts a thread that adds one dot every
 * 200 ms, wraps back to none after dotCount and repaints each time, until stop is called.
 * GameMidlet.hideSplash calls stop once the main view is shown.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class SplashCanvas extends Canvas implements Runnable {

   private Image logo;
   /**
    * volatile, so the animation thread sees a stop made from another thread.
    */
   private volatile boolean stopped = false;
   private int backgroundColor = 0x000000;
   private int dotColor = 0x000000;
   private int dotIndex = 0;
   private int dotCount = 5;
   private int textColor = 0xFFFFFF;
   private String text = null;
   private Font font = ScreenCanvas.defaultFont;

   public SplashCanvas(Image logo, int bgColor, int dColor, String instruction,
         int textColor) {
      this.logo = logo;
      this.backgroundColor = bgColor;
      this.dotColor = dColor;
      this.text = instruction;
      this.textColor = textColor;
      this.setFullScreenMode(true);
      new Thread(this).start();
   }

   final public void paint(javax.microedition.lcdui.Graphics g) {

      int w = getWidth();
      int h = getHeight();

      int x = 0, y = 0;

      g.setColor(this.backgroundColor);
      g.fillRect(0, 0, w, h);

      x = w / 2;
      y = h / 2;

      if (this.logo != null) {
         g.drawImage(this.logo, x, y, Graphics.VCENTER | Graphics.HCENTER);
      }

      if (this.text != null) {

         x = 0;
         y = h - font.getHeight() - 2;

         g.setFont(font);
         g.setColor(this.textColor);
         g.drawString(this.text, 2, y, Graphics.TOP | Graphics.LEFT);
      }

      g.setColor(dotColor);
      // Positions the row so that a full row of dotCount dots ends 1 px before the right edge.
      // Example: with width 240 and 5 dots, x starts at 210 and the last dot covers pixels 234 to
      // 238.
      x = w - (6 * this.dotCount);
      y = h - 6;
      for (int i = 0; i < this.dotIndex; i++) {
         g.fillRect(x, y, 5, 5);
         x += 6;
      }
   }

   public final void stop() {
      if (!this.stopped) {
         this.stopped = true;
      }
   }

   public final void run() {

      while (!this.stopped) {

         // With dotCount 5, the row shows 1, 2, 3, 4, 5, 0, 1 and so on.
         this.dotIndex++;
         if (this.dotIndex > this.dotCount) {
            this.dotIndex = 0;
         }
         super.repaint();
         super.serviceRepaints();
         try {
            Thread.sleep(200);
         } catch (InterruptedException ex) {
         }
      }

      // Released once the loop ends, so the image can be collected.
      this.logo = null;
   }
}
