package com.velrerix.wappo2;

public class Mode {
	
	public static byte MODE_OFF = 0;
	public static byte MODE_ON = 1;
	public static byte MODE_AUTO = 2;
	
	/**
	 * Both start off; retries and timeout default to zero.
	 */
	public byte mode = MODE_OFF;
	public byte lastMode = MODE_OFF;
		
	public byte retries;
	public byte timeout;

	Mode() {}

}
