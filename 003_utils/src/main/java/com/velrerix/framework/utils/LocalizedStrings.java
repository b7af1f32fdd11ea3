/*
 * Loads a fixed table of 83 strings for the device locale from a bundled resource into a static
 * array and serves them by index. The first getInstance call fills the table; getString only reads
 * it, so entries stay null until a load has run.
 */
package com.velrerix.framework.utils;

import java.io.DataInputStream;
import java.io.InputStream;

public class LocalizedStrings
{
    private static LocalizedStrings instance;
    public static int stringCount;
    public static String[] strings;
    
    /**
     * Each construction rereads the whole resource into the shared static array.
     */
    public LocalizedStrings()
    {
        this.loadStrings();
    }
    
    public static synchronized LocalizedStrings getInstance() {
        if (LocalizedStrings.instance == null) {
            LocalizedStrings.instance = new LocalizedStrings();
        }
        return LocalizedStrings.instance;
    }
    
    // Returns the number of strings read, or its negation if reading failed.
    public int loadStrings() {
        DataInputStream dataInputStream = null;
        InputStream inputStream = null;
        final StringBuffer file = new StringBuffer();
        int i = 0;
        try {
            String locale = System.getProperty("microedition.locale");
            if (locale == null) {
                locale = "en-US";
            }
            // For example, locale "fr-FR" gives "/lang/fr-FR.lng"; if that resource is missing,
            // the en-US file is used.
            file.append("/lang/").append(locale).append(".lng");
            inputStream = this.getClass().getResourceAsStream(file.toString());
            if (inputStream == null) {
                inputStream = this.getClass().getResourceAsStream("/lang/en-US.lng");
            }
            // Reads exactly stringCount entries, each a length-prefixed modified UTF-8 string as
            // written by writeUTF.
            for (dataInputStream = new DataInputStream(inputStream); i < LocalizedStrings.stringCount; ++i) {
                LocalizedStrings.strings[i] = dataInputStream.readUTF();
            }
        }
        catch (Exception ex) {
            System.out.println("test file" + ex);
            // For example, failing after 5 strings returns -5; slots from the failure onward keep
            // their previous values.
            i *= -1;
        }
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (Exception ex2) {}
            }
        }
        return i;
    }
    
    public static String getString(short stringID) {
        // The ID is a direct array index, valid from 0 to 82.
        return LocalizedStrings.strings[stringID];
    }
    
    static {
        // Runs at class load, so the array exists before any instance fills it.
        LocalizedStrings.stringCount = 83;
        LocalizedStrings.strings = new String[LocalizedStrings.stringCount];
    }
}
