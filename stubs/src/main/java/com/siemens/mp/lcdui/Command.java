/* Stand-in for the Siemens handset API com.siemens.mp.lcdui.Command: a MIDP Command with a key icon (the emulator shows the label only). */
package com.siemens.mp.lcdui;

public class Command extends javax.microedition.lcdui.Command {

	public Command(String label, int commandType, int priority, char icon) {
		super(label, commandType, priority);
	}
}
