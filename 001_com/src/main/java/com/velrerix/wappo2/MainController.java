/*
 * Runs the whole game as one state machine. The constructor starts a thread, and that thread loops
 * while state is above -118, handling the current state once per pass and then sleeping sleepMs.
 * Other screens and the worker move the machine with advanceState or tryAdvance, which change
 * state only if it still holds the expected value, so a request from a screen the loop has already
 * left is dropped. Play uses three states: 25 waits for a queued move, 104 slides the player a
 * quarter cell per pass, and 105 steps the enemies toward the player, while 110 and 111 play out a
 * catch. createLevel builds the 6×6 board from the level table, and enterCell scores a finished
 * level, updates the save slot and builds the next board.
 */
package com.velrerix.wappo2;

import com.siemens.mp.game.Light;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements Runnable so the constructor can start its own loop thread. run() keeps going only
 * while state is above -118, so that is the value that stops it.
 */
public class MainController implements Runnable {

    /**
     * State the scripted level returns to when the help screen (12) started it; -118 otherwise.
     * While it is 12 the save slot is neither loaded nor updated.
     */
    public static short tutorialReturnState = -118;
    /**
     * Written only by state 104, once for each sub-step the player makes.
     */
    public static byte moveDir;
    /**
     * Counts the player's sub-steps within the current cell move, from 0 to 3 between passes. It
     * wraps to 0 when the fourth sub-step completes the cell, and createLevel and state 25 also
     * clear it before a new move.
     */
    public static byte moveCount = 0;
    /**
     * Wall flags in cells: EMPTY means none, FIXED_WALL a wall nothing crosses, BREAKABLE_WALL a
     * wall a merged (105) enemy breaks through. The getCell lookups also report FIXED_WALL at the
     * board edge.
     */
    static byte EMPTY = 0;
    static byte FIXED_WALL = 1;
    static byte BREAKABLE_WALL = 2;
    /**
     * Level data indexed as table[levelIndex][section][entry]; createLevel documents the sections
     * it reads.
     */
    LookupTables levels = new LookupTables();
    /**
     * Number of live entries at the front of enemies. createLevel counts the 102 and 103 entries
     * into it, and mergeEnemies lowers it by one for each pair it fuses.
     */
    public int enemyCount = 0;
    /**
     * Pass counter for the catch sequence in state 110, where it runs 0, 1, 2.
     */
    public int killFrame = 0;
    /**
     * Number of state-105 passes in one enemy turn: 8 for two cells of four sub-steps, and 12 once
     * mergeEnemies has made a three-cell enemy.
     */
    public int enemyMoveLimit;
    /**
     * Passes made in the current enemy turn. State 104 clears it when the player completes a cell,
     * and state 105 ends the turn when it equals enemyMoveLimit.
     */
    public int enemyMoves;
    public int animFrame = 0;
    /**
     * The two teleport cells of the level, -1 when none is listed. A cell index is never -1, so on
     * a level without teleports neither enterCell nor moveEnemy ever matches.
     */
    public byte[] teleportCells;
    /**
     * Row of levels.table being played. 0 is the scripted level, 50 and 100 pass through the
     * confirm state 203, and reaching 101 ends the game in enterCell.
     */
    public byte levelIndex;
    /**
     * Per save slot, [slot][0] is the level reached and [slot][1] the score. It starts null, so
     * the slot level and score accessors need it assigned first.
     */
    public static int[][] slotProgress = null;
    /**
     * Display names of the five save slots; the constructor creates the array with length 5.
     */
    public static String[] slotNames;
    public static byte[] saveBuffer = null;
    /**
     * Running score of the current game. enterCell adds each level's result to it, and resumeLevel
     * loads it from the chosen slot.
     */
    public static int score;
    /**
     * Scripted moves for levelIndex 0, indexed by tutorialStep, in canvas direction codes: 1 row -
     * 1, 6 row + 1, 2 column - 1, 5 column + 1.
     */
    public byte[] tutorialMoves = {1, 6, 2, 1, 2, 6, 6};
    /**
     * Index into tutorialMoves, starting at -1. State 25 raises it before handing control to 41,
     * so the first scripted move reads entry 0. States 7 and 23 put it back to -1.
     */
    public static int tutorialStep = -1;
    /**
     * Scratch space for readField. The constructor sizes it to bufferSize + 3, which is 15 chars.
     */
    private static char[] charBuffer = null;
    /**
     * Settings flags. musicOn starts false, so the first setMusic(true) counts as a change and
     * starts the player.
     */
    public static boolean lightOn, musicOn = false, vibrateOn;
    public static String textBuffer = null;
    /**
     * caught is set when an enemy reaches the player's exact pixel position. It stops enterCell
     * from taking the exit and state 105 from calling moveEnemy. levelDone is set once the catch
     * sequence in 111 has run.
     */
    public static boolean caught, levelDone;
    /**
     * Par for the current level. State 25 reads it from levels.table[levelIndex][0][4], and
     * enterCell multiplies it by 100 to score the level.
     */
    byte par = 0;
    /**
     * columns appears only in tryMoveDiagonal's neighbour offsets, while all other cell arithmetic
     * uses the literal 6, so the two have to agree.
     */
    public static int columns = 6, rows = 6;
    /**
     * Cell holding the exit, kind 101, as set by createLevel.
     */
    byte exitCell;
    /**
     * state is what run() dispatches on. previousState is recorded before entering 203 and in
     * state 111. All three start at the stop value -118.
     */
    public static short state = -118, previousState = -118, nextState = -118;
    int savedAction = -1000;
    /**
     * Pause after every loop pass, and also the poll interval while setPaused holds the loop.
     */
    public static int sleepMs = 100;
    /**
     * Owning MIDlet; state 31 calls its exit.
     */
    public static Wappo2 midlet;
    private static Display display;
    public Thread thread = null;
    /**
     * Shared with the canvas. tryAdvance asks its beginCycle for permission to move, and run()
     * calls beginCycle and join on it once the loop ends.
     */
    static RequestWorker worker = null;
    private MessageAlert dialogs;
    public ScreenForm form;
    SettingsScreen settingsScreen;
    private NickRegistrar registrar;
    public MediaHelper mmsHelper;
    public HighScoreStore scores;
    GameCanvas canvas;
    /**
     * Persistent settings. saveSettings is called after slot edits, when a game starts in 23, and
     * after every finished level.
     */
    com.velrerix.framework.SettingsStore storage = new com.velrerix.framework.SettingsStore();
    /**
     * The 36 board cells in row-major order, so cell = row × 6 + column. Each cell holds its type
     * and the wall flags for its right and top sides.
     */
    TextStyle[] cells = null;
    /**
     * The player, holding its cell and its pixel x and y.
     */
    ResultHolder cursor = null;
    /**
     * Room for two enemies. Each holds a cell, a pixel position, a kind and the counters for its
     * turn.
     */
    ConfigHolder[] enemies = null;
    /**
     * cellWidth scales columns and cellHeight scales rows. Both must divide by 4 so that four
     * sub-steps land exactly on the next cell: 20 / 4 = 5, 28 / 4 = 7.
     */
    byte cellWidth = 20;
    byte cellHeight = 28;
    int gridWidth = 6;
    int unusedGrid = 4;
    byte unusedByte = 0;
    boolean cache = false;
    LookupTables savedLevels = null;
    boolean unusedA = false;
    boolean unusedB = false;
    public static byte bufferSize = 12;
    /**
     * Result of the most recent enemy move attempt in state 105.
     */
    boolean moved = false;
    int stepCount = 0;
    int unusedBg = 0;
    /**
     * resumeLevel spins until another part sets this true.
     */
    public static boolean resumeFlag = false;
    /**
     * State 25 accepts moves only while this is true. showGame, lockInput and resumeLevel set it;
     * unlockInput, pauseScreen and cancelPending clear it.
     */
    public static boolean pausedFlag = false;
    /**
     * Menu icons; loadImages fills these and the board images below.
     */
    Image aboutIcon;
    Image highscoreIcon;
    Image settingsIcon;
    Image helpIcon;
    Image quitIcon;
    Image iconImage;
    Image skipIcon;
    Image restartIcon;
    Image continueIcon;
    /**
     * Board images. createLevel paints hWall, vWall and exitImage into the canvas back buffer once
     * per level.
     */
    public Image hWall;
    public Image vWall;
    Image gameBackground = null;
    public Image wStrip;
    public Image xStrip;
    public Image yStrip;
    public Image pStrip;
    public Image flameImage;
    public Image diagImage;
    public Image arrowImage;
    public Image cHWall;
    public Image cVWall;
    public Image cDHWall;
    public Image cDVWall;
    public Image xKill;
    public Image yKill;
    public Image pKill;
    public Image woodImage;
    public Image hWappo;
    public Image hXot;
    public Image hYel;
    public Image hPol;
    public Image hTele;
    public Image hFlame;
    public Image exitImage;
    public Image teleImage;
    /**
     * Reused by saveWallpaper and saveRingtone for probing folders and writing files.
     */
    FileConnection fileConnection;
    /**
     * Time of the last accepted state change, set by markTime and read by elapsedTime.
     */
    public static long startTime;
    int settingsOrigin = 0;
    private Alert alert = new Alert(null);
    public MenuScreen menu;
    private com.velrerix.framework.utils.LangResources utils;
    private boolean paused = false;
    public static boolean returnToOptions = false;
    PageViewer pageViewer;
    public boolean mmsSupported;
    ScreenshotManager screenshots;
    /**
     * Created on the first startMusic call and reused afterwards, so the MIDI is loaded only once.
     */
    Player player = null;
    String midiName = "wappo2.mid";
    /**
     * Name of the resource last offered as a reward. saveRingtone switches it to the MIDI name,
     * and saveWallpaper sets it back.
     */
    public String rewardName = "wappo2.png";
    
    /**
     * The order matters. The canvas must exist before advanceState(212, -118), which succeeds
     * because state starts at -118; the thread starts last, after worker, settingsScreen and
     * slotNames exist, because run() uses them. menu, dialogs and form are not built here but in
     * loadImages, so that method has to run before the loop reaches any state that uses them.
     */
    public MainController(Wappo2 midlet) throws Exception {
        MainController.midlet = midlet;
        display = Display.getDisplay(midlet);
        charBuffer = new char[bufferSize + 3];
        utils = com.velrerix.framework.utils.LangResources.getInstance();
        canvas = new GameCanvas(this);
        advanceState((short) 212, (short) - 118);
        worker = new RequestWorker(this);
        settingsScreen = new SettingsScreen(this);
        textBuffer = new String();
        canvas.setWorker(worker);
        slotNames = new String[5];
        thread = new Thread(this);
        thread.start();
    }
    
    /**
     * While paused, run() only sleeps and skips the switch, so state holds still and no game step
     * runs.
     */
    public void setPaused(boolean value) {
        paused = value;
    }
    
    /**
     * Probes for the three Siemens messaging classes; if any is missing, mmsSupported is false and
     * mmsHelper stays null, so getMmsHelper can return null. exitImage and teleImage are loaded
     * only if not already set.
     */
    public void loadImages() throws Exception {
        try {
            mmsSupported = true;
            Class.forName("com.siemens.mp.wireless.messaging.MessageConnection");
            Class.forName("com.siemens.mp.wireless.messaging.MessagePart");
            Class.forName("com.siemens.mp.wireless.messaging.MultipartMessage");
        } catch (Exception e) {
            System.out.println(">MMS not supported" + e);
            mmsSupported = false;
        }
        iconImage = Image.createImage("/res/icon.png");
        aboutIcon = Image.createImage("/res/abouticon.png");
        highscoreIcon = Image.createImage("/res/highscore.png");
        settingsIcon = Image.createImage("/res/settingsicon.png");
        helpIcon = Image.createImage("/res/helpicon.png");
        quitIcon = Image.createImage("/res/quiticon.png");
        skipIcon = Image.createImage("/res/skipicon.png");
        restartIcon = Image.createImage("/res/restarticon.png");
        continueIcon = Image.createImage("/res/continueicon.png");
        hWall = Image.createImage("/res/hwall.png");
        vWall = Image.createImage("/res/vwall.png");
        gameBackground = Image.createImage("/res/bggame.png");
        wStrip = Image.createImage("/res/wstrip.png");
        xStrip = Image.createImage("/res/xstrip.png");
        yStrip = Image.createImage("/res/ystrip.png");
        pStrip = Image.createImage("/res/pstrip.png");
        flameImage = Image.createImage("/res/flame.png");
        diagImage = Image.createImage("/res/diag.png");
        arrowImage = Image.createImage("/res/arrow.png");
        cHWall = Image.createImage("/res/cHWall.png");
        cVWall = Image.createImage("/res/cVWall.png");
        cDHWall = Image.createImage("/res/cDHWall.png");
        cDVWall = Image.createImage("/res/cDVWall.png");
        xKill = Image.createImage("/res/xkill.png");
        yKill = Image.createImage("/res/ykill.png");
        pKill = Image.createImage("/res/pkill.png");
        woodImage = Image.createImage("/res/wood.png");
        hWappo = Image.createImage("/res/hWappo.png");
        hXot = Image.createImage("/res/hXot.png");
        hYel = Image.createImage("/res/hYel.png");
        hPol = Image.createImage("/res/hPol.png");
        hTele = Image.createImage("/res/hTele.png");
        hFlame = Image.createImage("/res/hFlame.png");
        if (exitImage == null) {
            exitImage = Image.createImage("/res/exit.png");
        }
        if (teleImage == null) {
            teleImage = Image.createImage("/res/tele.png");
        }
        menu = new MenuScreen(this);
        dialogs = new MessageAlert(this);
        form = new ScreenForm(this);
        registrar = new NickRegistrar(this);
        pageViewer = new PageViewer(canvas, this);
        screenshots = new ScreenshotManager(this);
        if (mmsSupported) {
            mmsHelper = new MediaHelper();
        }
        scores = new HighScoreStore();
    }
    
    public com.velrerix.framework.SettingsStore getStorage() {
        return storage;
    }
    
    public RequestWorker getWorker() {
        return worker;
    }
    
    public PageViewer getPageViewer() {
        return pageViewer;
    }
    
    public Display getDisplay() {
        return display;
    }
    
    public NickRegistrar getRegistrar() {
        return registrar;
    }
    
    public MediaHelper getMmsHelper() {
        return mmsHelper;
    }
    
    public HighScoreStore getScores() {
        return scores;
    }
    
    public GameCanvas getCanvas() {
        return canvas;
    }

    /**
     * Each pass handles the current state once and then sleeps. Most display cases show a screen
     * and move on to the next state number in the same pass, so the screen is built only once.
     * Many of those follow-on states, such as 13, 17 and 22, have no case here and do nothing
     * until input elsewhere changes state. Any exception ends the loop and is printed.
     */
    public void run() {
        try {
            // The constructor has already moved state to 212, so the loop runs until something
            // sets state to -118 or lower.
            while (state > -118) {
                if (paused) {
                    Thread.sleep(sleepMs);
                    continue;
                }
                switch (state) {
                    // Cases 1 to 4 and 214 step the splash screens. On every pass they make sure
                    // music is playing if enabled and reapply the lightOn setting through Light.
                    case 1:
                        if (musicOn) {
                            try {
                                startMusic();
                            } catch (Exception e) {
                                System.out.println(" audio!");
                            }
                        }
                        if (lightOn) {
                            Light.setLightOn();
                        } else {
                            Light.setLightOff();
                        }
                        canvas.updateSecondSplash();
                        break;
                    case 2:
                        if (musicOn) {
                            try {
                                startMusic();
                            } catch (Exception e) {
                                System.out.println(" audio!");
                            }
                        }
                        if (lightOn) {
                            Light.setLightOn();
                        } else {
                            Light.setLightOff();
                        }
                        canvas.waitSecondSplash();
                        break;
                    case 3:
                        if (musicOn) {
                            try {
                                startMusic();
                            } catch (Exception e) {
                                System.out.println(" audio!");
                            }
                        }
                        if (lightOn) {
                            Light.setLightOn();
                        } else {
                            Light.setLightOff();
                        }
                        canvas.updateThirdSplash();
                        break;
                    case 4:
                        if (musicOn) {
                            try {
                                startMusic();
                            } catch (Exception e) {
                                System.out.println(" audio!");
                            }
                        }
                        if (lightOn) {
                            Light.setLightOn();
                        } else {
                            Light.setLightOff();
                        }
                        canvas.waitThirdSplash();
                        break;
                    case 6:
                        canvas.showHelp();
                        break;
                    case 7:
                        // Coming back to the main menu resets the scripted level to its first
                        // move.
                        tutorialStep = -1;
                        if (musicOn) {
                            try {
                                startMusic();
                            } catch (Exception e) {
                                System.out.println(" audio!");
                            }
                        }
                        if (lightOn) {
                            Light.setLightOn();
                        } else {
                            Light.setLightOff();
                        }
                        menu.showMainMenu();
                        break;
                    case 9:
                        settingsScreen.show();
                        break;
                    case 12:
                        // Puts tutorialReturnState back to -118, so the next game reads and writes
                        // the save slot again.
                        tutorialReturnState = -118;
                        menu.showResult(com.velrerix.framework.utils.LangResources.getString((short) 10),
                                com.velrerix.framework.utils.LangResources.getString((short) 60), (byte) 2);
                        advanceState((short) 13, state);
                        break;
                    case 15:
                        menu.showAbout(com.velrerix.framework.utils.LangResources.getString((short) 17));
                        break;
                    case 16:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 166),
                                com.velrerix.framework.utils.LangResources.getString((short) 19));
                        advanceState((short) 17, (short) 16);
                        break;
                    case 21:
                        menu.showSubMenu();
                        // The sub-menu is shown once; state 22 then waits, and resumeLevel moves
                        // 22 to 23.
                        advanceState((short) 22, (short) 21);
                        break;
                    // Starts a game: it resets the scripted move index, saves the settings and
                    // passes event 112 to the canvas.
                    case 23:
                        tutorialStep = -1;
                        storage.saveSettings();
                        canvas.handleEvent((byte) 112);
                        break;
                    case 24:
                        // The board is built here so that state 25 finds cells, cursor and enemies
                        // ready.
                        createLevel();
                        advanceState((short) 25, (short) 24);
                        break;
                    case 25:
                        // Nothing happens in this state until pausedFlag is true. On level 0,
                        // every accepted pass moves to 41, so any move queued by the canvas is
                        // ignored there, because advanceState(104, 25) then finds state already
                        // 41.
                        if (pausedFlag) {
                            if (levelIndex < 1) {
                                tutorialStep++;
                                canvas.lastKey = -555;
                                moveCount = 0;
                                advanceState((short) 41, (short) 25);
                            } else if (levelIndex >= 101) {
                                canvas.handleEvent((byte) 113);
                            }
                            // -555 means no move is queued; any other value starts the move in
                            // 104. par is reread from the level data on every move.
                            if (canvas.pendingAction != -555) {
                                par = levels.table[levelIndex][0][4];
                                moveCount = 0;
                                advanceState((short) 104, (short) 25);
                            }
                            canvas.repaintIfNeeded();
                        }
                        break;
                    case 27:
                        if (lightOn) {
                            Light.setLightOn();
                            System.out.println(" ");
                        } else {
                            Light.setLightOff();
                            System.out.println(" light!");
                        }
                        if (musicOn) {
                            try {
                                startMusic();
                            } catch (Exception e) {
                                System.out.println("audio!");
                            }
                        }
                        menu.showPauseMenu();
                        break;
                    case 28:
                        // A stored high score of zero or less shows a notice instead of the name
                        // entry.
                        if (HighScoreStore.score <= 0) {
                            dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 5),
                                    com.velrerix.framework.utils.LangResources.getString((short) 8));
                            advanceState((short) 29, (short) 28);
                            break;
                        }
                        // Pre-fills the entry field with the stored player name before the
                        // high-score screen in 44.
                        ScreenForm.inputField.setString(HighScoreStore.playerName);
                        advanceState((short) 44, (short) 28);
                        break;
                    case 31:
                        midlet.exit();
                        break;
                    case 32:
                        menu.showEdit(menu.selectedItem);
                        break;
                    case 34:
                        // The name is saved only if the field holds at least one character above
                        // space; readField copies the text into charBuffer and trims it there. An
                        // empty or blank entry goes to the notice in 209 instead.
                        if (menu.valueField.size() > 0 && readField(menu.valueField) > 0) {
                            saveEditedName();
                            break;
                        }
                        advanceState((short) 209, (short) 34);
                        break;
                    case 36:
                        // Resets the selected slot to level 0 with score 0 and a default name,
                        // refreshes its menu entry, saves, and returns to the sub-menu.
                        setSlotLevel(menu.selectedItem, (byte) 0);
                        setSlotScore(menu.selectedItem, 0);
                        setDefaultName(menu.selectedItem);
                        menu.subMenu.set(menu.selectedItem, new String(getText(menu.selectedItem)), null);
                        storage.saveSettings();
                        advanceState((short) 21, (short) 36);
                        break;
                    case 37:
                        // pauseScreen keeps the queued move and unlocks input before the dialog
                        // covers the game.
                        pauseScreen();
                        // The dialog text differs when tutorialReturnState is 12.
                        if (tutorialReturnState == 12) {
                            dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 18),
                                    com.velrerix.framework.utils.LangResources.getString((short) 167));
                        } else {
                            dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 18),
                                    com.velrerix.framework.utils.LangResources.getString((short) 20));
                        }
                        advanceState((short) 42, (short) 37);
                        break;
                    case 38:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 18),
                                com.velrerix.framework.utils.LangResources.getString((short) 20));
                        advanceState((short) 18, (short) 38);
                        break;
                    case 39:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 29),
                                com.velrerix.framework.utils.LangResources.getString((short) 30));
                        advanceState((short) 35, (short) 39);
                        break;
                    case 41:
                        // Key codes 8 and -26 (or tutorialStep 16) release the next scripted step.
                        // lastKey is then reset to -555, so one press gives one step.
                        if (!pausedFlag) {
                            // Brings the canvas back and locks input while the scripted level
                            // waits for its key.
                            showGame();
                        }
                        // lastKey is set by the canvas, so key codes 8 and -26 are read from
                        // there.
                        if (canvas.lastKey == 8 || canvas.lastKey == -26) {
                            advanceState((short) 104, (short) 41);
                            canvas.lastKey = -555;
                        } else if (tutorialStep == 16) {
                            advanceState((short) 104, (short) 41);
                            canvas.lastKey = -555;
                        }
                        break;
                    case 43:
                        // Called on every pass until something else changes state.
                        form.pollScoreReset();
                        break;
                    case 44:
                        form.showHighScoreScreen();
                        advanceState((short) 45, (short) 44);
                        break;
                    case 46:
                        menu.showOptions();
                        advanceState((short) 47, (short) 46);
                        break;
                    case 48:
                        // Even-numbered request states start work on the canvas, and the following
                        // odd state calls the matching handler on every pass.
                        canvas.startRegister();
                        break;
                    case 49:
                        canvas.handleRegister();
                        break;
                    case 50:
                        canvas.startSubmit();
                        break;
                    case 51:
                        canvas.handleSubmit();
                        break;
                    case 52:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 149),
                                com.velrerix.framework.utils.LangResources.getString((short) 39));
                        advanceState((short) 53, (short) 52);
                        break;
                    case 54:
                        form.showRanking();
                        advanceState((short) 55, (short) 54);
                        break;
                    case 56:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 5),
                                com.velrerix.framework.utils.LangResources.getString((short) 34) + ". "
                                + com.velrerix.framework.utils.LangResources.getString((short) 35));
                        advanceState((short) 57, (short) 56);
                        break;
                    case 58:
                        form.showEditScreen();
                        advanceState((short) 59, (short) 58);
                        break;
                    case 60:
                        form.showNickChoice();
                        advanceState((short) 61, (short) 60);
                        break;
                    case 62:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 5),
                                com.velrerix.framework.utils.LangResources.getString((short) 150));
                        advanceState((short) 63, (short) 62);
                        break;
                    case 64:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 5),
                                com.velrerix.framework.utils.LangResources.getString((short) 147));
                        advanceState((short) 65, (short) 64);
                        break;
                    case 66:
                        // Previews the file named by the score store.
                        form.showPreview(scores.getFileName());
                        advanceState((short) 67, (short) 66);
                        break;
                    case 68:
                        form.showSizeDetails();
                        advanceState((short) 69, (short) 68);
                        break;
                    case 70:
                        // States 70 and 71 start and then poll the send; 159 and 160 call the same
                        // form methods for screenshots.
                        form.startMmsSend();
                        break;
                    case 71:
                        form.pollMmsSend();
                        break;
                    case 72:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 62),
                                com.velrerix.framework.utils.LangResources.getString((short) 74));
                        advanceState((short) 75, (short) 72);
                        break;
                    case 73:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 61),
                                com.velrerix.framework.utils.LangResources.getString((short) 73));
                        advanceState((short) 74, (short) 73);
                        break;
                    case 77:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 62),
                                com.velrerix.framework.utils.LangResources.getString((short) 75));
                        advanceState((short) 78, (short) 77);
                        break;
                    case 79:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 61),
                                com.velrerix.framework.utils.LangResources.getString((short) 80));
                        advanceState((short) 80, (short) 79);
                        break;
                    case 81:
                        form.showInputScreen();
                        advanceState((short) 82, (short) 81);
                        break;
                    case 83:
                        // States 83 and 84 start and then poll the score save.
                        form.startScoreSave();
                        break;
                    case 84:
                        form.pollScoreSave();
                        break;
                    case 86:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 5),
                                com.velrerix.framework.utils.LangResources.getString((short) 147));
                        advanceState((short) 87, (short) 86);
                        break;
                    case 88:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 61),
                                com.velrerix.framework.utils.LangResources.getString((short) 76));
                        advanceState((short) 89, (short) 88);
                        break;
                    case 90:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 81),
                                com.velrerix.framework.utils.LangResources.getString((short) 148));
                        advanceState((short) 91, (short) 90);
                        break;
                    case 92:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 149),
                                com.velrerix.framework.utils.LangResources.getString((short) 39));
                        advanceState((short) 93, (short) 92);
                        break;
                    case 95:
                        // States 95 and 96 start the cancel and then handle it on every pass.
                        canvas.startCancel();
                        break;
                    case 96:
                        canvas.handleCancel();
                        break;
                    case 97:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 61),
                                com.velrerix.framework.utils.LangResources.getString((short) 78));
                        advanceState((short) 98, (short) 97);
                        break;
                    case 99:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 81),
                                com.velrerix.framework.utils.LangResources.getString((short) 148));
                        advanceState((short) 100, (short) 99);
                        break;
                    case 101:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 5),
                                com.velrerix.framework.utils.LangResources.getString((short) 102));
                        advanceState((short) 102, (short) 101);
                        break;
                    case 103:
                        // Repaint-only states, here and in 131 and 175, keep the canvas drawn
                        // while input elsewhere decides the next state.
                        canvas.repaintIfNeeded();
                        break;
                    // One player sub-step is made per pass. A move takes four passes: each shifts
                    // the pixel position by a quarter cell, and only the fourth updates
                    // cursor.cell. Direction codes in canvas.pendingAction are 1 for row - 1, 6
                    // for row + 1, 2 for column - 1 and 5 for column + 1; moveDir gets 1, 0, 2 and
                    // 3 for the same moves. -555 means no move is queued.
                    case 104:
                        // levelIndex 0 plays itself. Each move's direction comes from
                        // tutorialMoves[tutorialStep], so the scripted path has to reach the exit
                        // within the seven entries. State 25 advances tutorialStep once per move.
                        if (levelIndex == 0) {
                            canvas.repaintIfNeeded();
                            // Replaces whatever the canvas queued, so key presses cannot steer
                            // level 0. tutorialStep is at least 0 here, because state 25 raised it
                            // from -1 before 41 handed over.
                            canvas.pendingAction = tutorialMoves[tutorialStep];
                        }
                        // The move is re-run on each pass until its fourth sub-step. A blocked
                        // move clears pendingAction at once, so state stays 104 with nothing
                        // queued.
                        switch (canvas.pendingAction) {
                            case 2:
                                // getCellLeft returns FIXED_WALL in column 0, so passing this check
                                // guarantees that cell - 1 is in the same row. Likewise, the
                                // getCellLeft(cell - 1) test below keeps cell - 2 in that row
                                // before it is indexed.
                                if (getCellLeft(cursor.cell) == EMPTY) {
                                    // stepCount counts sub-steps, including one spent on a push
                                    // that is then refused; enterCell divides it by 4 for the
                                    // score.
                                    stepCount++;
                                    // Pushing a 104 block: it moves on one cell only if no wall
                                    // lies between, the far cell holds no teleport (100) or other
                                    // block, and no enemy stands there. The vacated cell gets
                                    // type 3, which getCellType reads as an ordinary cell.
                                    if (cells[cursor.cell - 1].type == 104 && getCellLeft(cursor.cell - 1) == EMPTY && getCellType(cursor.cell - 2) != 100 && getCellType(cursor.cell - 2) != 104 && isEnemyAt(cursor.cell - 2) != 1) {
                                        cells[cursor.cell - 1].type = 3;
                                        cells[cursor.cell - 2].type = 104;
                                    }
                                    // If the block is still there, the push was refused and the
                                    // move is dropped with no sub-step. If the push went through,
                                    // the cell is now type 3 and the player walks into it.
                                    if (cells[cursor.cell - 1].type == 104) {
                                        canvas.pendingAction = -555;
                                        break;
                                    }
                                    moveDir = 2;
                                    moveCount++;
                                    // cellWidth / 4 = 5 px per sub-step. Four sub-steps make
                                    // exactly one 20 px cell, which keeps x equal to (cell %
                                    // 6) * cellWidth once cell changes.
                                    cursor.x -= cellWidth / 4;
                                    if (moveCount == 4) {
                                        cursor.cell--;
                                        moveCount = 0;
                                        // Order matters here: state must already be 105 before
                                        // checkCollision, because checkCollision and moveEnemy
                                        // switch to 110 only from 105. checkCollision also has to
                                        // run before enterCell, so that a collision sets caught and
                                        // the exit is not taken on the same step.
                                        advanceState((short) 105, (short) 104);
                                        enemyMoves = 0;
                                        canvas.pendingAction = -555;
                                        checkCollision();
                                        enterCell();
                                        resetMoves();
                                    }
                                } else {
                                    canvas.pendingAction = -555;
                                }
                            break;
                            case 5:
                                // Mirror of case 2 toward column + 1. getCellRight reports
                                // FIXED_WALL in column 5, so cell + 1, and cell + 2 after the
                                // second check, stay in the row.
                                if (getCellRight(cursor.cell) == EMPTY) {
                                    stepCount++;
                                    if (cells[cursor.cell + 1].type == 104 && getCellRight(cursor.cell + 1) == EMPTY && getCellType(cursor.cell + 2) != 100 && getCellType(cursor.cell + 2) != 104 && isEnemyAt(cursor.cell + 2) != 1) {
                                        cells[cursor.cell + 1].type = 3;
                                        cells[cursor.cell + 2].type = 104;
                                    }
                                    // A block that did not move cancels the whole move, just as in
                                    // case 2.
                                    if (cells[cursor.cell + 1].type == 104) {
                                        canvas.pendingAction = -555;
                                        break;
                                    }
                                    moveDir = 3;
                                    moveCount++;
                                    cursor.x += cellWidth / 4;
                                    if (moveCount == 4) {
                                        // Only the fourth sub-step changes cell. The three before
                                        // it change only the pixel x.
                                        cursor.cell++;
                                        moveCount = 0;
                                        advanceState((short) 105, (short) 104);
                                        enemyMoves = 0;
                                        canvas.pendingAction = -555;
                                        checkCollision();
                                        enterCell();
                                        resetMoves();
                                    }
                                } else {
                                    canvas.pendingAction = -555;
                                }
                            break;
                            case 1:
                                if (getCellAbove(cursor.cell) == EMPTY) {
                                    stepCount++;
                                    // getCellAbove(cell) passing means cell is at least 6.
                                    // getCellAbove(cell - 6) must also pass before cell - 12
                                    // is used, which keeps it at 0 or above.
                                    if (cells[cursor.cell - 6].type == 104 && getCellAbove(cursor.cell - 6) == EMPTY && getCellType(cursor.cell - 12) != 100 && getCellType(cursor.cell - 12) != 104 && isEnemyAt(cursor.cell - 12) != 1) {
                                        cells[cursor.cell - 6].type = 3;
                                        cells[cursor.cell - 12].type = 104;
                                    }
                                    if (cells[cursor.cell - 6].type == 104) {
                                        canvas.pendingAction = -555;
                                        break;
                                    }
                                    moveDir = 1;
                                    moveCount++;
                                    // cellHeight / 4 = 7 px per sub-step. Four of them make one 28
                                    // px row, which matches y = (cell / 6) * cellHeight.
                                    cursor.y -= cellHeight / 4;
                                    if (moveCount == 4) {
                                        cursor.cell -= 6;
                                        moveCount = 0;
                                        enemyMoves = 0;
                                        advanceState((short) 105, (short) 104);
                                        canvas.pendingAction = -555;
                                        checkCollision();
                                        enterCell();
                                        resetMoves();
                                    }
                                } else {
                                    canvas.pendingAction = -555;
                                }
                            break;
                            case 6:
                                if (getCellBelow(cursor.cell) == EMPTY) {
                                    stepCount++;
                                    // getCellBelow(cell) and getCellBelow(cell + 6) both pass
                                    // before cell + 12 is used, which keeps it at 35 or below.
                                    if (cells[cursor.cell + 6].type == 104 && getCellBelow(cursor.cell + 6) == EMPTY && getCellType(cursor.cell + 12) != 100 && getCellType(cursor.cell + 12) != 104 && isEnemyAt(cursor.cell + 12) != 1) {
                                        cells[cursor.cell + 6].type = 3;
                                        cells[cursor.cell + 12].type = 104;
                                    }
                                    if (cells[cursor.cell + 6].type == 104) {
                                        canvas.pendingAction = -555;
                                        break;
                                    }
                                    moveDir = 0;
                                    moveCount++;
                                    cursor.y += cellHeight / 4;
                                    if (moveCount == 4) {
                                        cursor.cell += 6;
                                        moveCount = 0;
                                        enemyMoves = 0;
                                        advanceState((short) 105, (short) 104);
                                        canvas.pendingAction = -555;
                                        checkCollision();
                                        enterCell();
                                        resetMoves();
                                    }
                                } else {
                                    canvas.pendingAction = -555;
                                }
                            break;
                            default:
                                // Any other value clears the queue. This includes -1000, which
                                // showGame copies from the initial savedAction; state 25 treats it
                                // as a queued move and this default throws it away.
                                canvas.pendingAction = -555;
                            break;
                        }
                        // Repaints after every sub-step, so the slide is drawn in four frames.
                        canvas.repaintIfNeeded();
                    break;
                    case 105:
                        // One pass of the enemy turn. Every enemy that still has sub-steps left
                        // takes exactly one of them.
                        enemyMoves++;
                        for (int c = 0; c < enemyCount; c++) {
                            // stepsTaken counts this enemy's sub-steps in the turn against
                            // cellsPerTurn × 4. It advances on every pass whether or not a move
                            // succeeds, so a walled-in enemy simply waits out its share.
                            if (enemies[c].stepsTaken < enemies[c].cellsPerTurn * 4) {
                                enemies[c].stepsTaken++;
                                // Kind 102 tries vertical first and falls back to horizontal; 103
                                // does the reverse. tryMoveVertical and tryMoveHorizontal each head
                                // toward the player on their axis, in either direction.
                                if (enemies[c].type == 102) {
                                    moved = tryMoveVertical(c);
                                    if (!moved) {
                                        moved = tryMoveHorizontal(c);
                                    }
                                } else if (enemies[c].type == 103) {
                                    moved = tryMoveHorizontal(c);
                                    if (!moved) {
                                        moved = tryMoveVertical(c);
                                    }
                                } else if (enemies[c].type == 105 && enemies[c].stepsTaken % 4 == 1) {
                                    moved = tryMoveDiagonal(c);
                                    if (moved) {
                                        enemies[c].chosenMove = 0;
                                    }
                                    if (!moved) {
                                        moved = tryMoveHorizontal(c);
                                        if (moved) {
                                            enemies[c].chosenMove = 1;
                                        }
                                    }
                                    if (!moved) {
                                        moved = tryMoveVertical(c);
                                        if (moved) {
                                            enemies[c].chosenMove = 2;
                                        }
                                    }
                                } else if (enemies[c].type == 105) {
                                    if (enemies[c].chosenMove == 0) {
                                        moved = tryMoveDiagonal(c);
                                    } else if (enemies[c].chosenMove == 1) {
                                        moved = tryMoveHorizontal(c);
                                    } else if (enemies[c].chosenMove == 2) {
                                        moved = tryMoveVertical(c);
                                    }
                                }
                                // Checked after every sub-step. Both moves are whole quarter cells
                                // from cell corners, so a catch is an exact pixel match.
                                if (enemies[c].x == cursor.x && enemies[c].y == cursor.y) {
                                    caught = true;
                                    advanceState((short) 110, (short) 105);
                                }
                                // The cell is found by integer division, so between cells it names
                                // the cell holding the enemy's top-left pixel. Example: moving
                                // left from x 40 (column 2), the first sub-step gives x 35, which
                                // is already column 1.
                                enemies[c].cell = (byte) (enemies[c].y / cellHeight * 6 + enemies[c].x / cellWidth);
                                // subStep reaches 4 when the enemy has completed one cell.
                                // Only then are teleports and merging checked.
                                if (enemies[c].subStep == 4) {
                                    enemies[c].subStep = 0;
                                    if (!caught) {
                                        moveEnemy(c);
                                    }
                                    // Runs after each completed cell. It can shift entries and
                                    // lower enemyCount while this loop runs, and the loop bound is
                                    // reread on each iteration.
                                    mergeEnemies();
                                }
                            }
                        }
                        canvas.repaintIfNeeded();
                        // Also requires state 105, so a catch that already moved to 110 is not
                        // overwritten by the return to 25.
                        if (enemyMoves == enemyMoveLimit && state == 105) {
                            advanceState((short) 25, (short) 105);
                        }
                    break;
                    case 110:
                        // The collision sequence runs three passes (killFrame 0, 1, 2) before
                        // moving to 111; createLevel resets killFrame. With the 200 ms sleep plus
                        // sleepMs 100, that is about 900 ms.
                        stepCount = 0;
                        if (isVibrate()) {
                            // Vibrates for 800 ms on each of the three passes when vibration is
                            // enabled.
                            display.vibrate(800);
                        }
                        canvas.repaintIfNeeded();
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        if (killFrame == 2) {
                            advanceState((short) 111, (short) 110);
                            break;
                        }
                        killFrame++;
                    break;
                    case 111:
                        // Nothing in this state changes state, so each pass repeats the repaint,
                        // the leaveGameOver call and the 2-second sleep until another part moves
                        // on.
                        ScreenshotManager.tempUsable = true;
                        previousState = state;
                        canvas.repaintIfNeeded();
                        canvas.leaveGameOver();
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                        }
                        // Clears pausedFlag, so state 25 ignores moves after the catch.
                        cancelPending();
                        levelDone = true;
                        break;
                    case 112:
                        form.startScoreReset();
                        break;
                    case 114:
                        canvas.resetAndRepaint();
                        break;
                    case 115:
                        canvas.handleCursorKey();
                        break;
                    case 116:
                        // storage.flagSet chooses between the 121 and 126 branches.
                        if (!storage.flagSet) {
                            advanceState((short) 121, (short) 116);
                        } else {
                            advanceState((short) 126, (short) 116);
                        }
                        canvas.repaintIfNeeded();
                        break;
                    case 118:
                        canvas.handleTextPageKey();
                        break;
                    case 119:
                        canvas.startFriendCheck();
                        break;
                    case 120:
                        canvas.handleFriendCheck();
                        break;
                    case 121:
                        canvas.startMarkFriendSeen();
                        break;
                    case 122:
                        canvas.handleFriendSeen();
                        break;
                    case 123:
                        canvas.startLoadImage();
                        break;
                    case 124:
                        canvas.handleImageLoaded();
                        break;
                    case 125:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 77),
                                com.velrerix.framework.utils.LangResources.getString((short) 39));
                        advanceState((short) 27, (short) 125);
                        break;
                    case 126:
                    // Two state numbers share each scan step, so the same canvas calls serve two
                    // different flows.
                    case 166:
                        canvas.startScan();
                        break;
                    case 127:
                    case 167:
                        canvas.handleScan();
                        break;
                    case 128:
                    case 168:
                        canvas.showGallery();
                        break;
                    case 129:
                        dialogs.showNoScreenshots();
                        break;
                    case 131:
                        canvas.repaintIfNeeded();
                        break;
                    case 132:
                        advanceState((short) 27, (short) 132);
                        break;
                    case 133:
                        menu.showFriendMenu();
                        break;
                    case 138:
                        dialogs.showSaveConfirm();
                        break;
                    case 140:
                        canvas.showSummary();
                        break;
                    case 141:
                        canvas.startDeleteScreenshot();
                        break;
                    case 142:
                        canvas.handleDeleteScreenshot();
                        break;
                    case 144:
                        canvas.startDeleteAll();
                        break;
                    case 145:
                        canvas.handleDeleteAll();
                        break;
                    case 146:
                        canvas.afterDeleteAll();
                        break;
                    case 148:
                        dialogs.showDeleteConfirm();
                        break;
                    case 150:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 62),
                                com.velrerix.framework.utils.LangResources.getString((short) 73));
                        advanceState((short) 151, (short) 150);
                        break;
                    case 152:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 62),
                                com.velrerix.framework.utils.LangResources.getString((short) 75));
                        advanceState((short) 153, (short) 152);
                        break;
                    case 154:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 62),
                                com.velrerix.framework.utils.LangResources.getString((short) 80));
                        advanceState((short) 190, (short) 154);
                        break;
                    case 155: {
                        // The braces scope fileName to this case. The name comes from the page
                        // viewer's current index.
                        String fileName = (String) PageViewer.pageNames.elementAt(PageViewer.currentIndex);
                        form.showPreview(fileName);
                        advanceState((short) 156, (short) 155);
                        break;
                    }
                    case 157:
                        form.showScreenshotSizeDetails();
                        advanceState((short) 158, (short) 157);
                        break;
                    case 159:
                        form.startMmsSend();
                        break;
                    case 160:
                        form.pollMmsSend();
                        break;
                    case 161:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 62),
                                com.velrerix.framework.utils.LangResources.getString((short) 74));
                        advanceState((short) 164, (short) 161);
                        break;
                    case 162:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 62),
                                com.velrerix.framework.utils.LangResources.getString((short) 78));
                        advanceState((short) 163, (short) 162);
                        break;
                    case 165:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 77),
                                com.velrerix.framework.utils.LangResources.getString((short) 39));
                        advanceState((short) 27, (short) 165);
                        break;
                    case 170:
                        dialogs.showDeleteAllConfirm();
                        break;
                    case 172:
                        // Shows a confirm only while pageIndex is inside strayFiles; beyond the
                        // last entry, the pass does nothing.
                        if (dialogs.pageIndex <= screenshots.strayFiles.size() - 1) {
                            dialogs.showStrayFileConfirm((String) screenshots.strayFiles.elementAt(dialogs.pageIndex));
                        }
                        break;
                    case 174:
                        canvas.showDetails();
                        break;
                    case 175:
                        canvas.repaintIfNeeded();
                        break;
                    case 177:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 62),
                                com.velrerix.framework.utils.LangResources.getString((short) 76));
                        advanceState((short) 178, (short) 177);
                        break;
                    case 182:
                        form.showSelectedImage();
                        advanceState((short) 189, (short) 182);
                        break;
                    case 183:
                        canvas.startSaveScreenshot();
                        break;
                    case 184:
                        canvas.handleSaveScreenshot();
                        break;
                    case 186:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 137),
                                com.velrerix.framework.utils.LangResources.getString((short) 140));
                        // After the notice, the flow goes on to the image load in 123.
                        advanceState((short) 123, (short) 186);
                        break;
                    case 187:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 81),
                                com.velrerix.framework.utils.LangResources.getString((short) 82));
                        advanceState((short) 188, (short) 187);
                        break;
                    case 191:
                        form.showHelp();
                        advanceState((short) 192, (short) 191);
                        break;
                    case 193:
                        form.showSelectedImage();
                        advanceState((short) 194, (short) 193);
                        break;
                    case 195:
                        canvas.startBrowse();
                        break;
                    case 196:
                        canvas.handleBrowse();
                        break;
                    case 197:
                        menu.showFiles();
                        advanceState((short) 198, (short) 197);
                        break;
                    case 199:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 81),
                                com.velrerix.framework.utils.LangResources.getString((short) 82));
                        advanceState((short) 200, (short) 199);
                        break;
                    case 201:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 149),
                                com.velrerix.framework.utils.LangResources.getString((short) 139));
                        advanceState((short) 202, (short) 201);
                        break;
                    case 203:
                        pauseScreen();
                        menu.showConfirm(com.velrerix.framework.utils.LangResources.getString((short) 130));
                        advanceState((short) 204, (short) 203);
                        break;
                    case 206:
                        dialogs.showDialog(com.velrerix.framework.utils.LangResources.getString((short) 53),
                                com.velrerix.framework.utils.LangResources.getString((short) 57));
                        advanceState((short) 207, (short) 206);
                        break;
                    case 208:
                        if (menu.valueField.size() > 0 && readField(menu.valueField) > 0) {
                            saveEditedName();
                            break;
                        }
                        advanceState((short) 33, (short) 208);
                        break;
                    case 209:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 53),
                                com.velrerix.framework.utils.LangResources.getString((short) 79));
                        advanceState((short) 210, (short) 209);
                        break;
                    case 212:
                        // The first splash turns the light on whatever lightOn says; later splash
                        // states apply the setting.
                        Light.setLightOn();
                        canvas.showSplash();
                        break;
                    case 213:
                        canvas.updateFirstSplash();
                        break;
                    case 214:
                        if (musicOn) {
                            try {
                                startMusic();
                            } catch (Exception e) {
                                System.out.println(" audio!");
                            }
                        }
                        if (lightOn) {
                            Light.setLightOn();
                        } else {
                            Light.setLightOff();
                        }
                        canvas.waitFirstSplash();
                        break;
                    case 215:
                        dialogs.showNotice(com.velrerix.framework.utils.LangResources.getString((short) 81),
                                com.velrerix.framework.utils.LangResources.getString((short) 148));
                        advanceState((short) 216, (short) 215);
                        break;
                    default:
                        break;
                }
                // Sleeps after every handled state, even one that has just moved, so each
                // transition takes at least one sleepMs.
                Thread.sleep(sleepMs);
            }
            // Once the loop ends, beginCycle is called once more and the worker is joined, so
            // run() returns only after the worker thread finishes.
            worker.beginCycle();
            worker.join();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null field is ignored; otherwise the field shows the slot's stored name.
     */
    public void copyToField(int index, TextField field) {
        if (field == null) {
            return;
        }
        field.setString(slotNames[index]);
    }

    public String getText(int index) {
        return slotNames[index];
    }

    public void setSlotLevel(int slot, byte level) {
        slotProgress[slot][0] = level;
    }

    public void setSlotScore(int slot, int score) {
        slotProgress[slot][1] = score;
    }

    /**
     * Builds the default slot name from string 4 and the 1-based slot number, so index 0 gets the
     * suffix 1.
     */
    public void setDefaultName(int index) {
        String text = com.velrerix.framework.utils.LangResources.getString((short) 4);
        slotNames[index] = text + new Byte((byte) (index + 1)).toString();
    }

    public int getSlotLevel(int index) {
        return slotProgress[index][0];
    }

    public int getSlotScore(int index) {
        return slotProgress[index][1];
    }

    public void setScore(int value) {
        score = value;
    }

    /**
     * Stores the field text as the slot name, refreshes the sub-menu entry, saves, and returns to
     * 21 from whichever state called it, 34 or 208.
     */
    public void saveEditedName() throws Exception {
        readFieldInto(menu.selectedItem, menu.valueField);
        menu.subMenu.set(menu.selectedItem, new String(getText(menu.selectedItem)), null);
        storage.saveSettings();
        advanceState((short) 21, state);
    }

    /**
     * Copies the field's characters into charBuffer and returns the length once the ends are
     * trimmed. The field text must fit the 15 chars of charBuffer for getChars to succeed.
     */
    public byte readField(TextField textField) {
        return trimSpaces(charBuffer, (byte) textField.getChars(charBuffer));
    }

    /**
     * Trims in place and returns the new length. Each leading char at or below 0x20 is removed by
     * shifting the rest one place left, and trailing ones are dropped by shortening the length.
     * Example: " ab " with length 4 becomes "ab  " with length 3 after the shift, then length 2. A
     * null array returns 0, and so does an input made only of spaces.
     */
    public static byte trimSpaces(char[] str, byte length) {
        if (str == null) {
            return 0;
        }
        int h = 0x20;
        // str[0] is read before length is tested, so the array must have at least one element even
        // when length is 0.
        for (; (str[0] <= h) && (length > 0); length--) {
            for (byte index = 0; index < length - 1; index++) {
                str[index] = str[index + 1];
            }
        }
        // The loop has an empty body; it only shrinks length past the trailing blanks.
        for (; (length > 0) && (str[length - 1] <= h); length--) {
        }
        return length;
    }

    /**
     * A null field is ignored.
     */
    public void readFieldInto(int index, TextField field) {
        if (field == null) {
            return;
        }
        // Stores the full string, not the trimmed charBuffer, so spaces around a name are kept in
        // slotNames.
        slotNames[index] = field.getString();
    }

    /**
     * Applies the setting to the light at once, not only at the next menu.
     */
    public void setLight(boolean value) {
        lightOn = value;
        if (!lightOn) {
            Light.setLightOff();
        } else {
            Light.setLightOn();
        }
    }

    /**
     * Acts only on a change, so repeated calls with the same value neither restart nor stop the
     * music.
     */
    public void setMusic(boolean value) {
        if (musicOn && !value) {
            musicOn = value;
            stopMusic();
        } else if (!musicOn && value) {
            musicOn = value;
            startMusic();
        }
    }

    public void setVibrate(boolean value) {
        vibrateOn = value;
    }

    /**
     * The first call builds the player and starts it; later calls restart it only if it is not
     * playing. Any failure is printed and swallowed, so the game continues without music.
     */
    public void startMusic() {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream("/res/wappo2.mid"), "audio/midi");
                player.realize();
                player.prefetch();
                ((VolumeControl) ((Controllable) player).getControl("VolumeControl")).setLevel(100);
                // A loop count of -1 makes the MIDI repeat indefinitely.
                player.setLoopCount(-1);
                player.start();
            } else if (player.getState() != Player.STARTED) {
                player.start();
            }
    } catch (Exception e) {
        System.out.println("Test excp"+e);
    }
    }

    /**
     * Stops the player but keeps it, so the next startMusic reuses it. Errors are ignored.
     */
    public void stopMusic() {
        try {
            if (player != null) {
                player.stop();
            }
    } catch (Exception e) {
    }
    }

    public boolean isLight() {
        return lightOn;
    }

    public boolean isMusic() {
        return musicOn;
    }

    public boolean isVibrate() {
        return vibrateOn;
    }

    /**
     * rewardName is reset because saveRingtone overwrites it with the MIDI name. The bundled
     * image is written as wappo.jpg into the pictures folder, or into 0:/ if that folder does not
     * exist. After a successful write it returns to the game and moves 204 to 23; on any exception
     * it returns without changing state.
     */
    public byte saveWallpaper() {
        rewardName = "wappo2.png";
        // -1 is returned on both paths; success shows only as the state change to 23.
        int result = -1;
        // The default target is the pictures folder named by the platform system property.
        String targetDir = System.getProperty("com.siemens.mp.systemfolder.pictures") + "/";
        try {
            rewardName = "wappo2.png";
            fileConnection = (FileConnection) Connector.open("file:///" + System.getProperty("com.siemens.mp.systemfolder.pictures") + "/");
            if (!fileConnection.exists()) {
                targetDir = "0:/";
            }
            fileConnection.close();
            Image image = Image.createImage("/res/" + rewardName);
            com.siemens.mp.lcdui.Image.writeImageToFile(image, targetDir + "wappo.jpg", 2);
        } catch (Exception e) {
            return (byte) result;
        }
        showGame();
        canvas.repaintIfNeeded();
        advanceState((short) 23, (short) 204);
        return (byte) result;
    }

    /**
     * Copies the bundled MIDI to the ringtone folder in 256-byte chunks, creating the file if it
     * does not exist. After a successful copy it returns to the game and moves 204 to 23; on any
     * exception it tries to close what was opened and leaves state unchanged.
     */
    public byte saveRingtone() {
        int result = -1;
        String targetDir = System.getProperty("com.siemens.mp.systemfolder.ringingtone") + "/";
        InputStream is = null;
        OutputStream fout = null;
        try {
            rewardName = "wappo2.mid";
            is = this.getClass().getResourceAsStream("/res/" + rewardName);
            // The probe checks 0:/Sounds/, while the default target comes from the ringing-tone
            // folder property. If the probe folder is missing, the file goes to 0:/ instead.
            fileConnection = (FileConnection) Connector.open("file:///0:/Sounds/");
            if (!fileConnection.exists()) {
                targetDir = "0:/";
            }
            fileConnection.close();
            fileConnection = (FileConnection) Connector.open("file:///" + targetDir + rewardName, Connector.READ_WRITE);
            if (!fileConnection.exists()) {
                fileConnection.create();
            }
            fout = fileConnection.openOutputStream();
            byte[] data = new byte[256];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int size; (size = is.read(data)) > 0; ) {
                fout.write(data, 0, size);
            }
            is.close();
            fileConnection.close();
            fout.close();
        } catch (Exception e) {
            // Each close is attempted in turn. The first one that throws skips the rest, and that
            // exception is ignored.
            try {
                if (is != null) is.close();
                if (fout != null) fout.close();
                fileConnection.close();
            } catch (Exception ce) {
            }
            return (byte) result;
        }
        showGame();
        canvas.repaintIfNeeded();
        advanceState((short) 23, (short) 204);
        return (byte) result;
    }

    /**
     * Builds the 6×6 board from levels.table[levelIndex]. [0] holds counts: [0][0] fixed wall
     * pairs, [0][1] breakable wall pairs, and [0][4] is read as par in state 25. [1] and
     * [2] hold wall cell pairs. [3] holds (cell, kind) pairs for teleports 100, the exit 101 and
     * blocks 104. [4] holds (cell, kind) pairs for the player 99 and enemies 102/103. Any
     * exception is caught and printed.
     */
    void createLevel() {
        try {
            moveCount = 0;
            caught = false;
            levelDone = false;
            // The background, arrow, walls and exit are painted once per level into the canvas
            // back buffer. Drawing the full background first wipes the previous level's walls.
            canvas.backGraphics.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            canvas.backGraphics.drawImage(arrowImage, 132, 176, Graphics.BOTTOM | Graphics.HCENTER);
            killFrame = 0;
            stepCount = 0;
            int teleports = 0;
            // New objects are made each level, so positions, merges and teleports from the last
            // level do not carry over.
            cursor = new ResultHolder();
            teleportCells = new byte[2];
            teleportCells[0] = -1;
            teleportCells[1] = -1;
            enemyCount = 0;
            enemies = new ConfigHolder[2];
            enemyMoveLimit = 0;
            // Entries in [4] come in (cell, kind) pairs, so i steps over the kinds starting at 1,
            // and i - 1 holds the cell.
            for (int i = 1; i < levels.table[levelIndex][4].length; i += 2) {
                if (levels.table[levelIndex][4][i] == 99) {
                    cursor.cell = levels.table[levelIndex][4][i - 1];
                    // Pixel position comes from the cell index: x = column × cellWidth, y
                    // = row × cellHeight. Example: cell 14 is row 2, column 2, giving x 40
                    // and y 56. Enemy x and y use the same mapping.
                    cursor.x = (cursor.cell % 6) * cellWidth;
                    cursor.y = (cursor.cell / 6) * cellHeight;
                } else if (levels.table[levelIndex][4][i] == 102 || levels.table[levelIndex][4][i] == 103) {
                    enemies[enemyCount] = new ConfigHolder();
                    enemies[enemyCount].cell = levels.table[levelIndex][4][i - 1];
                    enemies[enemyCount].x = (enemies[enemyCount].cell % 6) * cellWidth;
                    enemies[enemyCount].y = (enemies[enemyCount].cell / 6) * cellHeight;
                    enemies[enemyCount].type = levels.table[levelIndex][4][i];
                    enemies[enemyCount].stepsTaken = 0;
                    // cellsPerTurn is 2 for a plain enemy, raised to 3 by
                    // mergeEnemies. enemyMoveLimit follows as 2 × 4 = 8.
                    enemies[enemyCount].cellsPerTurn = 2;
                    enemies[enemyCount].direction = 0;
                    enemies[enemyCount].subStep = 0;
                    enemies[enemyCount].diagonal = 0;
                    enemyMoveLimit = 8;
                    enemyCount++;
                }
            }
            cells = new TextStyle[36];
            // Every cell starts empty, and index records the cell's own number.
            for (int x = 0, y = 0; x < 36; x++) {
                cells[x] = new TextStyle();
                cells[x].index = (byte) (x);
            }
            // Each wall is stored on one cell of its pair. A pair one apart sets rightWall (a
            // wall on that cell's right) on the first cell; a pair six apart sets topWall (a
            // wall above that cell) on the second. So the first cell of a pair must be the left or
            // upper one. That way the flag sits where the getCell lookups read it, and the image
            // is drawn at that cell's right edge (x + 17) or bottom edge (y + 25).
            for (byte i = 0; i < levels.table[levelIndex][0][0] * 2; i += 2) {
                byte num = levels.table[levelIndex][1][i];
                if (Math.abs(levels.table[levelIndex][1][i + 1] - levels.table[levelIndex][1][i]) == 1) {
                    cells[levels.table[levelIndex][1][i]].rightWall = FIXED_WALL;
                    canvas.backGraphics.drawImage(vWall, canvas.columnToX(num) + (cellWidth - 3) + canvas.offsetX, canvas.rowToY(num) + canvas.offsetY, Graphics.TOP | Graphics.LEFT);
                } else if (Math.abs(levels.table[levelIndex][1][i + 1] - levels.table[levelIndex][1][i]) >= 6) {
                    cells[levels.table[levelIndex][1][i + 1]].topWall = FIXED_WALL;
                    canvas.backGraphics.drawImage(hWall, canvas.columnToX(num) + canvas.offsetX, canvas.rowToY(num) + canvas.offsetY + (cellHeight - 3), Graphics.TOP | Graphics.LEFT);
                }
            }
            // Breakable walls (BREAKABLE_WALL) use the same pairing but are not painted into the
            // back buffer; a painted one would stay visible after its flag is cleared.
            for (byte i = 0; i < (levels.table[levelIndex][0][1]) * 2; i += 2) {
                if (Math.abs(levels.table[levelIndex][2][i + 1] - levels.table[levelIndex][2][i]) == 1) {
                    cells[levels.table[levelIndex][2][i]].rightWall = BREAKABLE_WALL;
                } else if (Math.abs(levels.table[levelIndex][2][i + 1] - levels.table[levelIndex][2][i]) >= 6) {
                    cells[levels.table[levelIndex][2][i + 1]].topWall = BREAKABLE_WALL;
                }
            }
            // Same (cell, kind) pairing as in [4]. Kinds other than 100, 101 and 104 are ignored.
            for (byte i = 1; i < levels.table[levelIndex][3].length; i += 2) {
                byte num = levels.table[levelIndex][3][i - 1];
                switch (levels.table[levelIndex][3][i]) {
                    case 100:
                        cells[num].type = 100;
                        // teleportCells has two entries, so a level lists at most two teleports.
                        teleportCells[teleports] = num;
                        teleports++;
                    break;
                    case 101:
                        cells[num].type = 101;
                        exitCell = num;

                        // The exit is part of the back buffer, like the fixed walls.
                        canvas.backGraphics.drawImage(exitImage, canvas.columnToX(num) + canvas.offsetX, canvas.rowToY(num) + canvas.offsetY, Graphics.TOP | Graphics.LEFT);
                    break;
                    case 104:
                        cells[num].type = 104;
                    break;
                }
            }
            System.gc();
        } catch (Exception e) {
            System.out.println("createObjects: ");
        }
    }

    /**
     * Starts play in the chosen save slot. If input is locked, it first spins, yielding, until
     * resumeFlag turns true, clearing pausedFlag on every pass. Unless tutorialReturnState is 12,
     * score and levelIndex are loaded from slot menu.selectedItem. The move to 23 happens only from
     * state 22, which state 21 enters after showing the sub-menu.
     */
    protected void resumeLevel(int slot) {
        if (pausedFlag) {
            do {
                pausedFlag = false;
                Thread.yield();
            } while (!resumeFlag);
        }
        if (tutorialReturnState != 12) {
            setScore(getSlotScore(menu.selectedItem));
            levelIndex = (byte) getSlotLevel(menu.selectedItem);
        }
        // Locks input in, so state 25 accepts moves once play starts.
        pausedFlag = true;
        Thread.yield();
        advanceState((short) 23, (short) 22);
    }

    /**
     * Clears pausedFlag only if it is set; state 25 then ignores input until showGame or
     * resumeLevel sets it again.
     */
    protected void cancelPending() {
        if (pausedFlag) {
            pausedFlag = false;
            return;
        }
    }

    /**
     * pauseScreen keeps the queued canvas move in savedAction and showGame puts it back, so a move
     * queued before a dialog is not lost. savedAction starts at -1000.
     */
    public void showGame() {
        canvas.pendingAction = savedAction;
        lockInput();
        display.setCurrent(canvas);
    }

    public void pauseScreen() {
        savedAction = canvas.pendingAction;
        unlockInput();
    }

    /**
     * lockInput and unlockInput only set pausedFlag; they touch neither the display nor the queued
     * move.
     */
    public void lockInput() {
        pausedFlag = true;
    }

    public void unlockInput() {
        pausedFlag = false;
    }

    public static void markTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Writes i in decimal, right-aligned so that it ends at index k, after blanking the l
     * positions from k - l + 1 to k. Zero or a negative i writes a single 0. Example: i 42, k 5, l
     * 4 blanks 2 to 5, then writes '2' at 5 and '4' at 4.
     */
    public static void writeNumber(char[] str, int i, int k, int l) {
        for (byte index = (byte) (k - l + 1); index <= k; index++) {
            str[index] = 0x20;
        }
        byte index = (byte) k;
        // Digits are produced from the lowest upward, with index moving left one place per digit.
        if (i <= 0) {
            str[index] = 0x30;
        } else {
            while (i > 0) {
                str[index--] = (char) (0x30 + i % 10);
                i /= 10;
            }
        }
    }

    /**
     * Milliseconds since the last accepted state change.
     */
    public static long elapsedTime() {
        return (System.currentTimeMillis() - startTime);
    }

    /**
     * Compare-and-set on the shared state. The move happens only if state still equals expected,
     * so a request from a stale state is dropped and the boolean says which happened. The method is
     * static and synchronized, so calls from the game loop and from other threads are serialized
     * on the class. Each accepted move restarts the elapsedTime clock through markTime.
     */
    synchronized static boolean advanceState(short next, short expected) {
        if (expected == state) {
            state = next;
            markTime();
            return true;
        }
        return false;
    }

    /**
     * Like advanceState, but the move also needs worker.beginCycle() to return true. That call is
     * made only when state already equals expected, because && short-circuits.
     */
    public synchronized static boolean tryAdvance(short next, short expected) {
        if (expected == state && worker.beginCycle()) {
            // This re-enters the class lock that this thread already holds, which Java allows, and
            // it succeeds because state was checked under that same lock.
            advanceState(next, expected);
            return true;
        }
        return false;
    }

    /**
     * Runs when the player completes a cell. Entering either teleport cell in teleportCells puts
     * the player on the other one and resnaps the pixel position; only one branch runs, so there is
     * no chain.
     */
    public void enterCell() {
        if (teleportCells[0] == cursor.cell) {
            cursor.cell = teleportCells[1];
            cursor.x = (cursor.cell % 6) * cellWidth;
            cursor.y = (cursor.cell / 6) * cellHeight;
        } else if (teleportCells[1] == cursor.cell) {
            cursor.cell = teleportCells[0];
            cursor.x = (cursor.cell % 6) * cellWidth;
            cursor.y = (cursor.cell / 6) * cellHeight;
        } else if (cursor.cell == exitCell && !caught) {
            // On level 0, only the run started from state 12 leaves through the exit, and state
            // goes back to 12. Otherwise level 0 scores nothing but still advances like any other
            // level below.
            if (levelIndex == 0) {
                if (tutorialReturnState == 12) {
                    cancelPending();
                    advanceState(tutorialReturnState, (short)105); 
                }
            } else if (levelIndex > 0) {
                // The level's score is par * 100 divided by the player's sub-steps / 4.
                // Example: par 5 and stepCount 28 give 500 / 7 = 71. stepCount is at
                // least 4 here, since it is cleared only when a level is built, at level end or on
                // a collision, and the arrival itself took four sub-steps.
                score += (par * 100) / (stepCount / 4);
            }
            // The save slot (menu.selectedItem) records the new level and running score unless
            // tutorialReturnState is 12. In that mode resumeLevel does not read the slot, and this
            // code does not write it.
            if (tutorialReturnState != 12) {
                levelIndex++;
                setSlotLevel(menu.selectedItem, (byte) (getSlotLevel(menu.selectedItem) + 1));
                setSlotScore(menu.selectedItem, score);
            }
            stepCount = 0;
            // Levels 50 and 100 go to the confirm screen in state 203, with previousState recorded
            // first.
            if (levelIndex == 50 || levelIndex == 100) {
                previousState = state;
                advanceState((short) 203, state);
            } else if (levelIndex != 50) {
                canvas.handleEvent((byte) 113);
            }
            storage.saveSettings();
            // Past level 100 the game ends, going to 81 if the score beats the stored high score
            // and to 7 otherwise. Both moves need state to be 23 at this point.
            if (levelIndex >= 101) {
                cancelPending();
                if (score > HighScoreStore.score) {
                    advanceState((short) 81, (short) 23);
                } else {
                    advanceState((short) 7, (short) 23);
                }
            }
            // The next board is built at once. The move to 25 likewise takes effect only if state
            // is 23 by then.
            createLevel();
            advanceState((short) 25, (short) 23);
        }
    }

    /**
     * Called once an enemy finishes a cell. A teleport moves it to the paired cell and sets
     * stepsTaken to its full turn, so it stops there for this turn; collision is then checked at
     * the new position.
     */
    public void moveEnemy(int c) {
        if (teleportCells[0] == enemies[c].cell) {
            enemies[c].cell = teleportCells[1];
            enemies[c].x = (enemies[c].cell % 6) * cellWidth;
            enemies[c].y = (enemies[c].cell / 6) * cellHeight;
            enemies[c].stepsTaken = (byte) (enemies[c].cellsPerTurn * 4);
        } else if (teleportCells[1] == enemies[c].cell) {
            enemies[c].cell = teleportCells[0];
            enemies[c].x = (enemies[c].cell % 6) * cellWidth;
            enemies[c].y = (enemies[c].cell / 6) * cellHeight;
            enemies[c].stepsTaken = (byte) (enemies[c].cellsPerTurn * 4);
        }
        if (enemies[c].x == cursor.x && enemies[c].y == cursor.y) {
            caught = true;
            advanceState((short) 110, (short) 105);
        }
    }

    /**
     * Rearms only enemies that used their whole turn (stepsTaken equal to cellsPerTurn × 4), so
     * each moves again on the next enemy turn.
     */
    public void resetMoves() {
        for (int j = 0; j < enemyCount; j++) {
            // Enemies with sub-steps still left keep their counters, so they finish the rest of
            // their turn on the next one.
            if (enemies[j].stepsTaken == enemies[j].cellsPerTurn * 4) {
                enemies[j].stepsTaken = 0;
                enemies[j].subStep = 0;
            }
        }
    }

    /**
     * Two enemies on the same pixel position become one enemy of kind 105 that covers 3 cells per
     * turn (enemyMoveLimit 12). stepsTaken 12 equals cellsPerTurn × 4, so the merged enemy does not
     * move again this turn. Its position snaps to the corner of its cell, and the other
     * enemy is removed by shifting later entries down.
     */
    public void mergeEnemies() {
        for (int j = 0; j < enemyCount; j++) {
            for (int p = j + 1; p < enemyCount; p++) {
                if (enemies[j].x == enemies[p].x && enemies[j].y == enemies[p].y) {
                    enemies[j].type = 105;
                    enemies[j].cellsPerTurn = 3;
                    enemies[j].stepsTaken = 12;
                    enemyMoveLimit = 12;
                    enemies[j].x = (enemies[j].cell % 6) * cellWidth;
                    enemies[j].y = (enemies[j].cell / 6) * cellHeight;
                    for (int c = p + 1; c < enemyCount; c++) {
                        enemies[c - 1] = enemies[c];
                    }
                    // The fused pair now counts as one enemy, so the outer loops see one fewer
                    // entry.
                    enemyCount--;
                }
            }
        }
    }

    /**
     * Makes a vertical quarter-cell step (7 px) toward the player's row. It moves only while the
     * enemy sits exactly on a column (x % cellWidth == 0), so it never mixes axes
     * mid-cell. Mid-row (y % cellHeight > 0), the step always continues. direction records
     * the direction: 1 toward row + 1, 0 toward row - 1.
     */
    public boolean tryMoveVertical(int c) {
        if ((enemies[c].x % cellWidth == 0) && (cursor.y > enemies[c].y)) {
            // blocked unless the way is open, a merged enemy can pass a breakable wall, or the enemy is between cells
            if (!((getCellBelow(enemies[c].cell) == EMPTY && cells[enemies[c].cell + 6].type != 104) || (enemies[c].type == 105 && getCellBelow(enemies[c].cell) != FIXED_WALL && getCellType(enemies[c].cell + 6) != 104) || enemies[c].y % cellHeight > 0)) {
                return false;
            }
            // A BREAKABLE_WALL is broken only from an exact cell corner, i.e. on the first
            // sub-step toward it.
            if (getCellBelow(enemies[c].cell) == BREAKABLE_WALL && enemies[c].type == 105 && (enemies[c].y % cellHeight == 0) && (enemies[c].x % cellWidth == 0)) {
                // Moving down, the wall is stored as the topWall of the cell below.
                cells[enemies[c].cell + 6].topWall = EMPTY;
            }
            enemies[c].y += cellHeight / 4;
            enemies[c].direction = 1;
            enemies[c].subStep++;
            enemies[c].diagonal = 0;
            return true;
        } else if ((enemies[c].x % cellWidth == 0) && (cursor.y < enemies[c].y)) {
            if (!((getCellAbove(enemies[c].cell) == EMPTY && cells[enemies[c].cell - 6].type != 104) || (enemies[c].type == 105 && getCellAbove(enemies[c].cell) != FIXED_WALL && getCellType(enemies[c].cell - 6) != 104) || enemies[c].y % cellHeight > 0)) {
                return false;
            }
            if (getCellAbove(enemies[c].cell) == BREAKABLE_WALL && enemies[c].type == 105 && (enemies[c].y % cellHeight == 0) && (enemies[c].x % cellWidth == 0)) {
                // Moving up, the wall is this cell's own topWall.
                cells[enemies[c].cell].topWall = EMPTY;
            }
            enemies[c].y -= cellHeight / 4;
            enemies[c].direction = 0;
            enemies[c].subStep++;
            enemies[c].diagonal = 0;
            return true;
        }
        return false;
    }

    /**
     * Horizontal counterpart of tryMoveVertical: 5 px per sub-step toward the player's column, only
     * while the enemy sits exactly on a row (y % cellHeight == 0). direction is 2 for
     * column - 1 and 3 for column + 1.
     */
    public boolean tryMoveHorizontal(int c) {
        if ((enemies[c].y % cellHeight == 0) && (cursor.x < enemies[c].x)) {
            // blocked unless the way is open, a merged enemy can pass a breakable wall, or the enemy is between cells
            if (!((getCellLeft(enemies[c].cell) == EMPTY && cells[enemies[c].cell - 1].type != 104) || (enemies[c].type == 105 && getCellLeft(enemies[c].cell) != FIXED_WALL && getCellType(enemies[c].cell - 1) != 104) || enemies[c].x % cellWidth > 0)) {
                return false;
            }
            if (getCellLeft(enemies[c].cell) == BREAKABLE_WALL && enemies[c].type == 105 && (enemies[c].y % cellHeight == 0) && (enemies[c].x % cellWidth == 0)) {
                // Moving left, the wall is stored as the rightWall of the cell to the left.
                cells[enemies[c].cell - 1].rightWall = EMPTY;
            }
            enemies[c].x -= cellWidth / 4;
            enemies[c].direction = 2;
            enemies[c].subStep++;
            enemies[c].diagonal = 0;
            return true;
        } else if ((enemies[c].y % cellHeight == 0) && (cursor.x > enemies[c].x)) {
            if (!((getCellRight(enemies[c].cell) == EMPTY && cells[enemies[c].cell + 1].type != 104) || (enemies[c].type == 105 && getCellRight(enemies[c].cell) != FIXED_WALL && getCellType(enemies[c].cell + 1) != 104) || enemies[c].x % cellWidth > 0)) {
                return false;
            }
            if (getCellRight(enemies[c].cell) == BREAKABLE_WALL && enemies[c].type == 105 && (enemies[c].y % cellHeight == 0) && (enemies[c].x % cellWidth == 0)) {
                // Moving right, the wall is this cell's own rightWall.
                cells[enemies[c].cell].rightWall = EMPTY;
            }
            enemies[c].x += cellWidth / 4;
            enemies[c].direction = 3;
            enemies[c].subStep++;
            enemies[c].diagonal = 0;
            return true;
        }
        return false;
    }

    /**
     * Makes one diagonal sub-step toward the player (5 px on one axis, 7 px on the other). offx and
     * offy are the player's pixel offsets on the two axes. When either is 0, no branch matches and
     * it returns false, so a 105 enemy sharing the player's row or column falls back to a straight
     * move. From a corner, any FIXED_WALL on the two L-shaped routes, or a block in the target
     * cell, stops it; BREAKABLE_WALL walls there are cleared by breakDiagonalWalls instead.
     */
    public boolean tryMoveDiagonal(int c) {
        // i is the row stride, so cell - i is the cell above and cell + i the cell below.
        int i = 6;
        byte cell = enemies[c].cell;
        int offx = cursor.x - enemies[c].x;
        int offy = cursor.y - enemies[c].y;
        if ((offx > 0) && (offy < 0)) {
            // A refusal needs both a blocker and an enemy on a row or column line. Once a step has
            // started, x and y are both between cells, so the step always continues to the
            // diagonal cell. getCellType reports 104 for indexes off the board, so a target
            // outside it counts as a block.
            if ((getCellRight(cell - i) == FIXED_WALL || getCellRight(cell) == FIXED_WALL || getCellAbove(cell) == FIXED_WALL || getCellAbove(cell + 1) == FIXED_WALL || getCellType(cell - columns + 1) == 104) && (enemies[c].y % cellHeight <= 0 || enemies[c].x % cellWidth <= 0)) {
                return false;
            } else if ((enemies[c].y % cellHeight == 0) && (enemies[c].x % cellWidth == 0)) {
                breakDiagonalWalls(3, cell);
            }
            enemies[c].x += cellWidth / 4;
            enemies[c].y -= cellHeight / 4;
            enemies[c].subStep++;
            // With diagonal set to 1, direction holds the breakDiagonalWalls code: 3 here for row
            // - 1 and column + 1. It does not mean the straight-move direction 3.
            enemies[c].direction = 3;
            enemies[c].diagonal = 1;
            return true;
        } else {
            if ((offx > 0) && (offy > 0)) {
                if ((getCellRight(cell + i) == FIXED_WALL || getCellRight(cell) == FIXED_WALL || getCellBelow(cell) == FIXED_WALL || getCellBelow(cell + 1) == FIXED_WALL || getCellType(cell + columns + 1) == 104) && (enemies[c].y % cellHeight <= 0 || enemies[c].x % cellWidth <= 0)) {
                    return false;
                } else if ((enemies[c].y % cellHeight == 0) && (enemies[c].x % cellWidth == 0)) {
                    breakDiagonalWalls(0, cell);
                }
                enemies[c].x += cellWidth / 4;
                enemies[c].y += cellHeight / 4;
                enemies[c].subStep++;
                enemies[c].diagonal = 1;
                enemies[c].direction = 0;
                return true;
            } else {
                if ((offx < 0) && (offy > 0)) {
                    if ((getCellLeft(cell + i) == FIXED_WALL || getCellLeft(cell) == FIXED_WALL || getCellBelow(cell) == FIXED_WALL || getCellBelow(cell - 1) == FIXED_WALL || getCellType(cell + columns - 1) == 104) && (enemies[c].y % cellHeight <= 0 || enemies[c].x % cellWidth <= 0)) {
                        return false;
                    } else if ((enemies[c].y % cellHeight == 0) && (enemies[c].x % cellWidth == 0)) {
                        breakDiagonalWalls(1, cell);
                    }
                    enemies[c].x -= cellWidth / 4;
                    enemies[c].y += cellHeight / 4;
                    enemies[c].subStep++;
                    enemies[c].diagonal = 1;
                    enemies[c].direction = 1;
                    return true;
                } else if ((offx < 0) && (offy < 0)) {
                    if ((getCellLeft(cell - i) == FIXED_WALL || getCellLeft(cell) == FIXED_WALL || getCellAbove(cell) == FIXED_WALL || getCellAbove(cell - 1) == FIXED_WALL || getCellType(cell - columns - 1) == 104) && (enemies[c].y % cellHeight <= 0 || enemies[c].x % cellWidth <= 0)) {
                        return false;
                    } else if ((enemies[c].y % cellHeight == 0) && (enemies[c].x % cellWidth == 0)) {
                        breakDiagonalWalls(2, cell);
                    }
                    enemies[c].x -= cellWidth / 4;
                    enemies[c].y -= cellHeight / 4;
                    enemies[c].subStep++;
                    enemies[c].diagonal = 1;
                    enemies[c].direction = 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the wall flag on the right side of a cell. The rightmost column and negative indexes
     * report FIXED_WALL, so the board edge acts as a wall nothing breaks.
     */
    public int getCellRight(int index) {
        if ((index % 6 < 5) && (index >= 0)) {
            return cells[index].rightWall;
        } else {
            return FIXED_WALL;
        }
    }

    /**
     * Reads the rightWall of the neighbour to the left. Column 0 and negative indexes report
     * FIXED_WALL; in Java -1 % 6 is -1, which fails the > 0 test.
     */
    public int getCellLeft(int index) {
        if ((index % 6 > 0) && (index >= 0)) {
            return getCellRight(index - 1);
        } else {
            return FIXED_WALL;
        }
    }

    /**
     * topWall is the wall above the cell; the top row reports FIXED_WALL.
     */
    public int getCellAbove(int index) {
        if ((index / 6 > 0) && (index >= 0)) {
            return cells[index].topWall;
        } else {
            return FIXED_WALL;
        }
    }

    /**
     * Reads the wall above the cell below; the bottom row reports FIXED_WALL.
     */
    public int getCellBelow(int index) {
        if ((index / 6 < 5) && (index >= 0)) {
            return getCellAbove(index + 6);
        } else {
            return FIXED_WALL;
        }
    }

    /**
     * Reports only blocks (104) and teleports (100). Every other type, including the exit 101 and
     * the cleared 3, reads as 0. Indexes outside 0 to 35 read as 104, so a target off the board
     * counts as blocked.
     */
    public int getCellType(int index) {
        if (index >= 0 && index <= 35) {
            if (cells[index].type == 104) {
                return 104;
            } else if (cells[index].type == 100) {
                return 100;
            }
            return 0;
        } else {
            return 104;
        }
    }

    /**
     * Returns 1 if any live enemy's stored cell equals index, and 0 otherwise.
     */
    public int isEnemyAt(int index) {
        for (int c = 0; c < enemyCount; c++) {
            if (enemies[c].cell == index) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Clears every BREAKABLE_WALL around the 2×2 square that a diagonal step crosses. dir 0
     * means row + 1 and column + 1, 1 means row + 1 and column - 1, 2 means row - 1 and column - 1,
     * 3 means row - 1 and column + 1, matching tryMoveDiagonal.
     */
    public void breakDiagonalWalls(int dir, int cell) {
        int i = 6;
        // Each check reads a wall through the lookups and clears the flag on the cell that stores
        // it: right walls on the left cell of a pair, top walls on the lower cell.
        if (dir == 0) {
            if (getCellRight(cell + i) == BREAKABLE_WALL) {
                cells[cell + i].rightWall = EMPTY;
            }
            if (getCellRight(cell) == BREAKABLE_WALL) {
                cells[cell].rightWall = EMPTY;
            }
            if (getCellBelow(cell) == BREAKABLE_WALL) {
                cells[cell + i].topWall = EMPTY;
            }
            if (getCellBelow(cell + 1) == BREAKABLE_WALL) {
                cells[cell + i + 1].topWall = EMPTY;
            }
        } else if (dir == 1) {
            if (getCellLeft(cell + i) == BREAKABLE_WALL) {
                cells[cell + i - 1].rightWall = EMPTY;
            }
            if (getCellLeft(cell) == BREAKABLE_WALL) {
                cells[cell - 1].rightWall = EMPTY;
            }
            if (getCellBelow(cell) == BREAKABLE_WALL) {
                cells[cell + i].topWall = EMPTY;
            }
            if (getCellBelow(cell - 1) == BREAKABLE_WALL) {
                cells[cell - 1 + i].topWall = EMPTY;
            }
        } else if (dir == 2) {
            if (getCellLeft(cell - i) == BREAKABLE_WALL) {
                cells[cell - i - 1].rightWall = EMPTY;
            }
            if (getCellLeft(cell) == BREAKABLE_WALL) {
                cells[cell - 1].rightWall = EMPTY;
            }
            if (getCellAbove(cell) == BREAKABLE_WALL) {
                cells[cell].topWall = EMPTY;
            }
            if (getCellAbove(cell - 1) == BREAKABLE_WALL) {
                cells[cell - 1].topWall = EMPTY;
            }
        } else if (dir == 3) {
            if (getCellRight(cell - i) == BREAKABLE_WALL) {
                cells[cell - i].rightWall = EMPTY;
            }
            if (getCellRight(cell) == BREAKABLE_WALL) {
                cells[cell].rightWall = EMPTY;
            }
            if (getCellAbove(cell) == BREAKABLE_WALL) {
                cells[cell].topWall = EMPTY;
            }
            if (getCellAbove(cell + 1) == BREAKABLE_WALL) {
                cells[cell + 1].topWall = EMPTY;
            }
        }
    }

    /**
     * Compares every enemy's pixel position with the player's and sets caught on an exact match.
     * It is called right after the player completes a cell.
     */
    public void checkCollision() {
        for (int c = 0; c < enemyCount; c++) {
            if (enemies[c].x == cursor.x && enemies[c].y == cursor.y) {
                caught = true;
                advanceState((short) 110, (short) 105);
            }
        }
    }
}
