/*
 * Draws every non-menu screen of the game on a full-screen canvas and routes key presses into the
 * game engine's state machine. paint switches on GameEngine.currentState: logo screens, level and
 * score summaries, a level chooser, and the board with walls, player and enemies through
 * drawBoard. The timed handlers (onUpdate, checkTimeout, onEnter, checkLoseTimeout, onTick,
 * checkOvertime) read the worker's status and elapsed time, then call game.changeState with the
 * new state first and the current state second. Keys reach setKey only while pendingAction holds
 * -555. Only paint and drawBoard set that marker, so input is accepted again only after a frame is
 * drawn. setWorker must be called before show or any handler that reads worker.
 */
package com.velrerix.wappo2;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.velrerix.framework.DataSaver;
import com.velrerix.framework.utils.StringTable;

public class GameCanvas extends Canvas {

	Font font;

	/**
	 * Cleared by requestRepaint before it asks for a repaint, and set back to true at the end of
	 * every paint, including early returns and exceptions, so requestRepaint issues at most one
	 * request per frame.
	 */
	boolean repaintNeeded = true;
	int width, height;
	/**
	 * Game action stored by setKey. The value -555 means the canvas is ready for the next key. The
	 * constructor starts it at -118, so no key reaches setKey until a paint sets -555.
	 */
	int pendingAction;
	/**
	 * Last key code pressed
	 */
	int lastKey;

	/**
	 * Lines of text to be drawn
	 */
	public Vector textLines;
	/**
	 * Time limit for the intro screens
	 */
	static short timeLimit = 1000;

	/**
	 * Time limit of the overtime screen
	 */
	static short overtimeLimit = 1000;

	private GameEngine game;
	private MainScreen menu;
	private ScoreSaveThread worker;
	/**
	 * Active display for this canvas
	 */
	Display display;

	/**
	 * Framework data saver
	 */
	DataSaver dataSaver;

	/**
	 * Graphic logo to be shown on intro screen
	 */
	public Image logo;

	Mode modes[] = null;
	Cell cursor = null;
	StatRecord items[] = null;
	/**
	 * Size of a board cell in pixels
	 */
    byte cellWidth =40,cellHeight =52;
	
	/**
	 * Pixel offset added to every board coordinate in drawBoard, for example cell 0 is drawn at
	 * (1, 4).
	 */
	int offsetX = 1,offsetY = 4;

	/**
	 * Hint texts from string table entries 58 to 64, chosen in drawBoard by GameEngine.moveIndex
	 * on level 0, so moveIndex must stay within 0..6.
	 */
	public String messages[]={StringTable.get((short)58),StringTable.get((short)59),StringTable.get((short)60),StringTable.get((short)61),
			StringTable.get((short)62),StringTable.get((short)63),StringTable.get((short)64)};
	
	byte phase = 0;
	boolean active = false;
	/**
	 * Lookup tables
	 */
	LookupTables model = null;
	/**
	 * Three characters drawn by the level chooser (state 103). They start as "  1" to match
	 * chosenLevel and are rewritten through GameEngine.writeNumber after each change.
	 */
	char digits[] = { ' ', ' ', '1' };
	/**
	 * Level picked in state 103, kept in 1..100 by wrapping, so the (byte) casts there cannot
	 * overflow.
	 */
	int chosenLevel = 1;
	/**
	 * When true, keyPressed skips sequence tracking in state 104. Confirming a level in state 103
	 * clears it.
	 */
	boolean locked = false;
	/**
	 * Game actions to be entered in order in state 104. keyStep counts how many have matched so
	 * far and drops to 0 on any mismatch.
	 */
	byte keySequence[] = { 10, 11, 10, 10, 12, 10, 8 };
	byte keyStep = 0;
	StringBuffer buffer = null;
	String name = "default";
	boolean blink = false;
	boolean ready = false;
	boolean visible = false;
	int rowLimit;
	int colLimit;
	int colorA;
	int scroll;
	int lineHeight;
	int colorB;
	byte mode = 2;
	public static long startTime;
	/**
	 * Fixed 240x320 image that drawBoard paints at the origin as the backdrop of every board
	 * frame.
	 */
	Image backBuffer = Image.createImage(240, 320);
	Graphics backGraphics = backBuffer.getGraphics();
	boolean paused = false;

	/**
	 * game must be assigned first, because the display comes from it and MainScreen receives it.
	 * Image.createImage throws if the logo resource is missing, and that exception leaves the
	 * constructor.
	 */
	public GameCanvas(GameEngine engine) throws Exception {

		game = engine;

		display = game.getDisplay();
		setFullScreenMode(true);

		/*
		 * Menu that gets each key first
		 */
		menu = new MainScreen(game);

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		dataSaver = new DataSaver();

		width = getWidth();
		height = getHeight();

		// lastKey and pendingAction both start at -118, which is not the -555 ready marker, so key
		// input stays blocked until the first frame that resets it.
		lastKey = -118;
		pendingAction = lastKey;

		model = new LookupTables();
		logo = Image.createImage("/res/siemens.png");

		rowLimit = 62;
		colLimit = 80;
		colorA = 10053375;
		scroll = 0;
		// One eighth of the canvas height, for example 320 / 8 = 40 px.
		lineHeight = height / 8;
		colorB = 10079487;
	}

	/**
	 * Sets the worker thread queried by the screen handlers
	 *
	 * @param worker
	 *            the worker thread
	 */
	public void setWorker(ScoreSaveThread worker) {

		this.worker = worker;
	}

	/**
	 * Request a repaint unless one is already pending.
	 */
	void requestRepaint() {
		// serviceRepaints blocks until the pending paint has run. paint then sets repaintNeeded
		// back to true, so the next call repaints again.
		if (repaintNeeded) {
			repaintNeeded = false;
			repaint();

			serviceRepaints();
		}
	}

	/**
	 * Show this canvas
	 */
	void show() {
		// If the worker has already completed when the canvas is shown, the state moves from 212
		// to 213 right away, before the first repaint.
		display.setCurrent(this);

		// If the worker is already complete, the canvas moves on to state 213 as soon as it
		// is shown.
		if (worker.isComplete()) {

			game.changeState((short) 213, (short) 212);
		}

		requestRepaint();
	}

	/**
	 *
	 * @param command
	 *            command code
	 */
	void handleCommand(byte command) {
		// Command 112 makes this canvas current, or repaints it if it already is, then pauses for
		// one second before choosing the next state. Levels 101 and above resume play and go to
		// state 81 when the score beats HighScoreStore.bestScore, otherwise to state 7. Lower
		// levels go to state 24.
		if (command == 112) {
			if (display.getCurrent() != this) {
				display.setCurrent(this);
			} else {

				requestRepaint();
			}

			try {
				Thread.sleep(1000);
			} catch (Exception e) {

			}
			if (game.levelIndex >= 101) {
				game.resumeFromPause();
            	if (GameEngine.score>HighScoreStore.bestScore) {
					game.changeState((short)81,(short)23);

				} else {
					game.changeState((short)7,(short)23);

				}

			} else if (game.levelIndex < 101) {

				game.changeState((short)24,(short)23);

			}

		} else if (command == 113) {

			// For levels 101 and above, the first transition goes 23 to 25. The unconditional 23
			// to 105 transition always follows it.
			if (game.levelIndex >= 101) {
				game.changeState((short)23,(short)25);

			}

			game.changeState((short) 23, (short) 105);

			display.setCurrent(this);
			requestRepaint();

			// The two-second pause is skipped only when GameEngine.pendingAction is 12.
			if (GameEngine.pendingAction != 12) {

				try {
					Thread.sleep(2000);
				} catch (Exception e) {

				}

			}

		}

	}

	void onUpdate() {
		// startTime is overwritten with the elapsed time on every call. The later timeout branch
		// therefore compares that fresh value against timeLimit.
		byte status = worker.getStatus();
		startTime = GameEngine.getElapsedTime();
		if (status == 4) {

			game.changeState((short) 214, (short) 213);
		} else if (status == 5) {

			game.changeState((short) 5, (short) 213);

			/*
			 * Time limit has passed
			 */
		} else if (startTime > timeLimit) {

			// The logo is swapped only if changeState reports that the transition happened. A
			// failed image load keeps the previous logo.
			if (game.changeState((short) 1, (short) 213)) {
				try {
					logo = Image.createImage("/res/softex.png");
				} catch (Exception e) {

				}
			}

		}

		requestRepaint();
	}

	/**
	 * Leaves state 214 either when the elapsed time plus startTime passes timeLimit (to state 1,
	 * with a new logo) or when the right soft key (-7) was pressed (to state 7).
	 */
	void checkTimeout() {
		/* Check if time limit has been reached */

		if (GameEngine.getElapsedTime() + startTime > timeLimit) {

			if (game.changeState((short) 1, (short) 214)) {
				try {
					logo = Image.createImage("/res/softex.png");
				} catch (Exception e) {

				}
			}

		} else {
			/* Check for key press */
			switch (lastKey) {

				case -7:
					/*
					 * Right soft key: leave the screen
					 */
					lastKey = -555;

					game.changeState((short) 7, (short) 214);
					break;
			}

		}

		requestRepaint();
	}

	/**
	 * Same pattern as onUpdate for state 1: status 4 or a pending worker goes to state 2, status 5
	 * goes to state 5, and a timeout goes to state 3 with another logo.
	 */
	void onEnter() {
		byte status = worker.getStatus();
		startTime = GameEngine.getElapsedTime();
		// Status 4, or a pending worker, leads to state 2. Status 5 leads to state 5.
		if (status == 4 || worker.isPending()) {

			game.changeState((short) 2, (short) 1);
		} else if (status == 5) {

			game.changeState((short) 5, (short) 1);

			/*
			 * Time limit has passed
			 */
		} else if (startTime > timeLimit) {

			if (game.changeState((short) 3, (short) 1)) {
				try {
					logo = Image.createImage("/res/wappo2.png");
				} catch (Exception e) {

				}
			}

		}

		requestRepaint();
	}

	/**
	 * Mirror of checkTimeout for state 2: a timeout goes to state 3 with a new logo, and the right
	 * soft key goes to state 7.
	 */
	void checkLoseTimeout() {
		if (GameEngine.getElapsedTime() + startTime > timeLimit) {

			if (game.changeState((short) 3, (short) 2)) {
				try {
					logo = Image.createImage("/res/wappo2.png");
				} catch (Exception e) {

				}
			}

		} else {
			/* Check for key press */
			switch (lastKey) {

				case -7:
					/*
					 * Right soft key: leave the screen
					 */
					lastKey = -555;

					game.changeState((short) 7, (short) 2);
					break;
			}

		}

		requestRepaint();
	}

	/**
	 * Only statuses of -1 or more are looked at. startTime is recorded just before entering state
	 * 4, so checkOvertime measures its limit from that moment.
	 */
	void onTick() {
		byte status = worker.getStatus();
		if (status >= -1) {
			if (status == 4 || worker.isPending()) {

				startTime = GameEngine.getElapsedTime();
				game.changeState((short) 4, (short) 3);
			} else if (status == 5) {

				game.changeState((short) 5, (short) 3);

			}
		}

		requestRepaint();
	}

	/**
	 * Method to check whether the right soft key has been pressed or the time
	 * limit of the overtime screen has been exceeded.
	 */
	void checkOvertime() {
		// Either a timeout or the right soft key leads from state 4 to state 7. lastKey is
		// consumed in both cases.
		if (GameEngine.getElapsedTime() + startTime > overtimeLimit) {

			lastKey = -555;

			game.changeState((short) 7, (short) 4);

			/* Check for key press */
		} else {

			switch (lastKey) {

				case -7:
					/*
					 * Right soft key: leave the screen
					 */
					lastKey = -555;

					game.changeState((short) 7, (short) 4);
					break;
			}

		}

		requestRepaint();
	}


	public void exitGame() {
		game.changeState((short) 7, (short) 6);
	}

	/**
	 * Show 'Game Over' screen
	 */
	void showGameOver() {
		game.changeState((short) 27, (short) 111);
	}

	/**
	 * Display the current game state to the canvas
	 *
	 * @param graphics
	 *            the basic canvas used to paint items on it.
	 */
	public void paint(Graphics graphics) {

		try {

			// States at or below -118 draw nothing. Like the hidden-canvas case below, this
			// returns with repaintNeeded restored.
			if (GameEngine.currentState <= -118) {
				repaintNeeded = true;
				return;
			}

			if (!isShown()) {
				repaintNeeded = true;
				return;
			}

			graphics.setFont(font);

			switch (GameEngine.currentState) {

				// Logo screens clear to white and center the logo. Nothing is drawn while logo is
				// null.
				case 1:
				case 3:
				case 212:
				case 213:
					if (logo != null) {

						graphics.setColor(255, 255, 255);
						graphics.fillRect(0, 0, width, height);
						graphics.drawImage(logo, width / 2, (height) / 2,
								Graphics.VCENTER | Graphics.HCENTER);
					}

					break;
				case 2:
				case 4:
				case 214:

					// Unlike the plain logo case, the canvas is not cleared here. The arrow is
					// placed at the fixed point (220, 300) of the 240x320 layout.
					graphics.drawImage(logo, width / 2, (height) / 2,
							Graphics.VCENTER | Graphics.HCENTER);
					graphics.drawImage(game.arrow, 220, 300,
							Graphics.TOP | Graphics.LEFT);

					break;

				case 14:
					graphics.drawImage(logo, width / 2, (height) / 2,
							Graphics.VCENTER | Graphics.HCENTER);

					break;

				case 23:
					// GameEngine.suspended is set to true every time state 23 is painted.
					GameEngine.suspended = true;
					graphics.setColor(255, 255, 255);

					graphics.fillRect(0, 0, width, height);

					graphics.drawImage(game.gameBackground, 0, 0,
							Graphics.TOP | Graphics.LEFT);

					graphics.drawImage(game.headerImage, 8, 35,
							Graphics.TOP | Graphics.LEFT);

					graphics.setColor(0, 0, 0);

					// Level 0 shows one string. Levels 101 and above, and levels 1..100, each show
					// three blocks wrapped to 160 px, with 18 px between lines. Every block has
					// its own try, so a failure in one block still lets the others draw.
					if (game.levelIndex == 0) {

						graphics.drawString("   " + StringTable.get((short)53)+" ",45,125,Graphics.TOP | Graphics.LEFT);

					} else if (game.levelIndex >= 101) {

						try {
							textLines = wrapText(160, 0, 0, " " + StringTable.get((short)37) + " ");

							for (int s = 0; s < textLines.size(); s++) {
								String msg = (String) textLines.elementAt(s);
								graphics.drawString(msg, 40, 73
										+ (s * 18), Graphics.TOP | Graphics.LEFT);
							}

						} catch (Exception exc) {
							System.out.println("456" + exc);
						}

						try {
							textLines = wrapText(160, 0, 0, " "+StringTable.get((short)29) + " "
									+ GameEngine.score);

							for (int s = 0; s < textLines.size(); s++) {
								String msg = (String) textLines.elementAt(s);
								graphics.drawString(msg, 40, 118
										+ (s * 18), Graphics.TOP | Graphics.LEFT);
							}

						} catch (Exception exc) {
							System.out.println("456" + exc);
						}

						try {
							textLines = wrapText(160, 0, 0, " "+StringTable.get((short)4) + " "
									+ HighScoreStore.bestScore);

							for (int s = 0; s < textLines.size(); s++) {
								String msg = (String) textLines.elementAt(s);
								graphics.drawString(msg, 40, 166
										+ (s * 18), Graphics.TOP | Graphics.LEFT);
							}

						} catch (Exception exc) {
							System.out.println("456" + exc);
						}

						// Drawing the summary re-enables key input.
						pendingAction = -555;

					} else if (game.levelIndex > 0
							&& game.levelIndex < 101) {

						try {
							textLines = wrapText(160, 0, 0, ""+StringTable.get((short)2)+" "
									+ game.levelIndex);

							for (int s = 0; s < textLines.size(); s++) {
								String msg = (String) textLines.elementAt(s);
								graphics.drawString(msg, 40, 73
										+ (s * 18), Graphics.TOP | Graphics.LEFT);
							}

						} catch (Exception exc) {
							System.out.println("456" + exc);
						}

						try {
							textLines = wrapText(160, 0, 0, " "+StringTable.get((short)29) + " "
									+ GameEngine.score);

							for (int s = 0; s < textLines.size(); s++) {
								String msg = (String) textLines.elementAt(s);
								graphics.drawString(msg, 40, 116
										+ (s * 18), Graphics.TOP | Graphics.LEFT);
							}

						} catch (Exception exc) {
							System.out.println("456" + exc);
						}

						try {
							textLines = wrapText(160, 0, 0, " "+StringTable.get((short)4) + " "
									+ HighScoreStore.bestScore);

							for (int s = 0; s < textLines.size(); s++) {
								String msg = (String) textLines.elementAt(s);
								graphics.drawString(msg, 40, 171
										+ (s * 18), Graphics.TOP | Graphics.LEFT);
							}

						} catch (Exception exc) {
							System.out.println("456" + exc);
						}

						pendingAction = -555;

					}

					break;
				// Every board state shares drawBoard. drawBoard itself branches on states 110 and
				// 41.
				case 25:
				case 105:
				case 41:
				case 104:
				case 110:

					drawBoard(graphics);

					break;

				// State 111 shows the same header and score layout with string 36 on top. Unlike
				// state 23, it does not reset pendingAction.
				case 111:
					graphics.setColor(0xffffff);
					graphics.fillRect(0, 0, width, height);

					graphics.drawImage(game.gameBackground, 0, 0,
							Graphics.TOP | Graphics.LEFT);

					graphics.drawImage(game.headerImage, 8, 35,
							Graphics.TOP | Graphics.LEFT);

					/* Set text color to black */
					graphics.setColor(0x000000);
					try {
						textLines = wrapText(160, 0, 0, StringTable.get((short)36));

						for (int s = 0; s < textLines.size(); s++) {
							String msg = (String) textLines.elementAt(s);
							graphics.drawString(msg, 40, 73
									+ (s * 18), Graphics.TOP | Graphics.LEFT);
						}

					} catch (Exception exc) {
						System.out.println("Test ecep" + "456" + exc);
					}

					try {
						textLines = wrapText(160, 0, 0, " "+StringTable.get((short)29) + " "
								+ GameEngine.score);

						for (int s = 0; s < textLines.size(); s++) {
							String msg = (String) textLines.elementAt(s);
							graphics.drawString(msg, 40, 130
									+ (s * 18), Graphics.TOP | Graphics.LEFT);
						}

					} catch (Exception exc) {
						System.out.println("456" + exc);
					}

					try {
						textLines = wrapText(160, 0, 0, " "+StringTable.get((short)4) + " "
								+ HighScoreStore.bestScore);

						for (int s = 0; s < textLines.size(); s++) {
							String msg = (String) textLines.elementAt(s);
							graphics.drawString(msg, 40, 174
									+ (s * 18), Graphics.TOP | Graphics.LEFT);
						}
					} catch (Exception exc) {
						System.out.println("456" + exc);
					}

					break;
				case 103:
					graphics.setColor(0xffffff);
					graphics.fillRect(0, 0, width, height);

					// The level chooser handles the last key inside paint. -5 stores chosenLevel
					// into the save slot at menu.selectedIndex, sets the level and moves to state
					// 23. -2 and -1 step the level down and up.
					switch (lastKey) {

						case -5:
							game.setSlotLevel(menu.selectedIndex,
									(byte) chosenLevel);
							game.levelIndex = (byte) chosenLevel;
							game.changeState((short) 23, (short) 103);
							locked = false;

							break;

						case -2:
							// chosenLevel stays in 1..100 and wraps at both ends: 1 minus one gives 100,
							// and 100 plus one gives 1.
							if (chosenLevel <= 1) {
								chosenLevel = 100;
							} else {
								chosenLevel--;
							}

							GameEngine.writeNumber(digits, chosenLevel,
									digits.length - 1, 3);

							break;

						case -1:
							if (chosenLevel >= 100) {
								chosenLevel = 1;
							} else {
								chosenLevel++;
							}

							GameEngine.writeNumber(digits, chosenLevel,
									digits.length - 1, 3);

							break;
					}

					/* Set color back to black */
					graphics.setColor(0x000000);
					graphics.drawChars(digits, 0, 3, width >> 1, height >> 1,
							Graphics.HCENTER | Graphics.TOP);

					// blink flips on every paint, so the label at the bottom right appears on
					// alternate frames.
					if (blink) {

						graphics.drawString(StringTable.get((short)38), width - 6,
								height - 6, Graphics.BOTTOM
										| Graphics.RIGHT);
					}

					blink = !blink;

					// Consuming the key means one press changes the level only once, and resetting
					// pendingAction to -555 lets the next key through.
					lastKey = -555;
					pendingAction = lastKey;

					break;

			}

		} catch (Exception e) {

			repaintNeeded = true;
			return;
		} finally {

			repaintNeeded = true;
		}

	}

	public void keyPressed(int code) {

		lastKey = code;

		// In state 41, the -7 and -11 keys save the state, pause, and switch to state 27 or 37.
		// These branches do not return, so the key still goes on to the setKey check below.
		if (GameEngine.currentState == 41
				&& code == -7) {
			GameEngine.previousState = GameEngine.currentState;
			game.pauseGame();
			game.changeState((short) 27, (short) 41);

		} else if (GameEngine.currentState == 41
				&& code == -11) {
			GameEngine.previousState = GameEngine.currentState;
			game.pauseGame();
			game.changeState((short) 37, (short) 41);

		} else {
			// menu gets the key first. If it consumes the key, the sequence check and
			// setKey below are skipped.
			if (menu.handleKey(code)) {
				return;
			}

			if (GameEngine.currentState == 104
					&& !locked) {
				// Only MIDP KEY_NUM3, KEY_NUM7 and KEY_NUM9 can advance the sequence.
				// getGameAction turns the code into the action that keySequence stores.
				if (code == 51 || code == 55 || code == 57) {
					int action = getGameAction(code);

					if (keySequence[keyStep] == action) {
						keyStep++;

						if (keyStep == 1 && game.levelIndex != 0) {

						}

					} else {

						/*
						 * Reset key-sequence if the next key in the sequence is
						 * invalid.
						 */

						keyStep = 0;
					}

				} else {

					/*
					 * Reset key-sequence if the key is not part of it.
					 */

					keyStep = 0;
				}

			} else {

				/* Reset key-sequence if the key is invalid */
				keyStep = 0;

			}

		}

		// -555 is the "ready for input" marker. A key only reaches setKey after paint or drawBoard
		// has reset pendingAction to -555. The early return for keys consumed by menu
		// skips this.
		if (pendingAction == -555) {
			setKey(code);
		}
	}

	public void keyReleased(int code) {

	}

	/**
	 * Stores the key code and its game action
	 */
	public void setKey(int code) {

		// Replacing the -555 marker with the action blocks further keys until a paint resets it.
		pendingAction = getGameAction(code);

		lastKey = code;
	}

	public void setPaused(boolean isPaused) {
		paused = isPaused;
	}

	public void drawBoard(Graphics graphics) {
		int c = 0;
		int r = 0;
		// tickCount cycles 0, 1, 2, 3, 0 on each board frame and selects the animation frame for
		// flame and teleport tiles.
		if (game.tickCount < 3) {
			game.tickCount++;
		} else {
			game.tickCount = 0;
		}
		graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

		int p = 0;
		int q = 0;

		/* Check tile types and display them */
		for (int i = 0; i < 6*6; i++) {

			c = columnX(i);
			r = rowY(i);

			if (game.tiles[i].kind == 104) {
				graphics.setClip(offsetX + c,
						offsetY + r - 3, cellWidth,
						cellHeight);

				graphics.drawImage(game.flame, offsetX + c
								- game.tickCount * cellWidth,
						offsetY + r + 1, Graphics.TOP
								| Graphics.LEFT);

				graphics.setClip(0, 0, width, height);
			}
			if (game.tiles[i].kind == 100) {

				graphics.setClip(offsetX + c, offsetY + r,
						cellWidth, cellHeight);

				graphics.drawImage(game.teleIcon,
						offsetX + c - game.tickCount * cellWidth,
						offsetY + r + 4,
						Graphics.TOP | Graphics.LEFT);

				graphics.setClip(0, 0, width, height);
			}
		}

		/* Draw the walls of the level */
		for (int i = 0; i < game.levels.table[game.levelIndex][0][1] * 2; i = i
				+ 2) {

			c = columnX(game.levels.table[game.levelIndex][2][i]);
			r = rowY(game.levels.table[game.levelIndex][2][i]);

			// An index difference of 1 means side-by-side cells, so the wall is vertical and sits
			// 3 px inside the first cell's right edge. A difference of 6 or more gives a
			// horizontal wall 3 px inside the first cell's bottom edge. For example, with six
			// columns, pair (7, 13) puts the wall at x = 1 + 40 and y = 4 + 52 + 49. Any other
			// difference is only printed.
			if (game.levels.table[game.levelIndex][2][i + 1]
					- game.levels.table[game.levelIndex][2][i] == 1) {

				// Vertical walls choose the fixed or crumbling image from the first cell's right wall.
				// Horizontal walls, below, use the second cell's top wall.
				if (game.tiles[game.levels.table[game.levelIndex][2][i]].rightWall == GameEngine.crumblingMarker) {
					graphics.drawImage(game.cVWall, offsetX + c
							+ (cellWidth - 3), offsetY
							+ r, Graphics.TOP | Graphics.LEFT);

				} else {
					graphics.drawImage(game.cDVWall, offsetX + c
							+ (cellWidth - 3), offsetY
							+ r, Graphics.TOP | Graphics.LEFT);

				}

			} else if (game.levels.table[game.levelIndex][2][i + 1]
					- game.levels.table[game.levelIndex][2][i] >= 6) {

				p = (game.levels.table[game.levelIndex][2][i] / 6)
						* cellHeight;
				q = (game.levels.table[game.levelIndex][2][i] % 6)
						* cellWidth;

				if (game.tiles[game.levels.table[game.levelIndex][2][i + 1]].topWall == GameEngine.crumblingMarker) {
					graphics.drawImage(game.cHWall, offsetX + c,
							offsetY + r + (cellHeight - 3),
							Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(game.cDHWall, offsetX + c,
							offsetY + r + (cellHeight - 3),
							Graphics.TOP | Graphics.LEFT);
				}

			} else {
				System.out.println("crumbling wall problem" + (game.levels.table[game.levelIndex][2][i + 1]
						- game.levels.table[game.levelIndex][2][i]));

			}
		}

		/* Display player */

		if (GameEngine.currentState != 110) {
			// The player sheet is indexed by column moveDirection and row moveCounter, and clipped
			// to one cell drawn 3 px higher. For example, direction 1 and counter 2 shift the
			// sheet by 40 px left and 104 px up.
			graphics.setClip(offsetX + game.playerPos.x,
					offsetY - 3 + game.playerPos.y, cellWidth,
					cellHeight);

			graphics.drawImage(
					game.wStrip,
					offsetX + game.playerPos.x - (GameEngine.moveDirection * cellWidth),
					offsetY - 3 + game.playerPos.y - ( GameEngine.moveCounter * cellHeight),
					Graphics.TOP | Graphics.LEFT);

			graphics.setClip(0, 0, width, height);

			/* Display enemies */
			for (int enemy = 0; enemy < game.enemyCount; enemy++) {

				// Enemies with a nonzero diagonal all use the diagonal image and skip the 3 px upward
				// shift.
				if (game.enemies[enemy].diagonal == 0) {

					// Each of kinds 103, 102 and 105 has its own strip, indexed by direction and
					// quarterStep. An enemy of any other kind with a zero diagonal is not drawn.
					if (game.enemies[enemy].kind == 103) {
						graphics.setClip(offsetX+game.enemies[enemy].x,
								offsetY - 3 + game.enemies[enemy].y,
								cellWidth, cellHeight);
						graphics.drawImage(game.xStrip, offsetX
										+ game.enemies[enemy].x
										- game.enemies[enemy].direction
										* cellWidth,
								offsetY - 3
										+ game.enemies[enemy].y
										- game.enemies[enemy].quarterStep
										* cellHeight,
								Graphics.TOP | Graphics.LEFT);

						graphics.setClip(0, 0, width, height);
					} else if (game.enemies[enemy].kind == 102) {
						graphics.setClip(offsetX
										+ game.enemies[enemy].x,
								offsetY - 3 + game.enemies[enemy].y,
								cellWidth, cellHeight);
						graphics.drawImage(game.yStrip, offsetX
										+ game.enemies[enemy].x
										- game.enemies[enemy].direction
										* cellWidth,
								offsetY - 3
										+ game.enemies[enemy].y
										- game.enemies[enemy].quarterStep
										* cellHeight,
								Graphics.TOP | Graphics.LEFT);

						graphics.setClip(0, 0, width, height);
					} else if (game.enemies[enemy].kind == 105) {

						graphics.setClip(offsetX
										+ game.enemies[enemy].x,
								offsetY - 3 + game.enemies[enemy].y,
								cellWidth, cellHeight);
						graphics.drawImage(game.pStrip, offsetX
										+ game.enemies[enemy].x
										- game.enemies[enemy].direction
										* cellWidth,
								offsetY - 3
										+ game.enemies[enemy].y
										- game.enemies[enemy].quarterStep
										* cellHeight,
								Graphics.TOP | Graphics.LEFT);

						graphics.setClip(0, 0, width, height);
					}
				} else {
					graphics.setClip(offsetX
									+ game.enemies[enemy].x,
							offsetY + game.enemies[enemy].y,
							cellWidth, cellHeight);

					graphics.drawImage(game.diagonal, offsetX
									+ game.enemies[enemy].x
									- game.enemies[enemy].direction
									* cellWidth,
							offsetY
									+ game.enemies[enemy].y
									- game.enemies[enemy].quarterStep
									* cellHeight,
							Graphics.TOP | Graphics.LEFT);

					graphics.setClip(0, 0, width, height);
				}

			}

		}

		/* Shows enemy kill animation */
		if (GameEngine.currentState == 110) {
			// The kill animation frame comes from failCount, only along the horizontal axis. The
			// player is not drawn in state 110.
			for (int enemy = 0; enemy < game.enemyCount; enemy++) {

				if (game.enemies[enemy].kind == 103) {

					graphics.setClip(offsetX + game.enemies[enemy].x,
							offsetY + game.enemies[enemy].y,
							cellWidth, cellHeight);
					graphics.drawImage(game.xKill, offsetX
									+ game.enemies[enemy].x - game.failCount
									* cellWidth, offsetY
									+ game.enemies[enemy].y, Graphics.TOP
									| Graphics.LEFT);

					graphics.setClip(0, 0, width, height);

				} else if (game.enemies[enemy].kind == 102) {

					graphics.setClip(offsetX + game.enemies[enemy].x,
							offsetY + game.enemies[enemy].y,
							cellWidth, cellHeight);
					graphics.drawImage(game.yKill, offsetX
									+ game.enemies[enemy].x - game.failCount
									* cellWidth, offsetY
									+ game.enemies[enemy].y, Graphics.TOP
									| Graphics.LEFT);

					graphics.setClip(0, 0, width, height);
				} else if (game.enemies[enemy].kind == 105) {

					graphics.setClip(offsetX + game.enemies[enemy].x,
							offsetY + game.enemies[enemy].y,
							cellWidth, cellHeight);
					graphics.drawImage(game.pKill, offsetX
									+ game.enemies[enemy].x - game.failCount
									* cellWidth, offsetY
									+ game.enemies[enemy].y, Graphics.TOP
									| Graphics.LEFT);

					graphics.setClip(0, 0, width, height);
				}

			}

			/* Accept key input again */
			pendingAction = -555;

		}

		/*
		 * Hint text shown on the first level.
		 */
		if (GameEngine.currentState == 41
				&& game.levelIndex == 0) {
			// On level 0 in state 41, this overlay is drawn after the board and covers it. It
			// shows the hint for moveIndex, wrapped to 149 px with 20 px between lines.
			graphics.drawImage(game.gameBackground, 0, 0, Graphics.TOP
					| Graphics.LEFT);

			graphics.drawImage(game.headerImage, 8, 35, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawImage(game.arrow, 220, 300, Graphics.TOP
					| Graphics.LEFT);

			graphics.drawImage(game.ccIcon, 120, 298, Graphics.TOP
					| Graphics.LEFT);

			/* Set text color to black */
			graphics.setColor(0x000000);
			try {
				textLines = wrapText(149, 0, 0, messages[GameEngine.moveIndex]);

				for (int s = 0; s < textLines.size(); s++) {
					String msg = (String) textLines.elementAt(s);
					graphics.drawString(msg, 40, 68
							+ (s * 20), Graphics.TOP | Graphics.LEFT);
				}

			} catch (Exception exc) {
				System.out.println("Test ecep" + "123" + exc);
			}

		}

	}

	/*
	 * Splits a string into lines that fit into the given pixel width.
	 */
	public Vector wrapText(int width, int startX, int startY,
						   String stringToWrap) {
		// Characters are scanned and their widths added up. When the next character would pass
		// width minus startX, the text so far is cut at the last space and scanning restarts just
		// after it. For example, with every character 10 px wide and width 30, "ab cd" overflows
		// at 'c' (10 + 30 > 30), giving "ab" and then "cd".
		Vector stringsToReturn = new Vector();

		int fontHeight = 0;
		int finalStringXLength = 0;

		int e, s = 0;
		int lastSpace = 0;
		int wrapFromPosition = 0;
		int currentLength = 0;
		char currentChar;
		String phrase = null;

		try {

			fontHeight = font.getHeight();

			for (e = 0; e < stringToWrap.length(); e++) {

				currentChar = stringToWrap.charAt(e);

				currentLength = font.charWidth(currentChar);
				if (stringToWrap.charAt(e) == 32) {
					lastSpace = e;
				}

				s++;

				if ((currentLength + finalStringXLength + startX) > width) {
					// No space since the line started, so the word is cut at s - 1. lastSpace is
					// moved so the next line starts exactly at that cut.
					if (wrapFromPosition > lastSpace) {
						phrase = stringToWrap.substring(wrapFromPosition, s - 1);

						lastSpace = s - 2;

					} else {
						phrase = stringToWrap.substring(wrapFromPosition, lastSpace);

					}

					stringsToReturn.addElement(phrase);

					startY = startY + fontHeight + 4;
					e = lastSpace + 1;
					wrapFromPosition = e;
					s = wrapFromPosition;

					finalStringXLength = 0;
					currentLength = 0;

				}

				finalStringXLength = finalStringXLength + currentLength;

			}

			// The remainder becomes the last line, so an empty string yields one empty line. A
			// null string throws in the loop, the exception is caught, and an empty Vector is
			// returned.
			phrase = stringToWrap.substring(wrapFromPosition, e);
			stringsToReturn.addElement(phrase);

		} catch (Exception exc) {
			System.out.println("ERROR TEXTWRAP" + exc);
		}

		return stringsToReturn;
	}

	/**
	 * Returns the pixel left x coordinate of a grid cell given its index
	 *
	 * @param index
	 *            of the item whose coordinates you are requesting
	 *
	 * @return the x coordinate of that item's cell
	 */
	public int columnX(int index) {

		// For example, if gridSize is 6, index 14 gives (14 % 6) * 40 = 80.
		return (index % GameEngine.gridSize) * cellWidth;
	}

	/**
	 * Returns the pixel top y coordinate of the cell given its index in the
	 * grid
	 *
	 * @param index
	 *            the index of the cell whose coordinate you are requesting
	 *
	 * @return the y coordinate of the cell
	 */
	public int rowY(int index) {
		// Divides by GameEngine.columnCount. For example, if that is 6, index 14 gives (14 / 6) *
		// 52 = 104.
		return (index / GameEngine.columnCount) * cellHeight;
	}

}
