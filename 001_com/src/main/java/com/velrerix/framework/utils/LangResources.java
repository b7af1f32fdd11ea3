/*
 * Loads the program's 171 UI strings once, on the first getInstance call, from a locale-named
 * resource into a static array that getString reads by index.
 */
package com.velrerix.framework.utils;

import java.io.DataInputStream;
import java.io.InputStream;

public class LangResources {

	private static LangResources instance = null;

	public static int stringCount = 171;
	public static String[] strings = new String[stringCount];
	
	public LangResources() {
		loadStrings();
	}

	public static synchronized LangResources getInstance() {
		if (instance == null) {
			instance = new LangResources();
		}
		return instance;
	}

	public int loadStrings() {
		DataInputStream ds = null;
		InputStream in = null;
		StringBuffer file = new StringBuffer();
		int count = 0;
			try {
				String locale = System.getProperty("microedition.locale");
				if (locale == null) {
					locale = "en";
				}
				locale = locale.toLowerCase();
				file.append("/lang/").append(locale).append(".lng");
				in = getClass().getResourceAsStream(file.toString());
				if (in == null ) {
					in = getClass().getResourceAsStream("/lang/en.lng");
					if(in == null ) {
					  in =  getClass().getResourceAsStream("/lang/en-us.lng");
					}
				}
				ds = new DataInputStream(in);
				// Each entry is one readUTF record, so the file must hold at least 171 of them in
				// display order.
				for (count=0;count<stringCount;count++) {
					strings[count] = ds.readUTF();
				}
			} catch (Exception e) {
				System.out.println("");
				// A read that fails after 40 strings returns -40; the entries already read stay in
				// the array.
				return -1 * (count); // failed to get strings from selected
			}finally {
				    if (ds!=null)
					try {
						ds.close();
	
					} catch (Exception e) {}
			}
		
		return count;
	}

	/**
	 * Entries stay null until getInstance has loaded them, and an ID of 171 or more throws.
	 */
	public static String getString(short stringID) {
		return strings[stringID];
	}
}
