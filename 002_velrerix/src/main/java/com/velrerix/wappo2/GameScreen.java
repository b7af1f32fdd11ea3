/*
 * Full-screen canvas that drives a state machine through the splash screens, the wait screens for
 * background actions, text scrolling, the screenshot gallery, the level picker and the game board.
 * Start and poll methods read ActionState results and call game.changeState with pairs of state
 * codes, where the second code matches the state that handler serves. paint switches on
 * AppController.currentState to draw each state, and some states also advance the machine from
 * inside paint. keyPressed records raw key codes in lastKey, and handlers mark a key as handled by
 * setting lastKey or keyAction to -118 or -555. requestRepaint and paint share the needsRepaint
 * flag, so overlapping repaint requests collapse into one.
 */
package com.velrerix.wappo2;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.velrerix.framework.LevelPack;
import com.velrerix.framework.Storage;
import com.velrerix.framework.utils.LocalizedStrings;

public class GameScreen extends Canvas
{
    Font  font;
    /**
     * Cleared by requestRepaint just before it repaints and set again in paint's finally block, so
     * only one repaint request is issued until paint has run.
     */
    boolean needsRepaint = true;

    //Layout Properties
    int width; //get via getWidth()
    int height; //get via getHeight()

    // -555 means the previous key has been consumed, -118 means no key is pending
    int keyAction;
    /**
     * Raw key code of the most recent press, compared against fixed key codes by the handlers and
     * reset to -118 or -555 once it has been handled.
     */
    int lastKey;

    /**
     * Lines from the latest wrapText call, replaced on every paint that wraps text.
     */
    public Vector wrappedLines;

    /**
     * Compared with the result of AppController.currentTime() in the splash timeout checks.
     */
    static short timeLimit = 1000;
    static short lastSplashTimeLimit = 1000;

    private AppController game;

    private MenuScreen menu;

    private ActionState actionState;

    Display display;

    Storage loader;

    public Image logo;

    /**
     * Board drawing reads game.cells, not this array.
     */
    ItemState cells[] = null;

    Cursor cursor = null;

    Sprite actors[] = null;

    byte cellWidth = 20;//20px
    byte cellHeight = 28;//28px

    /**
     * Board margin in pixels, added to every cell, wall, cursor and enemy position in drawBoard.
     */
    int offsetX = 6;
    int offsetY = 4;

    /**
     * Tutorial text shown over the board, indexed by AppController.helpIndex in drawBoard, so that
     * index must stay below 7.
     */
    public String tutorialHints[] = new String[]{
            LocalizedStrings.getString((short) 111),
            LocalizedStrings.getString((short) 112),
            LocalizedStrings.getString((short) 113),
            LocalizedStrings.getString((short) 114),
            LocalizedStrings.getString((short) 115),
            LocalizedStrings.getString((short) 116),
            LocalizedStrings.getString((short) 117)};

    byte keyRepeat = 0;

    boolean showing = false;

    LevelData levelData = null;
    //level code input
    char levelDigits[] = {' ',' ','1'};
    /**
     * Level chosen in the level picker, kept within 1..100, and levelDigits holds its
     * three-character text.
     */
    int pickedLevel = 1;
    boolean typing = false;

    /**
     * Sequence of game actions matched one step at a time by keyPressed in state 104, with
     * comboIndex marking the next expected step.
     */
    byte keyPattern[] = new byte[]{Canvas.GAME_B, Canvas.GAME_C, Canvas.GAME_B,
    		Canvas.GAME_B, Canvas.GAME_D, Canvas.GAME_B, Canvas.FIRE};
    byte comboIndex = 0;

    //Display text buffer
    StringBuffer textBuffer = null;
    String title = "default";
    /**
     * Flipped on every paint of state 103, so the picker's label is drawn on alternate repaints
     * and appears to blink.
     */
    boolean blinkOn = false;

    boolean busy = false;

    boolean dirty = false;

    /**
     * progressX is the right edge of the animated progress squares in drawStatusBar and cycles
     * from 22 up to 112; barY is their vertical position.
     */
    int progressX, barY, barColor, scrollOffset, rowHeight, fillColor, textHeight;
    byte mode = 2;

    public static long timestamp;

    /**
     * Fixed 132 by 176 image that drawBoard copies to the top-left corner before drawing the
     * board.
     */
    Image buffer = Image.createImage(132, 176);
    Graphics bufferGraphics = buffer.getGraphics();

    boolean suspended = false;

    /**
     * Construction fails if the logo image cannot be loaded, because the exception from
     * Image.createImage is passed on to the caller.
     */
    public GameScreen(AppController game)
    throws Exception
    {
        this.game = game;
        display = game.getDisplay();
        setFullScreenMode(true);

        menu = new MenuScreen(game);

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        loader = new Storage();

        // Read after setFullScreenMode so that the stored size is the one reported after switching
        // to full screen.
        width = this.getWidth();
        height = this.getHeight();

        // Both codes start as "no key pending", so handlers in the early states ignore keys until
        // one is pressed.
        this.lastKey = -118;
        this.keyAction = -118;

        levelData = new LevelData();
        logo = Image.createImage("/res/siemens.png");

        progressX = 22;
        barY = 80;
        barColor = 0x9966ff;
        scrollOffset = 0;
        // One eighth of the screen height; for example, 176 gives 22.
        rowHeight = height/8;
        fillColor = 0x99ccff;
    }

    public void setActionState(ActionState actionState) {
        this.actionState = actionState;
    }

    /**
     * Does nothing while a repaint is still outstanding. serviceRepaints blocks until paint has
     * run, and paint sets needsRepaint back in its finally block, so the next call can repaint
     * again.
     */
    void requestRepaint() {
        if (needsRepaint) {
            needsRepaint = false;
            repaint();
            serviceRepaints();
        }
    }

	/**
	 * Makes this canvas current and, once the action state reports it has started, moves from
	 * state 212 to 213.
	 */
	void enterScreen()
	{
        display.setCurrent(this);

        if (actionState.isStarted()) {
            game.changeState((short) 213, (short) 212);
        }

        requestRepaint();
	}

    /**
     * Result 4 leads to state 214 and result 5 to state 5. With neither result, it moves to state
     * 1 after the time limit and swaps the logo only when that change succeeds. The timestamp
     * taken here is the one the timeout check reads.
     */
    void updateFirstSplash() {
        byte result = actionState.getAction();

    	timestamp = AppController.currentTime();
    	if (result == 4)
        {
            game.changeState((short) 214, (short) 213);
        }
    	else if (result == 5)
        {
            game.changeState((short) 5, (short) 213);
        }
        else if (timestamp > timeLimit && game.changeState((short) 1, (short) 213))
        {
				// A failed image load is ignored, and the previous logo stays in place.
				try {
					logo = Image.createImage("/res/softex.png");
                } catch (Exception e) {
                }
        }
        this.requestRepaint();
    }

    /**
     * Before the limit, only key code -4 is acted on: it marks the key as consumed with -555 and
     * jumps to state 7, so the key cannot fire again in a later state.
     */
    void checkFirstSplashTimeout() {
    	if (AppController.currentTime() + timestamp > timeLimit)
        {
            if (game.changeState((short) 1, (short) 214))            {
				try {
					logo = Image.createImage("/res/softex.png");
                        } catch (Exception e) {
                        }
			}
        }
        else
        {
            switch (this.lastKey)
            {
                case -4:
                    this.lastKey = -555;
                    game.changeState((short) 7, (short) 214);
                    break;
                default:
                    break;
            }
        }
    	this.requestRepaint();
    }

    /**
     * A cancel or result 4 leads to state 2. Result 5 leads to state 5. Otherwise, once the time
     * limit has passed, it moves to state 3 and, if that succeeds, loads the next logo.
     */
    void updateSecondSplash()
    {
        byte result = actionState.getAction();

        timestamp = AppController.currentTime();

    	if (result != 4 && !actionState.isCancelled()) {
            if (result == 5)
            {
                game.changeState((short) 5, (short) 1);
            }
            else if (timestamp > timeLimit && game.changeState((short) 3, (short) 1))
            {
            	try {
					logo = Image.createImage("/res/wappo2.png");
                } catch (Exception e) {
                }
            }
        }
        else
        {
            game.changeState((short) 2, (short) 1);
        }
        this.requestRepaint();
    }

    //Check timeout on the intro screen and exit if required
    void checkSecondSplashTimeout() {
    	if (AppController.currentTime() + timestamp > timeLimit)
        {
            if (game.changeState((short) 3, (short) 2))            {
				try {
					logo = Image.createImage("/res/wappo2.png");
                        } catch (Exception e) {
                        }
			}
        }
        else
        {
            switch (this.lastKey)
            {
                case -4:
                    this.lastKey = -555;
                    game.changeState((short) 7, (short) 2);
                    break;
                default:
                    break;
            }
        }
    	this.requestRepaint();
    }

    /**
     * Results below -1 are ignored. On a cancel or result 4, the timestamp is refreshed before
     * moving to state 4, so checkLastSplashTimeout measures from that moment.
     */
    void updateLastSplash() {
        byte result = actionState.getAction();

        if (result >= -1)
        {
        	if (result != 4 && !actionState.isCancelled()) {
                if (result == 5)
                {
                    game.changeState((short) 5, (short) 3);
                }
            }
            else
            {
                timestamp = AppController.currentTime();
                game.changeState((short) 4, (short) 3);
            }
        }
        this.requestRepaint();
    }

    /**
     * Both the timeout and key code -4 end in state 7 with the key marked consumed, so either way
     * leaves the splash sequence.
     */
    void checkLastSplashTimeout() {
        if (AppController.currentTime() + timestamp > lastSplashTimeLimit)
        {
            this.lastKey = -555;
            game.changeState((short) 7, (short) 4);
        }
        else
        {
            switch (this.lastKey)
            {
                case -4:
                    this.lastKey = -555;
                    game.changeState((short) 7, (short) 4);
                    break;
                default:
                    break;
            }
        }
    	this.requestRepaint();
    }

	public void onExit()
	{
		game.changeState((short) 7, (short) 6);
	}

    void openMenu()
    {
       game.changeState((short) 27, (short) 111);
    }

	/**
	 * State 112 shows this canvas and waits one second on the calling thread. It then goes to the
	 * completion path when level is 101 or more, or to state 24 otherwise. Both paths leave state
	 * 23.
	 */
	void handleState(byte state)
	{
		if (state == 112)
		{
			if (display.getCurrent() != this)
			{
				display.setCurrent(this);
			}
			else
			{
				requestRepaint();
			}
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
			}

			if (game.level >= 101)
			{
				// The completion callback runs before the score comparison, so the next state is
				// chosen from the score and high score as they stand after that callback.
				game.onGameCompleted();

				if (AppController.score > Score.highScore)
				{
					game.changeState((short) 81, (short) 23);
				}
				else
				{
					game.changeState((short) 7, (short) 23);
				}
			}
			else if (game.level < 101)
			{
				game.changeState((short) 24, (short) 23);
			}
		}
		else if (state == 113)
		{
			if (game.level >= 101)
			{
				game.changeState((short) 23, (short) 25);
			}
			// This change from 105 to 23 is attempted whether or not the level check above
			// succeeded.
			game.changeState((short) 23, (short) 105);

			display.setCurrent(this);
			requestRepaint();
			// Waits two seconds on the calling thread unless endState is 12.
			if (AppController.endState != 12)
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (Exception e)
				{
				}
			}
			return;
		}
	}

	public void startRegistration() {
        display.setCurrent(this);
        if (this.actionState.isStarted())
        {
            game.changeState((short) 49, (short) 48);
        }
	}

	/**
	 * Only result 4 or 5 acts. Result 5 picks the next state from LevelPack.source (1 to 56, 2 to
	 * 60, 3 to 62, 4 to 52), and any other source leaves the state unchanged.
	 */
	public void pollRegistration()
	{
		byte result = actionState.getAction();

		if (result > -1)
		{
			if (result == 4)
			{
				game.changeState((short) 50, (short) 49);
			}
			else if (result == 5)
			{
		        switch (LevelPack.source)
		        {
		        	case 1:
		        		game.changeState((short) 56, (short) 49);
		        		break;
	    		    case 2:
	    		        game.changeState((short) 60, (short) 49);
	    		        break;
		        	case 3:
		        		game.changeState((short) 62, (short) 49);
		        		break;
		        	case 4:
		        		game.changeState((short) 52, (short) 49);
		        		break;
					default:
						break;
		        }
			}
		}
	}

	public void startScoreSubmit()
	{
		if (actionState.isStarted())
		{
			game.changeState((short) 51, (short) 50);
		}
	}

	/**
	 * Result 4 leads to state 54 and result 5 to state 52, and other results keep polling.
	 */
	public void pollScoreSubmit()
	{
		byte result = actionState.getAction();

		if (result > -1)
		{
			if (result == 4)
			{
				game.changeState((short) 54, (short) 51);
			}
			else if (result == 5)
			{
				game.changeState((short) 52, (short) 51);
			}
		}
	}

	public void cancelRequest()
	{
		if (actionState.isReady())
		{
			game.changeState((short) 96, (short) 95);
		}
	}

	/**
	 * Results 3, 4 and 5 are handled the same way: state 46 when showGameMode is set, otherwise
	 * state 7. Other results leave state 96 in place.
	 */
	public void finishCancel()
	{
		byte result = actionState.getAction();

		if (result > -1)
		{
			if (result == 3)
			{
				if (AppController.showGameMode)
				{
					game.changeState((short) 46, (short) 96);
				}
				else
				{
					game.changeState((short) 7, (short) 96);
				}
			}
			else if (result == 5)
			{
				if (AppController.showGameMode)
				{
					game.changeState((short) 46, (short) 96);
				}
				else
				{
					game.changeState((short) 7, (short) 96);
				}
			}
			else if (result == 4)
			{
				if (AppController.showGameMode)
				{
					game.changeState((short) 46, (short) 96);
				}
				else
				{
					game.changeState((short) 7, (short) 96);
				}
			}
		}
	}

	public void startFileBrowser()
	{
		if (this.actionState.isStarted())
		{
			game.changeState((short) 196, (short) 195);
		}
		display.setCurrent(this);
	}

	/**
	 * On result 4, the next state depends on whether the level menu is unlocked: 197 if it is, 66
	 * if not.
	 */
	public void pollFileBrowser()
	{
		byte result = actionState.getAction();
		if (result > -1 && result == 4)
		{
			if (game.getLevelMenu().isUnlocked())
			{
				game.changeState((short) 197, (short) 196);
			}
			else
			{
				game.changeState((short) 66, (short) 196);
			}
		}
		requestRepaint();
	}

	public void startFriendFlagLoad()
	{
		if (this.actionState.isStarted())
		{
			game.changeState((short) 120, (short) 119);
		}
		display.setCurrent(this);
	}

	/**
	 * Result 4 returns from state 120 to state 116. Every call repaints, so the wait screen keeps
	 * animating.
	 */
	public void pollFriendFlagLoad()
	{
		byte result = actionState.getAction();
		if (result > -1 && result == 4)
		{
			game.changeState((short) 116, (short) 120);
		}
		requestRepaint();
	}

	public void startFriendFlagMark()
	{
		if (this.actionState.isStarted())
		{
			game.changeState((short) 122, (short) 121);
		}
		requestRepaint();
	}

	public void pollFriendFlagMark()
	{
		byte result = actionState.getAction();
		if (result > -1 && result == 4)
		{
			game.changeState((short) 118, (short) 122);
		}
		requestRepaint();
	}

	/**
	 * Scrolls the text page or leaves it, depending on the last key.
	 */
	public void onScrollUpdate()
	{
	        switch (this.lastKey)
	        {
	        case -60:
	        case 56:
	        {
	        	this.lastKey = -118;
	        	this.keyAction = -118;

	        	// Scrolling stops while the page top is within six lines of the last line, and
	        	// this early return also skips requestRepaint.
	        	if (CanvasView.pageTop >= (CanvasView.lineCount - 6)) return;

	        	// The scroll step is 110 divided by the number of scroll steps, rounded to the
	        	// nearest pixel, and scrollSteps must be non-zero. For example, 3 steps give 36.67,
	        	// so the step is 37; 4 steps give exactly 27.5, so the step is 27 and halves round down.
	        	double scrollFloat = 110.0 / CanvasView.scrollSteps;
	        	int scrollInt = 110/CanvasView.scrollSteps;

	        	// round the scroll step to the nearest pixel
	        	if (scrollFloat > (scrollInt + 0.5)) CanvasView.scrollY = CanvasView.scrollY +scrollInt + 1;
	        	else CanvasView.scrollY = CanvasView.scrollY + scrollInt;

	           // pageTop counts lines and scrollY counts pixels, so both move together by one
	           // step.
	           CanvasView.pageTop = CanvasView.pageTop + 1;
	            break;
	        }
	        case -59:
	        case 50:
	        {
	            // Returns without clearing lastKey or repainting when scrollY is at or below 37.
	            if (CanvasView.scrollY <= 37) return;

	        	double scrollFloat2 = 110.0 / CanvasView.scrollSteps;
	        	int scrollInt2 = 110/CanvasView.scrollSteps;

	        	// Uses the same rounding as the downward step, so a step down followed by a step
	        	// up returns scrollY to its start; for example, 3 steps move it by 37 each way.
	        	if (scrollFloat2 > (scrollInt2 + 0.5)) CanvasView.scrollY = CanvasView.scrollY - (scrollInt2 + 1);
	        	else CanvasView.scrollY = CanvasView.scrollY - scrollInt2;

		           CanvasView.pageTop = CanvasView.pageTop - 1;

	            this.lastKey = -118;
	            this.keyAction = -118;
	            break;
	        }
	        case -12:
	            this.lastKey = -118;
	            this.keyAction = -118;
	            game.changeState((short) 27, (short) 118);
	            break;
	        case -4:
	        	this.lastKey = -118;
	        	this.keyAction = -118;
				// Resets the gallery position before moving to state 123, so the gallery reopens
				// at its first entry.
				CanvasView.currentIndex = 0;
				game.changeState((short) 123, (short) 118);
				break;
	        default:
	        	break;
	        }
	      requestRepaint();
	}

	public void startThumbnailLoad()
	{
		if (this.actionState.isStarted())
		{
			if (game.changeState((short) 124, (short) 123))
			{

			}
		}
	}

	/**
	 * Result 4 moves to state 114 and then refreshes the timestamp; result 5 moves to state 125.
	 */
	public void pollThumbnailLoad()
	{
		byte result = actionState.getAction();

		if (result > -1)
		{
			if (result == 4)
			{
				if (game.changeState((short) 114, (short) 124))
				{
				}
				timestamp = AppController.currentTime();
			}
			else if (result == 5)
			{
				game.changeState((short) 125, (short) 124);
			}
		}
	}

	/**
	 * Tries the change from 126 first and falls back to the change from 166 when the first one
	 * returns false.
	 */
	public void startScreenshotList()
	{
		if (this.actionState.isStarted())
		{
			if (game.changeState((short) 127, (short) 126))
			{

			}
			else
			{
				if (game.changeState((short) 167, (short) 166))
				{

				}
			}
		}
		requestRepaint();
	}

	public void pollScreenshotList()
	{
		byte result = actionState.getAction();
		if (result > -1)
		{
			if (result == 4)
			{
				// Same fallback order as startScreenshotList: the 127 source first, then 167.
				if (game.changeState((short) 128, (short) 127))
				{
				}
				else if (game.changeState((short) 168, (short) 167))
				{
				}
			}
		}
		requestRepaint();
	}

	/**
	 * With no files, it tries the change from 128 to 129. Because of the short-circuit, the change
	 * from 168 to 27 is attempted only when the first one returns false. With files, the change
	 * from 128 to 123 is tried first and then the change from 168 to 123.
	 */
	public void showGallery()
	{
			CanvasView.currentIndex = 0;
			if (CanvasView.files.size() == 0)
			{
				if (game.changeState((short) 129, (short) 128) || !game.changeState((short) 27, (short) 168))
				{

				}
			} else if (game.changeState((short) 123, (short) 128) || game.changeState((short) 123, (short) 168))
			{

			}
	}

	/**
	 * Clears both key codes. It then either makes this canvas current or, if it already is,
	 * repaints directly.
	 */
	public void resetKeysAndRepaint()
	{
		lastKey = -118;
		keyAction = -118;
		if (display.getCurrent() != this)
		{
			display.setCurrent(this);
		}
		else
		{
			requestRepaint();
		}
	}

	/**
	 * -118 means no key is waiting, so this only repaints. -62 and -61 move through the files
	 * within 0..size-1 and reload through state 123, and the other listed codes leave state 115.
	 * Each handled key resets lastKey to -118, and unknown codes are left pending.
	 */
	public void onNavigate()
	{
		switch (this.lastKey)
		{
		case -118:
			requestRepaint();
			break;
		case -62:
			if (CanvasView.currentIndex < CanvasView.files.size() - 1)
			{
				CanvasView.currentIndex++;
				game.changeState((short) 123, (short) 115);
			}
			this.lastKey = -118;
			break;
		case -61:
			if (CanvasView.currentIndex > 0)
			{
				CanvasView.currentIndex--;
				game.changeState((short) 123, (short) 115);
			}
			this.lastKey = -118;
			break;
		case -26:
			game.changeState((short) 174, (short) 115);
			this.lastKey = -118;
			break;
		case -12:
			game.changeState((short) 27, (short) 115);
			this.lastKey = -118;
			break;
		case -4:
			game.changeState((short) 133, (short) 115);
			this.lastKey = -118;
			break;
		case -1:
			game.changeState((short) 155, (short) 115);
			this.lastKey = -118;
			break;
		default:
			break;
		}
	}

	public void goToScreenshotSave()
	{
		game.changeState((short) 183, (short) 140);
	}

	public void onRefresh()
	{
		requestRepaint();
	}

	public void startScreenshotSave()
	{
		if (this.actionState.isStarted())
		{
			game.changeState((short) 184, (short) 183);
		}
		display.setCurrent(this);
	}

	/**
	 * Result 4 and result 5 are checked separately; since a result can match only one of them, at
	 * most one state change happens.
	 */
	void pollScreenshotSave()
	{
		byte result = actionState.getAction();
		if (result > -1)
		{
			if (result == 4)
			{
				game.changeState((short) 123, (short) 184);
			}

			if (result == 5)
			{
				game.changeState((short) 186, (short) 184);
			}
		}
		requestRepaint();
	}

	public void startScreenshotDelete()
	{
		if (this.actionState.isStarted())
		{
			game.changeState((short) 142, (short) 141);
		}
	}

	/**
	 * Result 4 moves to state 166 and refreshes the timestamp, and result 5 moves to state 165.
	 */
	public void pollScreenshotDelete()
	{
		byte result = actionState.getAction();

		if (result > -1)
		{
			if (result == 4)
			{
				game.changeState((short) 166, (short) 142);
				timestamp = AppController.currentTime();
			}
			else if (result == 5)
			{
				game.changeState((short) 165, (short) 142);
			}
		}
	}

	public void startDeleteAll()
	{
		if (this.actionState.isStarted())
		{
			game.changeState((short) 145, (short) 144);
		}
	}

	public void pollDeleteAll()
	{
		byte result = actionState.getAction();

		if (result > -1)
		{
			if (result == 4)
			{
				game.changeState((short) 146, (short) 145);
				timestamp = AppController.currentTime();
			}
			else if (result == 5)
			{
				game.changeState((short) 165, (short) 145);
			}
		}
	}

	/**
	 * Leaves state 146 for state 172 when the music option is on, otherwise for state 27.
	 */
	public void checkStrayFiles()
	{
		if (game.options.musicOn)
		{
			game.changeState((short) 172, (short) 146);
		}
		else
		{
			game.changeState((short) 27, (short) 146);
		}
	}

    public void paint(Graphics graphics)
    {
        try
        {
            // Returns early for states at or below -118 and when the canvas is hidden. The finally
            // block still runs in both cases, so needsRepaint is re-armed.
            if (AppController.currentState <= -118)
            {
                return;
            }

            if (!this.isShown())
            {
                return;
            }
            graphics.setFont(this.font);

            switch(AppController.currentState)
            {
            case 1:
            case 3:
            case 212:
            case 213:
        		// Only these states check logo for null; states 2, 4, 214 and 14 draw it
        		// unchecked.
        		if (this.logo != null) graphics.drawImage(this.logo, (this.width/2),(this.height/2), Graphics.VCENTER |Graphics.HCENTER);
                break;
            case 2:
            case 4:
            case 214:
            	graphics.drawImage(this.logo, (this.width/2),(this.height/2), Graphics.VCENTER |Graphics.HCENTER);
                // Anchored at the fixed corner 132,176 rather than at width and height.
                graphics.drawImage(game.cornerImage, 132, 176, Graphics.BOTTOM |Graphics.RIGHT);
                break;
            case 14:
                graphics.drawImage(this.logo, (this.width/2),(this.height/2), Graphics.VCENTER |Graphics.HCENTER);
                break;
            case 23:
            {
               // Result screen between levels: level 0 shows one message, levels 101 and above
               // show the final score and high score, and 1..100 show the level text with scores.
               AppController.statsShown = true;
         	   graphics.setColor(0xffffff);
         	   graphics.fillRect(0, 0, this.width, this.height);
         	   graphics.drawImage(game.headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
         	   graphics.drawImage(game.bannerImage, 0, 20, Graphics.LEFT | Graphics.TOP);

                graphics.setColor(0x000000);

            if (game.level == 0)
            {
            	graphics.drawString("    " + LocalizedStrings.getString((short) 98) + " ", 20, 75, Graphics.LEFT | Graphics.TOP);
            }
            else if (game.level >= 101)
            {
            	graphics.drawString(" " + LocalizedStrings.getString((short) 48) + " ", 15, 55, Graphics.LEFT | Graphics.TOP);
            	graphics.drawString(" " + LocalizedStrings.getString((short) 38) + " " + AppController.score, 15, 75, Graphics.LEFT | Graphics.TOP);
            	graphics.drawString(" " + LocalizedStrings.getString((short) 5) + " " + Score.highScore, 15, 95, Graphics.LEFT | Graphics.TOP);
                // Setting -555 lets the next key press be recorded by setKeyAction in keyPressed.
                this.keyAction = -555;
            }
            else if ((game.level > 0) && (game.level < 101))
            {
                try
                {
                   wrappedLines = wrapText(95, 0, 0, LocalizedStrings.getString((short) 2) + " " + game.level);

                   int line;

            	    for (line = 0; line < wrappedLines.size(); line++)
            	        graphics.drawString((String) wrappedLines.elementAt(line), 15, 55 + line*13, Graphics.TOP | Graphics.LEFT);

                   // Score lines are placed from the number of wrapped lines with a 15-pixel
                   // pitch; for example, one wrapped line puts the score at y 70 and the high
                   // score at y 85.
                   graphics.drawString(" " + LocalizedStrings.getString((short) 38) + " " + AppController.score, 14, 55 + line * 15, Graphics.LEFT | Graphics.TOP);
                   graphics.drawString(" " + LocalizedStrings.getString((short) 5) + " " + Score.highScore, 14, 55 + (line + 1) * 15, Graphics.LEFT | Graphics.TOP);

                } catch(Exception e)
                {
                    System.out.println("ep4");
                }
                this.keyAction = -555;
            }
            }
               break;
            case 25:
            case 41:
            case 104:
            case 105:
            case 110:
            {
                drawBoard(graphics);
                break;
            }
            case 48:
            case 49:
            case 50:
            case 51:
            {
                // Key codes -12 and -4 cancel only in states 49 and 51, moving to state 95; in 48
                // and 50 they are ignored. The status bar is drawn in every case.
                switch(this.lastKey)
                {
                    case -12:
                    case -4:
                	switch (AppController.currentState)
                {
                    case 49:
                    	game.changeState((short) 95, (short) 49);
                        this.lastKey = -118;
                        break;
                    case 51:
                    	game.changeState((short) 95, (short) 51);
                        this.lastKey = -118;
                        break;
                    default:
                        break;
                }
                    break;
                default:
                    break;
                }
                drawStatusBar(graphics, true);
                break;
            }
            case 70:
            case 71:
            case 159:
            case 160:
            case 195:
            case 196:
            {
                drawStatusBar(graphics, false);
                break;
            }
            // Nothing is drawn here; key codes -12 or -4 leave for state 7.
            case 95:
            {
                switch(this.lastKey) {
                    case -12:
                    case -4:
                        game.changeState((short) 7, (short) 95);
                        this.lastKey = -118;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 103:
            {
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, this.width, this.height);
                switch(this.lastKey)
                {
                    case -60:
                        // The level wraps within 1..100 in both directions; for example,
                        // stepping down from 1 gives 100. That range always fits the byte cast
                        // used when it is saved.
                        if (pickedLevel <= 1) {
                            pickedLevel = 100;
                        } else {
                            pickedLevel--;
                        }
                        // This passes the last index of levelDigits and a width of 3, so the
                        // three-character field shown below is rewritten after each step.
                        AppController.writeDigits(levelDigits, pickedLevel, levelDigits.length - 1, 3);
                        break;
                    case -59:
                        if (pickedLevel >= 100) {
                            pickedLevel = 1;
                        } else {
                            pickedLevel++;
                        }
                        AppController.writeDigits(levelDigits, pickedLevel, levelDigits.length - 1, 3);
                        break;
                    case -26:
                        // Saves the picked level and makes it the current level before showing the
                        // result screen in state 23.
                        game.storeSetting(LevelData.levelRecord, (byte) pickedLevel);
                        game.level = (byte) pickedLevel;
                        game.changeState((short) 23, (short) 103);
                        typing = false;
                        break;
                    default:
                        break;
                }
                graphics.setColor(0x000000);
                // Draws the three level characters centred horizontally at mid-height.
                graphics.drawChars(levelDigits, 0, 3, this.width >> 1, this.height >> 1, Graphics.TOP | Graphics.HCENTER);
                if (blinkOn) graphics.drawString(LocalizedStrings.getString((short) 51), this.width-6, this.height-6, Graphics.BOTTOM | Graphics.RIGHT);
                blinkOn = !blinkOn;

                // Marks the key as consumed so it is not applied again on the next paint of the
                // picker.
                this.lastKey = -555;
                this.keyAction = -555;
                break;
            }
            case 111:
            {
            	graphics.setColor(0xffffff);
            	graphics.fillRect(0, 0, this.width, this.height);
            	graphics.drawImage(game.headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            	graphics.drawImage(game.bannerImage, 0, 20, Graphics.LEFT | Graphics.TOP);
            	graphics.setColor(0x000000);
            	try {
            		wrappedLines = wrapText(75, 0, 0, LocalizedStrings.getString((short) 47));

                  int line;

           	    for (line = 0; line < wrappedLines.size(); line++)
                     graphics.drawString((String) wrappedLines.elementAt(line), 30, 55 + line*13, Graphics.TOP | Graphics.LEFT);

                  graphics.drawString(" " + LocalizedStrings.getString((short) 38) + " " + AppController.score, 15, 55 + line * 15, Graphics.LEFT | Graphics.TOP);
                  graphics.drawString(" " + LocalizedStrings.getString((short) 5) + " " + Score.highScore, 15, 55 + (line + 1) * 15, Graphics.LEFT | Graphics.TOP);
            	} catch (Exception e) {
            		System.out.println("ep456" + e);
            	}
            	// Changes from state 111 to 27 during this same paint, so this screen is drawn
            	// once and then replaced.
            	openMenu();
                break;
            }
            case 114:
            	game.getContentView().drawList(graphics);
            	// Draws the list once and then moves to state 115, which only redraws it.
            	game.changeState((short) 115, (short) 114);
            	break;
            case 115:
            	game.getContentView().drawList(graphics);
            	break;
            case 116:
            case 119:
            case 120:
            case 121:
            case 122:
            case 126:
            case 127:
            case 183:
            case 184:
            	drawStatusBar(graphics, false);
            	break;
            case 118:
            	game.getContentView().drawText(graphics);
            	break;
            case 131:
            	game.changeState((short) 132, (short) 131);
            	break;
            case 174:
            	game.imageView.draw(graphics);
            	// Draws the image once and then moves to state 175, where the listed keys return
            	// to the gallery state 123.
            	game.changeState((short) 175, (short) 174);
            	break;
            case 175:
    			switch(lastKey) {
    			case -62:
    			case -61:
    			case -26:
    			case -12:
    			case -4:
    			case -1:
    				game.changeState((short) 123, (short) 175);
    				lastKey = -118;
    				break;
    			default:
    				break;
    			}
    			break;
            default:
            	break;
            }
        }
        catch(Exception e)
        {
            // Any drawing error is swallowed, and the finally block below re-arms repaints either
            // way.
            needsRepaint = true;
        } finally {
        	needsRepaint = true;
        }
    }

    /**
     * In state 41, key codes -4 and -12 pause the game and leave for state 27 or 37. For any other
     * key, LevelData.handleKey may take the key and return early, and then no game action is
     * recorded.
     */
    public void keyPressed(int key)
    {
        lastKey = key;

		if (AppController.currentState == 41 && key == -4)
		{
			// Records state 41 as the previous state before pausing.
			AppController.previousState = AppController.currentState;
			game.pauseGame();
			game.changeState((short) 27, (short) 41);
		}
		else if (AppController.currentState == 41 && key == -12)
		{
			AppController.previousState = AppController.currentState;
			game.pauseGame();
			game.changeState((short) 37, (short) 41);
		}
		else
		{
	        if (LevelData.handleKey(key))
	        {
	            return;
	        }

	        // Only NUM3, NUM7 and NUM9 count, and only in state 104 outside typing. A mismatch, or
	        // any other key, restarts the sequence at its first step.
	        if (AppController.currentState == 104 && !typing
	        		&& (key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM9))
	        {
            	if (keyPattern[comboIndex] != this.getGameAction(key)) {
            		comboIndex = 0;
            	} else {
                	comboIndex++;
                	if (comboIndex == 1)
                	{
                	}
            	}
	        } else {
	        	comboIndex = 0;
	        }
		}

        // only record a new game action once the previous one was consumed
        if (keyAction == -555)
        {
            // Stores the game action and raw code together, so a pending action is not overwritten
            // by a later key.
            setKeyAction(key);
        }
    }

    public void keyReleased(int key)
    {
    }

    public void setKeyAction(int key)
    {
    				// keyAction holds the mapped game action, while lastKey keeps the raw code.
    				this.keyAction = this.getGameAction(key);
    				this.lastKey = key;
    }

    public void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }

/**
 * Draws the board in order: back buffer, pillars and blocks, walls, cursor and enemies or their
 * falling animation, then the tutorial overlay for level 0. Later layers cover earlier ones.
 * Sprites come from horizontal strips: each cell is clipped, and the strip is shifted left by
 * frame times cellWidth, so only one frame shows through.
 */
public void drawBoard(Graphics g)
{
    // animFrame cycles 0, 1, 2, 3, 0 with one step per board paint; at frame 2, for example, the
    // strip is shifted 40 pixels left.
    if (game.animFrame < 3) game.animFrame++;
        else {
        	game.animFrame = 0;
        }

   g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);

         // Covers 36 cells and maps each index to pixels through columnOf and rowOf.
         for (int cell = 0; cell < 36; cell++)
             {
            int drawX = columnOf(cell);
            int drawY = rowOf(cell);

            if (game.cells[cell].ground == 104)
            {
                // Pillar cells are clipped from 3 pixels above the cell and drawn 1 pixel down,
                // while block cells are drawn 4 pixels down. The clip is reset after each one so
                // that later draws are not cut off.
                g.setClip(offsetX + drawX, offsetY+ drawY-3, cellWidth, cellHeight);
           	    g.drawImage(game.pillarImage, (offsetX + drawX) - (game.animFrame * cellWidth), offsetY + drawY + 1, Graphics.LEFT|Graphics.TOP);
          	    g.setClip(0, 0, this.width, height);
            }

            //draw blocks
            if (game.cells[cell].ground == 100)
            {
                g.setClip(offsetX + drawX, offsetY + drawY, cellWidth, cellHeight);
          	    g.drawImage(game.blockImage, (offsetX + drawX)-(game.animFrame * cellWidth), offsetY +drawY + 4, Graphics.LEFT|Graphics.TOP);
				g.setClip(0, 0, this.width, height);
            }
         }

         // walls are stored as pairs of neighbouring cells
         for (int wallIndex = 0; wallIndex < game.levels.table[game.level][0][1] * 2; wallIndex = wallIndex + 2 )
         {
        	 int wallX = columnOf(game.levels.table[game.level][2][wallIndex]);
        	 int wallY = rowOf(game.levels.table[game.level][2][wallIndex]);
        	 // The lower cell index must come first, because only positive gaps are drawn; for
        	 // example, the pair 7,8 gives 1, and the pair 7,13 gives 6.
        	 int indexGap = game.levels.table[game.level][2][wallIndex + 1] - game.levels.table[game.level][2][wallIndex];

        	 // neighbours in the same row: a vertical wall
        	 if (indexGap == 1){

        		 // The marked variant is chosen when the first cell's rightEdge equals
        		 // fenceMarker; the wall is drawn 3 pixels inside that cell's right edge.
        		 if (game.cells[game.levels.table[game.level][2][wallIndex]].rightEdge == AppController.fenceMarker)
        		 {
                 	 g.drawImage(game.sideWallMarkedImage,
                 			 offsetX + wallX + (cellWidth-3),
                 			 offsetY+ wallY,
                 			 Graphics.LEFT|Graphics.TOP);
        		 } else
        		 {
                	 g.drawImage(game.sideWallImage,
                			 offsetX + wallX + (cellWidth-3),
                			 offsetY+ wallY,
                			 Graphics.LEFT|Graphics.TOP);
        		 }

        	 } // neighbours in the same column: a horizontal wall
        	 else if (indexGap >= 6)
        	 {
            	 // Here the second cell's bottomEdge selects the marked image, while the position
            	 // is that of the first cell, 3 pixels above its bottom edge.
            	 if (game.cells[game.levels.table[game.level][2][wallIndex + 1]].bottomEdge == AppController.fenceMarker)
            	 {
                 	 g.drawImage(game.bottomWallMarkedImage,
                 			 offsetX + wallX,
                 			 offsetY+ wallY + (cellHeight-3),
                 			 Graphics.LEFT|Graphics.TOP);
            	 }
            	 else
            	 {
                	 g.drawImage(game.bottomWallImage,
                			 offsetX + wallX,
                			 offsetY+ wallY + (cellHeight-3),
                			 Graphics.LEFT|Graphics.TOP);
            	 }
        	 } else
        	 {
        		 System.out.println("crumbling wall problem" + (game.levels.table[game.level][2][wallIndex + 1] - game.levels.table[game.level][2][wallIndex]));
        	 }
         }

        // In state 110 the cursor and normal enemy sprites are skipped, and only the falling
        // animation below is drawn.
        if (AppController.currentState != 110)
        {
	   // The cursor sheet is a grid, and cursorFrameX and cursorFrameY select the column and row
	   // shown through the clip.
	   g.setClip(offsetX + game.cursor.x, offsetY - 3 + game.cursor.y, cellWidth, cellHeight);
	   g.drawImage(game.cursorImage,
			   (offsetX + game.cursor.x) - (AppController.cursorFrameX * cellWidth),
			   (offsetY - 3 + game.cursor.y) - (AppController.cursorFrameY * cellHeight),
			   Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, this.width, height);

         for(int index = 0; index < game.enemyCount; index++)
         {
      		// Enemies in state 0 use their type's sheet, with a clip starting 3 pixels above the
      		// cell; an enemy of any other type is not drawn. Any non-zero state uses the stunned
      		// sheet, aligned to the cell top.
      		if (game.enemies[index].state == 0)
	      		{
	      			if (game.enemies[index].type == 103)
	      			{
	      		       	   g.setClip(offsetX + game.enemies[index].x, (offsetY - 3 ) + game.enemies[index].y, cellWidth, cellHeight);
	      		    	   g.drawImage(game.walkerImage, (offsetX + game.enemies[index].x) - (game.enemies[index].frameX * cellWidth), ((offsetY - 3 )+ game.enemies[index].y)- (game.enemies[index].frameY * cellHeight) , Graphics.LEFT|Graphics.TOP);
	      		    	   g.setClip(0, 0, this.width, height);
	      			}
	      			else if (game.enemies[index].type == 102)
	      			{
	      		       	   g.setClip(offsetX + game.enemies[index].x, (offsetY - 3 ) + game.enemies[index].y, cellWidth, cellHeight);
	      		    	   g.drawImage(game.jumperImage, (offsetX + game.enemies[index].x) - (game.enemies[index].frameX * cellWidth), ((offsetY - 3 )+ game.enemies[index].y)- (game.enemies[index].frameY * cellHeight) , Graphics.LEFT|Graphics.TOP);
	      		    	   g.setClip(0, 0, this.width, height);
	      			}
	      			else if (game.enemies[index].type == 105)
	      			{
	      		       	   g.setClip(offsetX + game.enemies[index].x, (offsetY - 3 ) + game.enemies[index].y, cellWidth, cellHeight);
	      		    	   g.drawImage(game.runnerImage, (offsetX + game.enemies[index].x) - (game.enemies[index].frameX * cellWidth), ((offsetY - 3 )+ game.enemies[index].y)- (game.enemies[index].frameY * cellHeight), Graphics.LEFT|Graphics.TOP);
	      		    	   g.setClip(0, 0, this.width, height);
	      			}
	      		}
      		else
      		{
       		   g.setClip(offsetX + game.enemies[index].x, offsetY + game.enemies[index].y,
       				   cellWidth, cellHeight);

       		   g.drawImage(game.stunnedImage,
       				  (offsetX +game.enemies[index].x) - (game.enemies[index].frameX * cellWidth),
       				   (offsetY + game.enemies[index].y) - (game.enemies[index].frameY * cellHeight),
       				   Graphics.LEFT|Graphics.TOP);

      		   g.setClip(0, 0, this.width, height);
      		}
         }
        }

        if (AppController.currentState == 110)
        {
            // Falling sprites use only fallFrame as a horizontal offset, so their strips have a
            // single row.
            for(int index = 0; index < game.enemyCount; index++)
            {
           	 if (game.enemies[index].type == 103)
           	 {
           	 		g.setClip(offsetX + game.enemies[index].x,
           	 				offsetY + game.enemies[index].y, cellWidth, cellHeight);
           	  		g.drawImage(game.walkerFallImage,
           	  				(offsetX + game.enemies[index].x) - (game.fallFrame * cellWidth),
           	  				offsetY + game.enemies[index].y,
           	  				Graphics.LEFT | Graphics.TOP);
           	       g.setClip(0, 0, this.width, height);
           	 }
           	 else if (game.enemies[index].type == 102)
        	 {
           	 		g.setClip(offsetX + game.enemies[index].x, offsetY + game.enemies[index].y, cellWidth, cellHeight);
           	  		g.drawImage(game.jumperFallImage, (offsetX + game.enemies[index].x) - (game.fallFrame * cellWidth), offsetY + game.enemies[index].y, Graphics.LEFT | Graphics.TOP);
           	       g.setClip(0, 0, this.width, height);
        	}
        	 else if (game.enemies[index].type == 105)
        	 {
           	 		g.setClip(offsetX + game.enemies[index].x, offsetY + game.enemies[index].y, cellWidth, cellHeight);
           	  		g.drawImage(game.runnerFallImage, (offsetX + game.enemies[index].x) - (game.fallFrame * cellWidth), offsetY + game.enemies[index].y, Graphics.LEFT | Graphics.TOP);
           	       g.setClip(0, 0, this.width, height);
        	 }
            }
            // Re-enables key recording while enemies fall, for the same reason as on the result
            // screen.
            this.keyAction = -555;
        }

		// The tutorial overlay is drawn on level 0 during play. It covers the board's top with the
		// header and banner, then wraps the current hint at width 100.
		if (AppController.currentState == 41 && game.level == 0)
		{
			      g.drawImage(game.headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				  g.drawImage(game.bannerImage, 0, 20, Graphics.LEFT | Graphics.TOP);

					g.drawImage(game.cornerImage, 123, 171, Graphics.LEFT | Graphics.TOP);

					g.drawImage(game.imageView.icon, 66, 166, Graphics.LEFT | Graphics.TOP);

					g.setColor(0x000000);

					try {
	            		// helpIndex must stay within 0..6, the bounds of tutorialHints.
	            		wrappedLines = wrapText(100, 0, 0, tutorialHints[AppController.helpIndex]);

	            		for(int s = 0; s < wrappedLines.size(); s++)
		                   {
		                	   g.drawString((String) wrappedLines.elementAt(s), 14, 42 + s*13, Graphics.TOP | Graphics.LEFT);
	                       }

					} catch (Exception e) {
						System.out.println("st 123" + e);
					}
		}
}

    /**
     * Fills the screen with barColor, draws the title, an optional cancel label and a progress
     * track. Each call adds one square: progressX 22 draws one square at x 22, 32 draws two, and
     * the count grows to nine at 102 before the reset to 22.
     */
    public void drawStatusBar(Graphics graphics, boolean withCancel)
    {
    	if (progressX >= 112 )
    	{
    		progressX = 22;
    	}

    	graphics.setColor(barColor);
        graphics.fillRect(0, 0, this.width, height);
        graphics.setColor(0, 0, 0);

        // Reassigns the shared font field, which paint also sets on the Graphics before each state
        // is drawn.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        graphics.setFont(font);
        graphics.drawString(LocalizedStrings.getString((short) 1), 30, height/2-30, Graphics.LEFT | Graphics.TOP);

        if (withCancel) {
        	  textHeight = font.getSize();
        	  graphics.setFont(font);
        	  // A zero anchor, which MIDP treats as top-left, puts the cancel label a third of the
        	  // width in from the right, just above the bottom.
        	  graphics.drawString(LocalizedStrings.getString((short) 40), this.width - (this.width/3), (this.height -(textHeight + 5)), 0);
        }

        graphics.setColor(fillColor);
        graphics.fillRect(20, (height/2 - 9), 92, 10);

        graphics.setColor(0,0,0);
        // Squares are 8 pixels wide at a 10-pixel pitch, so they leave 2-pixel gaps.
        for (int x = 22; x < (progressX + 10); x+=10)
            graphics.fillRect(x, barY, 8,8);

        progressX += 10;

        if (progressX >= 112 )
        {
        	progressX = 22;
        }
    }

    /**
     * Splits text into lines that fit the given width, breaking at spaces where possible.
     *
     * @param textWidth
     * @param startingX
     * @param startingY
     * @param text
     * @return Vector of text
     */
    public Vector wrapText(int textWidth, int startingX, int startingY, String text)
    {
        // A null text is caught below and gives an empty vector, while an empty text gives a
        // vector holding one empty string.
        Vector list = new Vector();
        try
        {
            int textHeight = font.getHeight();
            int accumulator = 0;

            int startOffset = 0;
            int nextBreak = 0;
            int nextOffset = 0;
            int cursor;
            for(cursor = 0 ; cursor < text.length(); cursor++)
            {
                // Records the last space seen. nextOffset stays one past cursor after each
                // increment, including after a restart.
                int charWidth = font.charWidth(text.charAt(cursor));
                if (text.charAt(cursor) == ' ') nextBreak = cursor;
                nextOffset++;

                // Accumulator stores the width of the current line.
                if ((charWidth) + accumulator + startingX > textWidth)
                {
                    String wrappedLine;
                    // No space since the line start means a hard break just before the overflowing
                    // character, which is then measured again as the first character of the next
                    // line. Otherwise the line ends before the last space, and that space is
                    // dropped.
                    if ((startOffset) > (nextBreak))
                    {
                       wrappedLine = text.substring(startOffset, (nextOffset-1));
                       nextBreak = nextOffset - 2;
                    }
                    else
                    {
                       // Example with 6-pixel characters, width 20 and text "ab cd": 'c' would
                       // reach 24, so "ab" is emitted and scanning resumes at 'c', giving "cd" as
                       // the final line.
                       wrappedLine = text.substring(startOffset, nextBreak);
                    }
                    list.addElement(wrappedLine);
                    startingY += textHeight + 4;

                    // Scanning restarts after the break point with a zero width for the new line;
                    // the loop's step then measures the new line's first character.
                    startOffset = nextBreak + 1;
                    cursor = nextBreak;
                    nextOffset = startOffset;
                    charWidth = 0;
                    accumulator = 0;
                }
                accumulator += charWidth;
            }

            // Adds whatever remains after the last break as the final line.
            list.addElement(text.substring(startOffset, cursor));

            return list;
        } catch (Exception e) {
        	System.out.println("TEXTWRAP" +  e);

            return list;
        }
    }

    public int columnOf(int cell)
    {
        // Column index times cellWidth; for example, with columnCount 6, cell 8 is in column 2,
        // which gives 40 pixels.
        return (cell % AppController.columnCount) * cellWidth;
    }

    public int rowOf(int cell)
    {
        // Row index from rowStride times cellHeight; for example, with rowStride 6, cell 8 is in
        // row 1, which gives 28 pixels.
        return (cell / AppController.rowStride) * cellHeight;
    }
}
