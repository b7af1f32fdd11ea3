package com.velrerix.wappo2;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 11, then 10, against the stand-in score server: the nick sent (49), a taken nick met and
 * its alternative registered, the score submitted (51) and the top four with the player's rank (55).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** What another phone sends: registers the nick under its IMEI and submits its score. */
    static void otherPhone(String nickHex, int score) throws Exception {
        String q = "?imei=999000000000009&nick=" + nickHex + "&appid=X";
        get("/hs/user.asp" + q + "&mcc=1&mnc=1");
        get("/hs/hs.asp" + q + "&hs=" + String.format("%08X", score ^ 0xA1B3D2EF));
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + Phone.serverPort + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The screen of state 55, one line an item: the four rows and the player's rank line. */
    static String table() throws InterruptedException {
        ScreenForm f = Phone.at(55, ScreenForm.class);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof StringItem) {
                StringItem item = (StringItem) f.get(i);
                s.append(item.getLabel() == null ? "" : item.getLabel()).append(item.getText()).append('|');
            }
        }
        return s.toString();
    }

    /** Shows the top four: the stored best score's free nick registered and the score submitted. */
    static void topFour(String nick, int score) throws Exception {
        Phone.game().getScores().saveScore("", score, nick);
        RegistrationRepliesTest.send();
        table();
        Phone.command(Phone.text(43));
        Phone.waitState(8);
    }

    /**
     * Job 10, after the top four has been shown: the nick typed on the keys is taken, the offered
     * alternative is registered.
     */
    @Test
    public void theTakenNickTypedAfterTheTopFourGetsItsOfferedAlternative() throws Exception {
        otherPhone("0041006c006900630065", 500); // "Alice"
        Phone.game().getScores().saveScore("", 120, "");
        Phone.select(Phone.text(5));
        Phone.at(45, ScreenForm.class);
        Phone.type("Alice");
        assertEquals("Alice", ScreenForm.inputField.getString());
        Phone.command(Phone.text(65));
        Phone.at(47, List.class);
        Phone.select(Phone.text(31));
        Phone.at(65, Alert.class);
        Phone.command(Phone.text(45));
        assertEquals(Phone.text(34) + ". " + Phone.text(35), Phone.at(57, Alert.class).getString());
        Phone.command(Phone.text(45));
        Phone.at(59, ScreenForm.class);
        assertEquals("Alice1", ScreenForm.inputField.getString());
        Phone.command(Phone.text(65));
        assertEquals(Phone.text(37) + "|1. Carol :900|2. Alice :500|3. Alice1 :120|4.  :0|"
                + Phone.text(38) + "|3 Alice1 :120|", table());
        assertEquals("Alice1", HighScoreStore.playerName);
        assertEquals("Alice1", Phone.game().getScores().listNicknames()[0]);
        Phone.command(Phone.text(43));
        Phone.waitState(8);
    }

    /** Job 11: a game quit with a score above the best: named, sent, submitted, ranked first. */
    @Test
    public void submitsANewBestAndShowsItFirstInTheTopFour() throws Exception {
        MainController.slotProgress[0][0] = 3;
        MainController.slotProgress[0][1] = 900;
        Phone.select(Phone.text(4));
        Phone.waitState(22);
        for (int i = 0; i < 100 && Phone.current() != Phone.game().menu.subMenu; i++) {
            Thread.sleep(20);
        }
        Phone.select(MainController.slotNames[0]);
        Phone.waitState(25);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.at(40, List.class);
        Phone.select(Phone.text(18));
        Phone.at(18, Alert.class);
        Phone.command(Phone.text(45));
        Phone.at(82, ScreenForm.class);
        Phone.type("Carol");
        Phone.command(Phone.text(28));
        Phone.at(87, Alert.class);
        Phone.command(Phone.text(45));
        assertEquals(Phone.text(37) + "|1. Carol :900|2.  :0|3.  :0|4.  :0|"
                + Phone.text(38) + "|1 Carol :900|", table());
        assertEquals(900, HighScoreStore.score);
        Phone.command(Phone.text(43));
        Phone.waitState(8);
    }
}
