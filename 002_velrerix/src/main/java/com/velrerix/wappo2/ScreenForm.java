/*
 * Builds each screen of a score, nickname, ranking, help and message-with-picture flow on one
 * form, then moves the app along by calling controller.advanceState. Static fields such as
 * inputField, scoreItem, messageField, phoneField and previewImage keep their values from one
 * screen to the next, so a later screen can read what an earlier one left behind. The size screens
 * store the byte total in totalSize, and commandAction later checks that total before a send.
 * Background work runs in start and poll pairs: a start method calls worker.beginCycle and changes
 * state, and the matching poll method reads worker.finishTask and reacts to substates 4 and 5.
 */
package com.velrerix.wappo2;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.lcdui.Form;
import com.siemens.mp.resource.Resource;

import com.velrerix.framework.utils.LangResources;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A single form that is reused for several screens. Each show method rebuilds the form's contents,
 * and both listeners route commands according to MainController.state.
 */
public class ScreenForm extends Form implements CommandListener, ItemCommandListener {

	/**
	 * Supplies the display, registrar, worker, icons, screenshots and helpers, and receives every
	 * advanceState call made from this form.
	 */
	private MainController controller;
	//private Commands
	private Command backCommand;
	private Command cancelCommand;
	private Command saveCommand;
	private Command viewCommand;
	private Command resetCommand;
	private Command helpCommand;
	private Command downloadCommand;

	/**
	 * These four use the vendor Command subclass that takes centerKeyIcon, so on screens that add
	 * them they appear with the center-key icon.
	 */
	private com.siemens.mp.lcdui.Command selectCommand;
	private com.siemens.mp.lcdui.Command okCommand;
	private com.siemens.mp.lcdui.Command submitCommand;
	private com.siemens.mp.lcdui.Command confirmCommand;

	/**
	 * Static, so it is fetched once when the class loads and the same icon is shared by all four
	 * icon commands.
	 */
	private static final char centerKeyIcon = Resource.getCenterKeyIcon(1);

	private Display display;

	/**
	 * Its beginCycle and finishTask calls drive the start and poll method pairs further down.
	 */
	private RequestWorker worker;
	private NickRegistrar registrar;

	/**
	 * Small spacer item.
	 */
	private Spacer hSpacer;
	/**
	 * This 30 by 30 gap separates the score from the input field on the score screens, and the
	 * last line from the list on the ranking screen.
	 */
	private Spacer hSpacerGame;

	//input field used on a screen
	public static TextField inputField;
	/**
	 * Only showNickChoice creates this group, and only when the alternative nick list is full, so
	 * otherwise it keeps any earlier instance or stays null.
	 */
	public static ChoiceGroup choiceList;

	/**
	 * A 30-pixel-high gap placed under the full-size image in showSelectedImage.
	 */
	private Spacer imageSpacer;

	/**
	 * showRanking reuses these four row items each time it runs and only overwrites their text.
	 */
	private StringItem rankItem1;
	private StringItem rankItem2;
	private StringItem rankItem3;
	private StringItem rankItem4;

	private StringItem extraItem1;
	private StringItem extraItem2;
	private StringItem extraItem3;
	private StringItem extraItem4;

	public static StringItem spacerItem2;
	/**
	 * Each score screen resets its label and text. showRanking then reads back whatever text it
	 * holds.
	 */
	public static StringItem scoreItem;

	//preview image
	public static Image previewImage;
	private static ImageItem previewItem;

	/**
	 * Holds up to 150 characters. Its text survives screen changes and is cleared only on back
	 * from states 67 and 156, or after a send finishes with substate 4 or 5.
	 */
	public static TextField messageField;
	public static TextField nameField;
	public static TextField phoneField;

	private TextField dummyField;

	/**
	 * Value from a selected file list
	 */
	public String selectedItem = null;
	private StringItem sizeItem;

	private String messageText = null;

	/**
	 * Set from the name field that showScreenshotSizeDetails parses out of the file info.
	 */
	public String fileName = null;
    private Font font;

	/**
	 * Size in bytes. Both size screens write it, and states 69 and 158 in commandAction compare it
	 * with 40960.
	 */
	public long totalSize;

	/**
	 * Builds every item and command once, so every screen shares these instances. Any exception is
	 * swallowed, so fields assigned after the failing step stay null.
	 */
	public ScreenForm(MainController appController) {
		// Starts without a title; each show method sets its own.
		super(null);

		try {
			this.controller = appController;
			display = appController.getDisplay();

			hSpacer = new Spacer(10, 5);
			dummyField = new TextField("", "", 25, TextField.PLAIN);

			registrar = appController.getRegistrar();
			worker = appController.getWorker();

			hSpacer = new Spacer(10, 5);
			hSpacerGame = new Spacer(30, 30);
			imageSpacer = new Spacer(0, 30);
			scoreItem = new StringItem(LangResources.getString((short) 27), "");

			spacerItem2 = new StringItem(LangResources.getString((short) 25), "");
			inputField = new TextField("", "", 12, TextField.PLAIN);
			messageField = new TextField(LangResources.getString((short) 68), "", 150, TextField.PLAIN);
			sizeItem = new StringItem(LangResources.getString((short) 71) + " :", " ");

			phoneField = new TextField(LangResources.getString((short) 69), "", 25, TextField.PHONENUMBER);

			nameField = new TextField(LangResources.getString((short) 70), "", 25, TextField.PLAIN);

			rankItem1 = new StringItem("", "");
			rankItem2 = new StringItem("", "");
			rankItem3 = new StringItem("", "");
			rankItem4 = new StringItem("", "");
			extraItem1 = new StringItem("", "");
			extraItem2 = new StringItem("", "");
			extraItem3 = new StringItem("", "");
			extraItem4 = new StringItem("", "");

			// Empty label, BACK type. It is the only command added at construction time.
			backCommand = new Command("", Command.BACK, 2);
			selectCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 45), Command.OK, 1, centerKeyIcon);

			okCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 43), Command.OK, 2, centerKeyIcon);
			cancelCommand = new Command(LangResources.getString((short) 46), Command.EXIT, 1);
			confirmCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 65), Command.SCREEN, 1, centerKeyIcon);
			saveCommand = new Command(LangResources.getString((short) 40), Command.BACK, 1);
			submitCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 28), Command.SCREEN, 1, centerKeyIcon);
			viewCommand = new Command(LangResources.getString((short) 64), Command.SCREEN, 3);
			downloadCommand = new Command(LangResources.getString((short) 16), Command.SCREEN, 2);
			resetCommand = new Command(LangResources.getString((short) 52), Command.SCREEN, 2);
			helpCommand = new Command(LangResources.getString((short) 10), Command.SCREEN, 4);

			addCommand(backCommand);

			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			setCommandListener(this);

		} catch (Exception ex) {
		}

	}

    /**
     * Shows MainController.score with submitCommand. State 82 in commandAction handles the submit:
     * blank input goes to 99, anything else goes to 83.
     */
    public void showInputScreen() {

		deleteAll();
		removeAllCommands();
		display.setCurrent(this);
		addCommand(submitCommand);
		setCommandListener(this);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		scoreItem.setLabel(LangResources.getString((short) 27));
		scoreItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		scoreItem.setText(String.valueOf(MainController.score));
		append(scoreItem);
		append(hSpacerGame);
		inputField.setLabel(LangResources.getString((short) 36));
		append(inputField);
		// Puts focus in the name field so the player can type at once.
		display.setCurrentItem(inputField);
	}

    /**
     * Shows HighScoreStore.score with reset, confirm and help, all handled under state 45.
     * inputField is not cleared here, so it shows whatever text it last held.
     */
    public void showHighScoreScreen() {
		deleteAll();
		removeAllCommands();
		display.setCurrent(this);
		addCommand(resetCommand);
		addCommand(confirmCommand);
		addCommand(helpCommand);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		inputField.setLabel(LangResources.getString((short) 36));
		scoreItem.setLabel(LangResources.getString((short) 27));
		scoreItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		scoreItem.setText(String.valueOf(HighScoreStore.score));
		append(scoreItem);
		append(hSpacerGame);
		append(inputField);
		display.setCurrentItem(inputField);
	}

	/**
	 * Pre-fills inputField with NickRegistrar.nickName so the current nickname can be edited, then
	 * shows the stored score under it.
	 */
	public void showEditScreen() {
		deleteAll();
		removeAllCommands();

		display.setCurrent(this);
		addCommand(confirmCommand);
		setCommandListener(this);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		append(hSpacer);
		inputField.setLabel(LangResources.getString((short) 36));
		inputField.setString(NickRegistrar.nickName);
		append(inputField);
		scoreItem.setLabel(LangResources.getString((short) 27));
		scoreItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		scoreItem.setText(String.valueOf(HighScoreStore.score));
		append(scoreItem);
	}

	/**
	 * Clears inputField before showing it. The ok press is handled under state 61, where a full
	 * alternative list lets even blank input go on.
	 */
	public void showNickChoice() {

		deleteAll();
		removeAllCommands();
		display.setCurrent(this);
		addCommand(okCommand);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		append(LangResources.getString((short) 32));
		append(LangResources.getString((short) 33));
		inputField.setString("");
		append(inputField);
		// A full list of alternative nicks (the worker's test) is offered to choose from.
		if (NickRegistrar.alternativeNicks[9] != null) {
			// The popup choices are the alternativeNicks array itself, with no images.
			choiceList = new ChoiceGroup(null, ChoiceGroup.POPUP, NickRegistrar.alternativeNicks, null);
			append(choiceList);
		}
		display.setCurrentItem(inputField);
	}

	public void showRanking() {

		// four names, four scores and the player's rank
		String[] ranking = controller.getRegistrar().parseResponse(NickRegistrar.responseText);

		deleteAll();
		removeAllCommands();
		display.setCurrent(this);
		addCommand(okCommand);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		append(LangResources.getString((short) 37));

		// Names come from ranking[0..3] and scores from ranking[4..7]. For example,
		// ranking[0]="Ann" and ranking[4]="120" give the row "1. Ann :120".
		rankItem1.setText("1. " + ranking[0] + " :" + ranking[4]);
		// Makes each ranking row end its line, so the four rows stack vertically.
		rankItem1.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(rankItem1);
		rankItem2.setText("2. " + ranking[1] + " :" + ranking[5]);
		rankItem2.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(rankItem2);
		rankItem3.setText("3. " + ranking[2] + " :" + ranking[6]);
		rankItem3.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(rankItem3);
		rankItem4.setText("4. " + ranking[3] + " :" + ranking[7]);
		rankItem4.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(rankItem4);
		append(LangResources.getString((short) 38));
		append(hSpacerGame);
		// The closing line puts the player's rank, ranking[8], before the nickname and score left
		// in the shared inputField and scoreItem by the previous screen. ranking must hold at
		// least 9 entries, because this method does not catch the exception.
		append(new StringItem(ranking[8] + " " + inputField.getString() + " :" + scoreItem.getText(), ""));
	}

	/**
	 * Help text is resource 6, shown under the same title string as the help command's label.
	 */
	public void showHelp() {

		deleteAll();
		removeAllCommands();
		display.setCurrent(this);
		addCommand(okCommand);
		setTitle(LangResources.getString((short) 10));
		append(hSpacer);
		append(LangResources.getString((short) 6));
	}

	/**
	 * Shows messageField and, when a URL is given, a preview image carrying item commands. The
	 * headline icon is set only in states 66 and 155; any other state leaves the icon as it was.
	 */
	public void showPreview(String previewURL) {

		deleteAll();
		removeAllCommands();

		switch (MainController.state) {

			case 66:
				com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
				break;

			case 155:
				com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, MenuScreen.showAFriendImage);
				break;

			default:
				break;
		}

		// Any exception, for example a failed image decode, skips the rest, including the item
		// commands on messageField and the display switch.
		try {
			setTitle(LangResources.getString((short) 61));

			append(messageField);

			if (previewURL != null) {

				if (MainController.state == 155) {
					// State 155 takes its picture from screenshots.loadThumbnail. Other states use
					// a bundled resource when the path starts with "/res/", or else decode the
					// file scaled to 130 by 130.
					previewImage = Image.createImage(controller.screenshots.loadThumbnail(previewURL, 1));
				} else if (previewURL.startsWith("/res/")) {
					previewImage = Image.createImage(previewURL);
				} else {
					previewImage = com.siemens.mp.lcdui.Image.createImageFromFile(previewURL, 130, 130);
				}

				previewItem = new ImageItem(LangResources.getString((short) 67), previewImage, ImageItem.LAYOUT_DEFAULT, " ");
				previewItem.setLabel(LangResources.getString((short) 67));

				append(previewItem);
				// These item commands go to commandAction(Command, Item). The download command is
				// added only in state 66.
				previewItem.addCommand(viewCommand);
				previewItem.addCommand(confirmCommand);
				if (MainController.state == 66) {
					previewItem.addCommand(downloadCommand);
				}
				previewItem.setItemCommandListener(this);
			}

			// showSelectedImage is the place that removes this item command again.
			messageField.addCommand(confirmCommand);
			messageField.setItemCommandListener(this);

			// Focus goes to messageField before the form becomes current.
			display.setCurrentItem(messageField);
			display.setCurrent(this);

		} catch (Exception e) {
		}
	}

	/**
	 * Shows the name and phone fields with the estimated total size. Confirm is handled by state
	 * 69.
	 */
	public void showSizeDetails() {

		deleteAll();
		removeAllCommands();

		int messageSize = controller.getMmsHelper().getMessageLength(messageField.getString());
		String pickedPhoto = controller.getScores().getFileName();
		// Paths under "/res/" are not opened through the file API; the fixed 7522 is used for them
		// instead.
		if (pickedPhoto.startsWith("/res/")) {
			totalSize = 7522;
		} else {
			totalSize = getFileSize(pickedPhoto);
		}
		// The total combines the photo size with the size of the text typed into messageField, as
		// it is sent.
		totalSize += messageSize;

		sizeItem.setText(String.valueOf(totalSize) + " bytes");
		// scoreItem is refreshed here even though it is not appended; showRanking reads its text
		// later.
		scoreItem.setLabel(LangResources.getString((short) 27));
		scoreItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		scoreItem.setText(new Integer(HighScoreStore.score).toString());

		setTitle(LangResources.getString((short) 61));

		append(nameField);
		append(phoneField);
		append(sizeItem);

		display.setCurrent(this);
		addCommand(confirmCommand);

		display.setCurrentItem(phoneField);
	}

	public long getFileSize(String filename) {

		FileConnection filecon = null;
		long fileSize = 0;

		try {
			filecon = (FileConnection) Connector.open("file:///" + filename);
			fileSize = filecon.fileSize();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {filecon.close();}
			catch (Exception ee) {}
		}
		return fileSize;
	}

	/**
	 * Any exception, such as a missing '#' or a size that is not a number, leaves the form emptied
	 * with no commands, and the display is not switched.
	 */
	public void showScreenshotSizeDetails() {
		deleteAll();
		removeAllCommands();
		try {

			String fileInfo = null;

			selectedItem = (String) PageViewer.pageNames.elementAt(PageViewer.currentIndex);

			fileInfo = controller.screenshots.getFileInfo(selectedItem);

			// name and size are read from '#'-separated fields
			int startName = fileInfo.indexOf("#") + 2;

			int endName = fileInfo.indexOf("#", startName) + 2;
			int endSize = fileInfo.indexOf("#", endName);

			fileName = fileInfo.substring(startName, endName - 2);
			totalSize = Integer.parseInt(fileInfo.substring(endName, endSize));

			// Measures messageText, the text captured when confirm was pressed in state 156, not
			// whatever messageField holds now.
			totalSize += controller.mmsHelper.getMessageLength(messageText);

			sizeItem.setText(String.valueOf(totalSize) + " bytes");
			addCommand(confirmCommand);

			setTitle(LangResources.getString((short) 61));

			append(nameField);
			append(phoneField);
			append(sizeItem);

			setCommandListener(this);
			display.setCurrentItem(phoneField);
			display.setCurrent(this);

		} catch (Exception e) {
		}
	}

	/**
	 * Needs showPreview to have run first, because it takes item commands off the previewItem that
	 * showPreview built. It then swaps in a new ImageItem for the same previewImage and adds the
	 * message only if it is not empty.
	 */
	public void showSelectedImage() {
		deleteAll();

		removeAllCommands();
		messageField.removeCommand(confirmCommand);
		previewItem.removeCommand(confirmCommand);
		previewItem.removeCommand(viewCommand);

		setTitle(LangResources.getString((short) 64));
		previewItem = new ImageItem("", previewImage, ImageItem.LAYOUT_NEWLINE_AFTER, "");
		append(previewItem);
		append(imageSpacer);
		if (!messageField.getString().equals("")) {
			append(messageField.getString());
		}

		addCommand(okCommand);
	}

	public void startMmsSend() {

		// The canvas is shown before the worker starts, so the form is no longer visible while the
		// send runs.
		display.setCurrent(controller.getCanvas());

		// State 71 is tried only when beginCycle returns true, and state 160 only when that switch
		// to 71 returns false.
		if (worker.beginCycle() && !controller.advanceState((short) 71, (short) 70)) {
			controller.advanceState((short) 160, (short) 159);
		}
	}

	/**
	 * A negative substate means the task has not finished. Among non-negative values, only 4 and 5
	 * are acted on; any other value is ignored.
	 */
	public void pollMmsSend() {

		byte substate = worker.finishTask();

		if (substate > -1) {
			if (substate == 4) {
				nameField.setString("");
				messageField.setString("");
				phoneField.setString("");

				// Only if switching to 72 returns false does the code fall back to 161. Substate 5
				// follows the same pattern with 79 and 154.
				if (controller.advanceState((short) 72, (short) 71)) {
				} // do nothing
				else {
					controller.advanceState((short) 161, (short) 160);
				}
			} else if (substate == 5) {
				phoneField.setString("");
				nameField.setString("");
				messageField.setString("");

				if (controller.advanceState((short) 79, (short) 71)) {
				} // do nothing
				else {
					controller.advanceState((short) 154, (short) 160);
				}
			}
		}
	}

	/**
	 * Moves to 84 only when the worker accepts a new cycle. Unlike startMmsSend, this does not
	 * change the display.
	 */
	public void startScoreSave() {
		if (worker.beginCycle()) {
			controller.advanceState((short) 84, (short) 83);
		}

	}

	/**
	 * Substate 4 leads to 86 and substate 5 to 201. Any other value leaves the state as it is, so
	 * polling goes on.
	 */
	public void pollScoreSave() {
		byte substate = worker.finishTask();

		if (substate > -1) {
			if (substate == 4) {
				controller.advanceState((short) 86, (short) 84);
			} else if (substate == 5) {
				controller.advanceState((short) 201, (short) 84);
			}
		}
	}

	/**
	 * Starts the reset task and moves to 43 when the worker accepts a new cycle.
	 */
	public void startScoreReset() {
		if (worker.beginCycle()) {
			controller.advanceState((short) 43, (short) 112);
		}
	}

	/**
	 * Same pattern as pollScoreSave: substate 4 leads to 28, and substate 5 to the same 201 used
	 * after a save.
	 */
	public void pollScoreReset() {

		byte substate = worker.finishTask();

		if (substate > -1) {
			if (substate == 4) {
				controller.advanceState((short) 28, (short) 43);
			} else if (substate == 5) {
				controller.advanceState((short) 201, (short) 43);
			}

		}

	}

	/**
	 * Only form-level commands are removed here. backCommand is added once in the constructor and
	 * never removed, so it stays on every screen and acts as the back action in commandAction.
	 * Commands attached to messageField and previewItem are left in place.
	 */
	private void removeAllCommands() {
		removeCommand(confirmCommand);
		removeCommand(okCommand);
		removeCommand(saveCommand);
		removeCommand(viewCommand);
		removeCommand(submitCommand);
		removeCommand(selectCommand);
		removeCommand(cancelCommand);
		removeCommand(confirmCommand);
		removeCommand(resetCommand);
		removeCommand(helpCommand);
		removeCommand(downloadCommand);
	}

	/**
	 * Commands are dispatched on the global MainController.state, not on which screen is showing.
	 * Any command that is not handled for the current state is ignored, and so are exceptions.
	 */
	public void commandAction(Command c, Displayable s) {
		try {
			switch (MainController.state) {
				case 45:
					if (c == confirmCommand) {

						// A nickname is accepted only if it is non-blank after trimming and has no
						// newline: "Bob" goes to 46, while "  " or "a\nb" go to 90.
						if (!inputField.getString().trim().equals("") && inputField.getString().indexOf("\n") == -1) {
							controller.advanceState((short) 46, (short) 45);
						} else {
							controller.advanceState((short) 90, (short) 45);
						}
					} else if (c == resetCommand) {
						controller.advanceState((short) 101, (short) 45);
					} else if (c == backCommand) {
						controller.advanceState((short) 7, (short) 45);
					} else if (c == helpCommand) {
						controller.advanceState((short) 191, (short) 45);
					}
					break;

				case 55:
					if (c == okCommand || c == backCommand) {
						controller.advanceState((short) 7, (short) 55);
					}
					break;

				case 59:
					if (c == confirmCommand) {

						if (!inputField.getString().trim().equals("") && inputField.getString().indexOf("\n") == -1) {
							controller.advanceState((short) 48, (short) 59);
						} else {
							// This records where to come back to after the error state 215. State
							// 61 does the same with 60.
							MainController.nextState = 58;
							controller.advanceState((short) 215, (short) 59);
						}
					} else if (c == backCommand) {
						// Before leaving for 46, the edit is replaced with the stored
						// HighScoreStore.playerName.
						if (MainController.returnToOptions) {
							inputField.setString(HighScoreStore.playerName);
							controller.advanceState((short) 46, (short) 59);
						} else {
							controller.advanceState((short) 7, (short) 59);
						}
					}
					break;

				case 61:
					if (c == okCommand) {

						// Because && binds tighter than ||, a full alternative list is enough on
						// its own. Blank input with alternativeNicks[9] set still leads to 48.
						if (NickRegistrar.alternativeNicks[9] != null || !inputField.getString().trim().equals("") && inputField.getString().indexOf("\n") == -1) {
							controller.advanceState((short) 48, (short) 61);
						} else {
							MainController.nextState = 60;
							controller.advanceState((short) 215, (short) 61);
						}
					} else if (c == backCommand) {
						if (MainController.returnToOptions) {
							inputField.setString(HighScoreStore.playerName);
							controller.advanceState((short) 46, (short) 61);
						} else {
							controller.advanceState((short) 7, (short) 61);
						}
					}
					break;

				case 67:
					if (c == backCommand) {
						// All three send fields are cleared, so a later message starts empty.
						phoneField.setString("");
						nameField.setString("");
						messageField.setString("");
						controller.advanceState((short) 46, (short) 67);
					}
					break;

				case 69:
					if (c == backCommand) {
						controller.advanceState((short) 66, (short) 69);
					} else if (c == confirmCommand) {
						// Checks run in order: empty number goes to 97, non-numeric to 88,
						// oversized total to 199, otherwise 73. For example, "+49" with totalSize
						// 41000 leads to 199.
						if (phoneField.getString().equals("")) {
							controller.advanceState((short) 97, (short) 69);
						} else {
							if (!isNumeric(phoneField.getString())) {
								controller.advanceState((short) 88, (short) 69);
							} else {
								// 40960 is 40 * 1024. The limit is checked against totalSize as it
								// was computed when the size screen was built, not against the
								// number typed into phoneField.
								if (totalSize > 40960L) {
									controller.advanceState((short) 199, (short) 69);
								} else {
									controller.advanceState((short) 73, (short) 69);
								}
							}
						}
					}
					break;

				case 82:
					if (c == submitCommand) {

						if (inputField.getString().trim().equals("")) {
							controller.advanceState((short) 99, (short) 82);
						} else {
							controller.advanceState((short) 83, (short) 82);
						}
					} else if (c == backCommand) {
						controller.advanceState((short) 7, (short) 82);
					}
					break;

				case 156:
					if (c == backCommand) {
						messageField.setString("");
						controller.advanceState((short) 123, (short) 156);
					}
					break;

				case 158:
					// The same checks as state 69, with its own state numbers; back here clears
					// only the name and phone.
					if (c == backCommand) {
						nameField.setString("");
						phoneField.setString("");
						controller.advanceState((short) 155, (short) 158);
					} else if (c == confirmCommand) {
						if (phoneField.getString().equals("")) {
							controller.advanceState((short) 162, (short) 158);
						} else {
							if (!isNumeric(phoneField.getString())) {
								controller.advanceState((short) 177, (short) 158);
							} else {
								if (totalSize > 40960L) {
									controller.advanceState((short) 187, (short) 158);
								} else {

									controller.advanceState((short) 150, (short) 158);
								}

							}
						}
					}
					break;

				// States 182 and 189 both return to 155 on ok or back.
				case 182:
					if (c == backCommand || c == okCommand) {
						controller.advanceState((short) 155, (short) 182);
					}
					break;

				case 189:
					if (c == backCommand || c == okCommand) {
						controller.advanceState((short) 155, (short) 189);
					}
					break;

				case 192:
					if (c == okCommand || c == backCommand) {
						controller.advanceState((short) 44, (short) 192);
					}
					break;

				case 194:
					if (c == backCommand || c == okCommand) {
						controller.advanceState((short) 66, (short) 194);
					}
					break;

				default:
					break;
			}

		} catch (Exception ex) {
		}

	}

	/**
	 * Handles the commands attached to previewItem and messageField. Confirm acts only in states
	 * 67 and 156.
	 */
	public void commandAction(Command c, Item item) {

		// Each advanceState call is tried in turn, and the first one that returns true ends the
		// chain, so the view action takes the first transition that applies.
		if (c == viewCommand) {
			if (controller.advanceState((short) 182, (short) 156)) {
			} else if (controller.advanceState((short) 193, (short) 67)) {
			} else {
			}

		} else if (c == confirmCommand) {

			switch (MainController.state) {
				case 67:
					controller.advanceState((short) 68, (short) 67);
					break;

				case 156:

					// Saved here so that showScreenshotSizeDetails can measure this text as it is sent
					// later. Until this branch runs, the field stays null.
					messageText = messageField.getString();
					controller.advanceState((short) 157, (short) 156);
					break;

				default:
					break;
			}
		} else if (c == downloadCommand) {
			// The scores path is set to picturesDir before moving to 195.
			controller.getScores().currentPath = PathConstants.picturesDir;
			controller.advanceState((short) 195, (short) 67);

		}
	}

	/**
	 * Accepts an optional leading '+' followed only by digits. The '+' matters because phoneField
	 * is a PHONENUMBER field. An empty string and a lone '+' are rejected, so "" and "+" fail,
	 * while "7", "+12" and "42" pass.
	 */
	private static boolean isNumeric(String s) {
		char[] chars = s.toCharArray();
		// The single | evaluates both sides, which is harmless here because && guards the chars[0]
		// read when the array is empty.
		if (chars.length == 0 | (chars.length == 1 && chars[0] == '+')) {
			return false;
		}
		int start = 0;
		if (chars[0] == '+') {
			start = 1;
		}
		for (int i = start; i < chars.length; i++) {
			if (!Character.isDigit(chars[i])) {
				return false;
			}
		}
		return true;
	}
}
