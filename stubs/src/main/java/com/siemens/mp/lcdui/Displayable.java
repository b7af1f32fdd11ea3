/* Stand-in for the Siemens handset API com.siemens.mp.lcdui.Displayable: the headline icon, which the emulator's screens have no place for. */
package com.siemens.mp.lcdui;

public class Displayable {

	public static void setHeadlineIcon(javax.microedition.lcdui.Displayable d, javax.microedition.lcdui.Image icon) {
		// MicroEmulator draws no headline, so there is nothing to put the icon in.
	}
}
