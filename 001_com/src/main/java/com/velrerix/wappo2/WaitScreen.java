package com.velrerix.wappo2;

import com.siemens.mp.lcdui.Command;
import com.siemens.mp.lcdui.PleaseWait;
import com.siemens.mp.resource.Resource;
import com.velrerix.framework.utils.LangResources;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A PleaseWait screen with an optional cancel command.
 */
public class WaitScreen extends PleaseWait implements CommandListener {

	MainController owner;
	private Command cancelCommand;
	public static WaitScreen instance = null;

	private WaitScreen(MainController controller) {
		super(null, LangResources.getString((short) 1));
		owner = controller;
		try {
			cancelCommand = new Command(LangResources.getString((short) 40), 
					javax.microedition.lcdui.Command.CANCEL, 1,
					Resource.getCenterKeyIcon(1));
		} catch (Exception ex) {}
	}
	
	/**
	 * Only the first call creates the screen. Later calls return it and ignore their controller
	 * argument.
	 */
	public static WaitScreen getInstance(MainController controller) {
		if (instance == null) {
			instance = new WaitScreen(controller);
		}
		return instance;
	}

	/**
	 * Sets up a waiting screen for tasks that are running
	 * or cleans it up when the task is done
	 */
	public void setBusy(boolean busy) {
		// The screen is made current in both cases; clearing busy only removes the cancel command.
		owner.getDisplay().setCurrent(instance);
		if (busy) {
			this.addCommand(cancelCommand);
			this.setCommandListener(this);
		} else {
			this.removeCommand(cancelCommand);
		}
	}

	public void commandAction(javax.microedition.lcdui.Command cmd, Displayable d) {
                if (cmd != cancelCommand)
                    return;
		// Cancel acts only in states 49 and 51 and moves to 95, which RequestWorker handles with
		// cancelRequest.
		switch (MainController.state) {
			case 49:
				owner.advanceState((short) 95,
						(short) 49);
				owner.canvas.lastKey = -118;
				break;
			case 51:
				owner.advanceState((short) 95,
						(short) 51);
				owner.canvas.lastKey = -118;
				break;
			default:
				break;
		}
	}

}
