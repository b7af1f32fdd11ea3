package com.velrerix.wappo2;

public class ItemState {

    public static byte STATE_IDLE   = 0;
    public static byte STATE_ACTIVE = 1;
    public static byte STATE_DONE   = 2;

    /**
     * Both defaults take STATE_IDLE's value. status and kind start at 0, equal to STATE_IDLE.
     */
    public byte defaultStatus = STATE_IDLE;
    public byte defaultKind = STATE_IDLE;
    public byte status, kind;

    ItemState() {}
}
