/*
 * Checks that exit from the main menu asks first: No on the alert (state 17) returns to the menu
 * (state 8), and Yes ends the MIDlet.
 */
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
        Phone.screen(MenuScreen.class);
        Phone.select(Phone.text(166));
        assertEquals(Phone.text(19), Phone.at(17, Alert.class).getString());
        Phone.command(Phone.text(46));
        Phone.at(8, MenuScreen.class);

        // The second ask comes from the menu's command with the same label, not from its list
        // entry.
        Phone.command(Phone.text(166));
        Phone.at(17, Alert.class);
        Phone.command(Phone.text(45));
        // -118 is also the value Phone.stop writes, so a later start() launches the MIDlet anew.
        Phone.waitState(-118);
        assertFalse("the phone has ended the game", MIDletBridge.getCurrentMIDlet() instanceof Wappo2);
    }
}
