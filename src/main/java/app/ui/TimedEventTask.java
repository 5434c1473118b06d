/*
 * Timer tick that counts down queued ActionEvents and delivers each one whose count reaches zero:
 * negative codes go straight to the controller's listener canvas, all others go to the controller.
 * Each run drains pending, then puts back every repeating event and every event not yet due,
 * marked scheduled so that ScreenCanvas skips its canHandle check and lastState bookkeeping.
 * Nothing happens until start is called, and setController must be called before the first due
 * event.
 */
package app.ui;

import java.util.TimerTask;
import java.util.Vector;

final public class TimedEventTask extends TimerTask {

   private EventDispatcher controller = null;

   /**
    * Locked on itself whenever this task reads or writes it.
    */
   protected Vector pending = new Vector();

   /**
    * Scratch list of the events to requeue at the end of a run.
    */
   protected Vector ready = new Vector();

   private boolean active = false;

   public final void setController(EventDispatcher controller) {
      this.controller = controller;
   }

   public final void start() {
      active = true;
   }

   public final void stop() {
      active = false;
   }

   final public void run() {
      if (!active) {
         return;
      }
      ActionEvent event = null;
      this.ready.removeAllElements();
      // Takes one event at a time under the lock, so delivery runs without holding it.
      for (;;) {
         event = null;
         synchronized (this.pending) {
            if (!this.pending.isEmpty()) {
               event = (ActionEvent) this.pending.elementAt(0);
               this.pending.removeElement(event);
            }
         }
         if (event != null) {
            // Example: a repeating event with interval 3 counts 3, 2, 1, 0, fires at 0 and is
            // reset to 3, so it fires on every third run.
            event.ticksLeft--;
            if (event.ticksLeft <= 0) {
               if (event.code < 0) {
                  this.controller.listener.processEvent(0, event);
               } else {
                  this.controller.submit(event);
               }
               if (event.repeating) {
                  event.ticksLeft = event.interval;
               } else {
                  // A fired one-shot event is not queued again.
                  continue;
               }
            }

            this.ready.addElement(event);
         } else {
            break;
         }
      }

      // indexOf keeps an event that was added to pending during this run from being queued twice.
      for (int i = 0; i < this.ready.size(); i++) {
         event = (ActionEvent) this.ready.elementAt(i);
         event.scheduled = true;
         event.fired = false;
         if (event.ticksLeft <= 0) {
            event.ticksLeft = event.interval;
         }
         synchronized (this.pending) {
            if (this.pending.indexOf(event) == -1) {
               this.pending.addElement(event);
            }
         }
      }
   }
}
