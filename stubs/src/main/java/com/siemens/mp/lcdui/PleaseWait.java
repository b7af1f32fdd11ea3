/* Stand-in for the Siemens handset API com.siemens.mp.lcdui.PleaseWait: a wait screen, here a Form showing the text. */
package com.siemens.mp.lcdui;

public class PleaseWait extends javax.microedition.lcdui.Form {

	public PleaseWait(String title, String text) {
		super(title);
		if (text != null) {
			append(text);
		}
	}
}
