/*
 * Plays from a save slot set to level 49 or 99, with the player one step above the exit, then
 * steps down onto the exit and answers the reward form (204). Yes writes the wallpaper or the
 * ringtone under the phone's root folder, and No writes nothing. After either answer, play resumes
 * at the next level.
 */
package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/** Job 15: the rewards at levels 50 and 100, saved to the phone's picture and ringtone folders. */
public class RewardsTest {

    /**
     * Each test starts the phone anew, so it begins from the main menu that Reach.nextToExit
     * expects.
     */
    @Before
    public void start() throws Exception {
        Phone.start();
    }

    /**
     * Waits for the reward form of state 204 and returns the text of its first item, which is the
     * offer checked against the expected message.
     */
    static String reward() throws InterruptedException {
        return ((StringItem) Phone.at(204, Form.class).get(0)).getText();
    }

    @Test
    public void level50SavesTheWallpaperToThePicturesFolder() throws Exception {
        File wallpaper = new File(Phone.root, "0:/Pictures/wappo.jpg");
        // Cell 12 is column 0, row 2 (12 % 6 = 0, 12 / 6 = 2), so the cursor is placed at x 0, y
        // 56, and DOWN then moves it onto the exit.
        Reach.nextToExit(49, 0, 12);
        Phone.key(Phone.DOWN);
        assertEquals(Phone.text(104), reward());
        Phone.command(Phone.text(45));
        Phone.waitState(25);
        assertEquals(50, Phone.game().levelIndex);
        // Only the width and height are compared with the bundled PNG, not the pixels.
        BufferedImage saved = ImageIO.read(wallpaper);
        BufferedImage picture = ImageIO.read(RewardsTest.class.getResource("/res/wappo2.png"));
        assertEquals(picture.getWidth(), saved.getWidth());
        assertEquals(picture.getHeight(), saved.getHeight());
    }

    @Test
    public void level100SavesTheRingtoneToTheSoundsFolder() throws Exception {
        Reach.nextToExit(99, 0, 6);
        Phone.key(Phone.DOWN);
        assertEquals(Phone.text(105), reward());
        Phone.command(Phone.text(45));
        Phone.waitState(25);
        assertEquals(100, Phone.game().levelIndex);
        byte[] tune = Files.readAllBytes(Paths.get(RewardsTest.class.getResource("/res/wappo2.mid").toURI()));
        // The saved ringtone has to match the bundled MIDI resource byte for byte.
        assertArrayEquals(tune, Files.readAllBytes(new File(Phone.root, "0:/Sounds/wappo2.mid").toPath()));
    }

    /** No saves nothing, and play goes on with the next level. */
    @Test
    public void noSavesNoRewardAndPlayGoesOn() throws Exception {
        File wallpaper = new File(Phone.root, "0:/Pictures/wappo.jpg");
        // Deleted first, so that a file left by an earlier run can't pass for one written here.
        wallpaper.delete();
        Reach.nextToExit(49, 0, 12);
        Phone.key(Phone.DOWN);
        Phone.at(204, Form.class);
        Phone.command(Phone.text(46));
        Phone.waitState(25);
        assertEquals(50, Phone.game().levelIndex);
        assertFalse(wallpaper.exists());
    }
}
