package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import app.ui.GameMidlet;
import app.ui.ItemMenu;
import app.ui.ScreenCanvas;
import app.ui.SoundManager;
import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 1: splash, settings, sound prompt and quick start lead to the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void a_soundPromptAndDontShowLeadToTheTitle() throws Exception {
        assertEquals(96, selectedCode());
        choose(97);
        waitState(26);
        assertFalse(SoundManager.getInstance().isEnabled());
        assertFalse(Settings.soundOn);
        // DON'T SHOW is the title button that carries a parameter
        select(1);
        for (int i = 0; i < 10 && selected().getCommand().params.isEmpty(); i++) {
            press(DOWN);
        }
        press(FIRE);
        waitState(1);
        assertFalse(Settings.showIntro);
        // DON'T SHOW was saved: the stored record brings it back
        Settings.showIntro = true;
        ((SoccerClient) GameMidlet.getInstance()).loadResources();
        assertFalse(Settings.showIntro);
    }

    /** A held key or a touch while no view is active (cleared, or not yet entered) is ignored. */
    @Test
    public void b_keysAndTouchesWithNoActiveViewAreIgnored() throws Exception {
        ScreenCanvas screen = (ScreenCanvas) current();
        Method clear = ScreenCanvas.class.getDeclaredMethod("activateView", ItemMenu.class);
        clear.setAccessible(true);
        clear.invoke(screen, (Object) null);
        Method held = ScreenCanvas.class.getDeclaredMethod("keyRepeated", int.class);
        held.setAccessible(true);
        held.invoke(screen, DOWN);
        for (String touch : new String[] {"pointerPressed", "pointerDragged", "pointerReleased"}) {
            Method m = ScreenCanvas.class.getDeclaredMethod(touch, int.class, int.class);
            m.setAccessible(true);
            m.invoke(screen, 10, 10);
        }
        clear.invoke(screen, field(screen, ScreenCanvas.class, "defaultView"));
        press(DOWN);
        assertEquals(1, state());
    }
}
