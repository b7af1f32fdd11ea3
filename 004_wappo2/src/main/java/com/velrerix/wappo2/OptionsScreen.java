/*
 * Reuses one LCDUI form for several game screens: score entry with a nickname field, a best-score
 * view, a help text and a settings page of popup choices. Each show method first empties the form
 * and strips its commands, then appends only its own items and commands. Key presses come back
 * through commandAction, which branches on GameEngine.currentState and asks the controller to
 * change state, while item commands flip the settings popups in place. Score saving and clearing
 * are split into start methods, which fire only when the worker reports ready, and finish methods
 * that turn the worker's result code into a state change.
 */
package com.velrerix.wappo2;

import com.velrerix.framework.DataSaver;
import com.velrerix.framework.utils.StringTable;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Implements both listener interfaces so that form-level and item-level commands route back to
 * this same instance.
 */
public class OptionsScreen extends Form implements CommandListener, ItemCommandListener {

    /**
     * Receives every changeState call and holds the settings flags that the options page reads and
     * writes.
     */
    private GameEngine controller;
    private Command saveCommand;
    private Command helpCommand;
    private Command backCommand;
    private Command cancelCommand;
    private Command nextCommand;
    private Command exitCommand;
    private Command toggleCommand;
    private Command menuCommand;
    private Command retryCommand;
    private Command okCommand;
    /**
     * These popup groups are static and shared by every instance. Index 0
     * holds string 81 and means "enabled"; index 1 holds string 82.
     */
    private static final ChoiceGroup soundOption = new ChoiceGroup(null, ChoiceGroup.POPUP);
    private static final ChoiceGroup vibrationOption = new ChoiceGroup(null, ChoiceGroup.POPUP);
    private static final ChoiceGroup backlightOption = new ChoiceGroup(null, ChoiceGroup.POPUP);
    /**
     * Only written by focusItem, which sets it to the form size at the time focus is moved.
     */
    private int itemCount = 0;
    private int focusIndex;
    DataSaver dataSaver;
    private Display display;
    private ScoreSaveThread worker;
    private Spacer tinySpacer;
    private Spacer bigSpacer;
    /**
     * Static and shared by the score entry and best-score screens, and its text is checked in
     * state 82 of commandAction.
     */
    public static TextField nickField;
    private Spacer verticalSpacer;
    private StringItem statusItem;
    private StringItem infoItem;
    private StringItem labelItem;
    private StringItem valueItem;
    private StringItem detailItem;
    private StringItem noteItem;
    private StringItem footerItem;
    private StringItem hintItem;
    public static StringItem separatorItem;
    /**
     * Reused by both score screens, which reset its label and text on each show.
     */
    public static StringItem scoreItem;
    public static TextField nameField;
    public static TextField emailField;
    public static TextField phoneField;
    private TextField textField;
    public String lastValue = null;
    private StringItem headerItem;
    private String savedText = null;
    public String tempText = null;
    private Font menuFont;

    public OptionsScreen(GameEngine engine) {
        // Starts with no title because each show method sets its own.
        super(null);

        // An exception here is swallowed, so every field assigned after the failing step stays
        // null.
        try {
            this.controller = engine;
            this.display = engine.getDisplay();
            this.tinySpacer = new Spacer(10, 5);
            this.textField = new TextField("", "", 25, TextField.ANY);
            this.worker = engine.getScoreSaveThread();
            this.tinySpacer = new Spacer(10, 5);
            this.bigSpacer = new Spacer(30, 30);
            this.verticalSpacer = new Spacer(0, 30);
            scoreItem = new StringItem(StringTable.get((short) 24), "");
            separatorItem = new StringItem(StringTable.get((short) 22), " ");
            nickField = new TextField("", "", 12, TextField.ANY);
            nameField = new TextField(StringTable.get((short) 45), "", 150, TextField.ANY);
            this.headerItem = new StringItem(StringTable.get((short) 48) + " :", " ");
            phoneField = new TextField(StringTable.get((short) 46), "", 25, TextField.PHONENUMBER);
            emailField = new TextField(StringTable.get((short) 47), "", 25, TextField.ANY);
            this.statusItem = new StringItem("", "");
            this.infoItem = new StringItem("", "");
            this.labelItem = new StringItem("", "");
            this.valueItem = new StringItem("", "");
            this.detailItem = new StringItem("", "");
            this.noteItem = new StringItem("", "");
            this.footerItem = new StringItem("", "");
            this.hintItem = new StringItem("", "");
            // A lower priority number is placed first.
            this.saveCommand = new Command(StringTable.get((short) 12), Command.BACK, 2);
            this.menuCommand = new Command(StringTable.get((short) 34), Command.OK, 1);
            this.retryCommand = new Command(StringTable.get((short) 33), Command.OK, 2);
            this.helpCommand = new Command(StringTable.get((short) 35), Command.EXIT, 1);
            this.backCommand = new Command(StringTable.get((short) 31), Command.BACK, 1);
            this.okCommand = new Command(StringTable.get((short) 25), Command.SCREEN, 2);
            this.cancelCommand = new Command(StringTable.get((short) 44), Command.SCREEN, 3);
            this.toggleCommand = new Command(StringTable.get((short) 13), Command.SCREEN, 1);
            this.nextCommand = new Command(StringTable.get((short) 39), Command.SCREEN, 2);
            this.exitCommand = new Command(StringTable.get((short) 7), Command.SCREEN, 4);
            // After construction saveCommand is the only command attached, and clearCommands never
            // removes it.
            this.addCommand(this.saveCommand);
            this.menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.setCommandListener(this);
            // The labels set here (strings 9, 10, 11) are what commandAction(Command, Item)
            // compares against to tell which popup was toggled.
            soundOption.setLabel(StringTable.get((short) 9));
            soundOption.append(StringTable.get((short) 81), null);
            soundOption.append(StringTable.get((short) 82), null);
            vibrationOption.setLabel(StringTable.get((short) 10));
            vibrationOption.append(StringTable.get((short) 81), null);
            vibrationOption.append(StringTable.get((short) 82), null);
            backlightOption.setLabel(StringTable.get((short) 11));
            backlightOption.append(StringTable.get((short) 81), null);
            backlightOption.append(StringTable.get((short) 82), null);
            this.dataSaver = engine.getRecordStore();
            this.setCommandListener(this);
        } catch (Exception e) {
        }

    }

    public void showScoreEntry() {
        this.deleteAll();
        this.clearCommands();
        // clearCommands leaves saveCommand attached, so it is removed here explicitly, and state
        // 82 in commandAction adds it back on OK or Back.
        this.removeCommand(this.saveCommand);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setTitle(StringTable.get((short) 4));
        scoreItem.setLabel(StringTable.get((short) 24) + " :");
        // This shows the engine's current score, while showBestScore shows
        // HighScoreStore.bestScore.
        scoreItem.setText(String.valueOf(GameEngine.score));
        nickField.setLabel(StringTable.get((short) 28));
        this.append(nickField);
        this.append(this.bigSpacer);
        this.append(scoreItem);
        this.display.setCurrent(this);
    }

    /**
     * Shows HighScoreStore.bestScore above the nickname field, the reverse order of
     * showScoreEntry, and adds only nextCommand, so an attached saveCommand stays beside it and
     * state 45 handles both.
     */
    public void showBestScore() {
        this.deleteAll();
        this.clearCommands();
        this.display.setCurrent(this);
        this.addCommand(this.nextCommand);
        this.setTitle(StringTable.get((short) 4));
        nickField.setLabel(StringTable.get((short) 28));
        scoreItem.setLabel(StringTable.get((short) 24) + " :");
        scoreItem.setText(String.valueOf(HighScoreStore.bestScore));
        this.append(scoreItem);
        this.append(this.bigSpacer);
        this.append(nickField);
        // In MIDP this also makes the form current and moves focus to the nickname field.
        this.display.setCurrentItem(nickField);
    }

    /**
     * Shows help string 5 under a small spacer with retryCommand as the new command.
     */
    public void showHelp() {
        this.deleteAll();
        this.clearCommands();
        this.display.setCurrent(this);
        this.addCommand(this.retryCommand);
        this.setTitle(StringTable.get((short) 7));
        this.append(this.tinySpacer);
        // Form.append(String) wraps the text in a StringItem.
        this.append(StringTable.get((short) 5));
    }

    /**
     * Does nothing while the worker is not ready, so the state change only happens on a call made
     * after it becomes ready.
     */
    public void startScoreSave() {
        if (this.worker.isReady()) {
            this.controller.changeState((short) 84, (short) 83);
        }

    }

    /**
     * A negative result means nothing happens; 4 leads to state 6 and 5 to state 201, and any
     * other non-negative value leaves the state unchanged. For example, a result of 5 calls
     * changeState(201, 84).
     */
    public void finishScoreSave() {
        byte result = this.worker.getResult();
        if (result > -1) {
            if (result == 4) {
                this.controller.changeState((short) 6, (short) 84);
            } else if (result == 5) {
                this.controller.changeState((short) 201, (short) 84);
            }
        }

    }

    public void startScoreClear() {
        if (this.worker.isReady()) {
            this.controller.changeState((short) 43, (short) 112);
        }

    }

    public void finishScoreClear() {
        // This mirrors finishScoreSave, but both transitions leave from state 43.
        byte result = this.worker.getResult();
        if (result > -1) {
            if (result == 4) {
                // Result 4 here leads to state 28 instead of the 6 used after a save.
                this.controller.changeState((short) 28, (short) 43);
            } else if (result == 5) {
                this.controller.changeState((short) 201, (short) 43);
            }
        }

    }

    /**
     * Removes nine commands but not saveCommand; in MIDP removing a command that is not attached
     * has no effect, so this is safe to call on any screen.
     */
    private void clearCommands() {
        this.removeCommand(this.retryCommand);
        this.removeCommand(this.backCommand);
        this.removeCommand(this.cancelCommand);
        this.removeCommand(this.okCommand);
        this.removeCommand(this.menuCommand);
        this.removeCommand(this.helpCommand);
        this.removeCommand(this.nextCommand);
        this.removeCommand(this.exitCommand);
        this.removeCommand(this.toggleCommand);
    }

    public void commandAction(Command command, Displayable displayable) {
        try {
            // The meaning of a command depends on the engine's current screen state
            switch (GameEngine.currentState) {
                case 10:
                    // OK and saveCommand both commit the settings, while Back leaves the page
                    // without saving.
                    if (command != this.saveCommand && command != this.okCommand) {
                        if (command == this.backCommand) {
                            this.addCommand(this.saveCommand);
                            if (this.controller.settingsOrigin == 1) {
                                this.controller.changeState((short) 7, (short) 10);
                            } else if (this.controller.settingsOrigin == 2) {
                                this.controller.changeState((short) 27, (short) 10);
                            }
                        }
                    } else {
                        // Puts back saveCommand, which showOptions removed, before leaving the
                        // page.
                        this.addCommand(this.saveCommand);
                        // Each setting takes index 0 of its popup as on. For example, with the
                        // sound popup on index 1 this calls setAudioEnabled(false).
                        this.controller.setAudioEnabled(soundOption.isSelected(0));
                        this.controller.setPaused(vibrationOption.isSelected(0));
                        this.controller.setVibrationEnabled(backlightOption.isSelected(0));

                        // A failed save is ignored and the state change below still runs.
                        try {
                            this.dataSaver.save();
                        } catch (Exception e) {
                        }

                        // Only settingsOrigin 1 and 2 leave this screen. Any other value keeps the
                        // form shown in state 10.
                        if (this.controller.settingsOrigin == 1) {
                            this.controller.changeState((short) 7, (short) 10);
                        } else if (this.controller.settingsOrigin == 2) {
                            this.controller.changeState((short) 27, (short) 10);
                        }
                    }
                    break;
                // nextCommand, saveCommand and exitCommand lead to states 101, 7 and 191, and any
                // other command is ignored.
                case 45:
                    if (command == this.nextCommand) {
                        this.controller.changeState((short) 101, (short) 45);
                    } else if (command == this.saveCommand) {
                        this.controller.changeState((short) 7, (short) 45);
                    } else if (command == this.exitCommand) {
                        this.controller.changeState((short) 191, (short) 45);
                    }
                    break;
                case 82:
                    if (command == this.okCommand) {
                        this.addCommand(this.saveCommand);
                        // An empty or whitespace-only nick goes to state 99. Any other text goes
                        // to 83.
                        if (nickField.getString().trim().equals("")) {
                            this.controller.changeState((short) 99, (short) 82);
                        } else {
                            this.controller.changeState((short) 83, (short) 82);
                        }
                    } else if (command == this.backCommand) {
                        this.addCommand(this.saveCommand);
                        this.controller.changeState((short) 7, (short) 82);
                    }
                    break;
                // retryCommand and saveCommand both lead to state 44.
                case 192:
                    if (command == this.retryCommand || command == this.saveCommand) {
                        this.controller.changeState((short) 44, (short) 192);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Flips the popup whose label matches the item, and only while the engine is in state 10. For
     * example, sound on index 0 becomes index 1.
     */
    public void commandAction(Command command, Item item) {
        if (command == this.toggleCommand) {
            switch (GameEngine.currentState) {
                case 10:
                    if (item.getLabel().equals(StringTable.get((short) 9))) {
                        if (soundOption.isSelected(0)) {
                            soundOption.setSelectedIndex(1, true);
                        } else {
                            soundOption.setSelectedIndex(0, true);
                        }
                    } else if (item.getLabel().equals(StringTable.get((short) 10))) {
                        if (vibrationOption.isSelected(0)) {
                            vibrationOption.setSelectedIndex(1, true);
                        } else {
                            vibrationOption.setSelectedIndex(0, true);
                        }
                    } else if (item.getLabel().equals(StringTable.get((short) 11))) {
                        if (backlightOption.isSelected(0)) {
                            backlightOption.setSelectedIndex(1, true);
                        } else {
                            backlightOption.setSelectedIndex(0, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public void showOptions() {
        try {
            this.deleteAll();
            this.clearCommands();
            this.setTitle(StringTable.get((short) 8));
            // Copies each controller flag into its popup, with true selecting index 0.
            if (this.controller.isAudioEnabled()) {
                soundOption.setSelectedIndex(0, true);
            } else {
                soundOption.setSelectedIndex(1, true);
            }

            if (this.controller.isPaused()) {
                vibrationOption.setSelectedIndex(0, true);
            } else {
                vibrationOption.setSelectedIndex(1, true);
            }

            if (this.controller.isVibrationEnabled()) {
                backlightOption.setSelectedIndex(0, true);
            } else {
                backlightOption.setSelectedIndex(1, true);
            }

            // As in showScoreEntry, saveCommand must be removed by hand because clearCommands
            // leaves it.
            this.removeCommand(this.saveCommand);
            this.addCommand(this.okCommand);
            this.addCommand(this.backCommand);
            // In MIDP adding a command an item already has makes no change, so repeated visits do
            // not duplicate the toggle.
            soundOption.addCommand(this.toggleCommand);
            vibrationOption.addCommand(this.toggleCommand);
            backlightOption.addCommand(this.toggleCommand);
            soundOption.setItemCommandListener(this);
            vibrationOption.setItemCommandListener(this);
            backlightOption.setItemCommandListener(this);

            // Only the sound and backlight popups are appended; vibrationOption still takes its
            // selection from the controller above and is read on save.
            try {
                this.append(soundOption);
                this.append(backlightOption);
            } catch (Exception e) {
                System.out.println("in 6aaaaa" + e);
            }

            this.setCommandListener(this);
            // Index 0 is the sound popup, the first item appended.
            this.focusItem(0);
            this.display.setCurrent(this);
            // Puts the engine in state 10, the case that commandAction and the item toggle handle
            // for this page.
            this.controller.changeState((short) 10, (short) 9);
        } catch (Exception e) {
        }

    }

    /**
     * The index must lie between 0 and size() - 1; otherwise Form.get throws
     * IndexOutOfBoundsException.
     */
    void focusItem(int index) {
        this.itemCount = this.size();
        this.focusIndex = index;
        this.display.setCurrentItem(this.get(this.focusIndex));
    }
}
