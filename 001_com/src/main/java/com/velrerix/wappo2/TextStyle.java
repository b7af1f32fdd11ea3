package com.velrerix.wappo2;

/**
 * One board cell: its index, its type (100 teleport, 101 exit, 104 block, 3 where a block was
 * pushed away) and the walls on its right and top edges (no wall 0, fixed 1, breakable 2).
 */
public class TextStyle {

	public byte index;
	
	public byte type;
	
	public static byte FIXED_WALL = 1;
	public static byte NO_WALL = 0;
	public static byte BREAKABLE_WALL = 2;
	
	public byte topWall = NO_WALL;
	public byte rightWall = NO_WALL;
	
	TextStyle() {
	}

}
