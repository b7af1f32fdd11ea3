package com.velrerix.wappo2;

/**
 * The player's position: the pixel x and y coordinate and the index of the
 * cell the player stands on.
 */

public class Cell {

	/**
	 * Pixel X coordinate
	 */
	public int x;
	/**
	 * Pixel Y coordinate
	 */
	public int y;
	/**
	 * Index of the cell
	 */
	public byte cell;
}
