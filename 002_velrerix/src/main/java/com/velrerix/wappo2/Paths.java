/*
 * Shared constants: storage root, pictures folder, file URL scheme and off/on byte flags.
 */
package com.velrerix.wappo2;

public class Paths {

  public static String picturesDir = "Pictures/";
  public static byte stateOff = 0;
  public static byte stateOn = 1;
  public static String rootPath = "0:/";
  public static String fileScheme = "file:///";

}
