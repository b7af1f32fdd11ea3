/* Stand-in for the Siemens handset API com.siemens.mp.resource.Resource: the character of the centre key's icon. */
package com.siemens.mp.resource;

public class Resource {

	/** The emulator shows command labels only; every centre key icon is a dot. */
	public static char getCenterKeyIcon(int id) {
		return '\u25CF';
	}
}
