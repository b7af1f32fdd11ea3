package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9: the best score, its name entry after the last level, viewing it and resetting it. */
public class BestScoreTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Plays the last level (100) of slot 1, which starts with the given score, to its end: the way
     * through the crumbling wall above the exit is open, as a merged monster leaves it, and the
     * player steps down onto the exit.
     */
    static void finishLastLevel(int slotScore) throws Exception {
        Reach.nextToExit(100, slotScore, 14);
        Phone.game().cells[20].topWall = MainController.EMPTY;
        Phone.key(Phone.DOWN);
    }

    /** The name is typed on the keys, after the top four (a form with nothing to focus) has been shown. */
    @Test
    public void aNewBestAfterTheLastLevelIsNamedSavedAndShown() throws Exception {
        RegistrationTest.topFour("Zoe", 50);
        Phone.game().getScores().saveScore("", 0, "");
        finishLastLevel(100);
        Phone.at(82, ScreenForm.class);
        assertEquals("2100", ScreenForm.scoreItem.getText());
        Phone.type("\b\b\b");
        Phone.command(Phone.text(28));
        assertEquals(Phone.text(148), Phone.at(100, Alert.class).getString());
        Phone.command(Phone.text(43));
        Phone.at(82, ScreenForm.class);
        Phone.type("Ann");
        Phone.command(Phone.text(28));
        Phone.at(87, Alert.class);
        Phone.command(Phone.text(46));
        Phone.waitState(8);

        Phone.stop();
        Phone.start();
        Phone.screen(MenuScreen.class);
        assertEquals(2100, HighScoreStore.score);
        assertEquals("Ann", HighScoreStore.playerName);
        Phone.select(Phone.text(5));
        Phone.at(45, ScreenForm.class);
        assertEquals("2100", ScreenForm.scoreItem.getText());
        assertEquals("Ann", ScreenForm.inputField.getString());
        Phone.command("");
        Phone.waitState(8);
    }

    /** Reset asks first: No keeps the best score, Yes writes 0 and no name, and the view then says there is none. */
    @Test
    public void resetAsksFirstAndYesClearsTheRecord() throws Exception {
        Phone.game().getScores().saveScore("", 500, "Bob");
        Phone.at(8, MenuScreen.class);
        Phone.select(Phone.text(5));
        Phone.at(45, ScreenForm.class);
        Phone.command(Phone.text(52));
        assertEquals(Phone.text(102), Phone.at(102, Alert.class).getString());
        Phone.command(Phone.text(46));
        Phone.at(45, ScreenForm.class);
        assertEquals(500, bestRecord().readInt());

        Phone.command(Phone.text(52));
        Phone.at(102, Alert.class);
        Phone.command(Phone.text(45));
        assertEquals(Phone.text(8), Phone.at(29, Alert.class).getString());
        DataInputStream record = bestRecord();
        assertEquals(0, record.readInt());
        assertEquals("", record.readUTF());
        Phone.command(Phone.text(43));
        Phone.waitState(8);
    }

    /** Only a score above the best leads to the name entry: an equal one goes back to the menu. */
    @Test
    public void anEqualScoreAfterTheLastLevelIsNoNewBest() throws Exception {
        Phone.game().getScores().saveScore("", 2100, "Bob");
        finishLastLevel(100);
        Phone.waitState(8);
        assertEquals("Bob", HighScoreStore.playerName);
    }

    /** The "HighScore" record, read past its first string: the score, then the name. */
    static DataInputStream bestRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("HighScore", false);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            in.readUTF();
            return in;
        } finally {
            store.closeRecordStore();
        }
    }
}
