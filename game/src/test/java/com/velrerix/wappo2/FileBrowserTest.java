/*
 * Puts three noise JPEGs in two folders on the emulated phone and opens the file browser from the
 * best score's MMS form. The browser walks down into folders and back up, is left and reopened,
 * and then a picture is picked. The test ends by checking that the MMS form reports the picked
 * file's size in bytes.
 */
package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * Job 14: the phone's file browser, opened from the MMS form: down into the folders and back up,
 * out and in again, then a picture picked for the MMS.
 */
public class FileBrowserTest {

    /** The entries of the browser's list, sorted. */
    static String entries() throws Exception {
        String[] entries = Phone.entries(Phone.at(198, List.class));
        // The listing order of the phone's folders is not fixed, so the entries are sorted before
        // being compared as one string. Folders keep their trailing slash.
        Arrays.sort(entries);
        return Arrays.toString(entries);
    }

    @Test
    public void aPictureIsPickedFromThePhonesFolders() throws Exception {
        Friend.freshStart();
        Friend.jpeg("0:/Pictures/Holiday/beach.jpg", 30);
        Friend.jpeg("0:/Pictures/Holiday/Old/boat.jpg", 30);
        Friend.jpeg("0:/Pictures/Family/mum.jpg", 40);
        Friend.bestScoreByMms();

        Friend.itemCommand(Phone.text(16));
        assertEquals("[Family/, Holiday/]", entries());
        Friend.select("Holiday/");
        assertEquals("[Old/, beach.jpg]", entries());
        Friend.select("Old/");
        assertEquals("[boat.jpg]", entries());
        // Each command with the empty label goes one folder up. At the top folder it leaves the
        // browser for the MMS form (state 67).
        Friend.command("");
        assertEquals("[Old/, beach.jpg]", entries());
        Friend.command("");
        assertEquals("[Family/, Holiday/]", entries());
        Friend.command("");
        Phone.waitState(67);
        Friend.itemCommand(Phone.text(16));
        assertEquals("[Family/, Holiday/]", entries());
        Friend.select("Family/");
        assertEquals("[mum.jpg]", entries());
        Friend.select("mum.jpg");
        Phone.waitState(67);

        Friend.itemCommand(Phone.text(65));
        Phone.waitState(69);
        long size = Friend.file("0:/Pictures/Family/mum.jpg").length();
        // The form's third item must show the byte count of the same file read from the host disk,
        // for example "1234 bytes".
        assertEquals(size + " bytes", ((StringItem) ((Form) Phone.current()).get(2)).getText());
    }
}
