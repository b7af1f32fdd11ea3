/* Stand-in for the Siemens handset API com.siemens.mp.game.Light: the display backlight, which the emulator does not have. */
package com.siemens.mp.game;

public class Light {

	public static void setLightOn() {
	}

	public static void setLightOff() {
	}
}
