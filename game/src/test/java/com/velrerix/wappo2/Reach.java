package com.velrerix.wappo2;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

/**
 * Test helper for the jobs that need a screen or a level: the screen the program has asked for
 * (the phone shows it a moment after the state has moved on), and a level played to its end from
 * a save slot set to it.
 */
class Reach {

    static MainController game() throws Exception {
        Field f = Wappo2.class.getDeclaredField("controller");
        f.setAccessible(true);
        return (MainController) f.get(MainController.midlet);
    }

    /** Waits up to 2 s for the phone to show a screen of this kind, and returns it. */
    static <T> T screen(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100 && !type.isInstance(Phone.current()); i++) {
            Thread.sleep(20);
        }
        Displayable shown = Phone.current();
        assertTrue(type.getSimpleName() + " shown, not " + shown, type.isInstance(shown));
        return type.cast(shown);
    }

    /** Waits for the state, then for the phone to show a screen of this kind, and returns it. */
    static <T> T at(int state, Class<T> type) throws InterruptedException {
        Phone.waitState(state);
        return screen(type);
    }

    /**
     * From the main menu, plays save slot 1 set to this level and score (as its record would hold
     * them), and puts the player on cell from, next to the level's exit.
     */
    static void nextToExit(int level, int score, int from) throws Exception {
        MainController game = game();
        at(8, MenuScreen.class);
        MainController.levelFlags[0][0] = level;
        MainController.levelFlags[0][1] = score;
        Phone.select(Phone.text(4));
        Phone.waitState(22);
        for (int i = 0; i < 100 && Phone.current() != game.menu.subMenu; i++) {
            Thread.sleep(20);
        }
        Phone.select(MainController.levelNames[0]);
        Phone.waitState(25);
        game.cursor.status = (byte) from;
        game.cursor.count = from % 6 * 20;
        game.cursor.index = from / 6 * 28;
    }
}
