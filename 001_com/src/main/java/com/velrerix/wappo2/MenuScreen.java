/*
 * Builds and drives the game's menu screens: one implicit List is cleared and refilled as the main
 * menu, pause menu, options list, file list or friend menu, and it owns a separate level List and
 * five reusable forms (result, about, confirm, input, edit). Each show method rebuilds the list or
 * form, swaps its commands, makes it current and in most cases calls MainController.advanceState
 * with a new state and a previous state. commandAction is the single listener for the list, the
 * level List and the forms. It first handles back, home and close by which screen they came from,
 * then dispatches on MainController.state, then on the command itself. handleKey turns two key
 * codes into state changes, and selectedItem, mainIndex and menuIndex carry selections from one
 * showing to the next.
 */
package com.velrerix.wappo2;

import com.siemens.mp.resource.Resource;
import com.velrerix.framework.utils.LangResources;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A single instance is the command listener for every screen it builds, so commandAction tells
 * events apart by comparing the Displayable and Command references with the fields below.
 */
public class MenuScreen extends List implements CommandListener,ItemStateListener {

	// The controller.
	private MainController app = null;

	// Several commands, used throughout the midlet.
	private Command okCommand;
	private Command saveCommand;
	private Command cancelCommand;
	private Command newCommand;
	private Command deleteCommand;
	private Command backCommand;
	private Command submitCommand;
	private Command resetCommand;
	private Command homeCommand;
	private Command doneCommand;
	private Command closeCommand;

	// Reusable resultForm that displays text (status messages)
	public Form resultForm = null;
	public Form aboutForm = null;
	public Form confirmForm = null;

	// Reusable inputForm for textual input
	public Form inputForm = null;

	// Reusable editForm for editing a value
	public Form editForm = null;

	/**
	 * Static, so the name field is shared by every MenuScreen; commandAction reads its size before
	 * the name is parsed.
	 */
	public static TextField nameField = null;

	/**
	 * Holds at most 10 characters, the limit given when it is created in the constructor.
	 */
	public TextField valueField = null;

	// Reusable messageItem for displaying a message (or long text) inside the
	// resultForm.
	public StringItem messageItem = null;

	// Reusable messageItem for displaying a small message (remaining characters)
	// inside the inputForm.
	public StringItem countItem = null;

	// Reusable stringItem for showing the input's preview.
	public StringItem previewItem = null;

	// Module-private map to the preview string.
	private char[] previewChars = null;

	// Offset of the first number in the preview string.
	private byte digitOffset;

	public static int counter = 0;

	/**
	 * Index of the row last picked in the level List; it must stay within that list's five rows
	 * because showSubMenu restores it as the selection.
	 */
	public int selectedItem;

	// Image to announce the existence of showfriend feature to the user
	public static Image showAFriendImage;

	/**
	 * Null until showSubMenu first runs; each call replaces it with a new List, and commandAction
	 * compares against this reference to recognise back and level commands from it.
	 */
	List subMenu = null;

	/**
	 * Static copy of the controller's Display, set in the constructor and used by showOptions and
	 * showEdit.
	 */
	private static Display display;

	/**
	 * Cleared at the start of every commandAction and then set to the chosen row's label, which
	 * the dispatch compares with localized strings.
	 */
	public String selectedText;

	/**
	 * Main-menu row to select again when showMainMenu rebuilds the list; saved in the state 8
	 * branch of commandAction.
	 */
	public int mainIndex;

	/**
	 * Pause-menu row saved in the state 40 branch of commandAction.
	 */
	public int optionIndex;

	/**
	 * Row restored by showOptions; commandAction sets it to 0 on a main-menu pick and on home or
	 * back from the options list, and saves the picked row in state 47.
	 */
	public int menuIndex;

	/**
	 * Builds every command, form and item once, so the show methods only refill content and swap
	 * commands.
	 */
	public MenuScreen(MainController app) {
		// IMPLICIT mode makes a row selection arrive in commandAction as SELECT_COMMAND.
		super(null, IMPLICIT);

		this.app = app;

		display = app.getDisplay();

		// Register to receive Command notifications from the menu
		this.setCommandListener(this);
		// If the image cannot be loaded, showAFriendImage stays null and the menus that use it
		// append that row without an icon.
		try {
			showAFriendImage = Image.createImage("/res/showafriend.png");
		} catch (Exception e) {

		}
		// The ok, save, cancel, done and submit commands use the vendor Command subclass that
		// takes a center-key icon; the others are plain MIDP commands.
		okCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 15), Command.BACK, 1,Resource.getCenterKeyIcon(1));

		saveCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 45), Command.OK, 2,Resource.getCenterKeyIcon(1));

		cancelCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 46), Command.BACK, 3,Resource.getCenterKeyIcon(1));

		backCommand = new Command("", Command.BACK, 4);
		closeCommand = new Command(LangResources.getString((short) 40), Command.BACK, 2);
		homeCommand = new Command(LangResources.getString((short) 166), Command.BACK, 4);
		newCommand = new Command(LangResources.getString((short) 72), 1, 2);
		doneCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 98), 4, 2,Resource.getCenterKeyIcon(1));
		deleteCommand = new Command(LangResources.getString((short) 29), 1, 2);
		submitCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 28), 1, 2,Resource.getCenterKeyIcon(1));
		resetCommand = new Command(LangResources.getString((short) 52), 8, 1);

		// Create the Form for showing results and messages.
		resultForm = new Form(LangResources.getString((short) 10));

		// Create the Form for entering a name.
		inputForm = new Form(LangResources.getString((short) 5));

		// Build the preview string with two number slots.
		byte s = (byte) LangResources.getString((short) 25).length();
		// s and m are bytes, so both labels must be shorter than 128 characters or the lengths
		// wrap and the array size goes wrong.
		byte m = (byte) LangResources.getString((short) 27).length();

		// Layout: first label, dash, three digit slots, newline, second label, dash, five digit
		// slots. With s = 5 and m = 5 the array has 21 chars: label 0-4, dash 5, slots 6-8
		// (digitOffset 8), newline 9, label 10-14, dash 15, slots 16-20.
		previewChars = new char[s + m + 11];

		for ( byte i = 0; i < s; i++ ) {
			previewChars[i] = LangResources.getString((short) 25).charAt(i);

		}

		// The second label begins 5 chars after the first label's end, which leaves room for the
		// dash, the three digit slots and the newline.
		for ( byte i = 0; i < m; i++ ) {
			previewChars[i + s + 5] = LangResources.getString((short) 27).charAt(i);

		}

		// Offset of the first number slot, used by showEdit.
		digitOffset = (byte) (s + 3);

		// The second dash sits at length - 6, just before the last five slots that showEdit fills
		// with the score.
		previewChars[s] = '-';
		previewChars[previewChars.length - 6] = '-';
		previewChars[s + 4] = '\n';

		// The name field's capacity is MainController.bufferSize characters.
		nameField = new TextField(LangResources.getString((short) 36), "",
				MainController.bufferSize, TextField.ANY);
		inputForm.append(nameField);

		inputForm.addCommand(submitCommand);
		inputForm.addCommand(closeCommand);

		inputForm.setCommandListener(this);

		// Create the messageItem shown in the resultForm.
		messageItem = new StringItem(null, LangResources.getString((short) 60));

		countItem = new StringItem(LangResources.getString((short) 38), "0 " + LangResources.getString((short) 56));
		inputForm.append(countItem);

		// Create the previewItem and set its value.
		previewItem = new StringItem(null, new String(previewChars, 0, previewChars.length));

		// Append messageItem to resultForm and register it to receive command
		// notifications.
		resultForm.append(messageItem);

		resultForm.setCommandListener(this);

		// Create the Form for showing the About instructions
		aboutForm = new Form(LangResources.getString((short) 17));
		confirmForm = new Form(LangResources.getString((short) 130));

		aboutForm.addCommand(okCommand);
		aboutForm.setCommandListener(this);
		confirmForm.addCommand(saveCommand);
		confirmForm.addCommand(cancelCommand);
		confirmForm.setCommandListener(this);

		try {

			// Paints the about picture into a 132 by 130 mutable image: the splash at the origin,
			// then the version in small bold blue text about 24 px left of the splash's center and
			// 20 px above its bottom. Any failure, such as a missing resource, leaves the about
			// form without the picture.
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_SMALL);
			Image splash = Image.createImage("/res/about.png");
			Image i = Image.createImage(132, 130);
			Graphics g = i.getGraphics();
			g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setFont(font);
			g.setColor(0, 0, 255);
			g.drawString("Ver." + MainController.midlet.appVersion, splash.getWidth() / 2 - 24,
					splash.getHeight() - 20, 0);
			aboutForm.append(i);
		} catch (Exception e) {

		}

		// Create the Form for modifying certain inputs
		editForm = new Form(LangResources.getString((short) 23));

		// Create the textfield for editing a value.
		valueField = new TextField(LangResources.getString((short) 26), "", 10,
				TextField.ANY);
		// The edit form shows the text field first and the preview item below it.
		editForm.append(valueField);

		editForm.append(previewItem);

		// Set up own commands as needed.
		editForm.addCommand(submitCommand);
		editForm.addCommand(closeCommand);

		editForm.setCommandListener(this);
	}

	/**
	 * Rebuilds the shared list as the main menu with six rows. The row labels must match the
	 * strings that the state 8 branch of commandAction compares, because that dispatch goes by
	 * label and not by position.
	 */
	public void showMainMenu() {
		// Remove old commands and menu items
		this.removeCommand(okCommand);
		this.removeCommand(backCommand);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, app.iconImage);
		// Rows are deleted one at a time from index 0 until the list is empty.
		while (this.size() > 0) {
			this.delete(0);

			}
		this.setTitle(LangResources.getString((short) 0));
		this.append(LangResources.getString((short) 4), app.iconImage);
		this.append(LangResources.getString((short) 5), app.highscoreIcon);
		this.append(LangResources.getString((short) 11), app.settingsIcon);
		this.append(LangResources.getString((short) 10),
				app.helpIcon);
		this.append(LangResources.getString((short) 17), app.aboutIcon);
		this.append(LangResources.getString((short) 166), app.quitIcon);

		this.addCommand(homeCommand);

		// mainIndex must be a valid row (0-5) here, or setSelectedIndex throws.
		this.setSelectedIndex(mainIndex, true);
		
		app.getDisplay().setCurrent(this);
		MainController.advanceState((short) 8, (short) 7);
	}

	/**
	 * Adds the five level rows from app.getText(0..4); only safe after showSubMenu has created
	 * subMenu.
	 */
	public void populateSubMenu() {
		// Append all levels to the menu

		for ( byte i = 0; i < 5; i++ ) {

			subMenu.append(new String(app.getText(i)), null);

		}
	}

	/**
	 * Creates a new level List on every call, with back, new and delete commands and this object
	 * as listener, then selects the row held in selectedItem.
	 */
	public void showSubMenu() {

		subMenu = new List(LangResources.getString((short) 24), List.IMPLICIT);
		subMenu.addCommand(backCommand);
		subMenu.addCommand(newCommand);
		subMenu.addCommand(deleteCommand);

		populateSubMenu();

		subMenu.setCommandListener(this);

		subMenu.setSelectedIndex(selectedItem, true);
		app.getDisplay().setCurrent(subMenu);
	}

	/**
	 * Rebuilds the shared list as the pause menu; which rows appear depends on levelIndex and
	 * MainController.levelDone, and a negative levelIndex leaves the list empty.
	 */
	public void showPauseMenu() {
		this.removeCommand(okCommand);
		this.removeCommand(homeCommand);

		// The "show a friend" rows are added only when app.mmsSupported is set, so row positions
		// shift; the state 40 branch of commandAction therefore matches labels, not indices.
		this.setHeadlineImage(app.iconImage);
		// Let's clean up
		while (this.size() > 0) {
			this.delete(0);

			}
		this.setTitle(LangResources.getString((short) 42));

		// The entries depend on the level and on whether it is done.

		if ( app.levelIndex == 0 ) {
			this.append(LangResources.getString((short) 21), app.restartIcon);

			this.append(LangResources.getString((short) 97), app.skipIcon);

		} else if ( app.levelIndex >= 1 && MainController.levelDone == false ) {
			this.append(LangResources.getString((short) 110), app.continueIcon);

			this.append(LangResources.getString((short) 21), app.restartIcon);
			if ( app.mmsSupported )
				this.append(LangResources.getString((short) 63), showAFriendImage);
			this.append(LangResources.getString((short) 11), app.settingsIcon);

			this.append(LangResources.getString((short) 18), app.quitIcon);

		} else if ( app.levelIndex >= 1 && MainController.levelDone == true ) {
			this.append(LangResources.getString((short) 21), app.restartIcon);

			if ( app.mmsSupported )
				this.append(LangResources.getString((short) 63), showAFriendImage);
			this.append(LangResources.getString((short) 11), app.settingsIcon);

			this.append(LangResources.getString((short) 18), app.quitIcon);

		}

		this.addCommand(backCommand);

		app.getDisplay().setCurrent(this);
		MainController.advanceState((short) 40, (short) 27);
	}

	/**
	 * Clears the result form each time and appends messageItem again, so pictures added by an
	 * earlier mode 2 call do not remain.
	 */
	public void showResult(String title, String text, byte mode) {
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(resultForm,
				app.iconImage);
		resultForm.setTitle(title);

		resultForm.deleteAll();
		resultForm.append(messageItem);
		messageItem.setText(text);
		// mode picks the command set: 1 gives OK and reset, 2 gives done and OK with the help
		// pictures, and 3 and 5 give save and cancel. Any other value only updates the title and
		// text and does not make the form current.
		if ( mode == 1 ) {
			// Remove item commands
			resultForm.removeCommand(doneCommand);
			// Mode 1 does not remove backCommand, unlike modes 3 and 5.
			resultForm.removeCommand(saveCommand);
			resultForm.removeCommand(cancelCommand);
			// Add menu related commands
			resultForm.addCommand(okCommand);
			resultForm.addCommand(resetCommand);

			// Only modes 1 and 2 show the form with the OK command; only mode 1 calls
			// advanceState, and modes 2, 3 and 5 leave the state for the caller to set.
			MainController.advanceState((short) 29, (short) 28);

			app.getDisplay().setCurrent(resultForm);
		} else if ( mode == 2 ) {
			com.siemens.mp.lcdui.Displayable.setHeadlineIcon(resultForm,
					app.helpIcon);
			resultForm.removeCommand(saveCommand);

			resultForm.removeCommand(resetCommand);

			resultForm.removeCommand(cancelCommand);
			resultForm.addCommand(doneCommand);
			resultForm.addCommand(okCommand);
			Image items = Image.createImage(132, 150);
			Image foe = Image.createImage(132, 90);
			Graphics itemsGraphics = items.getGraphics();
			Graphics foeGraphics = foe.getGraphics();
			itemsGraphics.drawImage(app.hWappo, 0, 0, Graphics.TOP | Graphics.LEFT);
			itemsGraphics.drawString(LangResources.getString((short) 160),
					27, 15, 0);
			itemsGraphics.drawImage(app.hXot, 0, 30, Graphics.TOP | Graphics.LEFT);
			itemsGraphics.drawString(LangResources.getString((short) 161),
					27, 45, 0);
			itemsGraphics.drawImage(app.hYel, 0, 60, Graphics.TOP | Graphics.LEFT);
			itemsGraphics.drawString(LangResources.getString((short) 162), 27, 75,
					0);
			itemsGraphics.drawImage(app.hPol, 0, 90, Graphics.TOP | Graphics.LEFT);
			itemsGraphics.drawString(LangResources.getString((short) 163), 27, 101,
					0);
			itemsGraphics.drawImage(app.hTele, 0, 125, Graphics.TOP | Graphics.LEFT);
			// wrapText writes its lines into app.canvas.textLines, so each block overwrites the
			// lines the previous block drew from.
			try {
				app.canvas.textLines = app.canvas.wrapText(85, 0, 0,
						LangResources.getString((short) 159));
				for ( int i = 0; i < app.canvas.textLines.size(); i++ ) {
					itemsGraphics.drawString((String) app.canvas.textLines.elementAt(i), 27,
							124 + (i * 13), Graphics.TOP | Graphics.LEFT);

					}
			} catch (Exception e) {
				// A failed wrap prints a short tag and drawing goes on with the next element.
				System.out.println("56");

			}
			foeGraphics.drawImage(app.hFlame, 0, 0, Graphics.TOP | Graphics.LEFT);
			foeGraphics.drawString(LangResources.getString((short) 158), 27, 10,
					0);
			foeGraphics.drawImage(app.vWall, 0, 30, Graphics.TOP | Graphics.LEFT);
			try {
				app.canvas.textLines = app.canvas.wrapText(85, 0, 0,
						LangResources.getString((short) 165));
				for ( int i = 0; i < app.canvas.textLines.size(); i++ ) {
					foeGraphics.drawString((String) app.canvas.textLines.elementAt(i),
							27, 32 + (i * 13), Graphics.TOP | Graphics.LEFT);

					}
			} catch (Exception e) {
				System.out.println("45");

			}
			foeGraphics.drawImage(app.cVWall, 0, 60, Graphics.TOP | Graphics.LEFT);
			try {
				app.canvas.textLines = app.canvas.wrapText(85, 0, 0,
						LangResources.getString((short) 164));
				for ( int i = 0; i < app.canvas.textLines.size(); i++ ) {
					foeGraphics.drawString((String) app.canvas.textLines.elementAt(i),
							27, 63 + (i * 13), Graphics.TOP | Graphics.LEFT);

					}
			} catch (Exception e) {
				System.out.println("46");

			}
			resultForm.append(items);
			resultForm.append(foe);
			// Asks the VM to collect garbage after the two off-screen images are built and
			// appended.
			System.gc();
			app.getDisplay().setCurrent(resultForm);

		} else if ( mode == 3 ) {

			resultForm.removeCommand(doneCommand);
			resultForm.removeCommand(resetCommand);
			resultForm.removeCommand(okCommand);
			resultForm.removeCommand(backCommand);

			resultForm.addCommand(saveCommand);
			resultForm.addCommand(cancelCommand);

			app.getDisplay().setCurrent(resultForm);

		} else if ( mode == 5 ) {

			resultForm.removeCommand(doneCommand);
			resultForm.removeCommand(resetCommand);
			resultForm.addCommand(saveCommand);
			resultForm.addCommand(cancelCommand);
			resultForm.removeCommand(backCommand);
			resultForm.removeCommand(okCommand);

			app.getDisplay().setCurrent(resultForm);

		}
	}

	/**
	 * Only the title and headline icon change; the about picture was appended once in the
	 * constructor.
	 */
	public void showAbout(String text) {
		aboutForm.setTitle(text);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(aboutForm, app.aboutIcon);

		app.getDisplay().setCurrent(aboutForm);
	}

	/**
	 * Fills the confirm form for levelIndex 50 or 100; for any other value it shows only the title
	 * and the save and cancel commands added in the constructor.
	 */
	public void showConfirm(String title) {
		confirmForm.deleteAll();
		confirmForm.setTitle(title);
		if ( app.levelIndex == 50 ) {
			confirmForm.append(LangResources.getString((short) 104));
			confirmForm.append(app.canvas.splashImage);
			confirmForm.append(LangResources.getString((short) 123));
		} else if ( app.levelIndex == 100 ) {
			confirmForm.append(LangResources.getString((short) 105));

			confirmForm.append(LangResources.getString((short) 123));
		}
		app.getDisplay().setCurrent(confirmForm);
	}

	/**
	 * The options list has one row, plus a second when MMS is supported; the state 47 branch of
	 * commandAction maps row 0 and row 1 by index.
	 */
	public void showOptions() {
		this.deleteAll();
		this.removeCommand(homeCommand);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, app.highscoreIcon);
		this.setTitle(LangResources.getString((short) 5));
		this.append(LangResources.getString((short) 31), null);
		if ( app.mmsSupported )
			this.append(LangResources.getString((short) 61), null);
		this.addCommand(backCommand);

		// menuIndex must be a valid row here; without MMS only 0 is valid.
		this.setSelectedIndex(menuIndex, true);
		display.setCurrent(this);
	}

	public void showEdit(int slot) {

		// The first number is shown at most as 100
		if ( app.getSlotLevel(slot) > 100 ) {
			// Level values above 100 are clamped to 100, so a level of 250 is shown as 100 in the
			// three-slot field.
			MainController.writeNumber(previewChars, 100, digitOffset, 3);
		} else {
			MainController.writeNumber(previewChars, app.getSlotLevel(slot),
					digitOffset, 3);
		}

		// The score goes into the last five slots; the offset passed is the final array index.
		MainController.writeNumber(previewChars, app.getSlotScore(slot),
				previewChars.length - 1, 5);
		previewItem.setText(new String(previewChars, 0, previewChars.length));
		// valueField is filled from the chosen slot before the form is shown.
		app.copyToField(slot, valueField);
		// setCurrentItem brings the form holding valueField to the front with that field focused;
		// the setCurrent that follows shows the same form.
		display.setCurrentItem(valueField);

		app.getDisplay().setCurrent(editForm);
		MainController.advanceState((short) 33, (short) 32);
	}

	/**
	 * Shows the list first, then refills it with the names from getFileList. Any exception while
	 * listing leaves whatever rows were already added, with no message.
	 */
	public void showFiles() {
		try {
			app.getDisplay().setCurrent(this);
			this.deleteAll();
			this.setTitle("Filesystem");
			this.removeOkCommand();
			Vector files = app.getScores().getFileList();
			// The rows come in the order getFileList returns them; state 198 in commandAction uses
			// the picked row's text as the path.
			for ( int i = 0; i != files.size(); i++ ) {
				this.append((String) files.elementAt(i), null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the keys -4 and -12 for the current state.
	 * Returns true if event was really taken into account.
	 */
	public boolean handleKey(int key) {
		// After this advance the later checks read MainController.state again, so they see
		// whatever state advanceState left.
		if ( key == -4 && MainController.state == 6 ) {
			MainController.advanceState((short) 7, MainController.state);
		}

		// Any key other than -4 and -12 leaves through this block with false; -4 in state 15
		// leaves it with true, back to the menu.
		if ( key != -4 && key != -12 || key == -4 && MainController.state == 15 ) {
			// Key -12 always returns true, and -4 returns true in every state. The method returns
			// false only for other keys.
			if ( key == -4 && MainController.state == 15 ) {
				MainController.advanceState((short) 7, (short) 15);
				return true;
			}
			if ( key == -12 ) {
				app.pauseScreen();
				app.canvas.lastKey = -118;
				MainController.advanceState((short) 38, (short) 25);
				return true;
			}
			return false;
		}

		// previousState is saved for 104, 105 and 25 so that the paths in commandAction that call
		// advanceState(MainController.previousState, ...) can return to the interrupted screen.
		if ( MainController.state == 104
				|| MainController.state == 105 || MainController.state == 25 ) {
			// Saved before the branches below advance away from 104, 105 or 25.
			MainController.previousState = MainController.state;
		}

		// Keys -4 and -12 in states 104, 105 and 25 set canvas.lastKey to -118. -4 also pauses,
		// may reset the screenshot flags, and goes to state 27; -12 goes to state 37 with the old
		// state as previous.
		if ( MainController.state == 104 && key == -4 ) {
			app.pauseScreen();
			// The temporary screenshot flags are reset only when tutorialReturnState is not 12 and
			// the level is not 0.
			if ( MainController.tutorialReturnState != 12 && app.levelIndex != 0 ) {
				ScreenshotManager.tempUsable = true;
				ScreenshotManager.tempListed = false;
			}
			app.canvas.lastKey = -118;
			MainController.advanceState((short) 27, MainController.state);
		} else if ( MainController.state == 105 && key == -4 ) {
			app.pauseScreen();
			if ( MainController.tutorialReturnState != 12 && app.levelIndex != 0 ) {
				ScreenshotManager.tempUsable = true;
				ScreenshotManager.tempListed = false;
			}
			app.canvas.lastKey = -118;
			MainController.advanceState((short) 27, MainController.state);
		} else if ( MainController.state == 25 && key == -4 ) {
			app.pauseScreen();
			if ( MainController.tutorialReturnState != 12 && app.levelIndex != 0 ) {
				ScreenshotManager.tempUsable = true;
				ScreenshotManager.tempListed = false;
			}
			app.canvas.lastKey = -118;
			MainController.advanceState((short) 27, MainController.state);
		} else if ( MainController.state == 104 && key == -12 ) {
			app.canvas.lastKey = -118;
			MainController.advanceState((short) 37, (short) 104);
		} else if ( MainController.state == 105 && key == -12 ) {
			app.canvas.lastKey = -118;
			MainController.advanceState((short) 37, (short) 105);
		} else if ( MainController.state == 25 && key == -12 ) {
			app.canvas.lastKey = -118;
			MainController.advanceState((short) 37, (short) 25);
		} else if ( MainController.state == 41
				&& (key == -12 || key == -4) ) {
			// State 41 pauses on either key and goes to 27 without touching canvas.lastKey.
			app.pauseScreen();
			MainController.advanceState((short) 27, (short) 41);
		}
		// Any other state takes no action for these two keys but still reports them as handled.
		return true;

	}

	public void showFriendMenu() {
		this.deleteAll();
		this.setHeadlineImage(showAFriendImage);
		this.setTitle(LangResources.getString((short) 42));
		this.append(LangResources.getString((short) 65), null);
		if ( ScreenshotManager.currentName.equals("Screenshot.jpg") )
			this.append(LangResources.getString((short) 146), null);
		this.append(LangResources.getString((short) 87), null);
		this.append(LangResources.getString((short) 88), null);
		this.removeOkCommand();

		MainController.advanceState((short) 134, (short) 133);
		app.getDisplay().setCurrent(this);
	}

	/**
	 * Sets the headline icon on this list through the vendor Displayable helper.
	 */
	public void setHeadlineImage(Image headlineImage) {
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, headlineImage);
	}

	private void removeOkCommand() {
		this.removeCommand(okCommand);

	}

	/**
	 * Handles actions for all forms used in the app.
	 */
	public void commandAction(Command c, Displayable d) {
		// The first block handles back, home and close by screen. The switch then reads
		// MainController.state again, so an event whose first step already changed the state can
		// also match a case under the new state.
		selectedText = null;

		if ( c == backCommand || c == homeCommand || c == closeCommand ) {
			// if submenu back
			if ( d == subMenu ) {
				// Back from the level List always returns to state 7, with 22 as the previous
				// state.
				MainController.advanceState((short) 7, (short) 22);
			} else if ( (d == resultForm) || (d == aboutForm) ) {
				// From the result or about form, states 13, 15, 29 and 17 return to 7; state 18
				// goes to 27; state 42 resumes the game and returns to the saved previousState.
				if ( MainController.state == 13 ) {
					MainController.advanceState((short) 7, (short) 13);
				} else if ( MainController.state == 15 ) {
					MainController.advanceState((short) 7, (short) 15);
				} else if ( MainController.state == 29 ) {
					MainController.advanceState((short) 7, (short) 29);
				} else if ( MainController.state == 17 ) {
					MainController.advanceState((short) 7, (short) 17);
				} else if ( MainController.state == 18 ) {
					MainController.advanceState((short) 27, (short) 18);
				} else if ( MainController.state == 42 ) {
					app.showGame();
					MainController.advanceState(MainController.previousState,
							(short) 42);
				} else if ( (d == confirmForm) ) {
					if ( app.levelIndex == 50 || app.levelIndex == 100 )
						MainController.advanceState((short) 23, (short) 204);
				}
			} else if ( d == inputForm ) {
				MainController.advanceState((short) 7, (short) 82);
			} else if ( d == editForm ) {
				MainController.advanceState((short) 206, (short) 33);
			} else if ( MainController.state == 8 ) {
				// From the main list in state 8, back or home goes to 16; in state 40 (pause menu)
				// it clears canvas.pendingAction, returns to previousState and resumes the game.
				MainController.advanceState((short) 16, (short) 8);
			} else if ( MainController.state == 40 ) {
				app.canvas.pendingAction = -118;
				MainController.advanceState(MainController.previousState,
						(short) 40);
				app.showGame();
			}

		}

		try {
			if ( MainController.state > -118 ) {
				switch (MainController.state) {

				case 47:

					// Selection is by index; the file name is set before advancing so the next
					// state finds it.
					if ( c == SELECT_COMMAND ) {
						this.menuIndex = this.getSelectedIndex();
						switch (this.getSelectedIndex()) {
						case 0:
							MainController.advanceState((short) 64, (short) 47);
							break;
						case 1:
							this.app.getScores().setFileName("/res/wappo2.png");
							MainController.advanceState((short) 66, (short) 47);
							break;
						default:
							break;
						}

					} else if ( c == homeCommand ) {
						this.menuIndex = 0;
						MainController.advanceState((short) 7, (short) 47);
					} else if ( c == backCommand ) {
						this.menuIndex = 0;
						MainController.advanceState((short) 44, (short) 47);
					}

					break;
				case 198:
					if ( c == backCommand ) {

						// At the pictures root, back stays in that directory and goes to 66;
						// deeper, it moves up one level and lists the directory again through
						// state 195.
						if ( this.app.getScores().getCurrentPath().equals(
								PathConstants.picturesDir) ) {
							this.app.getScores().currentPath = PathConstants.picturesDir;
							MainController.advanceState((short) 66, (short) 198);
						} else {

							this.app.getScores().goToParent();
							MainController.advanceState((short) 195, (short) 198);
						}
					} else if ( c == SELECT_COMMAND ) {
						this.app.getScores().setCurrentPath(
								this.getString(this.getSelectedIndex()));
						MainController.advanceState((short) 195, (short) 198);
					}

					break;

				case 8:

					// The main-menu row is saved so showMainMenu can restore it, and the options
					// row is reset.
					mainIndex = this.getSelectedIndex();
					menuIndex = 0;
					selectedText = this.getString(this.getSelectedIndex());
					// Each label is compared with the same string IDs that showMainMenu appended;
					// a label with no match changes nothing.
					if ( LangResources.getString((short) 4).equals(selectedText) ) {
						MainController.advanceState((short) 21, (short) 8);
					} else if ( LangResources.getString((short) 5)
							.equals(selectedText) ) {
						MainController.advanceState((short) 28, (short) 8);
					} else if ( LangResources.getString((short) 10).equals(selectedText) ) {
						MainController
								.advanceState((short) 12, (short) 8);
					} else if ( LangResources.getString((short) 11).equals(
							selectedText) ) {

						app.settingsOrigin = 1;
						MainController.advanceState((short) 9, (short) 8);
					} else if ( LangResources.getString((short) 17).equals(selectedText) ) {
						MainController
								.advanceState((short) 15, (short) 8);
					} else if ( LangResources.getString((short) 166).equals(selectedText) ) {
						MainController.advanceState((short) 16, (short) 8);
					}

					break;

				case 40:
					// optionIndex is saved for every pick in state 40, even when the row matches
					// no branch.
					optionIndex = this.getSelectedIndex();
					selectedText = this.getString(this.getSelectedIndex());
					if ( LangResources.getString((short) 110).equals(
							selectedText) ) {
						app.showGame();
						MainController.advanceState(MainController.previousState,
								(short) 40);

					} else if ( LangResources.getString((short) 21).equals(selectedText) ) {
						// restart
						MainController.advanceState((short) 23, (short) 40);

					} else if ( LangResources.getString((short) 11).equals(selectedText) ) {
						app.settingsOrigin = 2;
						MainController.advanceState((short) 9, (short) 40);

					} else if ( LangResources.getString((short) 18).equals(selectedText) ) {
						// Quit cancels pending work before moving to state 38.
						app.cancelPending();
						MainController.advanceState((short) 38, (short) 40);

					} else if ( LangResources.getString((short) 97).equals(selectedText) ) {
						// skip
						if ( MainController.tutorialReturnState != 12 ) {
							// Skip moves to the next level and bumps the level of the slot last
							// picked in the sub menu. The byte cast wraps past 127.
							app.levelIndex += 1;
							app.setSlotLevel(selectedItem, ((byte) (app
									.getSlotLevel(selectedItem) + 1)));
							app.stepCount = 0;
							MainController.advanceState((short) 23, (short) 40);
						} else {
							MainController.advanceState(
									(short) 12,
									(short) 40);
						}
					} else if ( LangResources.getString((short) 63).equals(
							selectedText) ) {
						MainController.advanceState((short) 119, (short) 40);
					}

					break;

				case 22:

					// selectedItem is read before dispatch. showSubMenu restores it as the
					// selection, and the skip path uses it as the slot index.
					selectedItem = subMenu.getSelectedIndex();
					// goto level item
					if ( c == List.SELECT_COMMAND ) {

						// Selecting a row resumes that slot's level; new and delete act only when
						// the event comes from subMenu.
						app.resumeLevel(selectedItem);

					} else if ( c == newCommand && d == subMenu ) {
						MainController.advanceState((short) 32, (short) 22);
					} else if ( c == deleteCommand && d == subMenu ) {
						MainController.advanceState((short) 39, (short) 22);
					}
					break;

				case 134:

					// A row missing from showFriendMenu never matches, so it cannot be picked.
					selectedText = this.getString(this.getSelectedIndex());
					if ( c == List.SELECT_COMMAND ) {
						if ( LangResources.getString((short) 65)
								.equals(selectedText) ) {
							MainController.advanceState((short) 155, (short) 134);
						} else if ( LangResources.getString((short) 146).equals(
								selectedText) ) {
							MainController.advanceState((short) 138, (short) 134);
						} else if ( LangResources.getString((short) 87)
								.equals(selectedText) ) {
							MainController.advanceState((short) 148, (short) 134);
						} else if ( LangResources.getString((short) 88).equals(
								selectedText) ) {
							MainController.advanceState((short) 170, (short) 134);
						}
					} else if ( c == backCommand ) {
						MainController.advanceState((short) 114, (short) 134);
					}
					break;
				}

				// OK on the result or about form returns to the menu only from states 13, 15 and
				// 29; in other states it changes nothing.
				if ( (c == okCommand) && (d == resultForm || d == aboutForm) ) {
					if ( MainController.state == 13 ) {
						MainController.advanceState((short) 7, (short) 13);
					} else if ( MainController.state == 15 ) {
						MainController.advanceState((short) 7, (short) 15);
					} else if ( MainController.state == 29 ) {
						MainController.advanceState((short) 7, (short) 29);
					}
				} else if ( (c == doneCommand) ) {
					// tutorialReturnState 12 is the value the skip, save and key paths test to take
					// their alternate routes. After setting it, the level index is reset to 0 and
					// level 4 is resumed.
					MainController.tutorialReturnState = 12;
					MainController.advanceState((short) 22, (short) 13);
					app.levelIndex = 0;
					app.resumeLevel(4);
				}

				else if ( (c == saveCommand) && (d == resultForm) ) {
					// The score must be strictly higher than HighScoreStore.score to reach 81; an
					// equal score goes back to 7.
					if ( MainController.state == 18 ) {
						if ( MainController.score > HighScoreStore.score ) {
							MainController.advanceState((short) 81, (short) 18);
						} else {
							MainController.advanceState((short) 7, (short) 18);
						}
					} else if ( MainController.state == 42 ) {
						if ( MainController.tutorialReturnState != 12 ) {
							if ( MainController.score > HighScoreStore.score ) {
								MainController
										.advanceState((short) 81,
												(short) 42);
							} else {
								MainController.advanceState((short) 7,
										(short) 42);
							}
						} else {
							MainController.advanceState((short) 12,
									(short) 42);
						}
					} else if ( MainController.state == 17 ) {
						MainController.advanceState((short) 31, (short) 17);
					} else if ( MainController.state == 35 ) {
						MainController.advanceState((short) 36, (short) 35);

					}
				} else if ( (c == saveCommand) && (d == confirmForm) ) {
					// Save on the confirm form calls saveWallpaper for level 50 and saveRingtone
					// for level 100; no state change happens here.
					if ( app.levelIndex == 50 )
						app.saveWallpaper();
					else if ( app.levelIndex == 100 ) {
						app.saveRingtone();
					}

				} else if ( (c == cancelCommand) && (d == resultForm) ) {
					// Cancel on the result form undoes the save choices above state by state: 18
					// to 27, 42 back to the game and previousState, 17 to 7, 35 to 21.
					if ( MainController.state == 18 ) {
						MainController.advanceState((short) 27, (short) 18);
					} else if ( MainController.state == 42 ) {
						app.showGame();
						MainController.advanceState(MainController.previousState,
								(short) 42);
					} else if ( MainController.state == 17 ) {
						MainController.advanceState((short) 7, (short) 17);
					} else if ( MainController.state == 35 ) {
						MainController.advanceState((short) 21, (short) 35);
					}

				} else if ( (c == cancelCommand) && (d == confirmForm) ) {
					if ( app.levelIndex == 50 || app.levelIndex == 100 )
						MainController.advanceState((short) 23, (short) 204);
				} else if ( c == submitCommand ) {
					// Submit in state 33 goes to 34. In state 82 it needs a non-empty name and a
					// positive readField result before moving to 83; otherwise the input form
					// stays up.
					if ( MainController.state == 33 ) {
						MainController.advanceState((short) 34, (short) 33);
					} else if ( MainController.state == 82 ) {
						if ( nameField.size() > 0 ) {
							// Read field checks format for argument
							if ( app.readField(nameField) > 0 ) {
								MainController.advanceState((short) 83, (short) 82);
							}
						}
					}
				} else if ( c == resetCommand ) {
					// Reset always advances with 29 as the previous state, whatever the current
					// state is.
					MainController.advanceState((short) 43, (short) 29);
				}

			}

		} catch (Exception e) {
			// Any exception is printed and swallowed, so the current screen stays in place.
			e.printStackTrace();
		}
	}

	/**
	 * No item changes are acted on; the method only satisfies ItemStateListener.
	 */
	public void itemStateChanged(Item current) {

	}

}
