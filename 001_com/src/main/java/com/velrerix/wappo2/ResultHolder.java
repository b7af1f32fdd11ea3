package com.velrerix.wappo2;

/**
 * Plain holder for a status byte together with an index and a count.
 */
public class ResultHolder
{
	public byte status;
	public int index;
	public int count;
}
