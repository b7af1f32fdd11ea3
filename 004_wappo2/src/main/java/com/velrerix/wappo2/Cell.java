package com.velrerix.wappo2;

/**
 * Defines the location of a cell by its x and y coordinate and also the kind
 * of the cell.
 */

public class Cell {

	/**
	 * Cell X coordinate
	 */
	public int x;
	/**
	 * Cell Y coordinate
	 */
	public int y;
	/**
	 * Kind of Cell
	 */
	public byte kind;
}
