package com.velrerix.wappo2;

/**
 * An enemy: its cell, pixel position, kind and the state of its current move.
 * Fields start at Java defaults.
 */
public class StatRecord
{
    public byte chosenMove;
    public byte cellsPerTurn;
    public byte diagonal;
    public int x;
    public byte stepsUsed;
    public byte cell;
    public byte quarterStep;
    public byte direction;
    public byte kind;
    public int y;
}
