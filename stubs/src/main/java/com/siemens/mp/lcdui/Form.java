/* Stand-in for the Siemens handset API com.siemens.mp.lcdui.Form: a plain MIDP Form. */
package com.siemens.mp.lcdui;

public class Form extends javax.microedition.lcdui.Form {

	public Form(String title) {
		super(title);
	}
}
