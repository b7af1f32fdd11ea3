package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Job 6: music, vibration and backlight on or off, saved and in force on the next start. */
public class SettingsTest {

    @Before
    public void start() throws Exception {
        Phone.start();
    }

    /** Opens the settings from the main menu, ticks music, vibration and backlight, and leaves by the command. */
    static void set(boolean music, boolean vibration, boolean light, String command) throws Exception {
        Phone.at(8, MenuScreen.class);
        Phone.select(Phone.text(11));
        Phone.at(10, SettingsScreen.class).setSelectedFlags(new boolean[] {music, vibration, light});
        Phone.command(command);
        Phone.waitState(8);
    }

    static byte[] settingsRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("wappo_settings_lg", false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void settingsAreKeptAndInForceOnTheNextStart() throws Exception {
        set(false, false, true, Phone.text(43));
        assertFalse(MainController.musicOn);

        Phone.stop();
        Phone.start();
        assertFalse(MainController.musicOn);
        assertFalse(MainController.vibrateOn);
        assertTrue(MainController.lightOn);
        Phone.screen(MenuScreen.class);
        Phone.select(Phone.text(11));
        boolean[] ticked = new boolean[3];
        Phone.at(10, SettingsScreen.class).getSelectedFlags(ticked);
        assertArrayEquals(new boolean[] {false, false, true}, ticked);
    }

    /**
     * Record 1 holds the format version 50, the handset's IMEI (without its first digit) in
     * base-100 pairs, lowest first, and the settings as bits (music 1, backlight 2, vibration 4);
     * Back saves them as OK does. A record from another handset is dropped on the next start for
     * the defaults: everything on.
     */
    @Test
    public void theRecordHoldsVersionHandsetAndOneBitPerSettingAndOnlyThisHandsetsIsRead() throws Exception {
        set(true, true, false, "");
        byte[] record = settingsRecord();
        assertEquals(50, record[0]);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 53, 0}, Arrays.copyOfRange(record, 1, 9));
        assertEquals(5, record[9]);

        record[7]++;
        RecordStore store = RecordStore.openRecordStore("wappo_settings_lg", false);
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        Phone.stop();
        Phone.start();
        assertTrue(MainController.musicOn && MainController.vibrateOn && MainController.lightOn);
    }
}
