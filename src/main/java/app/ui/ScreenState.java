/*
 * Data holder for one screen: its items, soft key commands, options, and the children Vector that
 * ScreenCanvas uses to save and restore widget states.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;

final public class ScreenState {

   public int stateId = 0;

   public Vector items = null;

   public Command leftCommand = null;
   public Command rightCommand = null;

   public Vector options = null;

   public boolean modal = false;

   public Vector children = null;

   public boolean dirty = false;
   public boolean locked = false;
   public int scrollOffset = 0;

   public ScreenState() {
      this(0);
   }

   /**
    * Every instance starts with stateId 0 and three empty Vectors.
    */
   private ScreenState(int stateid) {
      this.stateId = 0;
      this.items = new Vector();
      this.children = new Vector();
      this.options = new Vector();
   }
}
