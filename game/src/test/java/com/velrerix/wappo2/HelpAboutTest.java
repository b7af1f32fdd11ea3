/*
 * Opens help and about from the main menu (state 8), to which each test returns. Help's form must
 * hold the rules text and two legend images whose sampled pixels match the single piece pictures.
 * About's picture must carry blue pixels in the band where the version is drawn. A further test
 * wraps texts with both the canvas's and the page viewer's wrapper and checks that every line fits
 * its width.
 */
package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: help with the legend pictures, and about with the version. */
public class HelpAboutTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void atTheMenu() throws Exception {
        Phone.at(8, MenuScreen.class);
    }

    /**
     * Reads one pixel and masks off alpha so only RGB is compared. For example, 0xFF102030 gives
     * 0x102030.
     */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void helpShowsTheRulesAndALegendOfEachPiece() throws Exception {
        Phone.select(Phone.text(10));
        Form help = Phone.at(13, Form.class);
        assertEquals(Phone.text(10), help.getTitle());
        assertEquals(Phone.text(60), ((StringItem) help.get(0)).getText());
        Image pieces = ((ImageItem) help.get(1)).getImage();
        Image walls = ((ImageItem) help.get(2)).getImage();
        String[] legend = {"hWappo", "hXot", "hYel", "hPol", "hTele", "hFlame", "vwall", "cVWall"};
        // These are the y offsets of each piece in its legend image. The first five pieces are
        // stacked in the first image, and the three walls in the second.
        int[] at = {0, 30, 60, 90, 125, 0, 30, 60};
        for (int i = 0; i < legend.length; i++) {
            Image piece = Image.createImage("/res/" + legend[i] + ".png");
            // The pixel 2,2 of each resource must equal the pixel 2 pixels into that piece's slot,
            // so a piece drawn in the wrong slot fails here.
            assertEquals(legend[i], pixel(piece, 2, 2), pixel(i < 5 ? pieces : walls, 2, at[i] + 2));
        }
        Phone.command(Phone.text(15));
        Phone.waitState(8);
    }

    /** Wrapped text keeps within its width: the legend's beside the pictures, a text page's. */
    @Test
    public void wrappedLinesKeepWithinTheirWidth() throws Exception {
        GameCanvas canvas = Phone.game().canvas;
        PageViewer page = Phone.game().getPageViewer();
        for (int id : new int[] {159, 164, 165, 60}) {
            for (Object line : canvas.wrapText(85, 0, 0, Phone.text(id))) {
                assertTrue(line + " in 85", canvas.font.stringWidth((String) line) <= 85);
            }
            // With 100 and 3 passed, lines are held to 97 pixels, that is 100 - 3.
            for (Object line : page.wrapText(100, 3, 0, Phone.text(id))) {
                assertTrue(line + " in 97", page.font.stringWidth((String) line) <= 97);
            }
        }
    }

    @Test
    public void aboutShowsThePictureWithTheVersion() throws Exception {
        Phone.select(Phone.text(17));
        Form about = Phone.at(15, Form.class);
        assertEquals(Phone.text(17), about.getTitle());
        Image picture = ((ImageItem) about.get(0)).getImage();
        int blue = 0;
        for (int y = 100; y < 130; y++) {
            for (int x = 0; x < 132; x++) {
                int p = pixel(picture, x, y);
                // A pixel counts as blue only when red and green are zero and blue exceeds 0x80.
                // For example, 0x0000C0 counts, while 0x000080 and 0x1010FF do not.
                if ((p & 0xFFFF00) == 0 && (p & 0xFF) > 0x80) {
                    blue++;
                }
            }
        }
        // Of the 30 x 132 = 3960 pixels scanned, more than 20 must be blue.
        assertTrue("the version drawn in blue", blue > 20);
        Phone.command(Phone.text(15));
        Phone.waitState(8);
    }
}
