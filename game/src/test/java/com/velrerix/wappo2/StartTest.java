package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Job 1: the splash and intro screens, the loading, then the main menu. */
public class StartTest {

    @Test
    public void startsThroughTheSplashesToTheMainMenu() throws Exception {
        Phone.start();
        List menu = (List) Phone.current();
        assertEquals(Phone.text(4), menu.getString(0));
        assertTrue(MainController.midlet.appVersion.startsWith("1.0"));
    }
}
