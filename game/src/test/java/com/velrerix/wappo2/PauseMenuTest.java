/*
 * Before each test, starts the MIDlet afresh and skips to level 1, so the player begins on cell
 * 10. The tests then drive the pause menu (state 40, opened by the right soft key) through its
 * five entries. They also drive the end key's quit alert (state 42), both in the player's turn and
 * in the enemies' turn (state 105), where No must resume play where it stopped.
 */
package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** Job 5: the pause menu of a level (27/40) and the end key's quit confirmation (37/42). */
public class PauseMenuTest {

    MainController game;

    @Before
    public void toLevel1() throws Exception {
        Phone.start();
        MainController.sleepMs = 20; // paces the animation only
        Play.skipToLevel1(Phone.text(4) + "1");
        game = Phone.game();
    }

    static void pause() throws Exception {
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitState(40);
    }

    @Test
    public void thePauseMenuContinuesRestartsOpensTheSettingsAndQuitsAfterConfirmation() throws Exception {
        Play.move(Phone.LEFT);
        pause();
        assertArrayEquals(new String[] {Phone.text(110), Phone.text(21), Phone.text(63), Phone.text(11), Phone.text(18)},
                Phone.entries((List) Phone.current()));
        Phone.select(Phone.text(110));
        Phone.waitState(25);
        Play.shown(game.canvas);
        // After one LEFT from cell 10 the player stands on 9, and continuing keeps that move.
        assertEquals(9, game.cursor.cell);

        pause();
        Phone.select(Phone.text(11));
        // The entry leads to state 10, and command 43 brings the pause menu back.
        Phone.waitState(10);
        Phone.command(Phone.text(43));
        Phone.waitState(40);
        Phone.select(Phone.text(21));
        Phone.waitState(25);
        // The player is back on cell 10, so this entry restarts the level and undoes the earlier
        // move.
        assertEquals(10, game.cursor.cell);

        pause();
        Phone.select(Phone.text(18));
        Phone.waitState(18);
        Play.alert();
        Phone.command(Phone.text(46));
        Phone.waitState(40);
        Phone.select(Phone.text(18));
        Phone.waitState(18);
        Play.alert();
        Phone.command(Phone.text(45));
        Phone.waitState(8);
    }

    /** The end key asks in the player's turn and in the enemies' turn; No goes on where play was. */
    @Test
    public void theEndKeyAsksToQuitAndNoPlaysOn() throws Exception {
        Phone.key(Phone.END);
        Phone.waitState(42);
        Alert ask = Play.alert();
        assertEquals(Phone.text(18), ask.getTitle());
        assertEquals(Phone.text(20), ask.getString());
        Phone.command(Phone.text(46));
        Phone.waitState(25);
        Play.shown(game.canvas);

        // A slower pause makes the enemies' turn (state 105) last long enough for END to be
        // pressed during it.
        MainController.sleepMs = 100;
        Phone.key(Phone.LEFT);
        Phone.waitState(105);
        Phone.key(Phone.END);
        Phone.waitState(42);
        Play.alert();
        Phone.command(Phone.text(46));
        Phone.waitState(25);
        // After No, the player's step to 9 stands, and enemy 0 is on 27 once the interrupted turn
        // resumes.
        assertEquals(9, game.cursor.cell);
        assertEquals(27, game.enemies[0].cell);

        Phone.key(Phone.END);
        Phone.waitState(42);
        Play.alert();
        Phone.command(Phone.text(45));
        Phone.waitState(8);
    }

    /** Where MMS is supported, "show a friend" leads to the MMS flow's first state (119). */
    @Test
    public void showAFriendLeadsToTheMmsFlow() throws Exception {
        pause();
        game.setPaused(true);
        Phone.select(Phone.text(63));
        // The state is read at once, with no wait, right after the selection.
        assertEquals(119, MainController.state);
        game.setPaused(false);
    }
}
