package com.velrerix.wappo2;

/**
 * Plain data holder with no checks; fields start at Java defaults.
 */
public class StatRecord
{
    public byte stage;
    public byte level;
    public byte mode;
    public int points;
    public byte rank;
    public byte tier;
    public byte kind;
    public byte state;
    public byte count;
    public int timestamp;
}
