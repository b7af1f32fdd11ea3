package com.velrerix.wappo2;

/**
 * Plain holder of layout settings; the byte fields only hold values from -128 to 127.
 */
public class ConfigHolder
{
	public byte colorIndex;
	public byte fontSize;
	public byte marginLeft;
	public byte marginRight;
	public byte marginTop;
	public byte marginBottom;
	public byte styleIndex;
	public byte borderWidth;
	public int lineSpacing;
	public int padding;
}
