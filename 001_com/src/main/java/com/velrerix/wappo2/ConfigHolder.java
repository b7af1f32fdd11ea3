package com.velrerix.wappo2;

/**
 * An enemy on the board: its cell index, pixel x and y, type (102, 103, or 105 once merged), cells
 * per turn, sub-steps used this turn, quarter-step within a cell, direction, whether it moves
 * diagonally, and the move a merged enemy has chosen.
 */
public class ConfigHolder
{
	public byte diagonal;
	public byte cell;
	public byte type;
	public byte direction;
	public byte cellsPerTurn;
	public byte subStep;
	public byte chosenMove;
	public byte stepsTaken;
	public int x;
	public int y;
}
