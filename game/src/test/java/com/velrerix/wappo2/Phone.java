package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.swing.JPanel;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import com.sun.net.httpserver.HttpServer;
import com.velrerix.stubs.ScoreServer;

/**
 * Test helper: the game started in MicroEmulator without a window, on the stand-in handset, with
 * the stand-in score server on 127.0.0.1; keys and commands as the player gives them.
 * Each test class runs in a JVM of its own (the controller's state is static).
 */
public class Phone {

    public static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, END = -12, CENTRE = -26;
    public static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62;

    /** The phone's file system (file:///0:/... is root/0:/...) and the folder sent MMS land in. */
    public static File root, mms;
    public static int serverPort;
    private static HttpServer server;

    /**
     * Starts the score server and the MIDlet (ending one that runs), and waits for the main menu
     * (state 8).
     */
    public static void start() throws Exception {
        if (MainController.state > -118) {
            stop();
        }
        if (root == null) {
            File dir = Files.createTempDirectory("wappo2").toFile();
            root = new File(dir, "phone");
            mms = new File(dir, "mms");
            System.setProperty("user.home", dir.getPath());
            System.setProperty("stubs.fs.root", root.getPath());
            System.setProperty("stubs.mms.dir", mms.getPath());
            startServer();
        }
        File jad = new File(root.getParentFile(), "wappo2.jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-Name: Wappo2\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Velrerix\n"
                    + "MIDlet-1: Wappo2, /res/icon.png, com.velrerix.wappo2.Wappo2\n"
                    + "Wappo2-Server: 127.0.0.1:" + serverPort + "\n");
        }
        Headless.main(new String[] {"--device", "com/velrerix/stubs/device/device.xml",
                "--impl", "com.velrerix.stubs.Handset", "--rms", "file", "--appclassloader", "system",
                "com.velrerix.wappo2.Wappo2", "--propertiesjad", jad.getPath()});
        at(8, MenuScreen.class);
    }

    private static void startServer() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            serverPort = s.getLocalPort();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", serverPort), 0);
        server.createContext("/hs/", new ScoreServer(null));
        server.start();
    }

    /** Ends the MIDlet as the phone does, so that start() starts it anew. */
    public static void stop() throws Exception {
        MainController.midlet.destroyApp(true);
        MainController.state = -118;
    }

    /** Waits up to 10 s for the controller to reach the state. */
    public static void waitState(int state) throws InterruptedException {
        for (int i = 0; i < 200 && MainController.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals("state", state, MainController.state);
    }

    /** The controller the MIDlet made. */
    public static MainController game() throws Exception {
        Field f = Wappo2.class.getDeclaredField("controller");
        f.setAccessible(true);
        return (MainController) f.get(MainController.midlet);
    }

    /**
     * Waits up to 2 s for the phone to show a screen of this kind, and returns it: the phone
     * shows a screen a moment after the state has moved on.
     */
    public static <T> T screen(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
            Thread.sleep(20);
        }
        Displayable shown = current();
        assertTrue(type.getSimpleName() + " shown, not " + shown, type.isInstance(shown));
        return type.cast(shown);
    }

    /** Waits for the state, then for the phone to show a screen of this kind, and returns it. */
    public static <T> T at(int state, Class<T> type) throws InterruptedException {
        waitState(state);
        return screen(type);
    }

    public static Display display() {
        return MainController.midlet == null ? null : Display.getDisplay(MainController.midlet);
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key on the current screen. */
    public static void key(int code) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(150);
    }

    /**
     * Types the text on the PC keyboard ('\b' is Backspace): each key as the window hands it to
     * the handset.
     */
    public static void type(String text) throws InterruptedException {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        JPanel window = new JPanel();
        for (char c : text.toCharArray()) {
            J2SEButton button = input.getButton(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0,
                    KeyEvent.getExtendedKeyCodeForChar(c), c));
            char typed = c < ' ' ? '\0' : c;
            input.buttonPressed(button, typed);
            input.buttonReleased(button, typed);
        }
        Thread.sleep(150);
    }

    /** Gives the command with this label on the current screen. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        for (Object c : (Vector<?>) call(d, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                listener(d).commandAction((Command) c, d);
                Thread.sleep(150);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Picks the entry with this text in the current list. */
    public static void select(String entry) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                listener(list).commandAction(List.SELECT_COMMAND, list);
                Thread.sleep(150);
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + list.getTitle());
    }

    /** The entries of a list or choice. */
    public static String[] entries(Choice list) {
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = list.getString(i);
        }
        return s;
    }

    public static String text(int id) {
        return com.velrerix.framework.utils.LangResources.getString((short) id);
    }

    private static CommandListener listener(Displayable d) throws Exception {
        return (CommandListener) call(d, "getCommandListener");
    }

    private static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }
}
