/*
 * Shows confirmation and notice prompts on one reused Alert and turns the user's answer into a
 * state change on MainController. Each show method swaps the command set to either confirm with
 * cancel or center alone, sets title and text from LangResources, and makes the alert current.
 * Some show methods also advance the state to the case that handles the reply. commandAction then
 * reads MainController.state and calls advanceState with a target chosen by the command and, for
 * some states, by score, returnToOptions or tutorialReturnState. showDialog and showNotice leave
 * the state alone, so callers must set it first, and pageIndex carries paging through stray
 * screenshots across alerts.
 */
package com.velrerix.wappo2;

import com.siemens.mp.resource.Resource;
import com.velrerix.framework.utils.LangResources;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * An Alert used for confirmations and notices; its commands advance the game state.
 */
public class MessageAlert extends Alert implements CommandListener {

    /**
     * One instance is reused for every prompt. What a key press means depends on MainController.state
     * at the moment the command arrives. Each show method that calls advanceState moves the state
     * to the commandAction case that handles its answer.
     */
    private MainController controller;
    /**
     * The display is fetched once in the constructor, and every show method except
     * showNoScreenshots uses this cached reference.
     */
    private Display display;
    /**
     * Built with an empty label, BACK type and priority 2. Every case that reacts to a close also
     * accepts this command, mostly with the same target as cancel or center.
     */
    private Command dismissCommand;
    /**
     * Cancel is BACK type with priority 3 and is only added next to confirm.
     */
    private Command cancelCommand;
    /**
     * Confirm and center share OK type, priority 1 and the center key icon and differ only in
     * label. commandAction tells them apart by reference, so a notice state that tests
     * centerCommand ignores confirm, and a dialog state ignores center.
     */
    private com.siemens.mp.lcdui.Command confirmCommand;
    /**
     * Center is the single command of a notice, added alone by showNotice and showNoScreenshots.
     */
    private com.siemens.mp.lcdui.Command centerCommand;
    // center key icon
    private static final char centerKeyIcon = Resource.getCenterKeyIcon(1);
    /**
     * This is the position in screenshots.strayFiles while state 173 pages through them. It persists
     * between alerts and is reset to 0 only after the last entry has been passed.
     */
    public int pageIndex = 0;

    /**
     * Creates the four commands once and registers this alert as its own listener; show methods
     * later only add and remove these same objects. An exception here is swallowed, so any command
     * not yet created stays null.
     */
    public MessageAlert(MainController controller) {
        // No title is set here; each show method sets title and text before the alert is made
        // current.
        super(null);
        try {
            this.controller = controller;
            this.display = controller.getDisplay();
            dismissCommand = new javax.microedition.lcdui.Command("", javax.microedition.lcdui.Command.BACK, 2);
            confirmCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 45), javax.microedition.lcdui.Command.OK, 1, centerKeyIcon);
            centerCommand = new com.siemens.mp.lcdui.Command(LangResources.getString((short) 43), javax.microedition.lcdui.Command.OK, 1, centerKeyIcon);
            cancelCommand = new javax.microedition.lcdui.Command(LangResources.getString((short) 46), javax.microedition.lcdui.Command.BACK, 3);
            // Registering here sends every answer from any prompt to commandAction, where
            // MainController.state alone decides what it means.
            this.setCommandListener(this);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a two-choice prompt but leaves the state unchanged, so MainController.state must
     * already be on the case that handles the answer; in state 17, for example, confirm maps to 31
     * and cancel to 7.
     */
    public void showDialog(String header, String text) {
        // Removing all three first keeps commands from an earlier prompt off this one; MIDP
        // ignores removal of a command that is not present.
        clearCommands();
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        setTitle(header);
        setString(text);
        display.setCurrent(this);
    }

    /**
     * One-choice notice. As with showDialog the state is not changed here, and notice cases such
     * as 29 or 75 react only to center or dismiss.
     */
    public void showNotice(String header, String text) {
        clearCommands();
        addCommand(centerCommand);
        setTitle(header);
        setString(text);
        display.setCurrent(this);
    }

    /**
     * Moves the state from 138 to 139 after the alert is shown; confirm then leads to 140, and
     * cancel or dismiss lead to 114.
     */
    public void showSaveConfirm() {
        clearCommands();
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        setTitle(LangResources.getString((short) 146));
        setString(LangResources.getString((short) 92));
        this.display.setCurrent(this);
        // Until this call the state is still 138, which commandAction has no case for, so an
        // answer arriving before it is ignored.
        controller.advanceState((short) 139, (short) 138);
    }

    /**
     * Moves 148 to 149; confirm then goes to 141, and cancel or dismiss go to 114, the same return
     * as the save prompt.
     */
    public void showDeleteConfirm() {
        clearCommands();
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        setTitle(LangResources.getString((short) 87));
        setString(LangResources.getString((short) 93));
        this.display.setCurrent(this);
        controller.advanceState((short) 149, (short) 148);
    }

    /**
     * Moves 170 to 171; confirm leads to 144, and cancel or dismiss lead to 114.
     */
    public void showDeleteAllConfirm() {
        clearCommands();
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        setTitle(LangResources.getString((short) 88));
        setString(LangResources.getString((short) 95));
        this.display.setCurrent(this);
        controller.advanceState((short) 171, (short) 170);
    }

    /**
     * Moves the state from 172 to 173, where case 173 pages through screenshots.strayFiles.
     */
    public void showStrayFileConfirm(String fileName) {
        clearCommands();
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        setTitle(LangResources.getString((short) 87));
        // The file name comes first and string 142 is appended with no separator, so any spacing
        // must be part of that string.
        setString(fileName + LangResources.getString((short) 142));
        this.display.setCurrent(this);
        // Confirm in case 173 deletes the entry at pageIndex, not the name passed here, so
        // fileName must be the entry at that index for the prompt to match what is deleted.
        controller.advanceState((short) 173, (short) 172);
    }

    /**
     * Dispatches on the static MainController.state at the time of the key press, and every
     * advanceState call passes the case's own state as its second argument. Commands a case does
     * not list are ignored. Any exception is swallowed, so a handler that throws before
     * advanceState leaves the state unchanged.
     */
    public void commandAction(Command cmd, Displayable d) {
        try {
            // each case handles the alert shown for that game state
            switch (MainController.state) {
                // Confirm goes to 31, and cancel and dismiss both return to 7. Each branch breaks
                // after its advanceState, so at most one transition happens per key press.
                case 17:
                    if (cmd == confirmCommand) {
                        controller.advanceState((short) 31, (short) 17);
                        break;
                    }
                    if (cmd == cancelCommand) {
                        controller.advanceState((short) 7, (short) 17);
                        break;
                    }
                    if (cmd == dismissCommand) {
                        controller.advanceState((short) 7, (short) 17);
                    }
                    break;

                case 18:
                    if (cmd == confirmCommand) {
                        // The test is strictly greater: with MainController.score 120 and
                        // HighScoreStore.score 100 the state goes to 81, while equal scores of 100
                        // go to 7.
                        if (MainController.score > HighScoreStore.score) {
                            controller.advanceState((short) 81, (short) 18);
                            break;
                        }
                        controller.advanceState((short) 7, (short) 18);
                        break;
                    }
                    // Cancel and dismiss both go to 27, not to 7 as a confirm with no new high
                    // score does.
                    if (cmd == cancelCommand) {
                        controller.advanceState((short) 27, (short) 18);
                        break;
                    }
                    if (cmd == dismissCommand) {
                        controller.advanceState((short) 27, (short) 18);
                    }
                    break;

                case 29: {
                    // Notice states test for center or dismiss and break on anything else, so
                    // confirm or cancel cannot move them.
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 7, (short) 29);
                    break;
                }

                // Confirm leads to 36; cancel or dismiss lead to 21.
                case 35:
                    if (cmd == confirmCommand) {
                        controller.advanceState((short) 36, (short) 35);
                        break;
                    }
                    if (cmd == cancelCommand) {
                        controller.advanceState((short) 21, (short) 35);
                        break;
                    }
                    if (cmd == dismissCommand) {
                        controller.advanceState((short) 21, (short) 35);
                    }
                    break;

                case 42:
                    if (cmd == confirmCommand) {
                        // Only when tutorialReturnState is 12 does confirm go to 12 without
                        // checking the score. Any other value uses the same test as case 18: a
                        // score above HighScoreStore.score goes to 81, otherwise 7.
                        if (MainController.tutorialReturnState != 12) {
                            if (MainController.score > HighScoreStore.score) {
                                controller.advanceState((short) 81, (short) 42);
                                break;
                            }
                            controller.advanceState((short) 7, (short) 42);
                            break;
                        }
                        controller.advanceState((short) 12, (short) 42);
                        break;
                    }
                    if (cmd == cancelCommand) {
                        // Cancel returns to the state saved in MainController.previousState rather
                        // than a fixed one, then resumes play, so the canvas is painted in it.
                        controller.advanceState(MainController.previousState, (short) 42);
                        controller.showGame();
                        break;
                    }
                    if (cmd == dismissCommand) {
                        controller.advanceState(MainController.previousState, (short) 42);
                        controller.showGame();
                    }
                    break;

                case 53: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    // returnToOptions picks the target: true returns to 46, false to 7. Cases 57
                    // and 63 choose the same way, and cases 65 and 87 set the flag to true and
                    // false.
                    if (MainController.returnToOptions) {
                        controller.advanceState((short) 46, (short) 53);
                        break;
                    }
                    controller.advanceState((short) 7, (short) 53);
                    break;
                }

                case 57: {
                    // Confirm goes to 58; a decline follows the returnToOptions rule above.
                    if (cmd == confirmCommand) {
                        controller.advanceState((short) 58, (short) 57);
                        break;
                    }
                    if (cmd != cancelCommand && cmd != dismissCommand) {
                        break;
                    }
                    if (MainController.returnToOptions) {
                        controller.advanceState((short) 46, (short) 57);
                        break;
                    }
                    controller.advanceState((short) 7, (short) 57);
                    break;
                }

                case 63: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    if (MainController.returnToOptions) {
                        controller.advanceState((short) 46, (short) 63);
                        break;
                    }
                    controller.advanceState((short) 7, (short) 63);
                    break;
                }

                case 65: {
                    if (cmd == confirmCommand) {
                        // Cases 65 and 87 both confirm into 48 and differ only in this flag, which
                        // is how the two paths stay apart once 48 is reached.
                        MainController.returnToOptions = true;
                        controller.advanceState((short) 48, (short) 65);
                        break;
                    }
                    if (cmd != cancelCommand && cmd != dismissCommand) {
                        break;
                    }
                    // Declining here returns to 46 directly, while declining in case 87 goes to 7.
                    controller.advanceState((short) 46, (short) 65);
                    break;
                }

                case 74: {
                    // Confirm goes to 70 and keeps the form fields as they are.
                    if (cmd == confirmCommand) {
                        controller.advanceState((short) 70, (short) 74);
                        break;
                    }
                    if (cmd != cancelCommand && cmd != dismissCommand) {
                        break;
                    }
                    // Declining clears the phone, name and message fields before moving to 77, so
                    // the next entry starts empty; case 153 clears the same three fields.
                    ScreenForm.phoneField.setString("");
                    ScreenForm.nameField.setString("");
                    ScreenForm.messageField.setString("");
                    controller.advanceState((short) 77, (short) 74);
                    break;
                }

                case 75: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 7, (short) 75);
                    break;
                }

                case 78: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    // Cases 78 and 80 both go to 46 on center or dismiss.
                    controller.advanceState((short) 46, (short) 78);
                    break;
                }

                case 80: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 46, (short) 80);
                    break;
                }

                case 87: {
                    if (cmd == confirmCommand) {
                        MainController.returnToOptions = false;
                        controller.advanceState((short) 48, (short) 87);
                        break;
                    }
                    if (cmd != cancelCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 7, (short) 87);
                    break;
                }

                case 89: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    // Cases 89, 98 and 200 all return to 68.
                    controller.advanceState((short) 68, (short) 89);
                    break;
                }

                case 91: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    // The input field is emptied before leaving for 44; cases 100 and 216 clear it
                    // the same way.
                    ScreenForm.inputField.setString("");
                    controller.advanceState((short) 44, (short) 91);
                    break;
                }

                case 93: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 7, (short) 93);
                    break;
                }

                case 98: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 68, (short) 98);
                    break;
                }

                case 100: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    ScreenForm.inputField.setString("");
                    // Unlike case 91, this one returns to 81 after clearing the input field.
                    controller.advanceState((short) 81, (short) 100);
                    break;
                }

                case 102: {
                    // Confirm goes to 112; cancel or dismiss return to 44.
                    if (cmd == confirmCommand) {
                        controller.advanceState((short) 112, (short) 102);
                        break;
                    }
                    if (cmd != cancelCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 44, (short) 102);
                    break;
                }

                case 130: {
                    // Case 130 is the state showNoScreenshots sets, so closing that note goes to
                    // 27.
                    if (cmd != dismissCommand && cmd != centerCommand) {
                        break;
                    }
                    controller.advanceState((short) 27, (short) 130);
                    break;
                }

                case 139: {
                    // Cases 139, 149 and 171 test cancel and dismiss first; confirm is handled
                    // inside the non-matching branch, and any other command just breaks.
                    if (cmd != dismissCommand && cmd != cancelCommand) {
                        if (cmd == confirmCommand) {
                            controller.advanceState((short) 140, (short) 139);
                        }
                        break;
                    }
                    controller.advanceState((short) 114, (short) 139);
                    break;
                }

                case 149: {
                    if (cmd != dismissCommand && cmd != cancelCommand) {
                        if (cmd == confirmCommand) {
                            controller.advanceState((short) 141, (short) 149);
                        }
                        break;
                    }
                    controller.advanceState((short) 114, (short) 149);
                    break;
                }

                case 151: {
                    // Confirm goes to 159; cancel or dismiss go to 152.
                    if (cmd == confirmCommand) {
                        controller.advanceState((short) 159, (short) 151);
                        break;
                    }
                    if (cmd != cancelCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 152, (short) 151);
                    break;
                }

                case 153: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    ScreenForm.phoneField.setString("");
                    ScreenForm.nameField.setString("");
                    ScreenForm.messageField.setString("");
                    // After the clear, this goes to 123, the same target as cases 164, 188 and
                    // 190.
                    controller.advanceState((short) 123, (short) 153);
                    break;
                }

                case 163: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    // Cases 163 and 178 both go to 157.
                    controller.advanceState((short) 157, (short) 163);
                    break;
                }

                case 164: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 123, (short) 164);
                    break;
                }

                case 171: {
                    if (cmd != dismissCommand && cmd != cancelCommand) {
                        if (cmd == confirmCommand) {
                            controller.advanceState((short) 144, (short) 171);
                        }
                        break;
                    }
                    controller.advanceState((short) 114, (short) 171);
                    break;
                }

                case 173:
                    // step through the entries one page at a time, back to the start after the last
                    if (cmd == cancelCommand) {
                        // With three entries the bound is 1: pageIndex 0 becomes 1, then 1 becomes
                        // 2, and at 2 the test fails, so pageIndex returns to 0 and the state goes
                        // to 27. With one entry the bound is -1, so the first step already ends
                        // paging.
                        if (pageIndex <= controller.screenshots.strayFiles.size() - 2) {
                            pageIndex++;
                            // State 172 is the one showStrayFileConfirm leaves for 173, so each step
                            // shows the next page with a fresh alert.
                            controller.advanceState((short) 172, (short) 173);
                        } else {
                            pageIndex = 0;
                            controller.advanceState((short) 27, (short) 173);
                        }
                    }
                    // The cancel branch has no break, but a cancel command fails this test, so it
                    // still reaches the break below.
                    if (cmd == confirmCommand) {
                        // Confirm deletes the file on the current page, then pages exactly like
                        // cancel. With no entries, elementAt(0) throws; the exception is swallowed
                        // below and neither pageIndex nor the state changes.
                        controller.screenshots.deleteScreenshot((String) controller.screenshots.strayFiles.elementAt(pageIndex));
                        // The size is read after deleteScreenshot returns, so the bound reflects
                        // the list as that call leaves it.
                        if (pageIndex <= controller.screenshots.strayFiles.size() - 2) {
                            pageIndex++;
                            controller.advanceState((short) 172, (short) 173);
                            break;
                        }
                        pageIndex = 0;
                        controller.advanceState((short) 27, (short) 173);
                    }
                    break;

                case 178: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 157, (short) 178);
                    break;
                }

                case 188: {
                    if (cmd != dismissCommand && cmd != centerCommand) {
                        break;
                    }
                    controller.advanceState((short) 123, (short) 188);
                    break;
                }

                case 190: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 123, (short) 190);
                    break;
                }

                case 200: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 68, (short) 200);
                    break;
                }

                case 202: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    controller.advanceState((short) 7, (short) 202);
                    break;
                }

                case 207:
                    if (cmd == confirmCommand) {
                        // The size check comes first, so readField is only called on a
                        // non-empty list. Either test failing leads to 209.
                        if (controller.menu.valueField.size() > 0 && controller.readField(controller.menu.valueField) > 0) {
                            controller.advanceState((short) 208, (short) 207);
                            break;
                        }
                        controller.advanceState((short) 209, (short) 207);
                        break;
                    }
                    // Cancel goes to 21 but dismiss goes to 32, so here the two close commands are
                    // not interchangeable.
                    if (cmd == cancelCommand) {
                        controller.advanceState((short) 21, (short) 207);
                        break;
                    }
                    if (cmd == dismissCommand) {
                        controller.advanceState((short) 32, (short) 207);
                    }
                    break;

                case 210:
                    // Center and dismiss both go to 32, the same target dismiss takes from 207.
                    if (cmd == centerCommand) {
                        controller.advanceState((short) 32, (short) 210);
                        break;
                    }
                    if (cmd == dismissCommand) {
                        controller.advanceState((short) 32, (short) 210);
                    }
                    break;

                case 216: {
                    if (cmd != centerCommand && cmd != dismissCommand) {
                        break;
                    }
                    ScreenForm.inputField.setString("");
                    // The target is read from MainController.nextState rather than fixed, so it must
                    // be set before this notice is answered.
                    controller.advanceState(MainController.nextState, (short) 216);
                    break;
                }

                // A state with no case ignores every command and nothing changes.
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the other show methods it sets title and text before clearing commands, uses
     * controller.getDisplay() rather than the cached display, and wraps everything in a try that
     * swallows failures. It moves the state from 129 to 130.
     */
    public void showNoScreenshots() {
        // show the no-screenshots note
        try {
            this.setTitle(LangResources.getString((short) 81));
            this.setString(LangResources.getString((short) 136));
            clearCommands();
            addCommand(centerCommand);
            this.controller.getDisplay().setCurrent(this);
            // If any earlier step throws, this call is skipped and the state stays at 129.
            controller.advanceState((short) 130, (short) 129);
        } catch (Exception ex) {
        }
    }

    /**
     * Removes only the three commands that show methods add; dismissCommand is left alone because
     * no show method adds it.
     */
    private void clearCommands() {
        removeCommand(confirmCommand);
        removeCommand(cancelCommand);
        removeCommand(centerCommand);
    }
}
