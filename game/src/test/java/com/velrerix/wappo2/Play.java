package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Test helper for play: the controller, a slot taken to level 1, a player move given by key and
 * waited out (the move and the enemies' turn), a level put in the controller's level table, the
 * save slots' record, and a count of the handset's vibrations.
 */
class Play {

    static int vibrations;

    /**
     * From the main menu: Game, the slot, and level 1 (25), through Skip in the pause menu where
     * the slot is new (its tutorial, 41).
     */
    static void skipToLevel1(String slot) throws Exception {
        shown(Phone.game().menu);
        Phone.select(Phone.text(4));
        Phone.waitState(22);
        Phone.select(slot);
        for (int i = 0; i < 200 && MainController.state != 41 && !(MainController.state == 25 && Phone.game().levelIndex == 1); i++) {
            Thread.sleep(20);
        }
        if (MainController.state == 41) {
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitState(40);
            Phone.select(Phone.text(97));
        }
        Phone.waitState(25);
        assertEquals(1, Phone.game().levelIndex);
    }

    /**
     * Presses a direction key in play and waits until the move is done: back in the player's turn
     * (25) after the enemies' turn, or still in 104 when the move was refused (no turn passes), or
     * in the pause menu (40) after being caught.
     */
    static void move(int key) throws Exception {
        GameCanvas canvas = Phone.game().canvas;
        canvas.lastKey = -118;
        Phone.key(key);
        assertEquals("key taken", key, canvas.lastKey);
        for (int i = 0; i < 400; i++) {
            int s = MainController.state;
            if ((s == 25 || s == 104) && canvas.pendingAction == -555 || s == 40) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("move not done, state " + MainController.state);
    }

    /**
     * Puts the level (in the table's layout: header {fixed walls, crumbling walls, special cells,
     * enemies, par}, fixed wall pairs, crumbling wall pairs, (cell, kind) pairs for teleports 100,
     * the exit 101 and fire 104, (cell, kind) pairs for the player 99 and enemies 102/103) in
     * place of level 1 and has the controller build it anew from the player's turn (24 -> 25).
     */
    static MainController build(byte[][] level) throws Exception {
        MainController game = Phone.game();
        if (MainController.state == 40) {
            Phone.select(Phone.text(21));
            Phone.waitState(25);
        }
        game.levelIndex = 1;
        game.levels.table[1] = level;
        assertTrue("in play", MainController.advanceState((short) 24, MainController.state == 104 ? (short) 104 : (short) 25));
        Phone.waitState(25);
        return game;
    }

    /** Waits for the screen to be shown (the display changes after the state does). */
    static void shown(Object screen) throws Exception {
        for (int i = 0; i < 100 && Phone.current() != screen; i++) {
            Thread.sleep(20);
        }
        assertSame(screen, Phone.current());
    }

    /** Waits for a prompt (the controller's alert) to be shown and gives it. */
    static Alert alert() throws Exception {
        return Phone.screen(MessageAlert.class);
    }

    /** The level and score that the record store holds for a save slot. */
    static int[] slotRecord(int slot) throws Exception {
        RecordStore store = RecordStore.openRecordStore("wappo_settings_lg", false);
        try {
            byte[] r = store.getRecord(1);
            int at = 10 + slot * 4;
            return new int[] {r[at], r[at + 1] + r[at + 2] * 100 + r[at + 3] * 10000};
        } finally {
            store.closeRecordStore();
        }
    }

    /** Counts the handset's vibrations from now on (the device is wrapped once). */
    static void countVibrations() {
        final Device device = DeviceFactory.getDevice();
        if (Proxy.isProxyClass(device.getClass())) {
            return;
        }
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations++;
                    }
                    return method.invoke(device, args);
                }));
    }
}
