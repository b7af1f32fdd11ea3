/*
 * Drives the slot list of the Game menu (state 22) through the Phone helper. It checks that a
 * played slot keeps its level and returns to it, and that a rename refuses a blank name and is
 * kept or dropped by the answer to the save prompt. It also checks that a clear is undone by No
 * and carried out by Yes. Results are read from the list entries and from the record store through
 * Play.slotRecord, whose slot index starts at 0.
 */
package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** Job 2: the save slots (21/22), played from their own level, renamed and cleared. */
public class SaveSlotsTest {

    /**
     * Each test starts the phone anew from the main menu, which slotList and rename expect.
     */
    @Before
    public void start() throws Exception {
        Phone.start();
    }

    /**
     * The default slot name is the Game menu text followed by the slot number counted from 1, so
     * slot(3) is the name at list index 2.
     */
    static String slot(int n) {
        return Phone.text(4) + n;
    }

    /** The end key in play, then Yes: back to the main menu (a score of 0 is no new best). */
    static void quit() throws Exception {
        // END asks first (42), and Yes (text 45) lands on the main menu (8).
        Phone.key(Phone.END);
        Phone.waitState(42);
        Play.alert();
        Phone.command(Phone.text(45));
        Phone.waitState(8);
    }

    /**
     * Waits for the main menu to be shown, because the display changes after the state does.
     */
    static List slotList() throws Exception {
        Play.shown(Phone.game().menu);
        Phone.select(Phone.text(4));
        return backToTheList();
    }

    static List backToTheList() throws Exception {
        Phone.waitState(22);
        Play.shown(Phone.game().menu.subMenu);
        return Phone.game().menu.subMenu;
    }

    /** Opens the rename form of a slot (32/33). */
    static void rename(int index) throws Exception {
        // The entry has to be selected before the rename command, because that selection decides
        // which slot's form opens.
        slotList().setSelectedIndex(index, true);
        Phone.command(Phone.text(72));
        Phone.waitState(33);
        Play.shown(Phone.game().menu.editForm);
    }

    @Test
    public void eachSlotIsPlayedFromItsOwnLevel() throws Exception {
        Play.skipToLevel1(slot(2));
        quit();
        // Slot 2 is record index 1, and after the quit it holds level 1 with score 0.
        assertArrayEquals(new int[] {1, 0}, Play.slotRecord(1));
        assertEquals(5, slotList().size());
        Phone.select(slot(2));
        // A slot already at level 1 goes straight to play (25), with the player at cell 10 and no
        // tutorial.
        Phone.waitState(25);
        assertEquals(1, Phone.game().levelIndex);
        assertEquals(10, Phone.game().cursor.cell);
        quit();

        slotList();
        Phone.select(slot(5));
        // Slot 5 was never played, so it opens the tutorial (41) at level 0.
        Phone.waitState(41);
        assertEquals(0, Phone.game().levelIndex);
    }

    /** A blank name is refused (209) back to the form; Back asks whether to save the change (206). */
    @Test
    public void aNewNameIsSavedAfterABlankOneIsRefused() throws Exception {
        rename(2);
        MenuScreen menu = Phone.game().menu;
        assertEquals(slot(3), menu.valueField.getString());
        menu.valueField.setString("  ");
        Phone.command(Phone.text(28));
        Phone.waitState(210);
        // The blank name is refused with text 79, and OK returns to the form (33) with the old
        // name still in the field.
        assertEquals(Phone.text(79), Play.alert().getString());
        Phone.command(Phone.text(43));
        Phone.waitState(33);
        assertEquals(slot(3), menu.valueField.getString());

        menu.valueField.setString("Anna");
        Phone.command(Phone.text(40));
        Phone.waitState(207);
        Play.alert();
        Phone.command(Phone.text(45));
        assertEquals("Anna", Phone.entries(backToTheList())[2]);

        // The command with the empty label leaves the list for the main menu (8).
        Phone.command("");
        Phone.waitState(8);
        rename(3);
        menu.valueField.setString("Bob");
        Phone.command(Phone.text(40));
        Phone.waitState(207);
        Play.alert();
        // No on the save prompt drops the change, so after the restart slot 4 still has its
        // default name.
        Phone.command(Phone.text(46));
        backToTheList();

        // The restart shows that "Anna" was stored in the record store, not only held in memory.
        Phone.stop();
        Phone.start();
        String[] names = Phone.entries(slotList());
        assertEquals("Anna", names[2]);
        assertEquals(slot(4), names[3]);
    }

    /** Clear asks first (35); No keeps the slot, Yes sets it back to level 0, score 0, its first name. */
    @Test
    public void aSlotIsClearedOnlyAfterConfirmation() throws Exception {
        Play.skipToLevel1(slot(1));
        quit();
        assertArrayEquals(new int[] {1, 0}, Play.slotRecord(0));
        rename(0);
        Phone.game().menu.valueField.setString("Cleo");
        Phone.command(Phone.text(28));
        backToTheList();

        Phone.command(Phone.text(29));
        Phone.waitState(35);
        Play.alert();
        // No keeps the slot as it was, at level 1 with score 0.
        Phone.command(Phone.text(46));
        backToTheList();
        assertArrayEquals(new int[] {1, 0}, Play.slotRecord(0));

        Phone.command(Phone.text(29));
        Phone.waitState(35);
        Play.alert();
        Phone.command(Phone.text(45));
        // Yes puts back the first name in place of "Cleo" and zeroes the level and the score.
        assertEquals(slot(1), Phone.entries(backToTheList())[0]);
        assertArrayEquals(new int[] {0, 0}, Play.slotRecord(0));
    }
}
