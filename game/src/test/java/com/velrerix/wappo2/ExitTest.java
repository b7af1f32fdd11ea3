package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: exit from the main menu, asked first. */
public class ExitTest {

    @Test
    public void exitAsksFirstAndYesEndsTheGame() throws Exception {
        Phone.start();
        Reach.screen(MenuScreen.class);
        Phone.select(Phone.text(166));
        assertEquals(Phone.text(19), Reach.at(17, Alert.class).getString());
        Phone.command(Phone.text(46));
        Reach.at(8, MenuScreen.class);

        Phone.command(Phone.text(166));
        Reach.at(17, Alert.class);
        Phone.command(Phone.text(45));
        Phone.waitState(-118);
        assertFalse("the phone has ended the game", MIDletBridge.getCurrentMIDlet() instanceof Wappo2);
    }
}
