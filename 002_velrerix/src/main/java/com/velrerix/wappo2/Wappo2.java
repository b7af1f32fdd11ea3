/*
 * MIDlet entry point. It creates one AppController on first start and passes pause and resume on
 * to it. On destroy it moves the controller to state -118 and waits for its thread.
 */
package com.velrerix.wappo2;

import javax.microedition.midlet.MIDlet;

public class Wappo2 extends MIDlet {

    private AppController controller = null;
    public String version;

    public Wappo2() {
	com.siemens.ct.util.midp.logging.c.a("both", "fine");
	try {
	    // Everything from "LG" on is cut off, so "1.2LG" becomes "1.2"; a missing property leaves
	    // version null.
	    version = this.getAppProperty("MIDlet-Version");
	    int index = version.indexOf("LG");
	    if (index != -1) {
		version = version.substring(0, index);
	    }
	    com.siemens.ct.util.midp.logging.c.a("fine", "both");
	}
	catch (Exception e) {}
    }

    public void startApp () {
	try {
	    if (controller == null) {
		controller = new AppController(this);
            }
            controller.setPaused(false);
	}
	catch (Exception e) {
	    quit();
	}
    }

    public void pauseApp() {
	if (controller != null) {
	    controller.setPaused(true);
	}
    }

    public void destroyApp(boolean unconditional) {
	try {
	    controller.setPaused(false);
            // Moves to state -118 from the current state, tells the manager, then waits for the
            // controller thread to end.
            controller.changeState((short) -118,
			AppController.currentState);
	    notifyDestroyed();
	    if (controller.thread != null) {
		controller.thread.join();
	    }
	}
	catch (Exception e) {}
    }

    public void quit() {
        // destroyApp catches its own exceptions, so notifyDestroyed here still runs when the
        // controller is null.
        destroyApp(false);
        notifyDestroyed();
    }
}
