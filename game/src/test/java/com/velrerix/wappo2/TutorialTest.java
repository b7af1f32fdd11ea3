package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** Job 4: level 0, the scripted tutorial (41) of a new slot, stepped by the centre key, or skipped. */
public class TutorialTest {

    @Before
    public void start() throws Exception {
        Phone.start();
        MainController.sleepMs = 20; // paces the animation only
    }

    static void startTheTutorial(String slot) throws Exception {
        Play.shown(Phone.game().menu);
        Phone.select(Phone.text(4));
        Phone.waitState(22);
        Phone.select(slot);
        Phone.waitState(41);
    }

    /**
     * Each centre key plays the next scripted move and shows the next hint (tutorialStep picks one
     * of strings 111-117); another key does nothing. The moves: up,
     * down, left onto the teleport at 22 (out at 13), up pushing the fire from 7 to 1, left, down,
     * down onto the exit at 18, which leads to level 1, saved in the slot.
     */
    @Test
    public void theCentreKeyStepsTheScriptedLevelWithItsHints() throws Exception {
        startTheTutorial(Phone.text(4) + "1");
        MainController game = Phone.game();
        assertEquals(0, game.levelIndex);
        assertEquals(23, game.cursor.cell);
        assertEquals("first hint", 0, MainController.tutorialStep);
        Phone.key(Phone.LEFT);
        Thread.sleep(200);
        assertEquals(41, MainController.state);
        assertEquals(23, game.cursor.cell);

        int[] path = {17, 23, 13, 7, 6, 12};
        for (int step = 0; step < path.length; step++) {
            Phone.key(Phone.CENTRE);
            for (int i = 0; i < 200 && !(MainController.tutorialStep == step + 1 && MainController.state == 41); i++) {
                Thread.sleep(20);
            }
            assertEquals(step + 1, MainController.tutorialStep);
            assertEquals(path[step], game.cursor.cell);
        }
        assertEquals(104, game.cells[1].type);
        assertEquals(3, game.cells[7].type);

        Phone.key(Phone.CENTRE);
        Phone.waitState(25);
        assertEquals(1, game.levelIndex);
        assertEquals(10, game.cursor.cell);
        assertArrayEquals(new int[] {1, 0}, Play.slotRecord(0));
    }

    /** The end key asks to quit (No plays on); the pause menu offers restart and skip, which goes to level 1. */
    @Test
    public void thePauseMenuSkipsTheTutorial() throws Exception {
        startTheTutorial(Phone.text(4) + "2");
        Phone.key(Phone.END);
        Phone.waitState(42);
        Play.alert();
        Phone.command(Phone.text(46));
        Phone.waitState(41);

        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitState(40);
        assertArrayEquals(new String[] {Phone.text(21), Phone.text(97)}, Phone.entries((List) Phone.current()));
        Phone.select(Phone.text(97));
        Phone.waitState(25);
        assertEquals(1, Phone.game().levelIndex);
        assertArrayEquals(new int[] {1, 0}, Play.slotRecord(1));
    }
}
