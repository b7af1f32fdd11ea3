/*
 * Tests that drive the game through the Friend, Phone and Play helpers to send a screenshot or the
 * best score by MMS, then read back what was sent. Each step gives a key, option, command or field
 * value, then waits with Phone.waitState for the state the game must reach, so a wrong turn fails
 * at that wait rather than at the end. Each test begins with Friend.freshStart. The sent message
 * is read back as files: a message.txt header, a numbered text part and a numbered picture part.
 */
package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 12: show a friend: the introduction page, then a screenshot, or the best score with a
 * picture, sent by MMS to a number.
 */
public class ShowFriendTest {

    @Before
    public void start() throws Exception {
        Friend.freshStart();
    }

    @Test
    public void aScreenshotIsSentToANumberByMms() throws Exception {
        Play.skipToLevel1(MainController.slotNames[0]);
        Friend.key(Phone.RIGHT_SOFT);
        Phone.waitState(40);
        Friend.select(Phone.text(63));
        Phone.waitState(118);
        Phone.screen(GameCanvas.class);
        Friend.key(Phone.RIGHT_SOFT);
        Phone.waitState(115);
        // The gallery holds only the screenshot just taken, listed as Screenshot.jpg.
        assertEquals("[Screenshot.jpg]", PageViewer.pageNames.toString());

        Friend.option(65);
        Phone.waitState(156);
        ScreenForm.messageField.setString("Level 1!");
        Friend.itemCommand(Phone.text(65));
        Phone.waitState(158);
        ScreenForm.nameField.setString("Ann");
        // The number keeps its plus sign: the To header checked below carries it unchanged.
        ScreenForm.phoneField.setString("+4917012345");
        Friend.command(Phone.text(65));
        Phone.waitState(151);
        Friend.command(Phone.text(45));
        Phone.waitState(164);
        assertEquals(Phone.text(74), Play.alert().getString());
        Friend.command(Phone.text(43));
        Phone.waitState(115);

        // The parts are numbered in order, 1 the text and 2 the picture, and the picture must be
        // byte for byte the file at Friend.TEMP.
        File sent = Friend.message();
        assertTrue(Friend.text(new File(sent, "message.txt")).startsWith("To: mms://+4917012345\nSubject: Ann\n"));
        assertEquals("Level 1!", Friend.text(new File(sent, "1-text.txt")));
        assertArrayEquals(Friend.bytes(Friend.file(Friend.TEMP)), Friend.bytes(new File(sent, "2-Picture.jpg")));
    }

    /** The best score with the game's picture: an empty number, then one with a letter, are refused. */
    @Test
    public void theNumberMustBeGivenInDigits() throws Exception {
        Friend.bestScoreByMms();
        ScreenForm.messageField.setString("Beat this");
        Friend.itemCommand(Phone.text(65));
        Phone.waitState(69);

        // The number field is still empty here, so the send is refused with an alert and the form
        // comes back in state 69.
        Friend.command(Phone.text(65));
        Phone.waitState(98);
        assertEquals(Phone.text(78), Play.alert().getString());
        Friend.command(Phone.text(43));
        Phone.waitState(69);
        ScreenForm.phoneField.setString("01701234S");
        Friend.command(Phone.text(65));
        Phone.waitState(89);
        assertEquals(Phone.text(76), Play.alert().getString());
        Friend.command(Phone.text(43));
        Phone.waitState(69);
        // Neither refused send left a message.
        assertEquals(0, Friend.sent());

        ScreenForm.phoneField.setString("017012345");
        Friend.command(Phone.text(65));
        Phone.waitState(74);
        Friend.command(Phone.text(45));
        Phone.waitState(75);
        assertEquals(Phone.text(74), Play.alert().getString());
        Friend.command(Phone.text(43));
        Phone.waitState(8);
        File sent = Friend.message();
        assertTrue(Friend.text(new File(sent, "message.txt")).startsWith("To: mms://017012345\n"));
        // The text part joins the nick line, the high score line and the typed message, each
        // ending in a newline.
        assertEquals("Nick Ann\nHigh score 1200\nBeat this\n", Friend.text(new File(sent, "1-text.txt")));
        // With no picture chosen, the picture part is the game's own file at
        // 0:/Pictures/wappo2.jpg.
        assertArrayEquals(Friend.bytes(Friend.file("0:/Pictures/wappo2.jpg")), Friend.bytes(new File(sent, "2-Picture.jpg")));
    }

    /** Over 40 KB nothing is sent: a screenshot from the gallery, then a picture from the phone. */
    @Test
    public void picturesOver40KbAreNotSent() throws Exception {
        // Friend.jpeg is given 300 here, against 20 in the other tests, to make both files go over
        // the 40 KB limit.
        Friend.jpeg(Friend.SHOTS + "Wappo2_0.jpg", 300);
        Friend.jpeg("0:/Pictures/big.jpg", 300);
        Play.skipToLevel1(MainController.slotNames[0]);
        Friend.gallery();
        Friend.browse(Phone.UP, 1);
        Friend.option(65);
        Phone.waitState(156);
        Friend.itemCommand(Phone.text(65));
        Phone.waitState(158);
        ScreenForm.phoneField.setString("017012345");
        Friend.command(Phone.text(65));
        Phone.waitState(188);
        assertEquals(Phone.text(82), Play.alert().getString());
        Friend.command(Phone.text(43));
        Phone.waitState(115);

        // A restart rather than freshStart, so big.jpg made above is still on the phone.
        Phone.stop();
        Phone.start();
        Friend.bestScoreByMms();
        // This item command opens a list of the phone's pictures, where big.jpg is chosen in place
        // of the game's picture.
        Friend.itemCommand(Phone.text(16));
        Phone.waitState(198);
        Friend.select("big.jpg");
        Phone.waitState(67);
        Friend.itemCommand(Phone.text(65));
        Phone.waitState(69);
        ScreenForm.phoneField.setString("017012345");
        Friend.command(Phone.text(65));
        Phone.waitState(200);
        assertEquals(Phone.text(82), Play.alert().getString());
        Friend.command(Phone.text(43));
        Phone.waitState(69);
        // Neither picture over the limit was sent.
        assertEquals(0, Friend.sent());
    }
}
