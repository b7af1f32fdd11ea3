/*
 * Runs a grid puzzle game on a MIDP device. One background thread reads the static currentState
 * every frameDelay milliseconds and performs that state's action, while screens and the canvas
 * move the machine on through changeState. setupLevel builds a 6x6 board of tile records from
 * LookupTables: fixed and crumbling walls, two teleport ends, an exit and pushable blocks, then
 * places the player and up to two enemies. State 104 animates a player step over four frames,
 * state 105 then moves the enemies toward the player frame by frame, and control returns to state
 * 25. handleCellEvent scores a reached exit, advances the slot's level and saves progress through
 * the record store.
 */
package com.velrerix.wappo2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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

import com.velrerix.framework.DataSaver;
import com.velrerix.framework.utils.StringTable;

    public class GameEngine implements Runnable {

        /**
         * Compared with 12 throughout. When it is 12, restartLevel keeps the current score and
         * level, handleCellEvent leaves the level and slot unchanged, and state 37 shows a
         * different confirmation text. On level 0 the exit also switches the machine to state 12.
         * State 12 resets it to -118.
         */
        public static short pendingAction = -118;
        /**
         * Values are set by state 104: 1 while moving up, 2 left, 3 right and 0 down. These differ
         * from the input codes 1, 2, 5 and 6 that choose the move.
         */
        public static byte moveDirection; // kierunek, w którym porusza się główna postać
        /**
         * Reset to 0 by setupLevel, after the fourth frame of a step, and before each level-0 demo
         * move and each real move begins.
         */
        public static byte moveCounter = 0; // licznik faz ruchu postaci, 4 fazy na jedną kratkę
        /**
         * Values stored in each tile's rightWall and topWall. The player crosses only emptyMarker.
         * Ordinary enemies cross only emptyMarker. A merged enemy (kind 105) may also cross
         * crumblingMarker and resets it to emptyMarker as it does. No one crosses blockMarker.
         */
        static byte emptyMarker = 0, blockMarker = 1, crumblingMarker = 2;

        /**
         * table[levelIndex] is read as five byte arrays: [0] holds counts and the bonus (element 0
         * fixed walls, 1 crumbling walls, 4 level bonus), [1] and [2] hold wall cell pairs, [3]
         * holds (cell, kind) pairs for tiles, and [4] holds (cell, kind) pairs for the player (99)
         * and enemies (102, 103).
         */
        public LookupTables levels = new LookupTables();

        /**
         * enemyCount is the number of live entries in enemies. failCount counts visits to state
         * 110 on this level. expectedSteps is the frame length of an enemy phase, 8 or 12.
         * stepCount counts frames of the current phase.
         */
        public int enemyCount = 0, failCount = 0, expectedSteps, stepCount, tickCount = 0;
        /**
         * Holds the two teleport ends. setupLevel sets both to -1, so a level without teleports
         * matches no cell.
         */
        public byte[] teleportCells;
        public byte levelIndex;  // indeks bieżącego poziomu
        /**
         * levelScores is indexed by save slot: [slot][0] is the slot's level and [slot][1] its
         * score. fieldTexts holds one display name per slot, five slots.
         */
        public static int[][] levelScores = null;
        public static String[] fieldTexts;
        public static byte[] scratchBuffer = null;
        public static int score;

        /**
         * Values use the input codes of state 104: 1 up, 2 left, 5 right, 6 down. moveIndex
         * selects the entry.
         */
        public byte[] stepPatterns = {1, 6, 2, 1, 2, 6, 6}; // ruchy pokazowe na poziomie 0
        /**
         * State 25 increments it before each demo move, so the first move reads entry 0. States 7
         * and 23 reset it to -1, and state 41 ends the demo once it reaches 16.
         */
        public static int moveIndex = -1;
        /**
         * Sized maxTextLength + 3 = 15 chars. copyFieldChars fills it from a text field and trims
         * it in place.
         */
        private static char[] textBuffer = null;

        public static boolean paused, audioOn = false, vibrationOn;
        public static String pendingText = null;

        /**
         * caught is set when an enemy's pixel position equals the player's. It suppresses enemy
         * teleporting and exit scoring, and setupLevel clears it. State 111 sets levelDone.
         */
        public static boolean caught, levelDone;

        /**
         * Copied from table[levelIndex][0][4] when state 25 starts a move, and later multiplied
         * into the level score.
         */
        byte levelBonus = 0;
        /**
         * Most cell arithmetic uses a literal 6. moveEnemyDiagonally uses columnCount when it
         * computes the target cell of a diagonal step.
         */
        public static int columnCount = 6, gridSize = 6; // liczba kolumn i wierszy
        byte exitCell; // kratka wyjścia

        /**
         * run keeps looping only while currentState is above -118, so -118 is both the value
         * before start-up and the value that stops the loop.
         */
        public static short currentState =-118, previousState = -118, savedState = -118;
        /**
         * pauseGame stores the canvas's pending input here and showGameCanvas restores it, so
         * input survives a dialog shown in between.
         */
        int savedAction = -1000;
        public static int frameDelay = 100; // przerwa w animacji MIDP

        public static Wappo2 midlet;
        private static Display display;
        public Thread gameThread = null;
        ScoreSaveThread workerThread = null;
        private AlertScreen messageBox; // tekstowy ekran komunikatu
        public OptionsScreen nameEntryScreen;
        public HighScoreStore highScores;

        GameCanvas gameCanvas; // canvas
        DataSaver recordStore = new DataSaver();

        Mode[] tiles = null;
        Cell playerPos = null;
        StatRecord[] enemies = null;

        // kształt kafelków (cells); kratka na planszy to 6 * wiersz + kolumna
        byte cellWidth = 40, cellHeight = 52;
        int startIndex = 1, stepsPerCell = 4;

        byte lastMove = 0;	
	
        boolean loaded = false;

        LookupTables levelBackup = null;
        boolean resumeFlag = false, pausedFlag = false;
        public static byte maxTextLength = 12;
        boolean moved = false;

        /**
         * playerSteps counts player movement frames since the level started or the player was
         * caught, four per cell. It divides the level bonus.
         */
        int playerSteps = 0, failures = 0;
        public static boolean readyFlag = false, suspended = false;
        // ikony aplikacji i kolekcja ikon do rysowania statusu
        Image aboutIcon, highScoreIcon, settingsIcon, helpIcon, quitIcon, appIcon, skipIcon, continueIcon, restartIcon;
        public Image exitIcon, teleIcon, vWall, hWall;
        // Obiekty grafiki gry
        Image gameBackground = null;
        public Image wStrip, xStrip, yStrip, pStrip;
        public Image flame, diagonal, arrow, cHWall, cVWall, cDHWall, cDVWall, xKill, yKill, pKill; // płonące elementy i symbole śmierci
        public Image wood, wappoSprite, xotSprite, yelSprite, polSprite, teleSprite, flameSprite, ccIcon; // drewno, sprite'y i ikony
        /**
         * Shared by exportImage and exportSound. Each reopens it and closes it on both the success
         * and failure paths.
         */
        FileConnection fileConnection;

        public static long startTime;
        int settingsOrigin = 0;

        private Alert alert = new Alert(null);

        //screen references
        public MainScreen menuScreen;
        public OptionsList optionsList = new OptionsList(this); // odwołanie do metody obsługi dla operacji na liście
		
        private StringTable strings;
        private boolean sleeping = false;
        public static boolean unusedFlag = false;
        public boolean mmsSupported;
        Player midiPlayer = null;
        String midiFile = "wappo2.mid";
        public String resourceName = "wappo2.png";

        /**
         * Order matters. The canvas must exist before changeState, because changeState calls
         * gameCanvas.setPaused. The state must become 212 before the thread starts, because the
         * loop exits at once while currentState is still -118. The worker is handed to the canvas
         * before any frame runs.
         */
        public GameEngine(Wappo2 m) throws Exception {
            midlet = m;
            display = Display.getDisplay(midlet);
            textBuffer = new char[maxTextLength + 3];
            strings = StringTable.getInstance(); // obiekt obsługi tekstu
            gameCanvas = new GameCanvas(this);//canvas
            changeState((short) 212, (short) -118);
            workerThread = new ScoreSaveThread(this);
            pendingText = new String();
            gameCanvas.setWorker(workerThread);
            fieldTexts = new String[5];
            gameThread = new Thread(this);
            gameThread.start();//thread
       }

	 /**
	  * While true, run skips state dispatch but keeps sleeping frameDelay each pass, so the
	  * machine freezes without the thread ending.
	  */
	 public void setSleeping(boolean val) {
        this.sleeping = val;
	}

        public void loadResources() throws Exception {
            // Class.forName throws when the messaging class is absent, so mmsSupported ends false
            // on devices without it and true otherwise.
            try {
                mmsSupported = true;
                Class.forName("javax.wireless.messaging.MessagePart");
            } catch (Exception E) {
                System.out.println("MMS not supported");
                mmsSupported = false;
            }
            final String basePath = "/res/";
            // ładowanie ikon UI i grafiki
            appIcon = Image.createImage("/res/icon.png");
            aboutIcon = Image.createImage("/res/abouticon.png");
            highScoreIcon = Image.createImage("/res/highscore.png");
            settingsIcon = Image.createImage("/res/settingsicon.png");
            helpIcon = Image.createImage("/res/helpicon.png");
            quitIcon = Image.createImage("/res/quiticon.png");
            skipIcon = Image.createImage("/res/skipicon.png");
            restartIcon = Image.createImage("/res/restarticon.png");
            continueIcon = Image.createImage("/res/continueicon.png");
            hWall = Image.createImage("/res/hwall.png");
            vWall = Image.createImage("/res/vwall.png");
            //ładowanie belek i grafiki gry
            gameBackground = Image.createImage(basePath + "bggame.png");
            wStrip = Image.createImage(basePath + "wstrip.png");
            xStrip = Image.createImage(basePath + "xstrip.png");
            yStrip = Image.createImage(basePath + "ystrip.png");
            pStrip = Image.createImage(basePath + "pstrip.png");
            flame = Image.createImage(basePath + "flame.png");
            diagonal = Image.createImage(basePath + "diag.png");
            arrow = Image.createImage(basePath + "arrow.png");
            cHWall = Image.createImage(basePath + "cHWall.png");
            cVWall = Image.createImage(basePath + "cVWall.png");
            cDHWall = Image.createImage(basePath + "cDHWall.png");
            cDVWall = Image.createImage(basePath + "cDVWall.png");
            xKill = Image.createImage(basePath + "xkill.png");
            yKill = Image.createImage(basePath + "ykill.png");
            pKill = Image.createImage(basePath + "pkill.png");
            wood = Image.createImage(basePath + "wood.png");
            wappoSprite = Image.createImage(basePath + "hWappo.png");
            xotSprite = Image.createImage(basePath + "hXot.png");
            yelSprite = Image.createImage(basePath + "hYel.png");
            polSprite = Image.createImage(basePath + "hPol.png");
            teleSprite = Image.createImage(basePath + "hTele.png");
            flameSprite = Image.createImage(basePath + "hFlame.png");
            ccIcon = Image.createImage(basePath + "CCicon.png");
            // konstrukcja komponentów ekranu
            if (exitIcon == null) {
            exitIcon = Image.createImage(basePath + "exit.png");
            }
            if (teleIcon == null) {
            teleIcon = Image.createImage(basePath + "tele.png");
            }
            // Screens are built after every image load has succeeded. A missing resource throws
            // out of the method before any screen exists.
            menuScreen = new MainScreen(this);//menu
            messageBox = new AlertScreen(this);//alert
            nameEntryScreen = new OptionsScreen(this);
            highScores = new HighScoreStore();
        }
        //metody dostępowe
        public DataSaver getRecordStore() {
            return recordStore;
        }
        public ScoreSaveThread getWorkerThread() {
           return workerThread;
        }
        public Display getDisplay() { return display; }
        public HighScoreStore getHighScores() {return this.highScores;}
        /**
         * Each pass runs at most one state's action and then sleeps frameDelay. States with no
         * case, such as the ones reached after a dialog is shown, do nothing and wait until a
         * screen or the canvas calls changeState. The loop ends when currentState drops to -118 or
         * lower, then shuts down the worker and waits for it. Any exception ends the thread.
         */
        public void run() {
            try {
                while (currentState > -118) {
                    if (sleeping) {
                        Thread.sleep(frameDelay);
                        continue;
                    }
                    switch (currentState) {
                        case 1:
                            // States 1 to 4, 7, 27 and 214 call startMusic on every frame while
                            // audio is on. After the first call this only calls start again on the
                            // existing player.
                            if (audioOn) {
                                try {
                                    startMusic();
                                } catch (Exception E) {
                                    System.out.println(" audio!");
                                }
                            }
                            gameCanvas.onEnter();
                            break;
                        case 2:
                            if (audioOn) {
                                try {
                                    startMusic();
                                } catch (Exception E) {
                                    System.out.println(" audio!");
                                }
                            }
                            gameCanvas.checkLoseTimeout();
                            break;
                        case 3:
                            if (audioOn) {
                                try {
                                    startMusic();
                                } catch (Exception E) {
                                    System.out.println(" audio!");
                                }
                            }
                            gameCanvas.onTick();
                            break;
                        case 4:
                            if (audioOn) {
                                try {
                                    startMusic();
                                } catch (Exception E) {
                                    System.out.println(" audio!");
                                }
                            }
                            gameCanvas.checkOvertime();
                            break;
                        case 6:
                            gameCanvas.exitGame();
                            break;
                        case 7:
                            moveIndex = -1;
                           System.gc();
                            if (audioOn) {
                                try {
                                    startMusic();
                                } catch (Exception E) {
                                    System.out.println(" audio123!!" + audioOn);
                                }
                            }
                            menuScreen.showMainMenu();
                            break;
                        case 9:
                            nameEntryScreen.showOptions();
                            break;
                        case 12:
                            pendingAction = -118;
                            // The target is passed with currentState as the expected state, so the
                            // move to 13 always happens.
                            menuScreen.showMessage(StringTable.get((short) 7), StringTable.get((short) 43), (byte) 2);
                            changeState((short) 13, currentState); // stan nastepny
                            break;
                        case 15:
                            menuScreen.showAbout(StringTable.get((short) 14));
                            break;
                        case 16:
                            messageBox.showConfirm(StringTable.get((short) 79), StringTable.get((short) 16));
                            changeState((short) 17, (short) 16);
                            break;
                        case 21:
                            menuScreen.showSlotList();
                            changeState((short) 22, (short) 21);
                            break;
                        case 23:
                            moveIndex = -1;
                            // Saves the slot data before handing command 112 to the canvas.
                            // moveIndex is reset so a following demo starts from the first entry.
                            recordStore.save();
                            gameCanvas.handleCommand((byte) 112);
                            break;
                        case 24:
                            // setupLevel rebuilds the board first, so state 25 never sees a partly
                            // built level.
                            setupLevel();
                            changeState((short) 25, (short) 24);
                            break;
                        case 25:
                            // Nothing happens unless suspended is true, which showGameCanvas sets.
                            // On level 0 the move to 41 is made first, so the later changeState to
                            // 104 expecting 25 fails, and the demo goes through 41. On other
                            // levels a pending canvas input (anything but -555) starts a step in
                            // 104.
                            if (suspended) {
                                if (levelIndex < 1) { // poziom pokazowy: kolejny ruch z listy
                                    moveIndex++;
                                    gameCanvas.lastKey = -555;
                                    moveCounter = 0;
                                    changeState((short) 41, (short) 25);
                                } else if (levelIndex >= 101) {
                                    gameCanvas.handleCommand((byte) 113);
                                }
                                if (gameCanvas.pendingAction != -555) {
                                    // The bonus is refreshed on each move start, so it always
                                    // matches the level being played when the exit is reached.
                                    levelBonus = this.levels.table[levelIndex][0][4];
                                    moveCounter = 0;
                                    changeState((short) 104, (short) 25);
                                }
                                    gameCanvas.requestRepaint();
                            }   
                            break;
                        case 27:
                           if (audioOn) {
                                try {
                                    startMusic();
                                } catch (Exception E) {
                                    System.out.println(" audio123!!" + audioOn);
                                }
                            }
                           menuScreen.showOptions();
                            break;
                        case 28: // sprawdzenie, czy jest jakiś rekord w najlepszych wynikach
                            if (HighScoreStore.bestScore <= 0) {
                                messageBox.showMessage(StringTable.get((short) 4), StringTable.get((short) 6));
                                changeState((short) 29, (short) 28);
                            } else {
                                OptionsScreen.nickField.setString(HighScoreStore.bestName);
                                changeState((short) 44, (short) 28);
                            }
                            break;
                        case 31:
                            midlet.exit();
                            break;
                        case 32:
                           menuScreen.showCodeEdit(menuScreen.selectedIndex);
                            break;
                        case 34:
                                if (menuScreen.slotNameField.size() > 0 && copyFieldChars(menuScreen.slotNameField) > 0) {
                                saveAndReturn(); // zapis i powrót do stanu 21
                           } else {
                              changeState((short) 209, (short) 34);
                           }
                            break;
                        case 36:
                            setSlotLevel(menuScreen.selectedIndex, (byte) 0);
                            setLevelScore(menuScreen.selectedIndex, 0);
                            setDefaultName(menuScreen.selectedIndex);
                            menuScreen.slotList.set(menuScreen.selectedIndex, new String(getFieldText(menuScreen.selectedIndex)), null);
                            recordStore.save();
                            changeState((short) 21, (short) 36);
                            break;
                        case 37:
                            pauseGame();
                            if (pendingAction == 12) {
                                messageBox.showConfirm(StringTable.get((short) 15), StringTable.get((short) 80));
                            } else {
                                messageBox.showConfirm(StringTable.get((short) 15), StringTable.get((short) 17));
                            }
                            changeState((short) 42, (short) 37);
                            break;
                        case 38:
                            messageBox.showConfirm(StringTable.get((short) 15), StringTable.get((short) 17));
                            changeState((short) 18, (short) 38);
                            break;
                        case 39:
                            messageBox.showConfirm(StringTable.get((short) 26), StringTable.get((short) 27));
                            changeState((short) 35, (short) 39);
                            break;
                        case 41:
                            if (!suspended) {
                                showGameCanvas();
                            }
                            // Canvas key codes 8 or -5 end the wait at once. Otherwise the loop
                            // stays in 41 until moveIndex reaches 16. Each exit resets lastKey to
                            // -555 so the same key is not seen twice.
                            if (gameCanvas.lastKey == 8 || gameCanvas.lastKey == -5) {
                                changeState((short) 104, (short) 41);
                                gameCanvas.lastKey = -555;
                                break;
                            } else {
                                if (moveIndex == 16) {
                                    changeState((short) 104, (short) 41);
                                    gameCanvas.lastKey = -555;
                                }
                            }
                            break;
                        case 43:
                            nameEntryScreen.finishScoreClear();
                            break;
                        case 44:
                            nameEntryScreen.showBestScore();
                            changeState((short) 45, (short) 44);
                            break;
                        case 81:
                            nameEntryScreen.showScoreEntry();
                            changeState((short) 82, (short) 81);
                            break;
                        case 83:
                           nameEntryScreen.startScoreSave();
                            break;
                        case 84:
                            nameEntryScreen.finishScoreSave();
                            break;
                        case 90:
                            messageBox.showMessage(StringTable.get((short) 51), StringTable.get((short) 68));
                            changeState((short) 91, (short) 90);
                            break;
                        case 92:
                            messageBox.showMessage(StringTable.get((short) 69), StringTable.get((short) 30));
                            changeState((short) 93, (short) 92);
                            break;
                        case 99:
                            messageBox.showMessage(StringTable.get((short) 51), StringTable.get((short) 68));
                            changeState((short) 100, (short) 99);
                            break;
                        case 101:
                            messageBox.showConfirm(StringTable.get((short) 4), StringTable.get((short) 54));
                            changeState((short) 102, (short) 101);
                            break;
                        case  103: gameCanvas.requestRepaint();
                            break;
                        case 104:
                            // pendingAction: kierunek ruchu gracza
                            if (levelIndex == 0) {
                                // On the demo level the direction comes from
                                // stepPatterns[moveIndex] and overrides any real input.
                                gameCanvas.requestRepaint();
                                gameCanvas.pendingAction = stepPatterns[moveIndex];
                            }
                            switch (gameCanvas.pendingAction) {
                                case 1:
                                    // Input codes are 1 up, 2 left, 5 right and 6 down. Any other
                                    // code only clears the input. A step starts only through an
                                    // emptyMarker edge, and grid borders read as blockMarker.
                                    if (getTopWall(playerPos.cell) == emptyMarker) { // brak ściany u góry
                                        playerSteps++;
                                        // A block is pushed when the edge behind it is empty and
                                        // the cell beyond is not a teleport, block, off-grid or
                                        // enemy cell. For example, with the player at 20 and a
                                        // block at 14, the block moves to 8 and 14 becomes kind 3.
                                        // Once pushed, the next frames find kind 3 ahead and
                                        // continue normally.
                                        if ((tiles[playerPos.cell - 6].kind == 104) && (getTopWall(playerPos.cell - 6) == emptyMarker) && (getCellKind(playerPos.cell - 12) != 100) && (getCellKind(playerPos.cell - 12) != 104) && (isEnemyAt(playerPos.cell - 12) != 1)) { // przesunięcie bloku o jedną kratkę
                                            tiles[playerPos.cell - 6].kind = 3;
                                            tiles[playerPos.cell - 12].kind = 104;
                                        }
                                        // A block that could not be pushed cancels the whole step.
                                        // playerSteps was already increased, so a blocked push
                                        // still lowers the level score.
                                        if (tiles[playerPos.cell - 6].kind == 104) { // blok nie dał się przesunąć
                                            gameCanvas.pendingAction = -555;
                                            break;
                                        }
                                        moveDirection = 1;
                                        moveCounter++;
                                        // Each frame moves a quarter cell, cellHeight / 4 = 13
                                        // pixels, so four frames cover exactly one 52-pixel row.
                                        playerPos.y -= cellHeight / 4;
                                        // The cell index changes only on the fourth frame. Until
                                        // then playerPos.cell keeps the cell being left.
                                        if (moveCounter == 4) {
                                            // The state changes to 105 before checkPlayerCollision
                                            // and handleCellEvent, because both only switch to 110
                                            // when the state is still 105. resetEnemyWaits runs
                                            // last, so enemies begin a fresh phase after any
                                            // teleport or exit handling.
                                            playerPos.cell -= 6;
                                            moveCounter = 0;
                                            stepCount = 0;
                                            changeState((short) 105, (short) 104); // kolej na ruch przeciwników
                                            gameCanvas.pendingAction = -555;
                                            checkPlayerCollision();
                                            handleCellEvent();
                                            resetEnemyWaits();
                                        }
                                    } else {
                                        gameCanvas.pendingAction = -555;
                                    }
                                    break;
                                case 2:
                                    // Mirrors the upward case with cell - 1 and a 10-pixel quarter
                                    // step. getLeftWall reports blockMarker in column 0, so cell -
                                    // 1 never wraps to the previous row.
                                    if (getLeftWall(playerPos.cell) == emptyMarker) {
                                        playerSteps++;
                                        if ((tiles[playerPos.cell - 1].kind == 104) && (getLeftWall(playerPos.cell - 1) == emptyMarker) && (getCellKind(playerPos.cell - 2) != 100) && (getCellKind(playerPos.cell - 2) != 104) && (isEnemyAt(playerPos.cell - 2) != 1)) {
                                            tiles[playerPos.cell - 1].kind = 3;
                                            tiles[playerPos.cell - 2].kind = 104;
                                        }
                                        if (tiles[playerPos.cell - 1].kind == 104) {
                                            gameCanvas.pendingAction = -555;
                                            break;
                                        }
                                        moveDirection = 2;
                                        moveCounter++;
                                        playerPos.x -= cellWidth / 4;
                                        if (moveCounter == 4) {
                                            playerPos.cell--;
                                            moveCounter = 0;
                                            changeState((short) 105, (short) 104);
                                            stepCount = 0;
                                            gameCanvas.pendingAction = -555;
                                            checkPlayerCollision();
                                            handleCellEvent();
                                            resetEnemyWaits();
                                        }
                                    } else {
                                        gameCanvas.pendingAction = -555;
                                    }
                                    break;
                                case 5:
                                    // getRightWall reports blockMarker in column 5, so cell + 1
                                    // and cell + 2 are only reached while they are still in the
                                    // same row.
                                    if (getRightWall(playerPos.cell) == emptyMarker) {
                                        playerSteps++;
                                        if ((tiles[playerPos.cell + 1].kind == 104) && (getRightWall(playerPos.cell + 1) == emptyMarker) && (getCellKind(playerPos.cell + 2) != 100) && (getCellKind(playerPos.cell + 2) != 104) && (isEnemyAt(playerPos.cell + 2) != 1)) {
                                            tiles[playerPos.cell + 1].kind = 3;
                                            tiles[playerPos.cell + 2].kind = 104;
                                        }
                                        if (tiles[playerPos.cell + 1].kind == 104) {
                                            gameCanvas.pendingAction = -555;
                                            break;
                                        }
                                        moveDirection = 3;
                                        moveCounter++;
                                        playerPos.x += cellWidth / 4;
                                        if (moveCounter == 4) {
                                            playerPos.cell++;
                                            moveCounter = 0;  // przewijanie 4 kroki
                                            changeState((short) 105, (short) 104);
                                            stepCount = 0;
                                            gameCanvas.pendingAction = -555;
                                            checkPlayerCollision();
                                            handleCellEvent();
                                            resetEnemyWaits();
                                        }
                                    } else {
                                        gameCanvas.pendingAction = -555;
                                    }
                                    break;
                                case 6:
                                    // getBottomWall reports blockMarker in row 5, so cell + 6 is
                                    // always a valid tile here. A push target at cell + 12 below
                                    // the grid reads as a block through getCellKind.
                                    if (getBottomWall(playerPos.cell) == emptyMarker) {
                                        playerSteps++;
                                        if ((tiles[playerPos.cell + 6].kind == 104) && (getBottomWall(playerPos.cell + 6) == emptyMarker) && (getCellKind(playerPos.cell + 12) != 100) && (getCellKind(playerPos.cell + 12) != 104) && (isEnemyAt(playerPos.cell + 12) != 1)) {
                                            tiles[playerPos.cell + 6].kind = 3;
                                            tiles[playerPos.cell + 12].kind = 104;
                                        }
                                        if (tiles[playerPos.cell + 6].kind == 104) {
                                            gameCanvas.pendingAction = -555;
                                            break;
                                        }
                                        moveDirection = 0;
                                        moveCounter++;
                                        playerPos.y += cellHeight / 4;
                                        if (moveCounter == 4) {
                                            playerPos.cell += 6;
                                            moveCounter = 0;
                                            stepCount = 0;
                                            changeState((short) 105, (short) 104);
                                            gameCanvas.pendingAction = -555;
                                            checkPlayerCollision();
                                            handleCellEvent();
                                            resetEnemyWaits();
                                        }
                                    } else {
                                        gameCanvas.pendingAction = -555;
                                    }
                                    break;
                                default:
                                    gameCanvas.pendingAction = -555;
                                    break;
                            }
                            gameCanvas.requestRepaint();
                            break;
                        case 105:
                            // One frame of the enemy phase. The phase ends when stepCount reaches
                            // expectedSteps: 8 frames for two cells, or 12 after a merge.
                            stepCount++; // kolejny krok przeciwników
                            for (int index = 0; index < enemyCount; index++) {
                                // stepsUsed counts frames used in the current enemy phase, up to cellsPerTurn
                                // cells of four frames each: 2 * 4 = 8 normally, or 3 * 4 = 12
                                // once merged. An enemy at the limit, including one pushed there
                                // by a teleport or merge, stands still until resetEnemyWaits.
                                if (enemies[index].stepsUsed < enemies[index].cellsPerTurn * 4) {
                                    // stepsUsed grows every frame whether or not a move succeeds, so a
                                    // blocked enemy still uses up its phase.
                                    enemies[index].stepsUsed++;
                                    // Kind 102 tries vertical first and falls back to horizontal.
                                    // Kind 103 does the reverse. Each move method only acts when
                                    // the enemy is aligned on the other axis, so a step in
                                    // progress finishes before the axis changes.
                                    if (enemies[index].kind == 102) {
                                        moved = moveEnemyVertically(index);
                                        if (moved == false) {
                                            moved = moveEnemyHorizontally(index);
                                        }
                                    } else {
                                        if (enemies[index].kind == 103) {
                                            moved = moveEnemyHorizontally(index);
                                            if (moved == false) {
                                                moved = moveEnemyVertically(index);
                                            }
                                        } else {
                                            // A merged enemy (105) chooses its direction only on
                                            // the first frame of each cell (stepsUsed 1, 5 or 9),
                                            // trying diagonal, then horizontal, then vertical.
                                            // chosenMove remembers the choice so the other three frames
                                            // finish the same step.
                                            if ((enemies[index].kind == 105) && (enemies[index].stepsUsed % 4 == 1)) {
                                                moved = moveEnemyDiagonally(index);
                                                if (moved == true) {
                                                    enemies[index].chosenMove = 0;
                                                }
                                                if (moved == false) {
                                                    moved = moveEnemyHorizontally(index);
                                                    if (moved == true) {
                                                        enemies[index].chosenMove = 1;
                                                    }
                                                }
                                                if (moved == false) {
                                                    moved = moveEnemyVertically(index);
                                                    if (moved == true) {
                                                        enemies[index].chosenMove = 2;
                                                    }
                                                }
                                            } else {
                                                if (enemies[index].kind == 105) {
                                                    if (enemies[index].chosenMove == 0) {
                                                        moved = moveEnemyDiagonally(index);
                                                    } else {
                                                        if (enemies[index].chosenMove == 1) {
                                                            moved = moveEnemyHorizontally(index);
                                                        } else {
                                                            if (enemies[index].chosenMove == 2) {
                                                                moved = moveEnemyVertically(index);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Catching compares exact pixels, so it registers only where
                                    // both stand on the same grid point, never mid-step.
                                    if (enemies[index].x == playerPos.x && enemies[index].y == playerPos.y) {
                                        caught = true;
                                        changeState((short) 110, (short) 105);
                                    }
                                    // Integer division means the cell index changes at different
                                    // frames per direction. Moving right from x = 80 passes 90,
                                    // 100 and 110 in column 2 and reaches column 3 only at 120.
                                    // Moving left, x = 70 already gives 70 / 40 = column 1 after
                                    // the first quarter.
                                    enemies[index].cell = (byte)(enemies[index].y / cellHeight * 6 + enemies[index].x / cellWidth); // przelicza kafelek, w którym jest przeciwnik, z x,y i kształtu kafelka
                                    // quarterStep counts quarter steps within the current cell. After the
                                    // fourth the enemy is aligned again. Teleports are then
                                    // resolved, unless the player was just caught, and enemies
                                    // sharing a position are merged.
                                    if (enemies[index].quarterStep == 4) {
                                        enemies[index].quarterStep = 0;
                                        if (caught == false) {
                                            handleEnemyCell(index);
                                        }
                                        mergeEnemies();
                                    }
                                }
                            }
                            gameCanvas.requestRepaint();
                            // The check is repeated against currentState, so a catch that already
                            // switched to 110 during this frame is not overwritten by 25.
                            if (stepCount == expectedSteps) if (currentState == 105) {
                               changeState((short) 25, (short) 105);
                            }
                            break;
                        case 110:
                            // Clearing playerSteps here means the next exit score counts only the
                            // route walked after this catch.
                            playerSteps = 0;
                            if (isVibrationEnabled()) {
                                display.vibrate(800);
                            }
                            gameCanvas.requestRepaint();
                            try {
                                Thread.sleep(200); // przerwa 200 ms
                            }
                            catch(Exception Ee) {}
                           // The state stays 110 across frames unless something else changes it.
                           // Each visit vibrates, repaints and waits 200 ms, then raises failCount
                           // or, once failCount is 2, moves to 111.
                           if (failCount == 2) {
                                changeState((short) 111, (short) 110);
                           } else {
                               failCount++;
                            }
                            break;
                        case 111:
                            // previousState is recorded before the two-second game-over pause,
                            // then suspended is cleared and levelDone set.
                            previousState = currentState;
                           gameCanvas.requestRepaint();
                            gameCanvas.showGameOver();
                            try {
                                Thread.sleep(2000);
                            }
                            catch(Exception Ee){}
                            resumeFromPause();
                           levelDone = true;
                            break;
                        case 112:
                            nameEntryScreen.startScoreClear();
                            break;
                        case 191:
                            nameEntryScreen.showHelp();
                            changeState((short) 192, (short) 191);
                            break;
                        case 201:
                            messageBox.showMessage(StringTable.get((short) 69), StringTable.get((short) 67));
                            changeState((short) 202, (short) 201);
                            break;
                        case 203:
                            // pauseGame clears suspended and keeps the pending input before the
                            // result screen replaces the canvas.
                            pauseGame();
                            menuScreen.showResult(StringTable.get((short) 66));
                            changeState((short) 204, (short) 203);
                            break;
                        case 206:
                            messageBox.showConfirm(StringTable.get((short) 40), StringTable.get((short) 42));
                            changeState((short) 207, (short) 206);
                            break;
                        case 208:
                            // copyFieldChars returns the trimmed length, so a name made only of
                            // spaces or control characters counts as empty and leads to state 33
                            // instead of saving.
                            if (menuScreen.slotNameField.size() > 0 && copyFieldChars(menuScreen.slotNameField) > 0) {
                                saveAndReturn();
                            } else {
                                changeState((short) 33, (short) 208);
                            }
                            break;
                        case 209:
                            messageBox.showMessage(StringTable.get((short) 40), StringTable.get((short) 50));
                            changeState((short) 210, (short) 209);
                            break;
                        case 212:
                           gameCanvas.show();
                            break;
                        case 213: gameCanvas.onUpdate();
                            break;
                        case 214:
                            if (audioOn) {
                                try {
                                    startMusic();
                                } catch (Exception E) {
                                    System.out.println(" audio!");
                                }
                            }
                            gameCanvas.checkTimeout();
                            break;
                        case 215:
                            messageBox.showMessage(StringTable.get((short) 51), StringTable.get((short) 68));
                            changeState((short) 216, (short) 215);
                            break;
                    }
                    Thread.sleep(frameDelay);
                }
                workerThread.shutdown();
                workerThread.join();
            } catch (Exception Ee) {
                Ee.printStackTrace();
            }
        }

        /**
         * A null field is ignored. Otherwise the slot's stored name is put into the field for
         * editing.
         */
        public void loadFieldText(int index, TextField field) {
            if (field == null) {return;}
            field.setString(fieldTexts[index]);
        }
        public String getFieldText(int index) {return fieldTexts[index];}

        /**
         * Both setters write into the slot row of levelScores, which must already have been
         * allocated for that slot.
         */
        public void setSlotLevel(int index, byte value) { levelScores[index][0] = value; }
        public void setLevelScore(int index, int value) {levelScores[index][1] = value;}

        /**
         * The name is StringTable entry 3 followed by the one-based slot number, so slot 0 gets
         * the suffix 1 and slot 4 the suffix 5.
         */
        public void setDefaultName(int index) {
            fieldTexts[index] = new StringBuffer().append(StringTable.get((short) 3))
                .append(new Byte((byte) (index + 1)).toString()).toString(); // domyślna nazwa z numerem slotu
        }
        public int getSlotLevel(int index) {return levelScores[index][0];}
        public int getLevelScore(int index) {return levelScores[index][1];}

        public void setScore(int value) { score = value;}

        //zapisywanie nazwy i powrót do listy slotów
        public void saveAndReturn() throws Exception {
            // The slot name is copied from the field, shown in the slot list, saved, and the state
            // returns to 21 unconditionally.
            readFieldText(menuScreen.selectedIndex, menuScreen.slotNameField);
            menuScreen.slotList.set(menuScreen.selectedIndex, new String(getFieldText(menuScreen.selectedIndex)), null);
            recordStore.save();
            changeState((short) 21, currentState);
        }

        /**
         * getChars copies the field into textBuffer, and the count is cast to byte before
         * trimming. The buffer is changed in place, and only the trimmed length comes back.
         */
        public byte copyFieldChars(TextField field) {
            return trimSpaces(textBuffer, (byte) field.getChars(textBuffer));
        }

        /**
         * Every char with code 32 or lower counts as white space, control characters included.
         * Each leading one is removed by shifting the rest left one place, then trailing ones are
         * dropped by shortening len. For example, "  ab " with len 5 is shifted twice to "ab" plus
         * a space with len 3, then trimmed to 2. A null buffer returns 0.
         */
        public static byte trimSpaces(char[] buf, byte len) {
            if (buf == null) { return 0;}
            int whiteSpace = 32; // spacja (ASCII 32)
            byte start = 0;
            while (buf[0] <= whiteSpace && len > 0) {
               start = 0;
                while (start < len - 1){
                    buf[start] = buf[(start + 1)];
                    start++;
                }
                len--;
            }
            while (len > 0 && buf[len - 1] <= whiteSpace) {
                len--;
            }
            return len;
        }

        /**
         * A null field is ignored. Otherwise the slot name is replaced by the field's text, spaces
         * included.
         */
        public void readFieldText(int index, TextField field) {
            if (field == null) { return; }
            fieldTexts[index] = field.getString();
        }

        public void setPaused(boolean value) { paused = value;}
        /**
         * Only an actual change acts: switching off stops the player and switching on starts it.
         * Setting the current value again does nothing.
         */
        public void setAudioEnabled(boolean value) {
            if ((audioOn == true) && (value == false)) {
                audioOn = value;
                stopMusic();
            } else if ((audioOn == false) && (value == true)) {
                audioOn = value;
                startMusic(); }
        }
        public void setVibration(boolean value) {vibrationOn = value;}

        /**
         * The MIDI player is built once from the bundled resource, realized, prefetched, set to
         * full volume and looped indefinitely (loop count -1). Later calls only call start on that
         * player. Any failure is printed and leaves audio silent.
         */
        public void startMusic() {
            try {
                if (midiPlayer == null) {
                    midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/wappo2.mid"), "audio/midi");
                    midiPlayer.realize();
                    midiPlayer.prefetch();
                    VolumeControl midiVolumeControl = (VolumeControl)((Controllable) midiPlayer).getControl("VolumeControl");
                    midiVolumeControl.setLevel(100);
                    midiPlayer.setLoopCount(-1); // nieskonczonosc
                    midiPlayer.start();
                } else {
                    midiPlayer.start(); }
            } catch (Exception excp) { System.out.println("Test excp" + excp); }
        }
        /**
         * stop keeps the player, so a later startMusic resumes it without rebuilding it.
         */
        public void stopMusic() {
            try {
                if (midiPlayer != null) {
                    midiPlayer.stop(); }
            } catch (Exception e) {}
        }

        public boolean isPaused() {
            return paused;
        }

        public boolean isAudioEnabled() {
           return audioOn;
        }

        public boolean isVibrationEnabled() { return vibrationOn;}

       //eksportowanie obrazu do pliku
        public byte exportImage() {
            // The name is cut at the first dot and ".png" is appended, which rebuilds
            // "wappo2.png". An existing target file is deleted and created again so no old bytes
            // remain. Data is copied in 256-byte chunks. The result is 0 on success and -1 on
            // failure. Either way the canvas is shown and the state moves to 23 only if it is
            // still 204.
            resourceName = "wappo2.png";
            int result = -1;
            DataInputStream dis = null;
            DataOutputStream dstr = null;
            try {
                dis = new DataInputStream(getClass().getResourceAsStream("/res/" + resourceName));
                System.out.println("Image size == " + dis.available());
                resourceName = resourceName.substring(0, resourceName.indexOf("."));
                resourceName = resourceName.concat(".png");
                fileConnection = (FileConnection) Connector.open("file://" + "/fs/MyStuff/Pictures/" + resourceName, Connector.READ_WRITE);
                if (!fileConnection.exists()) {
                   fileConnection.create();
                } else {
                    fileConnection.delete();
                   fileConnection.create(); }
                dstr = fileConnection.openDataOutputStream();
                byte buf[] = new byte[256];
                int size = 0;
                while ((size = dis.read(buf)) > 0) {
                    dstr.write(buf, 0, size); }
                fileConnection.close();
                dis.close();
                dstr.close();
                result = 0;
            } catch (Exception e) {
                try {
                    if (dis != null) dis.close();
                    if (dstr != null) dstr.close();
                    if (fileConnection != null) fileConnection.close();
                } catch (Exception e2) { }
                showGameCanvas();
                gameCanvas.requestRepaint();
                changeState((short) 23, (short) 204);
                return (byte)result; }
            showGameCanvas();
            gameCanvas.requestRepaint();
            changeState((short) 23, (short) 204);
            return (byte)result; }


        //eksport pliku dźwiękowego MIDI
        public byte exportSound() {
            // Same copy loop as exportImage, but an existing target file is opened as it is
            // instead of being deleted and recreated. Both outcomes return to the canvas and
            // request state 23 from 204, with result 0 or -1.
            int result = -1;
            resourceName = "wappo2.mid";
            InputStream iStrm = null;
            OutputStream ostr = null;
            try {
                iStrm = getClass().getResourceAsStream("/res/" + resourceName);//wejście
                fileConnection = (FileConnection) Connector.open("file://" + "/fs/MyStuff/Sounds/" + resourceName, Connector.READ_WRITE);
                if (!fileConnection.exists()) {
                    fileConnection.create(); }
                ostr = fileConnection.openOutputStream(); // wyjście
                int bytesToRead = 0;
                byte buf[] = new byte[256];
                while ((bytesToRead = iStrm.read(buf)) > 0) {
                    ostr.write(buf, 0, bytesToRead); }
                fileConnection.close();
                ostr.close();
                iStrm.close();
                result = 0;
            }
            catch (Exception excp) {
                try {
                    if (iStrm != null) iStrm.close();
                    if (ostr != null) ostr.close();
                    if (fileConnection != null) fileConnection.close();
                } catch (Exception e) { }
                showGameCanvas();
                gameCanvas.requestRepaint();
                changeState((short) 23, (short) 204);
                return (byte)result; }
            showGameCanvas();
            gameCanvas.requestRepaint();
            changeState((short) 23, (short) 204);
            return (byte)result; }

        // przygotowanie planszy bieżącego poziomu
        void setupLevel() {
            // Everything runs inside one try block, and any exception is printed as an empty line,
            // leaving the board as far as it was built. The back buffer is redrawn from the
            // background, and level 0 gets no arrow.
            try {
                moveCounter = 0;
                caught = false;
                levelDone = false;
                gameCanvas.backGraphics.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
                if (levelIndex != 0) {
                   gameCanvas.backGraphics.drawImage(arrow, 220, 308, Graphics.LEFT | Graphics.TOP);
                }
                failCount = 0;
                int teleportIndex = 0;
                playerPos = new Cell();
                teleportCells = new byte[2];
                teleportCells[0] = -1;
                teleportCells[1] = -1;
                enemyCount = 0;
                // Room for exactly two enemies, so the actor list of a level may name at most two
                // of kinds 102 and 103.
                enemies = new StatRecord[2];
                expectedSteps = 0;
                // place Enemy instances, limit 2
                for (int index = 1; index < this.levels.table[levelIndex][4].length; index+=2) {
                    // Actor entries are (cell, kind) pairs, so the loop reads kinds at odd indices
                    // and cells just before them.
                    if (this.levels.table[levelIndex][4][index] == 99)  {
                        playerPos.cell = this.levels.table[levelIndex][4][(index - 1)];
                        // Pixel position is column times cellWidth (40) and row times cellHeight
                        // (52). For example, cell 14 is column 2 and row 2, so it sits at (80,
                        // 104).
                        playerPos.x = ((playerPos.cell % 6) * cellWidth);
                        playerPos.y = ((playerPos.cell / 6) * cellHeight);
                    } else {
                        if ((this.levels.table[levelIndex][4][index] == 102) || (this.levels.table[levelIndex][4][index] == 103)) {
                            enemies[enemyCount] = new StatRecord();
                            enemies[enemyCount].cell = this.levels.table[levelIndex][4][(index - 1)];
                            enemies[enemyCount].x = ((enemies[enemyCount].cell % 6) * cellWidth);
                            enemies[enemyCount].y = ((enemies[enemyCount].cell / 6) * cellHeight);
                            enemies[enemyCount].kind = this.levels.table[levelIndex][4][index];
                            enemies[enemyCount].stepsUsed = 0;
                            enemies[enemyCount].cellsPerTurn = 2;
                            enemies[enemyCount].direction = 0;
                            enemies[enemyCount].quarterStep = 0;
                            enemies[enemyCount].diagonal = 0;
                            // Every enemy found sets the phase length to 8 frames, two cells of
                            // four frames each, matching cellsPerTurn 2.
                            expectedSteps = 8;
                            enemyCount++; }
                    }
                }
                tiles = new Mode[36];
                int index = 0;
                while (index < 36) {
                    tiles[index] = new Mode();
                    // index holds each tile's own index.
                    tiles[index].index = (byte) index;
                    index++;
                }
                index = 0;
                // Fixed walls are cell pairs. A difference of 1 sets rightWall of the first listed
                // cell, so the left cell must come first. A difference of 6 or more sets topWall
                // of the second listed cell, so the upper cell must come first. For example, (8,
                // 9) blocks between 8 and 9, and (8, 14) sets tiles[14].topWall.
                while (index < this.levels.table[levelIndex][0][0] * 2) {
                    byte firstCell = this.levels.table[levelIndex][1][index];
                    // place walls which are constant for the level
                    if (Math.abs(this.levels.table[levelIndex][1][(index + 1)] - this.levels.table[levelIndex][1][index]) == 1) {
                        tiles[this.levels.table[levelIndex][1][index]].rightWall = blockMarker;
                        gameCanvas.backGraphics.drawImage(vWall, gameCanvas.columnX(firstCell) + (cellWidth - 3) + gameCanvas.offsetX, gameCanvas.rowY(firstCell) + gameCanvas.offsetY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        if (Math.abs(this.levels.table[levelIndex][1][(index + 1)] - this.levels.table[levelIndex][1][index]) >= 6) {
                            tiles[this.levels.table[levelIndex][1][(index + 1)]].topWall = blockMarker;
                            // The horizontal wall is drawn cellHeight - 3 pixels below the top of
                            // the first listed cell, along the bottom edge of the upper cell.
                            gameCanvas.backGraphics.drawImage(hWall,  gameCanvas.columnX(firstCell) + gameCanvas.offsetX, gameCanvas.rowY(firstCell) + gameCanvas.offsetY + (cellHeight - 3), Graphics.LEFT | Graphics.TOP);  }
                    }
                    index += 2; }
                index = 0;
                // These are the crumblingMarker walls from table[levelIndex][2], counted by
                // table[levelIndex][0][1], using the same pair layout. They are not drawn onto the
                // back buffer here.
                while (index < (this.levels.table[levelIndex][0][1] * 2)) {
                    if (Math.abs(this.levels.table[levelIndex][2][(index + 1)] - this.levels.table[levelIndex][2][index]) == 1) {
                        tiles[this.levels.table[levelIndex][2][index]].rightWall = crumblingMarker;
                    } else {
                        if (Math.abs(this.levels.table[levelIndex][2][(index + 1)] - this.levels.table[levelIndex][2][index]) >= 6) {
                            tiles[this.levels.table[levelIndex][2][(index + 1)]].topWall = crumblingMarker;
                        }
                    }
                    index += 2; }
                index = 1;
                // table[levelIndex][3] holds (cell, kind) pairs: 100 is a teleport end, 101 the
                // exit and 104 a pushable block. Other kinds are ignored. teleportCells has room
                // for exactly two teleport ends, so a level may list at most two.
                while (index < this.levels.table[levelIndex][3].length) {
                    byte cell = this.levels.table[levelIndex][3][(index - 1)];
                    switch (this.levels.table[levelIndex][3][index]) {
                        case 100:
                            tiles[cell].kind = 100;
                            // teleportIndex starts at 0 for each level, so the first listed
                            // teleport end fills slot 0 and the second fills slot 1.
                            teleportCells[teleportIndex] = cell;
                            teleportIndex++;
                            break;
                        case 101:
                            tiles[cell].kind = 101;
                            exitCell = cell;
                            // Only the exit is drawn onto the back buffer here. Teleport ends and
                            // blocks are only recorded in tiles.
                            gameCanvas.backGraphics.drawImage(exitIcon, gameCanvas.columnX(cell) + gameCanvas.offsetX + 1, gameCanvas.rowY(cell) + gameCanvas.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 104:
                            tiles[cell].kind = 104;
                            break;
                        default:
                            break;
                    }
                    index += 2; }
                System.gc();
            } catch (Exception E) { System.out.println(""); }
        }

        //@level reboot
        protected void restartLevel(int index) {
            // If play is active, suspended is cleared repeatedly, yielding each time, until
            // readyFlag is true. The loop depends on other code setting readyFlag.
            if (suspended) {
                do {
                    suspended = false;
                    Thread.yield();
                } while (!readyFlag);
            }

            // Unless pendingAction is 12, the score and level are reloaded from the selected slot,
            // so the level restarts with the slot's saved values.
            if (pendingAction != 12) {
                setScore(getLevelScore(menuScreen.selectedIndex));
                levelIndex = (byte) getSlotLevel(menuScreen.selectedIndex); }

            // Play is re-enabled before the switch, and the move to 23 happens only if the state
            // is still 22.
            suspended = true;
            Thread.yield();
            changeState((short) 23, (short) 22); }

        // powrót po pause
        protected void resumeFromPause() {
            // Clears suspended, which makes state 25 stop advancing until showGameCanvas sets it
            // again.
            if (suspended) {
                suspended = false;
                return;
            }
        }

        /**
         * suspended true is what state 25 requires, so showing the canvas here also lets play
         * advance. The input saved by pauseGame is restored first.
         */
        public void showGameCanvas() {
            gameCanvas.pendingAction = savedAction;
            suspendGame();
            display.setCurrent(gameCanvas); // canvas
        }

        /**
         * Saves the pending canvas input and clears suspended, so state 25 stops until
         * showGameCanvas restores both.
         */
        public void pauseGame() {
            savedAction = gameCanvas.pendingAction;
            unsuspendGame();
        }
        public void suspendGame() { suspended = true; }
        public void unsuspendGame() { suspended = false; }
        public static void markStartTime() { startTime = System.currentTimeMillis();}
        // zapisuje liczbę do bufora znaków, wyrównaną do prawej na pozycji endIndex
        public static void writeNumber(char[] str, int value, int endIndex, int width) {
            // The field of width chars ending at endIndex is blanked first, then digits are
            // written from the right end leftwards. For example, 307 with endIndex 5 and width 4
            // leaves positions 2 to 5 as a space followed by 307. Zero or negative values print a
            // single '0'.
            int count = 0;
            for (byte index = (byte)(endIndex - width + 1); index <= endIndex; index++){
                str[index] = ' ';
            }
            byte pos = (byte) endIndex;
            if (value <= 0) str[pos] = '0';
            else {
                while (value > 0) {
                    str[pos--] = (char) ('0' + value % 10);
                    value /= 10; }
            }
        }
        public static long getElapsedTime() { return System.currentTimeMillis() - startTime;}

        /**
         * Compare-and-set transition: it moves to nextState only while the current state still
         * equals the expected state passed in, so a transition computed from stale state is
         * dropped instead of overwriting one made elsewhere in the meantime. Every successful
         * change restarts the elapsed-time clock and unpauses the canvas. Callers that pass
         * currentState as the expected state make the change unconditional.
         */
        synchronized boolean changeState(short nextState, short expectedState) {
            if (expectedState == currentState) {
                currentState = nextState;
                markStartTime();
                gameCanvas.setPaused(false);
                return true; }
            return false;
        }

        /**
         * Called after a player step ends. A teleport end moves the player to the other end and
         * does nothing more, so a teleport cell never counts as the exit. The exit counts only
         * when the player was not caught on this step.
         */
        public void handleCellEvent() { // teleport albo wyjście na kratce gracza
            int column, row;
            if (teleportCells[0] == playerPos.cell) {
                playerPos.cell = teleportCells[1];
                row = playerPos.cell / 6;
                column = playerPos.cell % 6;
                playerPos.x = column * cellWidth;
                playerPos.y = row * cellHeight; }
            else {
                if (teleportCells[1] == playerPos.cell) {
                    playerPos.cell = teleportCells[0];
                    row = playerPos.cell / 6;
                    column = playerPos.cell % 6;
                    playerPos.x = column * cellWidth;
                    playerPos.y = row * cellHeight;
                } else {
                    if ((playerPos.cell == exitCell) && (caught == false)) {
                        if (levelIndex == 0) {
                            if (pendingAction == 12) {
                                resumeFromPause();
                                // State is 105 here because state 104 switched before calling this
                                // method, so the demo exit moves the machine to state 12.
                                changeState(pendingAction, (short) 105);
                            }
                        } else {
                            if (levelIndex > 0) {
                                // Level score is levelBonus * 100 divided by the cells moved.
                                // playerSteps gains 4 per cell, plus one per frame of a blocked
                                // push. For example, bonus 5 over 10 cells gives 5 * 100 / (40 /
                                // 4) = 50. Integer division, so longer routes earn less.
                                score += levelBonus * 100 / (playerSteps / 4);
                            }
                        }
                        // The in-memory level and the slot's stored level are both advanced by
                        // one, and the slot score is set to the running total.
                        if (pendingAction != 12) {
                            levelIndex++;
                            setSlotLevel(menuScreen.selectedIndex, (byte)(getSlotLevel(menuScreen.selectedIndex) + 1));
                            setLevelScore(menuScreen.selectedIndex, score);
                        }
                        playerSteps = 0;
                        // Reaching level 50 or 100 switches to 203 unconditionally. Otherwise the
                        // canvas gets command 113.
                        if (levelIndex == 50 || levelIndex == 100) {
                                previousState = currentState;
                                changeState((short) 203, currentState);
                        } else {
                            gameCanvas.handleCommand((byte) 113);
                        }
                        recordStore.save();
                        // The moves to 81 (new best score), 7 and 25 all expect state 23, so each
                        // takes effect only if the state is 23 at that moment. setupLevel runs in
                        // any case.
                        if (levelIndex >= 101) {
                            resumeFromPause();
                            if (score > HighScoreStore.bestScore) { // nowy rekord
                                changeState((short) 81, (short) 23);
                            } else {
                                changeState((short) 7, (short) 23);
                            }
                        }
                        setupLevel();
                        changeState((short) 25, (short) 23);
                    }
                }
            }
        }

        /**
         * An enemy ending a step on one teleport end is placed on the other, and its phase ends at
         * once because stepsUsed is set to the limit. Catching is then checked at the new position, and
         * the switch to 110 only takes effect during state 105.
         */
        public void handleEnemyCell(int index) { // teleport przeciwnika
            // Like the player, an enemy on one teleport end is moved to the other end's grid
            // position.
            if (teleportCells[0] == enemies[index].cell) {
                enemies[index].cell = teleportCells[1];
                int row = enemies[index].cell / 6;
                int column = (enemies[index].cell % 6);
                enemies[index].x = column * cellWidth;
                enemies[index].y = row * cellHeight;
                enemies[index].stepsUsed = (byte)(enemies[index].cellsPerTurn * 4);
            } else if (teleportCells[1] == enemies[index].cell) {
                enemies[index].cell = teleportCells[0];
                int row = (enemies[index].cell / 6);
                int column = (enemies[index].cell % 6);
                enemies[index].x = column * cellWidth;
                enemies[index].y = row * cellHeight;
                enemies[index].stepsUsed = (byte)(enemies[index].cellsPerTurn * 4); }
            if (enemies[index].x == playerPos.x && enemies[index].y == playerPos.y) {
                caught = true;
                changeState((short) 110, (short) 105); }
        }

        /**
         * Called after each completed player step. Enemies that used their whole allowance (stepsUsed
         * == cellsPerTurn * 4) get stepsUsed and their quarter-step counter reset for the next phase.
         */
        public void resetEnemyWaits() {
            for (int index = 0; index < enemyCount; index++) {
                if (enemies[index].stepsUsed == enemies[index].cellsPerTurn * 4) {
                    enemies[index].stepsUsed = 0;
                    enemies[index].quarterStep = 0; }
            }
        }

        /**
         * When two enemies share a pixel position, the earlier one becomes a merged enemy: type
         * 105, three cells per phase, stepsUsed 12 so its current phase is used up, snapped to the grid
         * position of its cell. Later entries shift down one slot and enemyCount drops by one.
         * expectedSteps becomes 12 frames for later enemy phases.
         */
        public void mergeEnemies() {  // dwóch przeciwników na jednym polu łączy się w jednego
            // Each pair is compared by pixel position. When two match, the earlier entry absorbs
            // the later, whose slot is overwritten by shifting later entries down. With at most
            // two enemies the shift loop runs zero times, and only enemyCount drops.
            for (int index = 0; index < enemyCount; index++) {
                for (int index2 = index + 1; index2 < enemyCount; index2++) {
                    if (enemies[index].x == enemies[index2].x && enemies[index].y == enemies[index2].y) {
                        enemies[index].kind = 105;
                        enemies[index].cellsPerTurn = 3;
                        enemies[index].stepsUsed = 12;
                        expectedSteps = 12; // 12 kroków
                        int row = (enemies[index].cell / 6);
                        int column = (enemies[index].cell % 6);
                        enemies[index].x = column * cellWidth;
                        enemies[index].y = row * cellHeight;
                        for (int index3 = index2 + 1; index3 < enemyCount; index3++) { enemies[(index3 - 1)] = enemies[index3]; }
                        enemyCount--; }
                }
            }
        }

        /**
         * Moves one quarter cell toward the player's row, and only while the enemy is aligned to a
         * column. A step starts only through an open top or bottom edge into a cell that is not a
         * block. A merged enemy may also cross a crumblingMarker edge and clears it as the step
         * starts. Once mid-cell, the step always continues. direction records the facing: 1 for down,
         * 0 for up. Returns false when nothing moved.
         */
        public boolean moveEnemyVertically(int index) {
            // The condition groups as (empty edge and no block beyond) or (merged, edge not
            // blockMarker, no block beyond) or mid-cell. The mid-cell clause matters when moving
            // up: after the first quarter, the recomputed cell is already the upper cell, and its
            // own top wall must not stop the move.
            if (enemies[index].x % cellWidth == 0) {
                if (playerPos.y > enemies[index].y) { 
                    if ((getBottomWall(enemies[index].cell) == emptyMarker) && (tiles[(enemies[index].cell + 6)].kind != 104)
                            || ((enemies[index].kind == 105) && (getBottomWall(enemies[index].cell) != blockMarker) && (getCellKind((enemies[index].cell + 6)) != 104))
                            || (enemies[index].y % cellHeight > 0)) {
                        // The bottom edge of the current cell is stored as topWall of cell + 6, so
                        // that is the field cleared when a merged enemy crosses it.
                        if ((getBottomWall(enemies[index].cell) == crumblingMarker) && (enemies[index].kind == 105) && (enemies[index].y % cellHeight == 0 && enemies[index].x % cellWidth == 0)) {
                            tiles[(enemies[index].cell + 6)].topWall = emptyMarker; }
                        enemies[index].y += cellHeight / 4;
                        enemies[index].direction = 1;
                        enemies[index].quarterStep++;
                        enemies[index].diagonal = 0;
                        return true;
                }
            }   }
            if (enemies[index].x % cellWidth == 0) {
                if (playerPos.y < enemies[index].y) {
                    if ((getTopWall(enemies[index].cell) == emptyMarker) && (tiles[(enemies[index].cell - 6)].kind != 104)
                            || ((enemies[index].kind == 105) && (getTopWall(enemies[index].cell) != blockMarker) && (getCellKind(enemies[index].cell - 6) != 104))
                            || (enemies[index].y % cellHeight > 0)) {
                        if ((getTopWall(enemies[index].cell) == crumblingMarker) && (enemies[index].kind == 105) && (enemies[index].y % cellHeight == 0 && enemies[index].x % cellWidth == 0)
                        ) {
                            tiles[enemies[index].cell].topWall = emptyMarker; }
                        enemies[index].y -= cellHeight / 4;
                        enemies[index].direction = 0;
                        enemies[index].quarterStep++;
                        enemies[index].diagonal = 0;
                        return true;
                }
             }
          }
            return false;
        }

        /**
         * Horizontal counterpart of moveEnemyVertically. It moves only while the enemy is aligned
         * to a row, and direction is 2 for left and 3 for right. A merged enemy clears a crumblingMarker
         * edge on the side it crosses.
         */
        public boolean moveEnemyHorizontally(int index) {
            // Moving left, the recomputed cell switches to the left neighbour after the first
            // quarter. The x % cellWidth clause lets the remaining quarters finish without
            // checking that neighbour's walls.
            if (enemies[index].y % cellHeight == 0) {
                if (playerPos.x < enemies[index].x) {
                    if ((getLeftWall(enemies[index].cell) == emptyMarker) && (tiles[(enemies[index].cell - 1)].kind != 104)
                            || ((enemies[index].kind == 105) && (getLeftWall(enemies[index].cell) != blockMarker) && (getCellKind(enemies[index].cell - 1) != 104))
                            || (enemies[index].x % cellWidth > 0)) {
                        if ((getLeftWall(enemies[index].cell) == crumblingMarker) && (enemies[index].kind == 105) && (enemies[index].y % cellHeight == 0 && enemies[index].x % cellWidth == 0)) {
                            // The left edge of the current cell is stored as rightWall of cell -
                            // 1, so that field is cleared.
                            tiles[(enemies[index].cell - 1)].rightWall = emptyMarker; }
                        enemies[index].x -= cellWidth / 4;
                        enemies[index].direction = 2;
                        enemies[index].quarterStep++;
                        enemies[index].diagonal = 0;
                        return true;
                }
            }   }
            if (enemies[index].y % cellHeight == 0) {
                if (playerPos.x > enemies[index].x) {
                    if ((getRightWall(enemies[index].cell) == emptyMarker) && (tiles[(enemies[index].cell + 1)].kind != 104)
                            || ((enemies[index].kind == 105) && (getRightWall(enemies[index].cell) != blockMarker) && (getCellKind(enemies[index].cell + 1) != 104))
                            || (enemies[index].x % cellWidth > 0)) {
                        if ((getRightWall(enemies[index].cell) == crumblingMarker) && (enemies[index].kind == 105) && (enemies[index].y % cellHeight == 0 && enemies[index].x % cellWidth == 0)) {
                            tiles[enemies[index].cell].rightWall = emptyMarker;
                        }
                        enemies[index].x += cellWidth / 4;
                        enemies[index].direction = 3;
                        enemies[index].quarterStep++;
                        enemies[index].diagonal = 0;
                        return true;
                }
             }
           }
            return false;
        }

        /**
         * A diagonal step is taken only when the player differs in both column and row; a zero
         * difference on either axis never moves diagonally. A step starts only if none of the four
         * edges meeting at the crossed corner is blockMarker and the diagonal target is inside the
         * grid and not a block. crumblingMarker edges around that corner are cleared as it starts.
         * Once both offsets are nonzero, the step always continues. diagonal is 1 on diagonal frames
         * and 0 on straight ones.
         */
        public boolean moveEnemyDiagonally(int index) {  // ruch po przekątnej w stronę gracza
            // A local gridSize of 6 shadows the static field for the edge arithmetic below.
            int gridSize = 6;
            byte cell = enemies[index].cell;
            int xDiff = (playerPos.x - enemies[index].x);
            int yDiff = (playerPos.y - enemies[index].y);
            if (xDiff > 0 && yDiff < 0) { // w górę i w prawo
                // For an up-right step from cell 14, the edges checked are the right of 8, the
                // right of 14, the top of 14 and the top of 15, and the target is 14 - 6 + 1 = 9.
                // Diagonal quarter steps are 10 pixels across and 13 pixels down or up.
                if ((getRightWall((cell - gridSize)) != blockMarker) && (getRightWall(cell) != blockMarker) && (getTopWall(cell) != blockMarker) && (getTopWall(cell + 1) != blockMarker) && (getCellKind(cell - columnCount + 1) != 104)
                        || enemies[index].y % cellHeight > 0 && enemies[index].x % cellWidth > 0) {
                    if (enemies[index].y % cellHeight == 0 && enemies[index].x % cellWidth == 0) {
                        updateWallsAround(3, cell);
                    }
                    enemies[index].x += (cellWidth / 4);
                    enemies[index].y -= (cellHeight / 4);
                    enemies[index].quarterStep++;
                    enemies[index].direction = 3;
                    enemies[index].diagonal = 1;
                    return true;
                }   } else if (xDiff > 0 && yDiff > 0) { // w dół i w prawo
                if ((getRightWall((cell + gridSize)) != blockMarker) && (getRightWall(cell) != blockMarker) && (getBottomWall(cell) != blockMarker) && (getBottomWall(cell + 1) != blockMarker) && (getCellKind(cell + columnCount + 1) != 104)
                        || enemies[index].y % cellHeight > 0 && enemies[index].x % cellWidth > 0) {
                    if (enemies[index].y % cellHeight == 0 && enemies[index].x % cellWidth == 0) {
                        updateWallsAround(0, cell);
                    }
                    enemies[index].x += (cellWidth / 4);
                    enemies[index].y += (cellHeight / 4);
                    enemies[index].quarterStep++;
                    enemies[index].diagonal = 1;
                    enemies[index].direction = 0;
                    return true;
                }   } else if (xDiff < 0 && yDiff > 0) { // w dół i w lewo
                if ((getLeftWall((cell + gridSize)) != blockMarker) && (getLeftWall(cell) != blockMarker) && (getBottomWall(cell) != blockMarker) && (getBottomWall(cell - 1) != blockMarker) && (getCellKind(cell + columnCount - 1) != 104)
                        || enemies[index].y % cellHeight > 0 && enemies[index].x % cellWidth > 0) {
                    if (enemies[index].y % cellHeight == 0 && enemies[index].x % cellWidth == 0) {
                        updateWallsAround(1, cell);
                    }
                    enemies[index].x -= (cellWidth / 4);
                    enemies[index].y += (cellHeight / 4);
                    enemies[index].quarterStep++;
                    enemies[index].diagonal = 1;
                    enemies[index].direction = 1;
                    return true;
                }
            } else if (xDiff < 0 && yDiff < 0) { // w górę i w lewo
                if ((getLeftWall((cell - gridSize)) != blockMarker) && (getLeftWall(cell) != blockMarker) && (getTopWall(cell) != blockMarker) && (getTopWall(cell - 1) != blockMarker) && (getCellKind(cell - columnCount - 1) != 104)
                        || enemies[index].y % cellHeight > 0 && enemies[index].x % cellWidth > 0) {
                    if (enemies[index].y % cellHeight == 0 && enemies[index].x % cellWidth == 0) {
                        updateWallsAround(2, cell);
                    }
                    enemies[index].x -= (cellWidth / 4);
                    enemies[index].y -= (cellHeight / 4);
                    enemies[index].quarterStep++;
                    enemies[index].diagonal = 1;
                    enemies[index].direction = 2;
                    return true;
                }
            }
            return false;
        }

        //przyjmują wartość tylko gdy kafelek jest w zakresie nie przekraczającym granicy pola gry
        public int getRightWall(int kratka) {
            // Each shared edge is stored once. tiles[k].rightWall is the edge to the right of cell
            // k, and tiles[k].topWall is the edge above it. So the left wall of k is read from k - 1,
            // and the bottom wall from k + 6. The last column (here), the top row (in getTopWall)
            // and negative cells all report blockMarker, which makes the border impassable.
            if ((kratka % 6) < 5 && kratka >= 0) {
                return tiles[kratka].rightWall; } // nie wychodzimy poza zakres 0...35
            return blockMarker;
        }
        /**
         * Column 0 has no left neighbour and reports blockMarker. Otherwise the shared edge is
         * read as the right wall of cell - 1.
         */
        public int getLeftWall(int kratka) {
            if ((kratka % 6) > 0 && kratka >= 0) {
                return getRightWall(kratka - 1);
            }
            return blockMarker;
        }
        /**
         * Row 0 reports blockMarker. Otherwise tiles[cell].topWall is read directly.
         */
        public int getTopWall(int kratka) {
            if ((kratka / 6) > 0 && kratka >= 0) {
                return tiles[kratka].topWall; } // nie wychodzimy poza zakres 0...35
            return blockMarker;
        }
        /**
         * Row 5 reports blockMarker. Otherwise the bottom edge is read as the top wall of the cell
         * below.
         */
        public int getBottomWall(int kratka) {
            if ((kratka / 6) < 5 && kratka >= 0) {
                return getTopWall(kratka + 6);
            }
            return blockMarker;
        }
        /**
         * Off-grid indices report 104, so the player's push checks and the enemies' block checks
         * treat the outside of the grid as a block. Teleports report 100. Every other kind,
         * including the exit (101) and vacated cells (3), reports 0.
         */
        public int getCellKind(int kratka) {
            if (kratka < 0 || kratka > 35) {
                return 104;
            } else {
                if (tiles[kratka].kind == 104) {
                    return 104;
                } else {
                    if (tiles[kratka].kind == 100) {
                        return 100;
                    }
                    return 0;
                }
            }
        }

        /**
         * Returns 1 or 0. It uses the stored cell of each enemy, which may already be the next
         * cell partway through a step.
         */
        public int isEnemyAt(int kratka) {
            for (int index = 0; index < enemyCount; index++) {
                if (enemies[index].cell == kratka) {
                    return 1; } // przeciwnik stoi na tym kafelku
            }
            return 0; }

        // usuwa ściany typu crumblingMarker wokół kratki, przez którą przeciwnik przechodzi po przekątnej
        public void updateWallsAround(int direction, int cell) {
            // Direction 0 is down-right, 1 down-left, 2 up-left and 3 up-right, matching
            // moveEnemyDiagonally. Each crumblingMarker edge among the four meeting at the crossed
            // corner is reset to emptyMarker. blockMarker edges are left untouched.
            int gridSize = 6;
            // For direction 0 from cell 14, the edges reset are the right of 20, the right of 14,
            // the top of 20 (the bottom of 14) and the top of 21 (the bottom of 15).
            if (direction == 0) {
                if (getRightWall((cell + gridSize)) == crumblingMarker) {
                    tiles[(cell + gridSize)].rightWall = emptyMarker; }
                if (getRightWall(cell) == crumblingMarker) {
                    tiles[cell].rightWall = emptyMarker; }
                if (getBottomWall(cell) == crumblingMarker) {
                    tiles[(cell + gridSize)].topWall = emptyMarker; }
                if (getBottomWall((cell + 1)) == crumblingMarker) {
                    tiles[((cell + gridSize) + 1)].topWall = emptyMarker;
                }
            } else if (direction == 1) {
                if (getLeftWall((cell + gridSize)) == crumblingMarker) {
                    tiles[((cell + gridSize) - 1)].rightWall = emptyMarker;  }
                if (getLeftWall(cell) == crumblingMarker) {
                    tiles[(cell - 1)].rightWall = emptyMarker; }
                if (getBottomWall(cell) == crumblingMarker) {
                    tiles[(cell + gridSize)].topWall = emptyMarker; }
                if (getBottomWall((cell - 1)) == crumblingMarker) {
                    tiles[((cell - 1) + gridSize)].topWall = emptyMarker; }
            } else if (direction == 2) {
                if (getLeftWall((cell - gridSize)) == crumblingMarker) {
                    tiles[((cell - gridSize) - 1)].rightWall = emptyMarker; }
                if (getLeftWall(cell) == crumblingMarker) {
                    tiles[(cell - 1)].rightWall = emptyMarker; }
                if (getTopWall(cell) == crumblingMarker) {
                    tiles[cell].topWall = emptyMarker; }
                if (getTopWall((cell - 1)) == crumblingMarker) { tiles[(cell - 1)].topWall = emptyMarker; }
            } else if (direction == 3) {
                if (getRightWall((cell - gridSize)) == crumblingMarker) {
                    tiles[(cell - gridSize)].rightWall = emptyMarker; }
                if (getRightWall(cell) == crumblingMarker) {
                    tiles[cell].rightWall = emptyMarker; }
                if (getTopWall(cell) == crumblingMarker) {
                    tiles[cell].topWall = emptyMarker; }
                if (getTopWall((cell + 1)) == crumblingMarker) { tiles[(cell + 1)].topWall = emptyMarker; }
            }
        }

        /**
         * Every enemy is checked by exact pixel equality. The switch to 110 succeeds only while
         * the state is 105, which state 104 sets just before calling this method.
         */
        public void checkPlayerCollision() {
            for (int index = 0; index < enemyCount; index++) {
                if ((enemies[index].x == playerPos.x) && (enemies[index].y == playerPos.y)) { // kolizja z przeciwnikiem
                    caught = true;
                    changeState((short) 110, (short) 105);
                }
            }
        }

    }
