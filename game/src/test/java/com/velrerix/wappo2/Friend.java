package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Test helper for jobs 12-14 (show a friend, screenshots, file browser): a fresh start, the best
 * score's MMS form, the screenshot gallery, lists, commands and keys given once their screen is
 * shown, item commands, files on the phone and sent messages.
 */
class Friend {

    static final String SHOTS = "0:/Pictures/Wappo2/Screenshots/Wappo2/";
    static final String TEMP = "0:/Pictures/Wappo2/Screenshots/temp/Screenshot.jpg";

    /** Starts the MIDlet anew on an empty phone and outbox, the introduction page not yet seen. */
    static void freshStart() throws Exception {
        if (MainController.midlet != null) {
            Phone.stop();
        }
        if (Phone.root != null) {
            delete(Phone.root);
            delete(Phone.mms);
        }
        Phone.start();
        try {
            RecordStore.deleteRecordStore("ShowafriendRS");
        } catch (RecordStoreNotFoundException e) {
        }
    }

    /**
     * Display.setCurrent takes effect later than the state change, so these wait until the screen
     * they act on is shown: a list with the entry, a screen with the command, the game canvas.
     */
    static void select(String entry) throws Exception {
        shown(d -> d instanceof List && Arrays.asList(Phone.entries((List) d)).contains(entry), entry);
        Phone.select(entry);
    }

    static void command(String label) throws Exception {
        shown(d -> labels(d).contains(label), label);
        Phone.command(label);
    }

    static void key(int code) throws Exception {
        shown(d -> d instanceof GameCanvas, "the game");
        Phone.key(code);
    }

    static void shown(Predicate<Displayable> shown, String what) throws Exception {
        for (int i = 0; i < 100 && !test(shown); i++) {
            Thread.sleep(50);
        }
        assertTrue(what + " not shown", test(shown));
    }

    private static boolean test(Predicate<Displayable> shown) {
        try {
            return shown.test(Phone.current());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static java.util.List<String> labels(Displayable d) {
        java.util.List<String> labels = new java.util.ArrayList<String>();
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            for (Object c : (Vector<?>) m.invoke(d)) {
                labels.add(((Command) c).getLabel());
            }
        } catch (Exception e) {
        }
        return labels;
    }

    /** From the main menu: a best score of 1200 by Ann, to be sent by MMS (the MMS form). */
    static void bestScoreByMms() throws Exception {
        HighScoreStore.score = 1200;
        select(Phone.text(5));
        Phone.waitState(45);
        ScreenForm.inputField.setString("Ann");
        command(Phone.text(65));
        Phone.waitState(47);
        select(Phone.text(61));
        Phone.waitState(67);
    }

    /** From play: the pause menu (which takes a screenshot), show a friend, then the gallery. */
    static void gallery() throws Exception {
        key(Phone.RIGHT_SOFT);
        Phone.waitState(40);
        select(Phone.text(63));
        for (int i = 0; i < 200 && MainController.state != 118 && MainController.state != 115; i++) {
            Thread.sleep(50);
        }
        if (MainController.state == 118) {
            key(Phone.RIGHT_SOFT);
        }
        Phone.waitState(115);
    }

    /** From the gallery: back to play through the pause menu. */
    static void backToPlay() throws Exception {
        key(Phone.END);
        Phone.waitState(40);
        select(Phone.text(110));
        Phone.waitState(25);
    }

    /** Picks an entry of the gallery's options menu (left soft key). */
    static void option(int text) throws Exception {
        key(Phone.LEFT_SOFT);
        Phone.waitState(134);
        select(Phone.text(text));
    }

    /** Gives the command with this label that an item of the current form carries. */
    static void itemCommand(String label) throws Exception {
        shown(d -> d instanceof Form && itemCommand((Form) d, label, false), label);
        itemCommand((Form) Phone.current(), label, true);
        Thread.sleep(150);
    }

    private static boolean itemCommand(Form form, String label, boolean give) {
        try {
            Field commands = Item.class.getDeclaredField("commands");
            Field listener = Item.class.getDeclaredField("commandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            for (int i = 0; i < form.size(); i++) {
                for (Object c : (Vector<?>) commands.get(form.get(i))) {
                    if (((Command) c).getLabel().equals(label)) {
                        if (give) {
                            ((ItemCommandListener) listener.get(form.get(i))).commandAction((Command) c, form.get(i));
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }

    static File file(String path) {
        return new File(Phone.root, path);
    }

    /** The names in a folder of the phone, sorted. */
    static String files(String folder) {
        String[] names = file(folder).list();
        if (names == null) {
            return "[]";
        }
        java.util.Arrays.sort(names);
        return java.util.Arrays.toString(names);
    }

    /** Writes a JPEG of noise, width x width pixels (300 gives more than 40 KB). */
    static void jpeg(String path, int width) throws Exception {
        BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        file(path).getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file(path));
    }

    /** Presses a key in the gallery and waits until it shows the picture at this index. */
    static void browse(int key, int index) throws Exception {
        key(key);
        for (int i = 0; i < 200 && (PageViewer.currentIndex != index || MainController.state != 115); i++) {
            Thread.sleep(50);
        }
        assertEquals(index, PageViewer.currentIndex);
        Phone.waitState(115);
    }

    /** How many messages have been sent. */
    static int sent() {
        File[] sent = Phone.mms.listFiles();
        return sent == null ? 0 : sent.length;
    }

    /** The folder of the one message sent so far. */
    static File message() {
        assertEquals("messages sent", 1, sent());
        return Phone.mms.listFiles()[0];
    }

    static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
