package com.velrerix.wappo2;

/**
 * The player on the board: its cell index and its pixel x and y.
 */
public class ResultHolder
{
	public byte cell;
	public int y;
	public int x;
}
