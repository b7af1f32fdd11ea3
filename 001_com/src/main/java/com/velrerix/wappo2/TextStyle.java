package com.velrerix.wappo2;

/**
 * Alignment codes are left 0, center 1 and right 2. Defaults start at 0.
 */
public class TextStyle {

	public byte style;
	
	public byte align;
	
	public static byte ALIGN_CENTER = 1;
	public static byte ALIGN_LEFT = 0;
	public static byte ALIGN_RIGHT = 2;
	
	public byte defaultAlign = ALIGN_LEFT;
	public byte defaultStyle = ALIGN_LEFT;
	
	TextStyle() {
	}

}
