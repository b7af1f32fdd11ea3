package com.velrerix.wappo2;

public class Mode {
	
	public static byte MODE_OFF = 0;
	public static byte MODE_ON = 1;
	public static byte MODE_AUTO = 2;
	
	/**
	 * Both walls start open; kind and index default to zero.
	 */
	public byte topWall = MODE_OFF;
	public byte rightWall = MODE_OFF;
		
	public byte kind;
	public byte index;

	Mode() {}

}
