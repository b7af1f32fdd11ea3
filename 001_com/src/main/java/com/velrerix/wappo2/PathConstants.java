/*
 * Shared file-system path fragments and two byte flag values, off 0 and on 1.
 */
package com.velrerix.wappo2;

public class PathConstants {

	public static String picturesDir = "Pictures/";

	public static byte flagOff = 0;

	public static byte flagOn = 1;
	
	public static String rootDir = "0:/";
	
	public static String fileUrlPrefix = "file:///";
	
}
