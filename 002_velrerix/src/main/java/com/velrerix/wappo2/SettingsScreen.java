/*
 * A multiple-choice list of three toggles (music, vibrate and light). show reads the checkmarks
 * from the controller, and commandAction writes them back and saves them. show passes state 10 to
 * the controller, and commandAction only acts in that state. Afterwards it returns to the screen
 * chosen by settingsOrigin.
 */
package com.velrerix.wappo2;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.velrerix.framework.SettingsStore;
import com.velrerix.framework.utils.LangResources;

public class SettingsScreen extends List
                        implements CommandListener
{
    private MainController controller = null;
    private Command okCommand;
    private Command cancelCommand;
    private RequestWorker worker;
    SettingsStore store;

    public SettingsScreen(MainController controller) {
    	super(null, Choice.MULTIPLE);
    	this.controller = controller;
    	worker = new RequestWorker(controller);
    	worker = controller.getWorker();
    	this.setCommandListener(this);
    	store = controller.getStorage();
    	// If building the OK command fails here, okCommand stays null and show creates it again.
    	try {
    	    okCommand = new Command(LangResources.
    		    getString((short) 43), Command.SCREEN, 1);
    	}
    	catch (Exception e) {
    	    System.out.println("");
    	}
    	cancelCommand = new Command("", Command.BACK, 2);
    }

    public void show() {
	try {
	    // Items are removed first so repeated calls to show add no duplicates. The three appends
	    // give indexes 0 to 2, which the checkmarks and commandAction rely on.
	    while (this.size() > 0) {
	    	this.delete(0);
	    }
	    this.setTitle(LangResources.getString((short) 11));
	    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.settingsIcon);
	    this.append(LangResources.
		    getString((short) 12), null);
	    this.append(LangResources.
		    getString((short) 13), null);
	    this.append(LangResources.
		    getString((short) 14), null);
	    if (controller.isMusic()) {
                this.setSelectedIndex(0, true);
	    }
	    else {
	        this.setSelectedIndex(0, false);
	    }
	    if (controller.isVibrate()) {
	        this.setSelectedIndex(1, true);
	    }
	    else {
	        this.setSelectedIndex(1, false);
	    }
	    if (controller.isLight()) {
	        this.setSelectedIndex(2, true);
	    }
	    else {
	        this.setSelectedIndex(2, false);
	    }
	    if (okCommand == null) {
		okCommand = new Command(LangResources.getString(
			(short) 43), Command.SCREEN, 1);
	    }
	    this.addCommand(okCommand);
	    this.addCommand(cancelCommand);
	    controller.getDisplay().setCurrent(this);
	    // Passes 10, the state commandAction checks for, and 9 to advanceState.
	    controller.advanceState((short) 10, (short) 9);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void commandAction(Command c, Displayable s) {
        if (MainController.state == 10
                            && (c == okCommand || c == cancelCommand)) {
            controller.setMusic(this.isSelected(0));
            controller.setVibrate(this.isSelected(1));
            controller.setLight(this.isSelected(2));
            try {
            	store.saveSettings();
            }
            catch (Exception e) {}
            // A return mark of 1 goes to state 7 and 2 goes to state 27. Any other value leaves the
            // state at 10.
            if (controller.settingsOrigin == 1) {
                controller.advanceState((short) 7, (short) 10);
            }
            else if (controller.settingsOrigin == 2) {
                controller.advanceState((short) 27, (short) 10);
            }
        }
    }
}
