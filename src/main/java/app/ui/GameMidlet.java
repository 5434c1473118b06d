/*
 * Base MIDlet that shows a splash screen and then, on a background thread, reads layout values
 * from the application descriptor, loads resources and links the ScreenCanvas view to the
 * EventDispatcher controller. A subclass supplies loadResources and setLoading. By the time
 * loadResources returns, the view and the controller (which can only be set through setController)
 * must both be set, or run prints a message and stops before starting the ticker. The two setters
 * link view and controller in both directions, whichever one is called second. A static instance
 * lets other classes reach the MIDlet for the display, URL opening and exit.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {

   /**
    * Set by the constructor, so it refers to the most recently created MIDlet.
    */
   private static GameMidlet instance = null;
   public Display display = null;

   private EventDispatcher controller = null;

   public ScreenCanvas view = null;

   private boolean started = false;

   private int startDelay = 0;

   public SplashCanvas splash = null;

   public GameMidlet() {
      instance = this;
   }

   protected abstract void setLoading(boolean f);

   protected abstract void loadResources();

   public static GameMidlet getInstance() {
      return instance;
   }

   /**
    * run sleeps for startDelay, which is set here to 250 ms, before it loads anything.
    */
   protected final void showSplash(Display d, SplashCanvas splashScreen,
                                   int delay) {
      this.display = d;
      splash = splashScreen;
      startDelay = 250;
      d.setCurrent(splash);
      new Thread(this).start();
   }

   protected void pauseApp() {
   }

   /**
    * Clears the view's state and shuts down the controller. Any exception is swallowed, so openUrl
    * still reaches notifyDestroyed.
    */
   protected void destroyApp(boolean arg0) {
      try {
         if (this.view != null) {
            this.view.clearState();
            this.view = null;
         }
         if (controller != null) {
            controller.shutdown();
            controller = null;
         }
         display = null;
      } catch (Exception ex) {
      }
   }

   /**
    * Loads only once: after a successful start, started makes later calls do nothing. Each
    * property is read in its own try, so a missing or non-numeric value is skipped without
    * stopping the others. ACC-HEIGHT and ACC-PADD then stay 0, which leaves the canvas height
    * unchanged.
    */
   public void run() {
      String s;
      int sh = 0;
      int padd = 0;
      if (!started) {
         try {
            Thread.sleep(startDelay);
         } catch (Exception ex) {
         }
         try {
            s = getAppProperty("LeftSoftButton");
            if (s != null) {
               Integer.parseInt(s);
            }
         } catch (Exception ex) {
         }
         try {
            s = getAppProperty("RightSoftButton");
            if (s != null) {
               Integer.parseInt(s);
            }
         } catch (Exception ex) {
         }
         try {
            s = getAppProperty("BackButton");
            if (s != null) {
               Integer.parseInt(s);
            }
         } catch (Exception ex) {
         }
         try {
            s = getAppProperty("ACC-HEIGHT");
            if (s != null) {
               sh = Integer.parseInt(s);
            }
         } catch (Exception ex) {
         }
         try {
            s = getAppProperty("ACC-PADD");
            if (s != null) {
               padd = Integer.parseInt(s);
            }
         } catch (Exception ex) {
         }
         loadResources();
         setLoading(true);
         // Without both objects there is nothing to size or tick, so startup stops here and
         // started stays false.
         if (this.view == null || this.controller == null) {
            System.out.println("run: view or model is null");
            return;
         }
         // Applied before refresh, so initialize and sizeChanged already see the overridden
         // height.
         this.view.setHeightOverride(sh, padd);
         this.view.refresh();
         setLoading(false);
         // The ticker starts only after the view has been initialized and sized.
         if (this.controller.ticker != null) {
            this.controller.ticker.start();
         }
         started = true;
      }
   }

   /**
    * Links both directions only if a view already exists; otherwise setView completes the link.
    */
   public final void setController(EventDispatcher model) {
      this.controller = model;
      if (this.view != null) {
         this.controller.listener = this.view;
         this.view.controller = model;
      }
   }

   public final void setView(ScreenCanvas view) {
      this.view = view;
      if (controller != null) {
         controller.listener = view;
         view.controller = controller;
      }
   }

   /**
    * Switches the display to the view and ends the splash animation thread. A second call does
    * nothing because splash is then null.
    */
   public final void hideSplash() {
      if (splash != null) {
         Display.getDisplay(this).setCurrent(view);
         splash.stop();
         splash = null;
         System.gc();
      }
   }

   public final String getVersion() {
      return getAppProperty("MIDlet-Version");
   }

   public static Image loadImage(String resource) {
      Image image = null;
      try {
         image = Image.createImage(resource);
      } catch (IOException e2) {
         System.err.println(e2);
      }
      return image;
   }

   /**
    * Asks the platform to open uri and then destroys the MIDlet. If platformRequest throws, the
    * error is ignored and the MIDlet keeps running.
    */
   public static void openUrl(String uri) {
      GameMidlet me = getInstance();
      try {
         me.platformRequest(uri);
         me.destroyApp(true);
         me.notifyDestroyed();
      } catch (Exception ce) {
      }
   }

   public final void exit() {
      try {
         destroyApp(true);
         notifyDestroyed();
      } catch (Exception ex) {
         notifyDestroyed();
      }
   }
}
