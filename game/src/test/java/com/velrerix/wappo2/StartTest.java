package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** Job 1: the splash and intro screens, the loading, then the main menu. */
public class StartTest {

    @Before
    public void stopARunningMidlet() throws Exception {
        if (MainController.midlet != null) {
            Phone.stop();
        }
    }

    @Test
    public void startsThroughTheSplashesToTheMainMenu() throws Exception {
        Phone.start();
        List menu = (List) Phone.current();
        assertEquals(Phone.text(4), menu.getString(0));
        assertTrue(MainController.midlet.appVersion.startsWith("1.0"));
    }

    /**
     * Each intro screen (214, 2, 4) stays about a second and leads to the next one; the right soft
     * key leaves any of them for the main menu at once.
     */
    @Test
    public void theRightSoftKeySkipsEachIntroScreenToTheMainMenu() throws Exception {
        for (int screen : new int[] {214, 2, 4}) {
            stopARunningMidlet();
            new Thread(() -> {
                try {
                    Phone.start();
                } catch (Throwable e) {
                }
            }).start();
            for (int i = 0; i < 2000 && MainController.state != screen; i++) {
                Thread.sleep(5);
            }
            assertEquals("state", screen, MainController.state);
            long shown = System.currentTimeMillis();
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitState(8);
            assertTrue("menu after skipping " + screen, System.currentTimeMillis() - shown < 800);
        }
    }
}
