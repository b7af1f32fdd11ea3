package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 13: screenshots: one taken on each pause in play, saved under the next number, the
 * gallery, its details page, deleting one, deleting all and the stray files found on the way.
 */
public class ScreenshotsTest {

    @Before
    public void start() throws Exception {
        Friend.freshStart();
    }

    /** Saves the screenshot the gallery shows. */
    void save() throws Exception {
        Friend.option(146);
        Phone.waitState(139);
        Friend.command(Phone.text(45));
        Phone.waitState(115);
    }

    @Test
    public void screenshotsAreSavedShownAndDeleted() throws Exception {
        Play.skipToLevel1(MainController.slotNames[0]);
        Friend.gallery();
        save();
        Friend.backToPlay();
        Friend.gallery();
        assertEquals("[Screenshot.jpg, Wappo2_0.jpg]", PageViewer.pageNames.toString());
        save();
        assertEquals("[Wappo2_0.jpg, Wappo2_1.jpg]", Friend.files(Friend.SHOTS));

        Friend.browse(Phone.UP, 1);
        Friend.key(Phone.CENTRE);
        Phone.waitState(175);
        Friend.key(Phone.CENTRE);
        Phone.waitState(115);

        Friend.browse(Phone.DOWN, 0);
        Friend.option(87);
        Phone.waitState(149);
        Friend.command(Phone.text(45));
        Phone.waitState(115);
        assertEquals("[Wappo2_0.jpg]", Friend.files(Friend.SHOTS));
        Friend.option(88);
        Phone.waitState(171);
        Friend.command(Phone.text(45));
        Phone.waitState(40);
        assertEquals("[]", Friend.files(Friend.SHOTS));
        assertEquals(false, Friend.file(Friend.TEMP).exists());
    }

    /** The gallery lists by number (10 after 2), and a save takes the number after the highest. */
    @Test
    public void aSaveTakesTheNumberAfterTheHighest() throws Exception {
        for (String n : new String[] {"10", "2", "0", "1"}) {
            Friend.jpeg(Friend.SHOTS + "Wappo2_" + n + ".jpg", 20);
        }
        Play.skipToLevel1(MainController.slotNames[0]);
        Friend.gallery();
        assertEquals("[Screenshot.jpg, Wappo2_0.jpg, Wappo2_1.jpg, Wappo2_2.jpg, Wappo2_10.jpg]",
                PageViewer.pageNames.toString());
        long size = Friend.file(Friend.SHOTS + "Wappo2_10.jpg").length();
        save();
        assertEquals("[Wappo2_0.jpg, Wappo2_1.jpg, Wappo2_10.jpg, Wappo2_11.jpg, Wappo2_2.jpg]",
                Friend.files(Friend.SHOTS));
        assertEquals(size, Friend.file(Friend.SHOTS + "Wappo2_10.jpg").length());
    }

    /** From the board: the gallery's delete all, confirmed. */
    void deleteAll() throws Exception {
        Friend.gallery();
        Friend.option(88);
        Phone.waitState(171);
        Friend.command(Phone.text(45));
    }

    /**
     * Delete all asks for each stray file in the screenshot folder, keeping it on No; a later
     * delete all with no stray file left goes straight back to the pause menu.
     */
    @Test
    public void deleteAllAsksForEachStrayFile() throws Exception {
        Friend.file(Friend.SHOTS).mkdirs();
        Friend.file(Friend.SHOTS + "notes.txt").createNewFile();
        Friend.file(Friend.SHOTS + "old.gif").createNewFile();
        Play.skipToLevel1(MainController.slotNames[0]);
        deleteAll();
        for (int i = 0; i < 2; i++) {
            Phone.waitState(173);
            String asked = Play.alert().getString();
            Friend.command(Phone.text(asked.startsWith("notes.txt") ? 46 : 45));
        }
        Phone.waitState(40);
        assertEquals("[notes.txt]", Friend.files(Friend.SHOTS));

        Friend.select(Phone.text(110));
        Phone.waitState(25);
        deleteAll();
        Phone.waitState(173);
        assertEquals("notes.txt" + Phone.text(142), Play.alert().getString());
        Friend.command(Phone.text(45));
        Phone.waitState(40);
        assertEquals("[]", Friend.files(Friend.SHOTS));

        Friend.select(Phone.text(110));
        Phone.waitState(25);
        deleteAll();
        Phone.waitState(40);
    }

    /**
     * A delete or a delete all that fails (the file or the folder gone meanwhile) says so and goes
     * back to the pause menu.
     */
    @Test
    public void aFailedDeleteGoesBackToThePauseMenu() throws Exception {
        Friend.jpeg(Friend.SHOTS + "Wappo2_0.jpg", 20);
        Play.skipToLevel1(MainController.slotNames[0]);
        Friend.gallery();
        Friend.file(Friend.TEMP).delete();
        Friend.option(87);
        Phone.waitState(149);
        Friend.command(Phone.text(45));
        Phone.waitState(40);
        assertEquals("[Wappo2_0.jpg]", Friend.files(Friend.SHOTS));

        Friend.select(Phone.text(110));
        Phone.waitState(25);
        Friend.gallery();
        Friend.file(Friend.SHOTS + "Wappo2_0.jpg").delete();
        Friend.file(Friend.SHOTS).delete();
        Friend.file(Friend.SHOTS).createNewFile();
        Friend.option(88);
        Phone.waitState(171);
        Friend.command(Phone.text(45));
        Phone.waitState(40);
        assertEquals(true, Friend.file(Friend.SHOTS).isFile());
    }
}
