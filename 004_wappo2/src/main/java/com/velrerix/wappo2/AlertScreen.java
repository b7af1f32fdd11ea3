/*
 * Shows one reused Alert either as a yes/no prompt (confirm and cancel) or as a message (retry),
 * then turns the pressed command into a game state change. Each handler reads the static
 * GameEngine.currentState to decide what the prompt was for, and calls game.changeState with the
 * next state and the state being left. Some branches also read GameEngine.score,
 * HighScoreStore.bestScore and GameEngine.pendingAction, or clear the shared
 * OptionsScreen.nickField. The show methods remove okCommand, and several handlers add it back
 * before leaving.
 */
package com.velrerix.wappo2;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import com.velrerix.framework.utils.StringTable;

/**
 * Screen to prompt for the user input
 */
public class AlertScreen extends Alert implements CommandListener {
	private GameEngine game;

	private Display display;

	private Command okCommand;

	private Command cancelCommand;

	private Command confirmCommand;

	private Command retryCommand;

	public int stateCode = 0;

	/**
	 * Initialize with GameEngine reference
	 * @param game
	 */
	public AlertScreen(GameEngine game) {
		// No title is given here; the show methods set the title on each use.
		super(null);
		try {
			this.game = game;
			display = game.getDisplay();
			okCommand = new Command(StringTable.get((short) 12), Command.BACK, 2);
			confirmCommand = new Command(StringTable.get((short) 34),
					Command.OK, 1);
			retryCommand = new Command(StringTable.get((short) 33),
					Command.OK, 1);
			cancelCommand = new Command(StringTable.get((short) 35),
					Command.BACK, 3);
			// With this listener set, a press on any added command reaches commandAction and does
			// not just dismiss the alert.
			setCommandListener(this);
			addCommand(okCommand);

		} catch (Exception e) {
		}
	}

	/**
	 * Shows confirmation
	 * @param title
	 * @param text
	 */
	public void showConfirm(String title, String text) {
		// Removing okCommand as well leaves only confirm and cancel on a prompt.
		clearCommands();
		removeCommand(okCommand);
		addCommand(confirmCommand);
		addCommand(cancelCommand);
		setTitle(title);
		setString(text);
		display.setCurrent(this);

	}

	/**
	 * shows message to user
	 * @param title
	 * @param text
	 */
	public void showMessage(String title, String text) {
		clearCommands();
		removeCommand(okCommand);
		addCommand(retryCommand);
		setTitle(title);
		// FOREVER keeps the message up until a command is pressed. showConfirm never sets a
		// timeout, so it keeps whatever timeout the alert already had.
		setTimeout(Alert.FOREVER);
		setString(text);
		display.setCurrent(this);

	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command cmd, Displayable screen) {
		try {
			// The same command leads to a different state depending on which state opened the
			// alert. For example, cancel goes to 7 from state 17 but to 21 from state 35.
			switch (GameEngine.currentState) {
			case 17:
				if (cmd == confirmCommand) {
					game.changeState((short) 31, (short) 17);
				} else if (cmd == cancelCommand) {
					// okCommand is added back so it is present again on the next use. The
					// following show call clears confirm, cancel and retry anyway.
					addCommand(okCommand);
					game.changeState((short) 7, (short) 17);
				} else if (cmd == okCommand) {
					game.changeState((short) 7, (short) 17);
				}
				break;
			case 18:
				if (cmd == confirmCommand) {
					addCommand(okCommand);
					// The confirm branch goes to state 81 only when the current score strictly
					// beats the stored best. A score of 120 against a best of 100 goes to 81,
					// while a score equal to 100 goes to 7.
					if (GameEngine.score > HighScoreStore.bestScore) {
						game.changeState((short) 81, (short) 18);
					} else {

						game.changeState((short) 7, (short) 18);
					}

				} else if (cmd == cancelCommand) {

					addCommand(okCommand);
					game.changeState((short) 27, (short) 18);

				} else if (cmd == okCommand) {
					game.changeState((short) 27, (short) 18);

				}

				break;

			case 29:
				if (cmd == retryCommand || cmd == okCommand)
					game.changeState((short) 7, (short) 29);
				break;
			case 35:
				if (cmd == confirmCommand) {
					addCommand(okCommand);
					game.changeState((short) 36, (short) 35);
				} else if (cmd == cancelCommand) {
					addCommand(okCommand);
					game.changeState((short) 21, (short) 35);
				} else if (cmd == okCommand) {
					game.changeState((short) 21, (short) 35);
				}
				break;
			case 42:
				if (cmd == confirmCommand) {
					addCommand(okCommand);
					// A pendingAction of 12 goes straight to state 12 and skips the score
					// comparison.
					if (GameEngine.pendingAction != 12) {

						if (GameEngine.score > HighScoreStore.bestScore) {
							game.changeState((short) 81, (short) 42);
						} else {
							game.changeState((short) 7, (short) 42);
						}
					} else {

						game.changeState((short) 12, (short) 42);
					}

				} else if (cmd == cancelCommand) {
					// The game canvas is shown again before returning to the state that was active
					// before this prompt.
					game.showGameCanvas();
					game.changeState(GameEngine.previousState, (short) 42);

				} else if (cmd == okCommand) {
					game.showGameCanvas();
					game.changeState(GameEngine.previousState, (short) 42);
				}

				break;
			case 91:
				if (cmd == retryCommand || cmd == okCommand) {
					// The nick field is emptied before leaving, so the next entry starts blank.
					OptionsScreen.nickField.setString("");
					game.changeState((short) 44, (short) 91);
				}

				break;
			case 93:
				if (cmd == retryCommand || cmd == okCommand) {
					game.changeState((short) 7, (short) 93);
				}
				break;
			case 100:
				if (cmd == retryCommand || cmd == okCommand) {
					OptionsScreen.nickField.setString("");
					game.changeState((short) 81, (short) 100);
				}
				break;
			case 102:
				if (cmd == confirmCommand) {
					game.changeState((short) 112, (short) 102);
				} else if (cmd == cancelCommand || cmd == okCommand) {
					game.changeState((short) 44, (short) 102);
				}
				break;
			case 202:
				if (cmd == retryCommand || cmd == okCommand) {
					game.changeState((short) 7, (short) 202);
				}
				break;

			case 207:
				if (cmd == confirmCommand) {
					// Both checks must pass for state 208: the level list must have entries and
					// countLevels must report more than zero. Otherwise the branch goes to 209.
					if (game.menuScreen.levels.size() > 0
							&& game.countLevels(game.menuScreen.levels) > 0) {
						game.changeState((short) 208, (short) 207);
					} else {
						game.changeState((short) 209, (short) 207);
					}
				} else if (cmd == cancelCommand) {
					game.changeState((short) 21, (short) 207);
				} else if (cmd == okCommand) {
					game.changeState((short) 32, (short) 207);
				}
				break;

			case 210:
				if (cmd == retryCommand) {
					System.out.println("Test entry invalid entry!");
					game.changeState((short) 32, (short) 210);
				} else if (cmd == okCommand) {
					game.changeState((short) 32, (short) 210);
				}
				break;
			case 216:
				if (cmd == retryCommand || cmd == okCommand) {
					OptionsScreen.nickField.setString("");
					// The handler returns to whichever state was stored in GameEngine.savedState,
					// not to a fixed one.
					game.changeState(GameEngine.savedState, (short) 216);
				}
				break;

			default:

				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clear commands
	 */
	private void clearCommands() {
		// okCommand is left alone here, because each caller removes it separately.
		removeCommand(confirmCommand);
		removeCommand(cancelCommand);
		removeCommand(retryCommand);
	}
}
