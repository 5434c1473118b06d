package com.gartalin.esoccer;

import app.ui.ItemMenu;
import app.ui.ScreenCanvas;
import app.ui.ScreenState;
import app.ui.widget.Widget;
import com.gartalin.esoccer.match.Ball;
import com.gartalin.esoccer.match.MatchCanvas;
import com.gartalin.esoccer.match.Team;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Displayable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: runs SoccerClient in MicroEmulator's headless host, as a phone would, and presses
 * its keys. One MIDlet per JVM; surefire gives each test class its own JVM.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    /** Starts the MIDlet and waits for the sound prompt (95). */
    static void start() throws Exception {
        new Thread(() -> org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "com.gartalin.esoccer.SoccerClient", "--propertiesjad", "Soccer.jad"})).start();
        waitState(95);
    }

    /** Starts the MIDlet and answers the sound prompt and quick start, ending on the title (1). */
    static void startToTitle() throws Exception {
        start();
        press(DOWN, FIRE);
        waitState(26);
        press(FIRE);
        waitState(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display() == null ? null : display().getCurrent();
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The menu screen shown, or -1 while another displayable (the match) is current. */
    static int state() throws Exception {
        Displayable d = current();
        if (!(d instanceof ScreenCanvas)) {
            return -1;
        }
        ScreenState s = (ScreenState) field(d, ScreenCanvas.class, "currentState");
        return s == null ? 0 : s.stateId;
    }

    static Widget selected() throws Exception {
        ItemMenu menu = (ItemMenu) field(current(), ScreenCanvas.class, "defaultView");
        return menu.getSelectedChild(true);
    }

    static int selectedCode() throws Exception {
        Widget w = selected();
        return w == null || w.getCommand() == null ? 0 : w.getCommand().code;
    }

    static void press(int... keys) throws Exception {
        for (int k : keys) {
            display().keyPressed(k);
            Thread.sleep(20);
            display().keyReleased(k);
            Thread.sleep(250);
        }
    }

    static void waitState(int state) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected screen " + state + ", on " + state());
            }
            Thread.sleep(50);
        }
    }

    /** Moves the selection down until a button with this command code is selected. */
    static void select(int code) throws Exception {
        for (int i = 0; i < 60 && selectedCode() != code; i++) {
            press(DOWN);
        }
        if (selectedCode() != code) {
            throw new AssertionError("no button " + code + " on screen " + state());
        }
    }

    /** Selects the button with this command code and fires it. */
    static void choose(int code) throws Exception {
        select(code);
        press(FIRE);
    }

    /** From the title: FRIENDLY, the first team against the second, on to the fixture (20). */
    static void toFixture() throws Exception {
        choose(2);
        waitState(17);
        press(FIRE);
        waitState(18);
        press(RIGHT, FIRE);
        waitState(20);
    }

    /** Fires the button with this code and waits until the match canvas is shown. */
    static void chooseMatch(int code) throws Exception {
        choose(code);
        long end = System.currentTimeMillis() + 10000;
        while (state() != -1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    static MatchCanvas match() {
        return SquadScreen.matchView;
    }

    /** Lets the match run without waiting between frames. */
    static void fast() throws Exception {
        Field f = MatchCanvas.class.getDeclaredField("frameDelay");
        f.setAccessible(true);
        f.setInt(match(), 0);
    }

    /**
     * Plays on with taps of the four directions (released keys shoot) until the match offers its end (flag 256).
     */
    static void playToEnd() throws Exception {
        long end = System.currentTimeMillis() + 240000;
        int i = 0;
        while ((match().flags & 256) == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("match did not end: state " + match().state + " minute " + match().minute);
            }
            press("3261".charAt(i++ % 4));
        }
    }

    /** Taps a direction (a released key shoots) until the ball is in play. */
    static void untilPlay() throws Exception {
        for (int i = 0; i < 200 && match().state != 2; i++) {
            press("3261".charAt(i % 4));
        }
        if (match().state != 2) {
            throw new AssertionError("ball not in play: state " + match().state);
        }
    }

    /** Sends the ball from (x, y) by (dx, dy), last touched by toucher. */
    static void kick(Team toucher, int x, int y, int dx, int dy) {
        Ball ball = match().ball;
        ball.owner = null;
        ball.tackler = null;
        ball.lastTouch = toucher.players[5];
        ball.lockX = ball.lockY = ball.lockZ = -1;
        ball.position.position.posX = x;
        ball.position.position.posY = y;
        ball.position.position.posZ = 0;
        ball.motion.vector.posX = dx;
        ball.motion.vector.posY = dy;
        ball.motion.vector.posZ = 0;
    }
}
