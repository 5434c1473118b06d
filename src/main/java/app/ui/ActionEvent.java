/*
 * Mutable command record holding a code, its parameter Vector and an optional ScreenState, plus
 * the countdown and repeat fields that TimedEventTask reads and resets.
 */
package app.ui;

import java.util.Vector;

final public class ActionEvent {
   public int code = 0;
   public Vector params = null;
   public ScreenState state = null;
   public boolean scheduled = false;
   public int ticksLeft = 0;
   public int interval = 1;
   public boolean repeating = true;
   public boolean fired = false;

   public ActionEvent() {
      this(0);
   }

   public ActionEvent(int code) {
      this(code, new Vector());
   }

   public ActionEvent(int code, Vector p) {
      this.code = code;
      this.params = p;
   }
}
