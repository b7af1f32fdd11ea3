package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * Job 3: a level restarted and played with the keys to its exit, and being caught on the next one.
 */
public class PlayTest {

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0];
    }

    @Test
    public void level1IsRestartedAndPlayedToTheExitAndBeingCaughtOnLevel2EndsTheGame() throws Exception {
        Phone.start();
        MainController.sleepMs = 20; // paces the animation only
        Play.countVibrations();
        Play.skipToLevel1(Phone.text(4) + "1");
        MainController game = Phone.game();
        assertEquals(1, game.levelIndex);
        Play.shown(game.canvas);
        // the board's back buffer holds the exit, cell 30 (column 0, row 5)
        Image exit = Image.createImage("/res/exit.png");
        assertEquals(rgb(exit, 10, 14), rgb(game.canvas.backBuffer, 6 + 10, 4 + 5 * 28 + 14));

        // a step, then the level restarted from the pause menu: the steps count anew
        Play.move(Phone.LEFT);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitState(40);
        Phone.select(Phone.text(21));
        Phone.waitState(25);

        // level 1: the player from 10 to the exit at 30, the enemy (103) from 29 walled off on the way
        for (int key : new int[] {Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.DOWN}) {
            Play.move(key);
            assertEquals(25, MainController.state);
        }
        assertEquals(24, game.cursor.cell);
        assertEquals(25, game.enemies[0].cell);
        Phone.key(Phone.DOWN);
        Phone.waitState(23); // the result screen, then the next level
        Phone.waitState(25);
        assertEquals(2, game.levelIndex);
        assertEquals(18, game.cursor.cell);
        assertEquals(100, MainController.score);
        assertArrayEquals(new int[] {2, 100}, Play.slotRecord(0));

        // level 2: one step down from 18 meets the enemy (103) from 25
        int vibrations = Play.vibrations;
        Phone.key(Phone.DOWN);
        Phone.waitState(110);
        Phone.waitState(40);
        assertTrue("vibrated", Play.vibrations > vibrations);
        assertEquals("game over shown", 111, MainController.previousState);
        assertFalse(Arrays.asList(Phone.entries((List) Phone.current())).contains(Phone.text(110)));
        assertArrayEquals(new int[] {2, 100}, Play.slotRecord(0));
    }
}
