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
 * and both listeners route commands according to AppController.state.
 */
public class ScreenForm extends Form implements CommandListener, ItemCommandListener {

	private MainController controller;
	//private Commands
	private Command nextCommand;
	private Command cancelCommand;
	private Command saveCommand;
	private Command viewCommand;
	private Command infoCommand;
	private Command exitCommand;
	private Command downloadCommand;

	private com.siemens.mp.lcdui.Command selectCommand;
	private com.siemens.mp.lcdui.Command okCommand;
	private com.siemens.mp.lcdui.Command submitCommand;
	private com.siemens.mp.lcdui.Command confirmCommand;

	/**
	 * Icon shown on the commands that are built with the Siemens Command class.
	 */
	private static final char centerKeyIcon = Resource.getCenterKeyIcon(1);

	private Display d;

	private RequestWorker as;
	private NickRegistrar config;

	/**
	 * Small spacer item.
	 */
	private Spacer hSpacer;
	private Spacer hSpacerGame;

	//input field used on a screen
	public static TextField inputField;
	public static ChoiceGroup choiceList;

	private Spacer imageSpacer;

	private StringItem e1;
	private StringItem e2;
	private StringItem e3;
	private StringItem e4;

	private StringItem extraItem1;
	private StringItem extraItem2;
	private StringItem extraItem3;
	private StringItem extraItem4;

	public static StringItem spacerItem2;
	public static StringItem spacerItemGame;

	//preview image
	public static Image previewImage;
	private static ImageItem previewItem;

	public static TextField pathField;
	public static TextField nameField;
	public static TextField sizeField;

	private TextField dummyField;

	/**
	 * Value from a selected file list
	 */
	public String selectedItem = null;
	private StringItem sizeItem;

	private String downloadTempPath = null;

	public String fileName = null;
    private Font font;

	public long totalSize;

	/**
	 * Every field is created here, and any exception is swallowed, which would leave the later
	 * fields null. The static fields are shared, so building another ScreenForm replaces them for
	 * every instance.
	 */
	public ScreenForm(MainController appController) {
		super(null);

		try {
			this.controller = appController;
			d = appController.getDisplay();

			hSpacer = new Spacer(10, 5);
			dummyField = new TextField("", "", 25, TextField.PLAIN);

			config = appController.getRegistrar();
			as = appController.getWorker();

			hSpacer = new Spacer(10, 5);
			hSpacerGame = new Spacer(30, 30);
			imageSpacer = new Spacer(0, 30);
			spacerItemGame = new StringItem(LangResources.getString((short) 27), "");

			spacerItem2 = new StringItem(LangResources.getString((short) 25), "");
			inputField = new TextField("", "", 12, TextField.PLAIN);
			pathField = new TextField(LangResources.getString((short) 68), "", 150, TextField.PLAIN);
			sizeItem = new StringItem(LangResources.getString((short) 71) + " :", " ");

			sizeField = new TextField(LangResources.getString((short) 69), "", 25, TextField.PHONENUMBER);

			nameField = new TextField(LangResources.getString((short) 70), "", 25, TextField.PLAIN);

			e1 = new StringItem("", "");
			e2 = new StringItem("", "");
			e3 = new StringItem("", "");
			e4 = new StringItem("", "");
			extraItem1 = new StringItem("", "");
			extraItem2 = new StringItem("", "");
			extraItem3 = new StringItem("", "");
			extraItem4 = new StringItem("", "");

			// A BACK command with an empty label. It is the only command that survives
			// removeAllCommands.
			nextCommand = new Command("", Command.BACK, 2);
			selectCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 45), Command.OK, 1, centerKeyIcon);

			okCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 43), Command.OK, 2, centerKeyIcon);
			cancelCommand = new Command(LangResources.getString((short) 46), Command.EXIT, 1);
			confirmCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 65), Command.SCREEN, 1, centerKeyIcon);
			saveCommand = new Command(LangResources.getString((short) 40), Command.BACK, 1);
			submitCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 28), Command.SCREEN, 1, centerKeyIcon);
			viewCommand = new Command(LangResources.getString((short) 64), Command.SCREEN, 3);
			downloadCommand = new Command(LangResources.getString((short) 16), Command.SCREEN, 2);
			infoCommand = new Command(LangResources.getString((short) 52), Command.SCREEN, 2);
			exitCommand = new Command(LangResources.getString((short) 10), Command.SCREEN, 4);

			addCommand(nextCommand);

			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			setCommandListener(this);

		} catch (Exception ex) {
		}

	}

    /**
     * Every show method clears the items and commands first and then rebuilds the screen, so the
     * shared items always show up only once.
     */
    public void showInputScreen() {

		deleteAll();
		removeAllCommands();
		d.setCurrent(this);
		addCommand(submitCommand);
		setCommandListener(this);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		((Item) spacerItemGame).setLabel(LangResources.getString((short) 27));
		spacerItemGame.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		spacerItemGame.setText(String.valueOf(MainController.score));
		append(spacerItemGame);
		append(hSpacerGame);
		((Item) inputField).setLabel(LangResources.getString((short) 36));
		append(inputField);
		d.setCurrentItem(inputField);
	}

    public void showCountScreen() {
		deleteAll();
		removeAllCommands();
		d.setCurrent(this);
		addCommand(infoCommand);
		addCommand(confirmCommand);
		addCommand(exitCommand);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		((Item) inputField).setLabel(LangResources.getString((short) 36));
		((Item) spacerItemGame).setLabel(LangResources.getString((short) 27));
		spacerItemGame.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		spacerItemGame.setText(String.valueOf(HighScoreStore.score));
		append(spacerItemGame);
		append(hSpacerGame);
		append(inputField);
		d.setCurrentItem(inputField);
	}

	public void showEditScreen() {
		deleteAll();
		removeAllCommands();

		d.setCurrent(this);
		addCommand(confirmCommand);
		setCommandListener(this);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		append(hSpacer);
		((Item) inputField).setLabel(LangResources.getString((short) 36));
		inputField.setString(NickRegistrar.nickName);
		append(inputField);
		((Item) spacerItemGame).setLabel(LangResources.getString((short) 27));
		spacerItemGame.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		spacerItemGame.setText(String.valueOf(HighScoreStore.score));
		append(spacerItemGame);
	}

	public void showMessageScreen() {

		deleteAll();
		removeAllCommands();
		d.setCurrent(this);
		addCommand(okCommand);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		append(LangResources.getString((short) 32));
		append(LangResources.getString((short) 33));
		inputField.setString("");
		append(inputField);
		// A full list of alternative nicks (the worker's test) is offered to choose from.
		if (NickRegistrar.alternativeNicks[9] != null) {
			choiceList = new ChoiceGroup(null, ChoiceGroup.POPUP, NickRegistrar.alternativeNicks, null);
			append(choiceList);
		}
		d.setCurrentItem(inputField);
	}

	public void showFileList() {

		String[] items = new String[9];

		// four names, four values and a closing label
		String[] ab = controller.getRegistrar().parseResponse(NickRegistrar.responseText);
		for (int i = 0; i < ab.length; i ++) {
		}

		deleteAll();
		removeAllCommands();
		d.setCurrent(this);
		addCommand(okCommand);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.highscoreIcon);
		setTitle(LangResources.getString((short) 5));
		append(LangResources.getString((short) 37));

		e1.setText("1. " + ab[0] + " :" + ab[4]);
		e1.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(e1);
		e2.setText("2. " + ab[1] + " :" + ab[5]);
		e2.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(e2);
		e3.setText("3. " + ab[2] + " :" + ab[6]);
		e3.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(e3);
		e4.setText("4. " + ab[3] + " :" + ab[7]);
		e4.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(e4);
		String info = LangResources.getString((short) 38);
		append(info);
		append(hSpacerGame);
		// This uses ab[8] as the closing label, together with the nickname and score left in the
		// shared inputField and spacerItemGame by the previous screen. ab must hold at least 9
		// entries, because this method does not catch the exception.
		append(new StringItem(ab[8] + " " + inputField.getString() + " :" + spacerItemGame.getText(), ""));
	}

	public void showError() {

		deleteAll();
		removeAllCommands();
		d.setCurrent(this);
		addCommand(okCommand);
		setTitle(LangResources.getString((short) 10));
		append(hSpacer);
		append(LangResources.getString((short) 6));
	}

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

		try {
			setTitle(LangResources.getString((short) 61));

			append(pathField);

			if (previewURL != null) {

				// State 155 loads the preview from the file store, "/res/" paths load from the
				// application archive, and any other path is loaded from the file system at 130 by
				// 130.
				if (MainController.state == 155) {
					previewImage = Image.createImage(controller.screenshots.loadThumbnail(previewURL, 1));
				} else if (previewURL.startsWith("/res/")) {
					previewImage = Image.createImage(previewURL);
				} else {
					previewImage = com.siemens.mp.lcdui.Image.createImageFromFile(previewURL, 130, 130);
				}

				previewItem = new ImageItem(LangResources.getString((short) 67), previewImage, ImageItem.LAYOUT_DEFAULT, " ");
				previewItem.setLabel(LangResources.getString((short) 67));

				append(previewItem);
				previewItem.addCommand(viewCommand);
				previewItem.addCommand(confirmCommand);
				// The download command is only offered in state 66.
				if (MainController.state == 66) {
					previewItem.addCommand(downloadCommand);
				}
				previewItem.setItemCommandListener(this);
			}

			pathField.addCommand(confirmCommand);
			pathField.setItemCommandListener(this);

			d.setCurrentItem(pathField);
			d.setCurrent(this);

		} catch (Exception e) {
		}
	}

	public void showSizeDetails() {

		deleteAll();
		removeAllCommands();

		int databaseSize = controller.getMmsHelper().getMessageLength(pathField.getString());
		String pickedPhoto = controller.getScores().getFileName();
		if (pickedPhoto.startsWith("/res/")) {
			totalSize = 7522;
		} else {
			totalSize = getFileSize(pickedPhoto);
		}
		// The total combines the photo size with the size of the database record named by
		// pathField.
		totalSize += databaseSize;

		sizeItem.setText(String.valueOf(totalSize) + " bytes");
		((Item) spacerItemGame).setLabel(LangResources.getString((short) 27));
		spacerItemGame.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		spacerItemGame.setText(new Integer(HighScoreStore.score).toString());

		setTitle(LangResources.getString((short) 61));

		append(nameField);
		append(sizeField);
		append(sizeItem);

		d.setCurrent(this);
		addCommand(confirmCommand);

		d.setCurrentItem(sizeField);
	}

	/**
	 * Returns 0 when the file cannot be opened or its size cannot be read, so the total is then
	 * made up of the record size alone.
	 */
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

	public void showDownloadInfo() {
		deleteAll();
		removeAllCommands();
		try {

			String fetchFile = null;
			int index = 0;

			selectedItem = (String) PageViewer.pageNames.elementAt(PageViewer.currentIndex);

			fetchFile = controller.screenshots.getFileInfo(selectedItem);

			// name and size are read from '#'-separated fields
			int startName = fetchFile.indexOf("#") + 2;

			int endName = fetchFile.indexOf("#", startName) + 2;
			int endSize = fetchFile.indexOf("#", endName);

			fileName = fetchFile.substring(startName, endName - 2);
			// The entry is split on '#', and one character after each of the first two '#' is
			// skipped. For "a#:pic#:512#", startName is 3, endName is 8 and endSize is 11, giving
			// fileName "pic" and size 512. A missing '#' or a non-numeric size throws, and the
			// catch below then leaves the form cleared with no commands.
			totalSize = Integer.parseInt(fetchFile.substring(endName, endSize));

			int databaseSize = controller.mmsHelper.getMessageLength(downloadTempPath);
			totalSize += databaseSize;

			sizeItem.setText(String.valueOf(totalSize) + " bytes");
			addCommand(confirmCommand);

			setTitle(LangResources.getString((short) 61));

			append(nameField);
			append(sizeField);
			append(sizeItem);

			setCommandListener(this);
			d.setCurrentItem(sizeField);
			d.setCurrent(this);

		} catch (Exception e) {
		}
	}

	public void showSelectedImage() {
		deleteAll();

		removeAllCommands();
		((Item) pathField).removeCommand(confirmCommand);
		((Item) previewItem).removeCommand(confirmCommand);
		((Item) previewItem).removeCommand(viewCommand);

		setTitle(LangResources.getString((short) 64));
		previewItem = new ImageItem("", previewImage, ImageItem.LAYOUT_NEWLINE_AFTER, "");
		append(previewItem);
		append(imageSpacer);
		if (!pathField.getString().equals("")) {
			append(pathField.getString());
		}

		addCommand(okCommand);
	}

	public void goBack() {

		d.setCurrent(controller.getCanvas());

		// When confirmed, state 71 is tried first, and 160 is used only if that switch returns
		// false.
		if (as.beginCycle() && !controller.advanceState((short) 71, (short) 70)) {
			controller.advanceState((short) 160, (short) 159);
		}
	}

	public void resetFieldsForState() {

		byte substate = as.finishTask();

		if (substate > -1) {
			if (substate == 4) {
				nameField.setString("");
				pathField.setString("");
				sizeField.setString("");

				// Only if switching to 72 returns false does the code fall back to 161. Substate 5
				// follows the same pattern with 79 and 154.
				if (controller.advanceState((short) 72, (short) 71)) {
				} // do nothing
				else {
					controller.advanceState((short) 161, (short) 160);
				}
			} else if (substate == 5) {
				sizeField.setString("");
				nameField.setString("");
				pathField.setString("");

				if (controller.advanceState((short) 79, (short) 71)) {
				} // do nothing
				else {
					controller.advanceState((short) 154, (short) 160);
				}
			}
		}
	}

	public void onFirstAction() {
		if (as.beginCycle()) {
			controller.advanceState((short) 84, (short) 83);
		}

	}

	public void onSecondState() {
		// Only substates 4 and 5 lead anywhere; every other value, including negative ones, does
		// nothing.
		byte substate = as.finishTask();

		if (substate > -1) {
			if (substate == 4) {
				controller.advanceState((short) 86, (short) 84);
			} else if (substate == 5) {
				controller.advanceState((short) 201, (short) 84);
			}
		}
	}

	public void onThirdAction() {
		if (as.beginCycle()) {
			controller.advanceState((short) 43, (short) 112);
		}
	}

	public void onFourthAction() {

		byte substate = as.finishTask();

		if (substate > -1) {
			if (substate == 4) {
				controller.advanceState((short) 28, (short) 43);
			} else if (substate == 5) {
				controller.advanceState((short) 201, (short) 43);
			}

		}

	}

	/**
	 * Only form-level commands are removed here. nextCommand is added once in the constructor and
	 * never removed, so it stays on every screen and acts as the back action in commandAction.
	 * Commands attached to pathField and previewItem are left in place.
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
		removeCommand(infoCommand);
		removeCommand(exitCommand);
		removeCommand(downloadCommand);
	}

	/**
	 * Commands are dispatched on the global AppController.state, not on which screen is showing.
	 * Any command that is not handled for the current state is ignored, and so are exceptions.
	 */
	public void commandAction(Command c, Displayable s) {
		try {
			switch (MainController.state) {
				case 45:
					if (c == confirmCommand) {

						// The nickname must not be blank and must not contain a newline; otherwise
						// the error state is entered.
						if (!inputField.getString().trim().equals("") && inputField.getString().indexOf("\n") == -1) {
							controller.advanceState((short) 46, (short) 45);
						} else {
							controller.advanceState((short) 90, (short) 45);
						}
					} else if (c == infoCommand) {
						controller.advanceState((short) 101, (short) 45);
					} else if (c == nextCommand) {
						controller.advanceState((short) 7, (short) 45);
					} else if (c == exitCommand) {
						controller.advanceState((short) 191, (short) 45);
					}
					break;

				case 55:
					if (c == okCommand || c == nextCommand) {
						controller.advanceState((short) 7, (short) 55);
					}
					break;

				case 59:
					if (c == confirmCommand) {

						if (!inputField.getString().trim().equals("") && inputField.getString().indexOf("\n") == -1) {
							controller.advanceState((short) 48, (short) 59);
						} else {
							// This records where to come back to after the error state 215. Line
							// 577 does the same with 60.
							MainController.nextState = 58;
							controller.advanceState((short) 215, (short) 59);
						}
					} else if (c == nextCommand) {
						// Going back with a pending high score restores the stored nickname into
						// inputField before moving on.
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

						if (NickRegistrar.alternativeNicks[9] != null || !inputField.getString().trim().equals("") && inputField.getString().indexOf("\n") == -1) {
							controller.advanceState((short) 48, (short) 61);
						} else {
							MainController.nextState = 60;
							controller.advanceState((short) 215, (short) 61);
						}
					} else if (c == nextCommand) {
						if (MainController.returnToOptions) {
							inputField.setString(HighScoreStore.playerName);
							controller.advanceState((short) 46, (short) 61);
						} else {
							controller.advanceState((short) 7, (short) 61);
						}
					}
					break;

				case 67:
					if (c == nextCommand) {
						sizeField.setString("");
						nameField.setString("");
						pathField.setString("");
						controller.advanceState((short) 46, (short) 67);
					}
					break;

				case 69:
					if (c == nextCommand) {
						controller.advanceState((short) 66, (short) 69);
					} else if (c == confirmCommand) {
						if (sizeField.getString().equals("")) {
							controller.advanceState((short) 97, (short) 69);
						} else {
							if (!isNumeric(sizeField.getString())) {
								controller.advanceState((short) 88, (short) 69);
							} else {
								// 40960 is 40 * 1024. The limit is checked against totalSize as it
								// was computed when the size screen was built, not against the
								// number typed into sizeField.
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
					} else if (c == nextCommand) {
						controller.advanceState((short) 7, (short) 82);
					}
					break;

				case 156:
					if (c == nextCommand) {
						pathField.setString("");
						controller.advanceState((short) 123, (short) 156);
					}
					break;

				case 158:
					if (c == nextCommand) {
						nameField.setString("");
						sizeField.setString("");
						controller.advanceState((short) 155, (short) 158);
					} else if (c == confirmCommand) {
						if (sizeField.getString().equals("")) {
							controller.advanceState((short) 162, (short) 158);
						} else {
							if (!isNumeric(sizeField.getString())) {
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

				case 182:
					if (c == nextCommand || c == okCommand) {
						controller.advanceState((short) 155, (short) 182);
					}
					break;

				case 189:
					if (c == nextCommand || c == okCommand) {
						controller.advanceState((short) 155, (short) 189);
					}
					break;

				case 192:
					if (c == okCommand || c == nextCommand) {
						controller.advanceState((short) 44, (short) 192);
					}
					break;

				case 194:
					if (c == nextCommand || c == okCommand) {
						controller.advanceState((short) 66, (short) 194);
					}
					break;

				default:
					break;
			}

		} catch (Exception ex) {
		}

	}

	public void commandAction(Command c, Item item) {

		// Each switchState call is tried in turn, and the first one that returns true ends the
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

					// Saved here so that showDownloadInfo can look up the record size for this
					// path later. Until this branch runs, the field stays null.
					downloadTempPath = pathField.getString();
					controller.advanceState((short) 157, (short) 156);
					break;

				default:
					break;
			}
		} else if (c == downloadCommand) {
			// The photo picker is pointed at the pictures directory before the download state is
			// entered.
			controller.getScores().currentPath = PathConstants.picturesDir;
			controller.advanceState((short) 195, (short) 67);

		}
	}

	/**
	 * Accepts an optional leading '+' followed only by digits. The '+' matters because sizeField
	 * is a PHONENUMBER field. An empty string and a lone '+' are rejected, so "" and "+" fail,
	 * while "7", "+12" and "42" pass.
	 */
	private static boolean isNumeric(String s) {
		char[] chars = s.toCharArray();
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
