package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import app.ui.GameMidlet;
import app.ui.SoundManager;
import org.junit.Test;

/** Job 1: splash, settings, sound prompt and quick start lead to the title. */
public class StartTest {
    @Test
    public void soundPromptAndDontShowLeadToTheTitle() throws Exception {
        start();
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
}
