/*
 * Drives the running MIDlet through the title menu with the Phone helpers: each test selects a
 * button by its command code, fires it, and waits for the screen id that should follow. The tests
 * run in name order on one emulator started once, so each test but the last ends back on the title
 * (1), where the next one begins. e_ leaves the MIDlet and must stay last. Saved options are
 * checked both in the Settings fields and after the stored record is read back.
 */
package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import app.ui.GameMidlet;
import app.ui.ItemMenu;
import app.ui.ScreenCanvas;
import app.ui.items.ScrollingTextItem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2 and 8 to 11: the title, options, instructions, about and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Starts the emulator once for the class and answers the start-up prompts, so the first test
     * begins on the title.
     */
    @BeforeClass
    public static void toTitle() throws Exception {
        startToTitle();
    }

    @Test
    public void a_titleOffersItsEntries() throws Exception {
        Set<Integer> codes = new HashSet<>();
        // Records the selected code before each of eight DOWN presses; the set drops repeats, so
        // the check is on which codes appear, not their order.
        for (int i = 0; i < 8; i++) {
            codes.add(selectedCode());
            press(DOWN);
        }
        assertEquals(Set.of(2, 3, 7, 8, 29, 99), codes);
        // '*' jumps back to the first entry
        press('*');
        assertEquals(2, selectedCode());
    }

    @Test
    public void b_optionsAreSavedAndKept() throws Exception {
        // Opens screen 7, then its sub-screen 13; firing 93 returns to 7, and only then are the
        // new values expected in Settings.
        choose(7);
        waitState(7);
        choose(13);
        waitState(13);
        // difficulty, then game length: 3 becomes 5
        press(RIGHT, DOWN, RIGHT);
        choose(93);
        waitState(7);
        assertEquals(1, Settings.difficulty);
        assertEquals(5, Settings.matchLength);
        choose(14);
        waitState(14);
        press(RIGHT);
        choose(93);
        waitState(7);
        assertEquals(3, Settings.controlMode);
        // Overwrites the fields with other values, so loadResources can only restore 1, 5 and 3
        // from the stored record, which shows they were saved and not merely held in memory.
        Settings.difficulty = 0;
        Settings.matchLength = 3;
        Settings.controlMode = 2;
        ((SoccerClient) GameMidlet.getInstance()).loadResources();
        assertEquals(1, Settings.difficulty);
        assertEquals(5, Settings.matchLength);
        assertEquals(3, Settings.controlMode);
        press(LEFT_SOFT);
        waitState(1);
    }

    @Test
    public void c_instructionsPagesLinkOn() throws Exception {
        // Walks the instruction screens 8, 36, 15, 16 and back to 8, each reached by firing the
        // button with the next screen's code; a missing link fails waitState after 15 seconds.
        choose(8);
        waitState(8);
        choose(36);
        waitState(36);
        choose(15);
        waitState(15);
        choose(16);
        waitState(16);
        choose(8);
        waitState(8);
        press(LEFT_SOFT);
        waitState(1);
    }

    @Test
    public void d_aboutShowsTheVersionAndReturnsToTheTitle() throws Exception {
        choose(29);
        waitState(29);
        // the version comes from the application descriptor the MIDlet is started with
        String version = null;
        // Soccer.jad is read from the working directory; "MIDlet-Version:" is 15 characters, so
        // substring(15) keeps just the value.
        for (String line : Files.readAllLines(Path.of("Soccer.jad"))) {
            if (line.startsWith("MIDlet-Version:")) {
                version = line.substring(15).trim();
            }
        }
        // Reaches the text by reflection: the screen's private defaultView menu, then the text
        // field of its first child.
        ItemMenu menu = (ItemMenu) field(current(), ScreenCanvas.class, "defaultView");
        String about = (String) field(menu.getChildren(true)[0], ScrollingTextItem.class, "text");
        // The version must be followed by a newline, so a longer version with the same prefix
        // fails the check.
        assertTrue(about, about.contains("VERSION " + version + "\n"));
        choose(1);
        waitState(1);
    }

    @Test
    public void e_exitAsksFirst() throws Exception {
        // The first exit prompt is cancelled with 1 back to the title; the second is confirmed
        // with -11.
        choose(99);
        waitState(99);
        choose(1);
        waitState(1);
        choose(99);
        waitState(99);
        choose(-11);
        // Waits up to 5 seconds for the MIDlet's view to be cleared after the exit is confirmed.
        long end = System.currentTimeMillis() + 5000;
        while (GameMidlet.getInstance().view != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull(GameMidlet.getInstance().view);
        assertFalse(current() instanceof SquadScreen);
    }
}
