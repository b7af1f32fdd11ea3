package com.velrerix.wappo2;

/**
 * A board cell: its index, its type and the walls on its right and top edges.
 */
public class ItemState {

    public static byte STATE_IDLE   = 0;
    public static byte STATE_ACTIVE = 1;
    public static byte STATE_DONE   = 2;

    /**
     * Both walls take STATE_IDLE's value. index and type start at 0, equal to STATE_IDLE.
     */
    public byte rightWall = STATE_IDLE;
    public byte topWall = STATE_IDLE;
    public byte index, type;

    ItemState() {}
}
