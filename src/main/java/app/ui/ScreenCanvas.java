/*
 * Full-screen canvas that owns the active ItemMenu, turns key and pointer input into menu moves,
 * and routes ActionEvents between itself, the EventDispatcher and a subclass. processEvent either
 * enters a ScreenState, rebuilding defaultView from buildItems and replacing the state stack, or
 * dispatches a bare command according to the sign of its code. lastState and currentState, changed
 * under lock while entering, decide whether a state entry still matches the latest request.
 * Painting draws defaultView, going through an off-screen image when the platform does not double
 * buffer.
 */
package app.ui;

import java.util.Stack;
import java.util.Vector;

import app.ui.widget.Activatable;
import app.ui.widget.AnimatedImageItem;
import app.ui.widget.TextArea;
import app.ui.widget.TextLabel;
import app.ui.widget.Valued;
import app.ui.widget.Widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Abstract full-screen canvas that routes ActionEvents. Negative codes are handled here by
 * dispatchCommand. Positive codes go to the EventDispatcher or to the subclass's handleCommand.
 * getCurrent returns the most recently constructed instance.
 */
public abstract class ScreenCanvas extends Canvas {
   /**
    * Local command codes are all negative, because handleEvent and processEvent split on the sign
    * of the code. ACTION_BACK (-7) and ACTION_REQUEST_QUIT (-6) equal the default soft
    * key codes below.
    */
   private static final int ACTION_DRAW = -10;
   private static final int ACTION_TIMER = -9;
   private static final int ACTION_CLICK = -8;
   private static final int ACTION_TEXTBOX = -16;
   private static final int ACTION_ALERT = -15;
   private static final int ACTION_OPTIONS = -14;
   private static final int ACTION_QUIT = -11;
   private static final int ACTION_BACK = -7;
   private static final int ACTION_REQUEST_QUIT = -6;
   private static final int ACTION_ANIMATE = -5;
   private static final int ACTION_SELECT = -18;
   private static final int ACTION_MESSAGE = -3;
   private static final int ACTION_ACTIONPERFORMED = -2;
   /**
    * Set by each constructor call; getCurrent returns it.
    */
   private static ScreenCanvas current;
   /**
    * Guarded by its own monitor in processEvent.
    */
   private Stack stateStack = new Stack();
   /**
    * True only when the platform does not double buffer, and cleared if the back buffer cannot be
    * created.
    */
   private boolean useBuffer = false;
   private Image backBuffer = null;
   protected ItemMenu defaultView;
   private EnabledItem emptyItem;
   private Widget commandHandler;
   /**
    * Serializes state entry in processEvent.
    */
   private Object lock = new Object();
   /**
    * One slot for each getFont id from 0 to 8, filled on first request.
    */
   private static Font[] fontCache = new Font[9];
   protected ScreenState currentState;
   private ItemMenu activeView;
   public EventDispatcher controller;
   /**
    * The state of the most recent unscheduled request. A state is built only if it still equals
    * this value once entry is allowed.
    */
   private ScreenState lastState;
   public int leftKeyCode = -6;
   public int rightKeyCode = -7;
   /**
    * Height that getHeight returns when positive; 0 means the real canvas height is used.
    */
   private int heightOverride = 0;
   public static Font defaultFont = Font.getFont(Font.FONT_STATIC_TEXT,
         Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static int screenWidth = 0;

   static {
      Font.getFont(Font.FONT_STATIC_TEXT,
            Font.STYLE_BOLD, Font.SIZE_SMALL);
      Font.getFont(Font.FONT_STATIC_TEXT,
            Font.STYLE_ITALIC, Font.SIZE_SMALL);
   }

   /**
    * Checks double buffering before switching to full-screen mode. Without it, paint draws through
    * backBuffer, which sizeChanged creates.
    */
   public ScreenCanvas() {
      ScreenCanvas.current = this;
      this.useBuffer = !isDoubleBuffered();
      this.setFullScreenMode(true);
   }

   /**
    * Returns 7 when pointer events exist and 5 otherwise. Menus and text boxes draw their scrollbar
    * this wide.
    */
   public int getScrollbarWidth() {
      if (hasPointerEvents()) {
         return 7;
      }
      return 5;
   }

   public static ScreenCanvas getCurrent() {
      return ScreenCanvas.current;
   }

   /**
    * Ids 0 to 2 are small, 3 to 5 medium and 6 to 8 large, each group in the order plain, bold,
    * italic; for example, id 4 is bold medium. An id outside 0 to 8 throws
    * ArrayIndexOutOfBoundsException at the cache lookup.
    */
   public static Font getFont(int fontID) {
      Font font;
      if ((font = fontCache[fontID]) == null) {
         switch (fontID) {
         case 0:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_PLAIN, Font.SIZE_SMALL);
            break;
         case 1:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_BOLD, Font.SIZE_SMALL);
            break;
         case 2:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_ITALIC, Font.SIZE_SMALL);
            break;
         case 3:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            break;
         case 4:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            break;
         case 5:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
            break;
         case 6:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_PLAIN, Font.SIZE_LARGE);
            break;
         case 7:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_BOLD, Font.SIZE_LARGE);
            break;
         case 8:
            font = Font.getFont(Font.FONT_STATIC_TEXT,
                  Font.STYLE_ITALIC, Font.SIZE_LARGE);
            break;
         }
         fontCache[fontID] = font;
      }
      return font;
   }

   public static int getBackgroundColor() {
      return 0xAAAAAA;
   }

   /**
    * Because layout reads this method, refresh and sizeChanged use ACC-HEIGHT whenever GameMidlet
    * sets it.
    */
   public int getHeight() {
      if (heightOverride > 0) {
         return heightOverride;
      }
      return super.getHeight();
   }

   /**
    * initialize builds the screen; sizeChanged then sizes defaultView, the back buffer and
    * screenWidth, and repaints.
    */
   public final void refresh() {
      initialize();
      sizeChanged(getWidth(), getHeight());
   }

   public abstract void initialize();

   /**
    * g takes effect only when positive. base is forwarded to TextArea as is.
    */
   public final void setHeightOverride(int g, int base) {
      heightOverride = g;
      TextArea.setBaseOffset(base);
   }

   /**
    * Drops references for destroyApp, including the shared static defaultFont.
    */
   public final void clearState() {
      controller = null;
      if (stateStack != null) {
         stateStack.removeAllElements();
      }
      defaultView = null;
      emptyItem = null;
      commandHandler = null;
      backBuffer = null;
      currentState = null;
      lastState = null;
      defaultFont = null;
   }

   // Parses "int:method=N&numberofparams=M&paramtypeK=..&paramvalueK=.." into an event
   private static ActionEvent parseEvent(String evtTxt) {
      // Example: "int:method=12&numberofparams=1&paramtype1=s&paramvalue1=abc" yields code 12 with
      // params ["abc"]. Every value is stored as a String.
      String s1 = evtTxt;
      Vector paramVector;
      int paramCount;
      String searchStringParamType;
      String searchStringParamVal;
      int paramValStartIndex;
      int methodId;
      // The trailing & lets the last value end at an & like all the others.
      s1 = s1 + "&";
      paramVector = new Vector();
      // Expects the text to begin with int:method=; the method number runs up to &numberofparams=.
      int startIndex = "int:method=".length();
      int endIndex = s1.indexOf("&numberofparams=");
      methodId = Integer.parseInt(s1.substring(startIndex, endIndex));
      startIndex = endIndex + "&numberofparams=".length();
      endIndex = s1.indexOf("&", startIndex);
      // The count ends at the next &, which the appended one guarantees exists.
      paramCount = Integer.parseInt(s1.substring(startIndex, Math.min(endIndex, s1.length())));
      for (int i = 0; i < paramCount; i++) {
         searchStringParamType = "paramtype" + (i + 1) + "=";
         endIndex = s1.indexOf("&", s1.indexOf(searchStringParamType)
               + searchStringParamType.length());
         searchStringParamVal = "paramvalue" + (i + 1) + "=";
         // Each value is found by its name, so the order of the parameters in the text does not
         // matter.
         paramValStartIndex = s1.indexOf(searchStringParamVal)
               + searchStringParamVal.length();
         endIndex = s1.indexOf("&", paramValStartIndex);
         paramVector.addElement(s1.substring(paramValStartIndex, endIndex));
      }
      return new ActionEvent(methodId, paramVector);
   }

   /**
    * Handles the negative local codes; any other code does nothing.
    */
   public final void dispatchCommand(int cmd, Vector params) {
      Widget w;
      Valued v1;
      String s1, s2;
      switch (cmd) {
      case ACTION_QUIT:
         onExit();
         break;
      // Lets the subclass check the current state, then returns to defaultView if a different view
      // is active.
      case ACTION_BACK:
         if (this.currentState != null) {
            canEnter(this.currentState);
         }
         if (activeView != defaultView) {
            setView(defaultView);
         }
         break;
      case ACTION_SELECT:
         // The selected child receives the press as a FIRE key.
         // The select soft key itself is skipped, or its own press would fire it again.
         if ((w = activeView.getSelectedChild(true)) != null && (w.getCommand() == null || w.getCommand().code != ACTION_SELECT)) {
            w.handleKey(getKeyCode(FIRE), FIRE, this);
         }
         break;
      // An Activatable first parameter turns the click into a BACK event, as DRAW and TIMER do
      // below.
      case ACTION_ACTIONPERFORMED:
      case ACTION_CLICK:
         if (params.size() > 0
               && params.elementAt(0) instanceof Activatable) {
            processEvent(0, new ActionEvent(ACTION_BACK));
         }
         break;
      // params hold an Integer command id, a Widget array and an optional end Widget. Values of
      // Valued widgets whose lowest flag bit is clear are collected in array order, up to and
      // including the end widget, and passed with the id to handleCommand. Example: widgets [a, b,
      // c] with end b collect values from a and b only.
      case ACTION_OPTIONS:
         if (params.size() > 1
               && params.elementAt(0) instanceof Integer
               && params.elementAt(1) instanceof Widget[]) {
            Vector evparams = new Vector();
            int evid = Integer.parseInt(params.elementAt(0).toString());
            Widget[] widgets = (Widget[]) params.elementAt(1);
            Widget endw = params.size() > 2
                  && params.elementAt(2) instanceof Widget ? (Widget) params.elementAt(2) : null;
            for (int i = 0; i < widgets.length; i++) {
               if (widgets[i] instanceof Valued) {
                  v1 = (Valued) widgets[i];
                  if ((v1.getFlags() & 1) == 0) {
                     evparams.addElement(v1.getValue());
                  }
               }
               if (widgets[i] == endw) {
                  break;
               }
            }
            handleCommand(evid, evparams);
            break;
         }
         break;
      // Replaces the canvas on the display with the given TextBox.
      case ACTION_TEXTBOX:
         if (params.size() > 0
               && params.elementAt(0) instanceof TextBox) {
            TextBox tb = (TextBox) params.elementAt(0);
            Display.getDisplay(GameMidlet.getInstance()).setCurrent(tb);
         }
         break;
      // With three or more params the target is the third; with fewer it is the first. A target
      // starting with int: is parsed and processed as an event; any other target is opened as a
      // URL, which also ends the MIDlet.
      case ACTION_ALERT:
         if (params.size() > 0) {
            if (params.size() > 2) {
               TextLabel titlew = null;
               TextArea bodyw = null;
               if (params.elementAt(0) instanceof TextLabel) {
                  titlew = (TextLabel) params.elementAt(0);
               } else {
                  s1 = params.elementAt(0).toString();
                  titlew = new TextLabel(s1, 0,
                        0xffffff,
                        1,
                        -1, null, null, -1, -1, -1, -1, -1, -1);
               }
               if (params.elementAt(1) instanceof TextArea) {
                  bodyw = (TextArea) params.elementAt(1);
               } else {
                  s2 = params.elementAt(1).toString();
                  bodyw = new TextArea(s2, 0xffffff, 0, true, getScrollbarWidth(),
                        (short) 20, 0,
                        0xAAAAAA);
               }
               s1 = params.elementAt(2).toString();
               if (!s1.startsWith("int:")) {
                  GameMidlet.openUrl(s1);
               } else {
                  this.processEvent(0, parseEvent(s1));
               }
            } else {
               s1 = params.elementAt(0).toString();
               if (s1.startsWith("int:")) {
                  this.processEvent(0, parseEvent(s1));
               } else {
                  GameMidlet.openUrl(s1);
               }
            }
         }
         break;
      // Queues an ALERT with the same params through the controller instead of handling it now.
      case ACTION_MESSAGE:
         controller.submit(new ActionEvent(ACTION_ALERT, params));
         break;
      case ACTION_REQUEST_QUIT:
         controller.submit(new ActionEvent(ACTION_QUIT));
         break;
      // Advances each visible AnimatedImageItem in params and repaints once if any frame changed.
      // Every param must be a Widget, or the cast throws ClassCastException.
      case ACTION_ANIMATE:
         int count = 0;
         if (params.size() > 0) {
            for (int i = 0; i < params.size(); i++) {
               Widget w1 = (Widget) params.elementAt(i);
               if (w1.isVisible() && w1 instanceof AnimatedImageItem) {
                  AnimatedImageItem ai1 = (AnimatedImageItem) w1;
                  if (ai1.advanceFrame()) {
                     count++;
                  }
               }
            }
            if (count > 0) {
               this.repaintView();
            }
         }
         break;
      case ACTION_DRAW:
      case ACTION_TIMER:
         if (params.size() > 0
               && params.elementAt(0) instanceof Activatable) {
            processEvent(0, new ActionEvent(ACTION_BACK));
         }
         break;
      default:
         break;
      }
   }

   protected abstract boolean canEnter(ScreenState state);

   public abstract boolean handleCommand(int code, Vector params);

   protected abstract void onExit();

   protected abstract boolean canHandle(int code);

   protected final void setView(ItemMenu w) {
      activateView(w);
   }

   /**
    * A null view clears the active view without repainting. After that, keys and touches are ignored.
    */
   private void activateView(ItemMenu w) {
      this.activeView = w;
      if (w != null) {
         w.setFocused(true);
         repaintView();
      }
   }

   /**
    * Clears the active view's highlight, then repaints synchronously: serviceRepaints returns only
    * after paint has run.
    */
   public final void repaintView() {
      if (this.activeView != null) {
         this.activeView.setHighlighted(false);
      }
      super.repaint();
      super.serviceRepaints();
   }

   /**
    * An unscheduled positive event records its state as lastState before it is submitted. Negative
    * codes are processed here and code 0 is also submitted; both return false, so only positive
    * codes count as state events.
    */
   public final boolean handleEvent(ActionEvent action) {
      boolean stateEvent = true;
      if (action == null) {
         return false;
      }
      if (action.code > 0) {
         if (!action.scheduled) {
            lastState = action.state;
         }
         controller.submit(action);
      }
      else {
         if (action.code < 0) {
            this.processEvent(0, action);
         } else {
            controller.submit(action);
         }
         stateEvent = false;
      }
      return stateEvent;
   }

   /**
    * An unscheduled event first needs canHandle(targetState). An event with a state enters it; one
    * without is dispatched by the sign of its code. Example: for an unscheduled event with state
    * S, lastState becomes S, and if canEnter(S) passes, defaultView is rebuilt from buildItems(S)
    * and S replaces the stack contents. A scheduled event with a state goes no further than
    * canEnter.
    */
   public final void processEvent(int targetState, ActionEvent action) {
      ScreenState state;
      boolean scheduled = false;
      if (action == null) {
         return;
      }
      scheduled = action.scheduled;
      if (!scheduled) {
         if (!canHandle(targetState)) {
            // A refused request resets lastState to currentState only if no other request has
            // replaced it in the meantime.
            if (lastState == null || lastState == action.state) {
               this.lastState = currentState;
            }
            return;
         }
      }
      if (action.state != null) {
         if (!scheduled) {
            if (lastState != action.state) {
               lastState = action.state;
            }
         }
         state = action.state;
         try {
            synchronized (lock) {
               if (canEnter(state)) {
                  if (!scheduled) {
                     // lastState may already have moved on to a newer request, in which case this
                     // older one is dropped.
                     if (state == lastState) {
                        // Saves defaultView's widget states into the outgoing state's children;
                        // findByTarget reads a state's children back when that state is entered.
                        if (currentState != null && currentState != state) {
                           currentState.children.removeAllElements();
                           defaultView.collectStates(currentState.children);
                        }
                        int selitem = 0;
                        Widget[] widgets = buildItems(state);
                        // The new state's children become the shared registry before the items are
                        // installed.
                        TargetSlot.registry = state.children;
                        defaultView.setItemsWithState(widgets,
                              TargetSlot.findByTarget(state.children, defaultView));
                        activateView(defaultView);
                        if (state != currentState) {
                           // Empties the stack and then pushes, so it never holds more than the
                           // current state.
                           synchronized (stateStack) {
                              if (!stateStack.empty()) {
                                 ScreenState s1 = (ScreenState) stateStack.peek();
                                 while (s1 != null) {
                                    stateStack.pop();
                                    if (!stateStack.empty()) {
                                       s1 = (ScreenState) stateStack.peek();
                                    } else {
                                       s1 = null;
                                    }
                                 }
                              }
                              stateStack.push(state);
                              currentState = state;
                           }
                        }
                     } else {
                        System.out.println("handleState: state changed");
                     }
                  }
               }
            }
         } catch (Exception ex) {
            // If entering fails after the splash is gone, the MIDlet exits. While the splash is
            // still shown, it falls back to defaultView and resets lastState instead.
            if (GameMidlet.getInstance().splash == null) {
               GameMidlet.getInstance().exit();
            } else {
               setView(defaultView);
               lastState = currentState;
            }
         }
      } else {
         if (action.code < 0) {
            this.dispatchCommand(action.code, action.params);
         } else {
            this.handleCommand(action.code, action.params);
         }
      }
   }

   protected abstract Widget[] buildItems(ScreenState state);

   /**
    * The back buffer is recreated only when the size changes. If creating it fails, buffering
    * stays off and paint draws directly.
    */
   protected void sizeChanged(int w, int h) {
      super.sizeChanged(w, h);
      if (this.backBuffer != null && (w != this.backBuffer.getWidth() || h != this.backBuffer.getHeight())) {
         this.backBuffer = null;
      }
      if (this.backBuffer == null && useBuffer) {
         try {
            this.backBuffer = Image.createImage(w, h);
         } catch (Exception e) {
            this.useBuffer = false;
         }
      }
      if (this.defaultView != null) {
         this.defaultView.setPosition(0, 0);
         this.defaultView.setSize(w, h);
      }
      screenWidth = w;
      repaintView();
   }

   protected void showNotify() {
   }

   protected void hideNotify() {
   }

   /**
    * Nothing is drawn until defaultView exists. When buffering, the whole view is drawn off screen
    * and then copied in a single drawImage.
    */
   protected void paint(Graphics g) {
      if (this.defaultView == null) {
         return;
      }
      Graphics bbg = null;
      if (useBuffer) {
         bbg = backBuffer.getGraphics();
      } else {
         bbg = g;
      }
      defaultView.paint(bbg);
      if (!useBuffer) {
         return;
      }
      g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
   }

   /**
    * '*' and '#' jump to the first and last item. Other keys go to the view first; UP and DOWN
    * move the selection only if the view refuses the key. The canvas repaints only when the move
    * or the view reports a change.
    */
   protected void keyPressed(int keyCode) {
      int gameKey = 0;
      boolean notifyState = false;
      boolean accepted = false;
      if (this.activeView == null) {
         return;
      }
      switch (keyCode) {
      case '*':
         notifyState = activeView.moveToFirst();
         break;
      case '#':
         notifyState = activeView.moveToLast();
         break;
      default:
         gameKey = 0;
         // getGameAction throws IllegalArgumentException for an invalid key code, and the key then
         // keeps game action 0.
         try {
            gameKey = getGameAction(keyCode);
         } catch (Exception ex) {
         }
         if ((accepted = activeView.handleKey(keyCode, gameKey, this))) {
            notifyState = activeView.isHighlighted();
         }
         if (!accepted) {
            switch (gameKey) {
            case UP:
               notifyState = activeView.moveBack(false);
               break;
            case DOWN:
               notifyState = activeView.moveForward(false);
               break;
            }
         }
         break;
      }
      if (notifyState) {
         repaintView();
      }
   }

   /**
    * Works like keyPressed for held keys, passing true to the moves. It has no '*' or
    * '#' shortcuts.
    */
   protected void keyRepeated(int keyCode) {
      int gameKey = 0;
      boolean notifyState = false;
      boolean accepted = false;
      if (this.activeView == null) {
         return;
      }
      gameKey = 0;
      try {
         gameKey = getGameAction(keyCode);
      } catch (Exception ex) {
      }
      if ((accepted = activeView.handleKeyRepeated(keyCode, gameKey, this))) {
         notifyState = activeView.isHighlighted();
      }
      if (!accepted) {
         switch (gameKey) {
         case UP:
            notifyState = activeView.moveBack(true);
            break;
         case DOWN:
            notifyState = activeView.moveForward(true);
            break;
         }
      }
      if (notifyState) {
         repaintView();
      }
   }

   /**
    * type is 0 for a press, 1 for a drag and 2 for a release.
    */
   private void handlePointer(int type, int x, int y) {
      boolean accepted = false;
      boolean notifyState = false;
      if (this.activeView == null) {
         return;
      }
      if ((accepted = activeView.handleTouch(x, y, type, this))) {
         notifyState = activeView.isHighlighted();
      }
      if (notifyState) {
         repaintView();
      }
   }

   protected void pointerPressed(int x, int y) {
      handlePointer(0, x, y);
   }

   protected void pointerReleased(int x, int y) {
      handlePointer(2, x, y);
   }

   protected void pointerDragged(int x, int y) {
      handlePointer(1, x, y);
   }

   /**
    * Throws ArrayStoreException if any element is not a Widget.
    */
   public static Widget[] toArray(Vector v) {
      Widget[] arr = new Widget[v.size()];
      v.copyInto(arr);
      return (arr);
   }
}
