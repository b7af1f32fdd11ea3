package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The replies the client tells apart, from a server of this test's own that answers a fixed text
 * (the game pointed at it through the JAD), and what goes over the wire. The stored best score
 * (74565 by "Zoë") is sent from the high-score options, as in job 10.
 */
public class RegistrationRepliesTest {

    /** A full hs.asp reply: 1 record, rank 1, "Zoë" with 12345. */
    static final String TOP = "01" + "00000001" + pad("005A006F00EB", 48) + "00003039" + pad("", 168);

    static HttpServer server;
    /** The replies (null: HTTP 500), the last queries and User-Agent, a hold on the replies. */
    static volatile String userReply, hsReply, userQuery, hsQuery, agent;
    static volatile CountDownLatch hold;

    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hs/", exchange -> {
            boolean user = exchange.getRequestURI().getPath().endsWith("user.asp");
            if (user) {
                userQuery = exchange.getRequestURI().getRawQuery();
                agent = exchange.getRequestHeaders().getFirst("User-Agent");
            } else {
                hsQuery = exchange.getRequestURI().getRawQuery();
            }
            try {
                if (hold != null) {
                    hold.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
            }
            String reply = user ? userReply : hsReply;
            byte[] body = reply == null ? new byte[0] : reply.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Phone.start();
        Phone.stop();
        Phone.serverPort = server.getAddress().getPort();
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void reset() throws Exception {
        Phone.game().getScores().saveScore("", 74565, "Zo\u00eb");
        userReply = "registration successful";
        hsReply = TOP;
        hold = null;
        userQuery = hsQuery = null;
    }

    static String pad(String s, int n) {
        while (s.length() < n) {
            s += "0";
        }
        return s;
    }

    /** From the main menu or the high-score options (47): the best score sent online (49). */
    static void send() throws Exception {
        if (MainController.state == 8) {
            Phone.select(Phone.text(5));
            Phone.at(45, ScreenForm.class);
            Phone.command(Phone.text(65));
        }
        Phone.at(47, List.class);
        Phone.select(Phone.text(31));
        Phone.at(65, Alert.class);
        Phone.command(Phone.text(45));
    }

    /** From the high-score options (47) back to the main menu. */
    static void backToMenu() throws Exception {
        Phone.at(47, List.class);
        Phone.command("");
        Phone.at(45, ScreenForm.class);
        Phone.command("");
        Phone.waitState(8);
    }

    /** The notice of this state has this text; OK leads to the high-score options. */
    static void notice(int state, int text) throws Exception {
        assertEquals(Phone.text(text), Phone.at(state, Alert.class).getString());
        Phone.command(Phone.text(43));
        Phone.waitState(47);
    }

    /** The nick parameter of an ASCII nick: "00" and two hex digits a character. */
    static String nick(String ascii) {
        StringBuilder s = new StringBuilder("nick=");
        for (char c : ascii.toCharArray()) {
            s.append("00").append(Integer.toHexString(c));
        }
        return s.toString();
    }

    static String sentNick() {
        return userQuery.substring(userQuery.indexOf("nick="), userQuery.indexOf("&appid"));
    }

    @Test
    public void refusalErrorAndNoConnectionEachShowTheirNotice() throws Exception {
        String[] nicks = Phone.game().getScores().listNicknames();
        userReply = "registration not successful";
        send();
        notice(63, 150);
        userReply = "Error: server busy";
        send();
        notice(53, 39);
        userReply = null;
        send();
        notice(53, 39);
        hsReply = "Error: nick not registered";
        send();
        notice(53, 39);
        assertArrayEquals(nicks, Phone.game().getScores().listNicknames());
        backToMenu();
    }

    /** Too many nicks: a nick typed while fewer than 10 are stored, else one chosen from them. */
    @Test
    public void tooManyNicksAsksForOneOfThePlayersNicks() throws Exception {
        userReply = "too many nicks";
        send();
        assertEquals(3, Phone.at(61, ScreenForm.class).size());
        ScreenForm.inputField.setString("Ann");
        userReply = "registration successful";
        Phone.command(Phone.text(43));
        Phone.at(55, ScreenForm.class);
        assertEquals(nick("Ann"), sentNick());
        Phone.command(Phone.text(43));
        Phone.waitState(8);

        for (int i = 1; i <= 10; i++) {
            Phone.game().getScores().addNickname("N" + i);
        }
        userReply = "too many nicks";
        send();
        Phone.at(61, ScreenForm.class);
        assertEquals(10, ScreenForm.choiceList.size());
        ScreenForm.choiceList.setSelectedIndex(Arrays.asList(Phone.entries(ScreenForm.choiceList)).indexOf("N3"), true);
        userReply = "registration successful";
        Phone.command(Phone.text(43));
        Phone.at(55, ScreenForm.class);
        assertEquals(nick("N3"), sentNick());
        Phone.command(Phone.text(43));
        Phone.waitState(8);
    }

    /** Cancel on the wait screen while the server has not answered: back to the options. */
    @Test
    public void cancelWhileWaitingLeavesTheNickUnregistered() throws Exception {
        hold = new CountDownLatch(1);
        send();
        Phone.at(49, WaitScreen.class);
        Phone.command(Phone.text(40));
        Phone.waitState(96);
        hold.countDown();
        Phone.waitState(47);
        assertEquals(5, NickRegistrar.resultCode);
        assertNull(hsQuery);
        backToMenu();
    }

    /** The nick as hex of its UTF-8 bytes, the score XOR 0xA1B3D2EF as 8 hex digits. */
    @Test
    public void nickAndScoreGoOverTheWireEncoded() throws Exception {
        send();
        assertEquals(Phone.text(37) + "|1. Zo\u00eb :12345|2.  :0|3.  :0|4.  :0|" + Phone.text(38)
                + "|1 Zo\u00eb :74565|", RegistrationTest.table());
        assertEquals("imei=353000000000001&nick=005a006f00c300ab&appid=APP_ID_PLACEHOLDER&mcc=001&mnc=01",
                userQuery);
        assertEquals("imei=353000000000001&nick=005a006f00c300ab&appid=APP_ID_PLACEHOLDER&hs=A1B2F1AA",
                hsQuery);
        assertEquals("MicroEmulator-2.0-Siemens-132x176 Wappo2/1.0.0", agent);
        Phone.command(Phone.text(43));
        Phone.waitState(8);
    }

    /** A reply of one record (66 characters) is padded after its header: the record comes 4th. */
    @Test
    public void aShortTopFourReplyIsPaddedAfterItsHeader() throws Exception {
        hsReply = "01" + "00000002" + pad("005A006F00EB", 48) + "00003039";
        send();
        assertEquals(Phone.text(37) + "|1.  :0|2.  :0|3.  :0|4. Zo\u00eb :12345|" + Phone.text(38)
                + "|2 Zo\u00eb :74565|", RegistrationTest.table());
        Phone.command(Phone.text(43));
        Phone.waitState(8);
    }
}
