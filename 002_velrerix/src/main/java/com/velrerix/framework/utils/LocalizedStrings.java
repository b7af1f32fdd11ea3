/*
 * Loads a fixed table of stringCount strings once, through the lazily created singleton, from a
 * locale file read as consecutive readUTF records. getString then returns entries by id from that
 * shared static array.
 */
package com.velrerix.framework.utils;

import java.io.DataInputStream;
import java.io.InputStream;

public class LocalizedStrings {

    private static LocalizedStrings instance;
    public static int stringCount = 169;
    public static String strings[] = new String[stringCount];

    public LocalizedStrings() {
        loadStrings();
    }

    public static synchronized LocalizedStrings getInstance() {
        if (instance == null) {
	    instance = new LocalizedStrings();
	}
	return instance;
    }

    /**
     * Tries /lang/<locale>.lng, then en, then en-us. Returns the number of strings read, 169 on
     * success; on any exception it returns that count negated, e.g. -12 after twelve strings, and
     * the entries already read stay filled.
     */
    public int loadStrings() {
	int res = 0;
	DataInputStream input = null;
	InputStream is = null;
	StringBuffer path = new StringBuffer();
	try {
	    String loc = System.getProperty("microedition.locale");
	    if (loc == null) {
		loc = "en";
	    }
	    path.append("/lang/");
	    path.append(loc);
	    path.append(".lng");
	    is = getClass().getResourceAsStream(path.toString());
	    if (is == null) {
		is = getClass().getResourceAsStream("/lang/en.lng");
	    }
	    if (is == null) {
		is = getClass().getResourceAsStream("/lang/en-us.lng");
	    }
	    input = new DataInputStream(is);
	    while (res < stringCount) {
		strings[res] = input.readUTF();
		res++;
	    }
	}
	catch (Exception e) {
	    System.out.println("");
	    res *= -1;
	}
	finally {
	    if (input != null) {
		try {
		    input.close();
		} catch (Exception e){}
	    }
	}
	return res;
    }

    /**
     * Any id outside 0 to stringCount - 1 throws.
     */
    public static String getString(short id) {
	return strings[id];
    }
}
